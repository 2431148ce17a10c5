/*
 * Shared protocol constants: service class ids, command words built from them, server status
 * codes, return flags and the default text encoding. A command word puts the service class in bit
 * 20 and up and the per-class command in the low 20 bits. For example, CMD_LOGIN = (1005 << 20) |
 * 0x25C = 1053818880 + 604 = 1053819484. Because the base has zero low bits, the OR works as an
 * addition.
 */
package com.jalravo.util;

public class GlobalConfig
{

	/**
	 * 链路,服务类 区分
	 */
	public static final int ARRAY_NEED_BYTE = 4;
	public static final int STRING_NEED_BYTE = 2;

	/**
	 * 服务器
	 */
	public static final int SERVER_NOT_EXIST = 506;
	public static final int APP_RECONNECTING = 541;
	public static final int APP_CONNECTED = 542;

	/**
	 * A class of 2048 or more reaches bit 31 when shifted by 20. So BASE_MAIN_CMD, which is 4050
	 * << 20, is the negative int -48234496.
	 */
	public static final int MAIN_APPCLASS = 4050;
	public static final int TERMINAL_APPCLASS = 4051;
	public static final int EXCEL_APPCLASS = 4052;
	public static final int TRADE_APPCLASS = 4053;
	public static final int WIM_APPCALSS = 4054;
	public static final int SESSION_APPCLASS = 1003;
	public static final int SECTOR_APPCLASS = 1004;
	public static final int AUTH_APPCLASS = 1005;
	public static final int SPEED_APPCLASS = 1201;
	/**
	 * In CMD_IM_LOGIN below, << binds tighter than |, so its value is (1115 << 20) | 0x602, with
	 * the same layout.
	 */
	public static final int IM_LOGIN_APPCLASS = 1115;
	public static final int MODELLIB_APPCLASS = 1403;
	/**
	 * 链路,服务类通信方式
	 */

	public static final int SKY_APPCLASS = 0x0A;

	public static final int BASE_MAIN_CMD = MAIN_APPCLASS << 20;

	/**
	 * 0x0A << 20 is 0x00A00000, so CMD_SKY_LOGIN is 0x00A00001 and CMD_SKY_HEARTBEAT is
	 * 0x00A000A1.
	 */
	public static final int BASE_SKY_CMD = SKY_APPCLASS << 20;

	/**
	 * 基础命令
	 */
	public static final int CMD_SKY_LOGIN = BASE_SKY_CMD | 0x01;

	public static final int CMD_SKY_GREENLOGIN = BASE_SKY_CMD | 0x03;

	public static final int CMD_SKY_ALGORITHMNEGO = BASE_SKY_CMD | 0x04;

	public static final int CMD_PUBLISH_INFO = BASE_SKY_CMD | 0x12;

	public static final int CMD_COMPLEX_SUBSCRIBE = BASE_SKY_CMD | 0x15; // 复杂订阅参数

	public static final int CMD_SKY_HEARTBEAT = BASE_SKY_CMD | 0xA1;

	public static final int CMD_SKY_NETTEST = BASE_SKY_CMD | 0xA2;
	/**
	 * 基础命令
	 */
	public static final int BASE_AUTH_CMD = AUTH_APPCLASS << 20;

	public static final int CMD_LOGIN_INFO = BASE_AUTH_CMD | 0x3EB; // 登录前获取信息
	public static final int CMD_LOGIN = BASE_AUTH_CMD | 0x25C; // 自动登录
	
	
	/**
	 * 基础命令
	 */
	public static final int BASE_SESSION_CMD = SESSION_APPCLASS << 20;

	/**
	 * 基础命令
	 */
	public static final int BASE_SECTOR_CMD = SECTOR_APPCLASS << 20;
	public static final int CMD_SECTOR_GETWINDCODE = BASE_SECTOR_CMD | 0x3E9; // 根据板块WindCode查询板块的所有数据代码集合

	/**
	 * 基础命令
	 */
	public static final int BASE_SPEED_CMD = SPEED_APPCLASS << 20;
	public static final int CMD_SPEED_RESPONSE = BASE_SPEED_CMD | 0x32; // 提速返回状态

	/**
	 * 基础命令
	 */
	public static final int BASE_MODELLIB_CMD = MODELLIB_APPCLASS << 20;
	
	/**
	 * 编码标准
	 */
	public static final String DEFAULT_ENCODE = "UTF-8";

	/**
	 * Main-class commands carry the negative base. For example, CMD_SKYSTATUS is -48234496 | 1 =
	 * -48234495.
	 */
	public static final int CMD_SKYSTATUS = BASE_MAIN_CMD | 0x01; // 获取服务器系状态

	public static final int CMD_MAINTEST = BASE_MAIN_CMD | 0x02; // 测试用

	/**
	 * 终端专用服务
	 */
	public static final int CMD_APP_CRASH = BASE_MAIN_CMD | 0x58; // 向服务器发送崩溃信息

	public static final int CMD_APP_EXIT = BASE_MAIN_CMD | 0x378; // app退出

	/**
	 * (byte) 0xFF is -1 as a signed byte. A byte read from a buffer matches this constant, not the
	 * int 255.
	 */
	public static final byte OBJECT_EXIST = (byte) 0xFF; // 链路 request,response 共有部分命令object存在

	/**
	 * 函数返回标识
	 */
	public static final int FUNCTION_RETURN_SUCCESS = 1;
	public static final int FUNCTION_RETURN_FAIL = -1;

	/**
	 * IM登录类命令字
	 */
	public static final int CMD_IM_LOGIN = IM_LOGIN_APPCLASS << 20 | 0x602;//登录
	public static final int CMD_IM_SEND = 1164969736;
	
	
	/**
	 * Session类命令字
	 */
	public static final int CMD_SESSION_UPDATE = BASE_SESSION_CMD | 0xCA;
	public static final int CMD_SESSION_EXIT = BASE_SESSION_CMD | 0xCB;
	
	
	/**
	 * 提速类终端类型
	 */
	public static final int CMD_SPEED_LOGIN = BASE_SPEED_CMD | 0x02;
	/**
	 * The speed commands run from 0x02 to 0x0C in one class. CMD_SPEED_RESPONSE uses 0x32 in the
	 * same class.
	 */
	public static final int CMD_SPEED_DISCONT = BASE_SPEED_CMD | 0x03;
	public static final int CMD_SPEED_REGISTER = BASE_SPEED_CMD | 0x04;
	public static final int CMD_SPEED_DISREG = BASE_SPEED_CMD | 0x05;
	public static final int CMD_SPEED_RAWDATA = BASE_SPEED_CMD | 0x06;
	public static final int CMD_SPEED_MODIFYINDEX = BASE_SPEED_CMD | 0x07;
	public static final int CMD_SPEED_HISDATA = BASE_SPEED_CMD | 0x08;
	public static final int CMD_SPEED_SECTORDATA = BASE_SPEED_CMD | 0x09;
	public static final int CMD_SPEED_SUBLIST = BASE_SPEED_CMD | 0x0A;
	public static final int CMD_SPEED_CUSSECTOR = BASE_SPEED_CMD | 0x0B;
	public static final int CMD_SPEED_INQINFO = BASE_SPEED_CMD | 0x0c;
	
	/**
	 * sector服务
	 */
	public static final int CMD_SECTOR_GETCHILDNODESBYLEVEL = BASE_SECTOR_CMD | 0x456;
	public static final int CMD_SECTOR_GETCHILDNODES = BASE_SECTOR_CMD | 0x455;
	
}
