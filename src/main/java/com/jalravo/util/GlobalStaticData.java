/*
 * Mutable process-wide settings held in static fields: screen size, device and product identity
 * strings, a lazily created WindConfig, a de-duplicated list of product rights, and three toolbar
 * lists. No access is synchronized. The getters return the live lists, so a change through them is
 * seen by every reader.
 */
package com.jalravo.util;

import java.util.ArrayList;
import java.util.List;

public class GlobalStaticData
{
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * 设备ID
	 */
	public static String deviceID = "";
	public static int simState = -1;
	public static String TerminalType = "210";
	public static String TerminalFlag = "WWT.M_Android";

	public static String Version = "3.1.0";
	public static String SoftWareType = "6.2.1";
	public static String serverNode = "SkyServer";
	public static String appName;
	public static String deviceName;

	private static WindConfig windcfg = null;
	public static String M9 = "M9";
	public static String productName = "WindInvester";

	public static WindConfig getConfig()
	{
		// Created on the first call and reused on every later one.
		if (windcfg == null)
		{
			windcfg = new WindConfig();
		}
		return windcfg;
	}

	private static List<String> productRights = new ArrayList<String>();

	public static void addProductRights(String productRight)
	{
		// contains compares with equals, so each right is stored once. A null is also stored at
		// most once.
		if (!productRights.contains(productRight))
			productRights.add(productRight);
	}

	public static List<String> getProductRights()
	{
		return productRights;
	}

	private static List<Integer> imageList = new ArrayList<Integer>();
	private static List<Integer> imageFocusList = new ArrayList<Integer>();
	private static List<String> nameList = new ArrayList<String>();

	public static List<Integer> getImageList()
	{
		return imageList;
	}

	public static List<Integer> getImageFocusList()
	{
		return imageFocusList;
	}

	public static List<String> getNameList()
	{
		return nameList;
	}

	public static void buildNToolBarList(List<Integer> imageList,
			List<Integer> imageFocusList, List<String> nameList)
	{

		// The three lists are cleared and refilled together, so index i lines up across them.
		// Because clearing comes first, passing the getter's own list as an argument leaves that
		// list empty.
		GlobalStaticData.imageList.clear();
		GlobalStaticData.imageFocusList.clear();
		GlobalStaticData.nameList.clear();

		GlobalStaticData.imageList.addAll(imageList);
		GlobalStaticData.imageFocusList.addAll(imageFocusList);
		GlobalStaticData.nameList.addAll(nameList);

	}

	public static String[] emailReciver = new String[]
	{ "app-feedback@company.example" };

}
