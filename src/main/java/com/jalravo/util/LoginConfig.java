/*
 * Login mode constants, plus a lookup that turns a login result code into a user-facing message.
 * getLoginReturnMessage has its own text for codes 0 to 5 and 7. Every other code, including 6 and
 * 8 to 20, gets the generic network-or-server message.
 */
package com.jalravo.util;

public class LoginConfig
{

	public static final int LOGIN_MODE_PC = 0;

	public static final int LOGIN_MODE_WEB = 1;

	public static final int LOGIN_MODE_MOBILE = 2;

	public static final int LOGIN_MODE_ISEE = 3;

	public static final int LOGIN_SUCCESS = 0;// 登录成功

	public static final int LOGIN_USERNOTEXIST = 1;// 用户名不存在

	public static final int LOGIN_PASSWORDERROR = 2;// 密码错误

	public static final int LOGIN_USERFORBID = 3;// 账号被停用

	public static final int LOGIN_USEREXPIRED = 4;// 帐号已过期

	public static final int LOGIN_MODEERROR = 5;// 登录模式错误

	public static final int LOGIN_SEVERVICEERROR = 6;// 没有此服务权限

	public static final int LOGIN_TERMINALERROR = 7;// 此终端不允许登录

	public static final int LOGIN_COMPUTERERROR = 8;// 电脑锁定

	public static final int LOGIN_INVALIDIP = 9;// 无效的IP地址需要动态密码

	public static final int LOGIN_ALREADYLOGIN = 10;// 该账号已经登录

	public static final int LOGIN_PHONEUSERERROR = 11;// 更换手机的用户

	public static final int LOGIN_VERSIONEXPIRED = 12;// 版本过期

	public static final int LOGIN_INVALIDVERSION = 13;// 用户输入软件版本号无效

	public static final int LOGIN_ACTIVATED = 14;// 激活码未在系统注册

	/**
	 * These values overlap the codes above (0, 1, 8, 9, 10), so the code alone does not show which
	 * set it came from. getLoginReturnMessage always reads it as the first set.
	 */
	public static final int LOGIN_ISP_0 = 0; // 动态密码出错

	public static final int LOGIN_ISP_1 = 1; // 动态密码过期

	public static final int LOGIN_ISP_2 = 8; // 帐号未认证

	public static final int LOGIN_ISP_3 = 9; // 手机用户未启用

	public static final int LOGIN_ISP_4 = 10; // 无法发送短信

	public static final int LOGIN_ISP_5 = 100; // 需要动态密码

	public static final int LOGIN_SESSIONERROR = 19;

	public static final int LOGIN_FAILED = 20;

	/**
	 * Example: 4 returns the expired-account message, and 9 returns the generic message because no
	 * case handles it.
	 */
	public static String getLoginReturnMessage(int strReturn)
	{
		String strMsg = "";
		switch (strReturn)
		{
		case LOGIN_SUCCESS:
			strMsg = "登录成功";
			break;
		// Unknown user and wrong password give the same message, and mode error (5) and terminal
		// error (7) share one too.
		case LOGIN_USERNOTEXIST:
			strMsg = "账号或密码错误!";
			break;
		case LOGIN_PASSWORDERROR:
			strMsg = "账号或密码错误!";
			break;
		case LOGIN_USERFORBID:
			strMsg = "您的账号已失效，请联系您的客户经理!";
			break;
		case LOGIN_USEREXPIRED:
			strMsg = "您的账号已过期，请联系您的客户经理!";
			break;
		case LOGIN_MODEERROR:
			strMsg = "您的账号不能登录此应用";
			break;
		case LOGIN_TERMINALERROR:
			strMsg = "您的账号不能登录此应用";
			break;
		default:
			strMsg = "网络或服务器出现异常情况，请检查后重新登录!";
			break;
		}
		return strMsg;
	}
}
