/*
 * Keeps one process-wide map from service names to address strings, filled once when the singleton
 * is first built. The constructor asks DBManager for all stored ServerNodeInfo rows; if that
 * throws or returns nothing, a built-in default table is used instead. Afterwards, a few names
 * that are still absent get their own defaults. getServer reads an entry and, when it holds a
 * comma-separated list, picks one element at random. setServers changes entries in memory only,
 * and saveToRMS writes the whole map back through DBManager as ServerNodeInfo rows.
 */
package com.jalravo.message;

import database.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class ServerList
{
	/**
	 * These keys index htServerList; stored rows are keyed by getServerName, so the database names
	 * must match these strings exactly for a stored address to be found.
	 */
	public  static final String R_STOCK_WEB = "infoweb";
	public  static final String R_SKY		= "SkyServer";
	public  static final String R_WINDIN	= "Windin";
	public  static final String R_TCP_SERVER = "Speed";
	public  static final String R_IM		= "skyserver.im";
	public  static final String R_F9Domain3	= "wudsdataserver";
	public  static final String R_APPS_SERVER = "APPSServer";
	public  static final String R_WFCWEB     =  "wfcweb";
	public  static final String R_HQSERVICE  = "hqService";
	public static final String F9SERVER      ="f9server";
	public static final String INDEXF9SERVER ="indexf9server";
	public static final String INDUSTRYRVSERVER ="industryrvserver";
	public static final String R_WBBWEB_SERVICE ="WbbWebService";
	public  static final String FILE_SERVER		= "NetDiskServer";// 网络云盘
 	public static final String R_IWIND_CALANDER	="IwindCalander";
 	public static final String MOBILENETSERVER	="MobileNetServer";//app消息中心
 	public static final String WUDSPhone         ="WUDSDataService";//手机专用f9
 	public static final String OCEANSERVER       ="oceanserver";    //行业旺订阅分发
 	public static final String WITSERVER         ="witserver";    //根据contentid读取对应的内容
 	public static final String C3_SERVER     = "C3Server";//会议室
    public static final String R_REPORT_ATTACH_WEBSITE = "windreportserver";//金融数据窗口专用
    public static final String ATTECHMENT_WEB_SERVER="OceanDownloadServer";//文件下载服务
    public static final String VIDEO_SERVER = "VideoServer";//视频直播
    public static final String FUND_WEB_SERVER="fundwebserver";//基金走势图专用
    public static final String WUDSWEBSERVER="wudsweb";//wuds_web

    /**
     * A value may hold several addresses separated by commas; getServer splits them and returns
     * one.
     */
    private Map<String,String> htServerList = new HashMap<String,String>();
    private String tableName = "t_ServerList";

	private static ServerList _instance;

	/**
	 * Synchronized so that concurrent first calls build only one instance; the constructor's
	 * database read runs inside that lock on the first call.
	 */
	public static synchronized ServerList getInstance()
	{
		if (_instance == null)
		{
			_instance = new ServerList();
		}
		return _instance;
	}

	private ServerList()
	{

		// Starts as an empty list so that a failed selectAll still leaves a non-null list; that
		// empty list then also sends control into the default branch below.
		ArrayList<Object> serverlist = new ArrayList<Object>();
		try {
			serverlist = DBManager.getInstance().selectAll(ServerNodeInfo.class);
		} catch (Exception e) {
			htServerList.put(R_WBBWEB_SERVICE, "203.0.113.1");
			htServerList.put(R_HQSERVICE,"203.0.113.2:5500");
			htServerList.put(R_SKY, "203.0.113.3:443");
			htServerList.put(WITSERVER, "203.0.113.4");
			htServerList.put(WUDSPhone, "203.0.113.5");
			htServerList.put(R_APPS_SERVER, "203.0.113.6");
			htServerList.put(R_TCP_SERVER, "203.0.113.7:443");
			htServerList.put(R_STOCK_WEB, "203.0.113.8");
			htServerList.put(R_IM, "203.0.113.3:443");
			htServerList.put(R_WFCWEB, "203.0.113.9");// 公告
			htServerList.put(R_WINDIN, "203.0.113.10");
			htServerList.put(FUND_WEB_SERVER, "203.0.113.9");
			htServerList.put(F9SERVER,"203.0.113.11");//f9,DataServer
			htServerList.put(INDEXF9SERVER,"203.0.113.11");//指数f9,DataServer
			htServerList.put(INDUSTRYRVSERVER,"203.0.113.11");//产业调研
			htServerList.put(OCEANSERVER,"203.0.113.12");
			htServerList.put(FILE_SERVER,"203.0.113.13");//网络云盘
			htServerList.put(MOBILENETSERVER, "203.0.113.12");
			htServerList.put(C3_SERVER, "203.0.113.9");// 会议室
			htServerList.put(VIDEO_SERVER, "203.0.113.9");
	        }
		// Defaults are used only when no rows came back at all. Once any row exists, names missing
		// from the database stay absent, except for those patched after this block.
		if (serverlist == null || serverlist.size() == 0) {
			htServerList.put(R_WBBWEB_SERVICE, "203.0.113.1");
			htServerList.put(R_HQSERVICE,"203.0.113.2:5500");
			htServerList.put(R_SKY, "203.0.113.3:443");
			htServerList.put(WITSERVER, "203.0.113.4");
			htServerList.put(WUDSPhone, "203.0.113.5");
			htServerList.put(R_APPS_SERVER, "203.0.113.6");
			htServerList.put(R_TCP_SERVER, "203.0.113.7:443");
			htServerList.put(R_STOCK_WEB, "203.0.113.8");
			htServerList.put(R_IM, "203.0.113.3:443");
			htServerList.put(R_WFCWEB, "203.0.113.9");// 公告
			htServerList.put(R_WINDIN, "203.0.113.10");
			htServerList.put(FUND_WEB_SERVER, "203.0.113.9");
			htServerList.put(F9SERVER,"203.0.113.11");//f9,DataServer
			htServerList.put(INDEXF9SERVER,"203.0.113.11");//指数f9,DataServer
			htServerList.put(INDUSTRYRVSERVER,"203.0.113.11");//产业调研
			htServerList.put(OCEANSERVER,"203.0.113.12");
			htServerList.put(FILE_SERVER,"203.0.113.13");//网络云盘
			htServerList.put(MOBILENETSERVER, "203.0.113.12");
			htServerList.put(C3_SERVER, "203.0.113.9");// 会议室
			htServerList.put(VIDEO_SERVER, "203.0.113.9");
	        } 
		else {
			int size = serverlist.size();
			for (int i = 0; i < size; i++) {
				// A later row with the same server name overwrites an earlier one, and null rows
				// are skipped.
				ServerNodeInfo servernode=(ServerNodeInfo)serverlist.get(i);
				if (servernode!=null) {
					htServerList.put(servernode.getServerName(), servernode.getServerAddress());
				}
			}
		}

		// These names are filled in whether or not the database supplied rows, but only when
		// absent, so a stored address always wins over the built-in one.
		if (htServerList.get(R_WINDIN) == null){
			htServerList.put(R_WINDIN, "203.0.113.10");
		}
		if (htServerList.get(WITSERVER) == null){
			htServerList.put(WITSERVER, "203.0.113.4");
		}
		if (htServerList.get(R_F9Domain3) == null) {
			htServerList.put(R_F9Domain3, "203.0.113.14");
		}
		if (htServerList.get(R_IWIND_CALANDER) == null) {
			htServerList.put(R_IWIND_CALANDER, "203.0.113.14");
		}
		if (htServerList.get(R_REPORT_ATTACH_WEBSITE) == null) {
			htServerList.put(R_REPORT_ATTACH_WEBSITE, "203.0.113.1");
		}
		if (htServerList.get(ATTECHMENT_WEB_SERVER) == null) {
			htServerList.put(ATTECHMENT_WEB_SERVER, "203.0.113.15");
		}
		if (htServerList.get(WUDSWEBSERVER) == null) {
			htServerList.put(WUDSWEBSERVER, "203.0.113.11");
		}

	}

	/**
	 * A missing key leaves cont empty, and splitting that yields one empty element, so the caller
	 * gets an empty string rather than null. Null comes back only when the value consists solely
	 * of commas, because split then drops every element. Example: "a,b" returns "a" or "b" with
	 * equal chance.
	 */
	public String getServer(String key)
	{
		try {
			String cont = "";
			if (((htServerList != null) || (key != null))
					&& (htServerList.get(key) != null)) {
				cont = (String) htServerList.get(key);
			}
			// entries may hold several comma-separated addresses; pick one at random
			String[] tmp = cont.split(",");
			String result = null;
			if (tmp.length > 0) {
				result = tmp[new Random().nextInt(tmp.length)];

			}
			if (result != null) {
				return result;
			}
		} catch (NullPointerException e) {
			(e).printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the whole entry in memory only; nothing reaches the database until saveToRMS is
	 * called.
	 */
	public void setServers(String key, String serverString)
	{
		htServerList.put(key, serverString);
	}
	
	/**
	 * Takes a snapshot of every map entry as a ServerNodeInfo, in HashMap iteration order.
	 */
	private ArrayList<Object> getHashServers(){
		ArrayList<Object> myHashServers=new ArrayList<Object>();
		Iterator it=htServerList.entrySet().iterator();
		 while(it.hasNext()){
			 Map.Entry<String, String> entry=(Map.Entry<String, String>)it.next();
			 myHashServers.add(new ServerNodeInfo(entry.getKey(), entry.getValue()));
		 }
		return myHashServers;
	}

	/**
	 * Persists every current entry, including built-in defaults and patched names. Failures are
	 * printed and swallowed, so callers get no signal.
	 */
	public void saveToRMS()
	{
		try {
			DBManager.getInstance().updateValue(getHashServers());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
