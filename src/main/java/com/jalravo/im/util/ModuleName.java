/*
 * Declares only public static final String keys and no methods or state, so the class works purely
 * as a shared namespace of module or screen names. Because each field is a compile-time constant,
 * the Java compiler copies its value into every class that reads it. Changing a value therefore
 * takes effect only after those callers are recompiled too.
 */
package com.jalravo.im.util;

/**
 * Has only static members and the implicit public no-argument constructor, so an instance carries
 * nothing that the class name alone does not give.
 */
public class ModuleName {
	/**
	 * Each key is a separate final field, and none is computed from another, so editing one value
	 * never changes any other key.
	 */
	public static final String NEWS_LIST_ACTIVITY = "";// 新闻和公告的列表显示
	public static final String NEWS_DETAIL = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String OPTIONAL_SPEED = "";
	public static final String MARKET_SPEED = "";
	public static final String FINANCE_SIMPLE = "\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String NEWS_SPEED = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String NEWS_SEARCH = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String NEWS_OPTIONAL = "";
	public static final String NEWS_SUB = "";
	public static final String NEWS_FUND = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String OPTIONAL_SEARCH = "";// 点击自选股列表首行[搜索]返回的模块
	public static final String STOCK_SEARCH = "";
	public static final String WIDGET_SEARCH = "";
	public static final String SEARCH_USER_ACTIVITY = "";// 快速添加好友
	/**
	 * DeprecatedClass keeps mixed-case naming unlike its upper-case neighbours, but it is an
	 * ordinary String constant like the rest; renaming it breaks every reference by name.
	 */
	public static final String DeprecatedClass = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String OPTIONAL_SORT = "";// 自选股排列
	public static final String OPTIONAL_GAIN = "";// 自选股涨幅排行
	public static final String SPEED_TOOLBAR = "";// 行情系统-小工具栏
	public static final String SPEED_LAND = "";// 行情系统-变横屏
	/**
	 * The refresh keys on this and the next three lines are four separate constants, so code must
	 * pick the one for its own screen rather than reuse another.
	 */
	public static final String SPEED_F5 = "";// 刷新（预留）
	public static final String SPEED_INDEX_F5 = "";// 刷新（预留）指数
	public static final String FUTURE_INDEX_F5 = "";// 刷新（预留）期指
	/**
	 * ConvertibleDebtF5 also breaks the upper-case pattern and is used by its exact mixed-case
	 * name.
	 */
	public static final String ConvertibleDebtF5 = "";// 刷新（预留）可转债
	public static final String DEBT_PAPER = "";// 查看可转债信息
	public static final String DEBT_CONTINUE = "";
	public static final String DEBT_CREDIT = "";
	public static final String WXSTOCK_SHARE = "";
	public static final String STOCK_SHARE = "";
	public static final String REGISTER_ACTIVITY = "";
	public static final String LOGIN_IWIND_ACTIVITY = "";
	public static final String WIND_IWIND_MAIN_ACTIVITY = "";// 主页
	public static final String MODIFY_USERINFO_ACTIVITY = "";// 修改用户信息
	public static final String MODIFY_PHONE_ACTIVITY = "";// 修改手机
	public static final String MODIFY_PASSWORD_ACTIVITY = "";// 忘记密码账号信息界面
	/**
	 * IDDITONAL_FUNCTION_ACTIVITY is referenced by that exact spelling, so correcting the name
	 * means updating every caller in the same change.
	 */
	public static final String IDDITONAL_FUNCTION_ACTIVITY = "";// 添加功能
	public static final String IWINDPUSH_SETTING = "";// 信息提醒设置
	public static final String FIND_PASSWORD_ACTIVITY = "";// 忘记密码
	public static final String WMPUSH_SEARCH = "";
	public static final String WINDINVERSTOR_SERVICE = "";
	public static final String IM_USERINFO = "";
	public static final String IM_USERINFO_CREATEBARCODE = "";
	public static final String IM_GET_USERNAME = "";
	public static final String IM_GET_GROUPINFO = "";
	public static final String IM_SIGN = "";
	public static final String IM_LOGIN_ACTIVITY = "";
	public static final String FUND_DATA_BO = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String FUND_INFO_BO = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String STOCK_KLINE = "";
	public static final String LME_KLINE = "";
	public static final String HISTORY_QUOTE = "";
	public static final String HISTORY_KLINE = "";
	public static final String SPEED_PANKOU = "";
	public static final String SPEED_FUND = "";
	public static final String WINDIM_ADD_RESPONSE_ACTIVITY = "";
	public static final String WINDIM_ADD_RESPONSE_ACTIVITYEX = "";
	/**
	 * This key and the three after it come as a set for tree-node updates, additions, deletions
	 * and edit-driven node updates; keep them together when adding related keys.
	 */
	public static final String UPDATE_TREE_NODE_VALUE = "";
	public static final String ADD_TREE_NODE = "";
	public static final String DEL_TREE_NODE = "";
	public static final String OPTIONAL_EDIT_UPDATE_NODE = "";
	public static final String SMALL_WIDGET_CONFIG_ACTIVITY = "";
	public static final String OPTIONAL_EDIT_STOCK_NAME = "";
	public static final String SUBJECT_LIST_ACTIVITY = "";
	public static final String NEWS_HTML = "";
	public static final String STOCK_FQ = "";
	public static final String STOCK_HOLDER = "";
	public static final String IM_MODIFYGROUPNAME = "";
	public static final String IM_MULTISETTING = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String IM_MSG_CONFIRM = "";
	public static final String CONTACT_SEARCH_ACTIVITY = "";
	public static final String USERINFO_ACTIVITY = "";
	public static final String GETMESSAGENOTICESETTING = "";
	public static final String SETMESSAGENOTICESETTING = "";
	public static final String IM_CHAT_VIEW = "";
	public static final String MULTI_MEMBER_ACTIVITY = "";
	public static final String IM_HISTORY_CHAT = "";
	public static final String IM_COMTACT_CONFIRM = "";
	public static final String IM_SET_STATUS = "";
	public static final String IM_BEAT = "";
	public static final String IM_USERPHOTO = "";
	public static final String IM_LOGO_ACTIVITY = "";
	public static final String STOCK_SHARE_SEARCH = "";
	public static final String STOCK_INFO = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String STOCK_SHARE_SEARCH_ACTIVITY = "";
	public static final String SUBJECT_DETAIL = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String SUBJECT_SPEED = "";
	/**
	 * Blank lines between the keys below are only layout; they are still plain members of the same
	 * flat set.
	 */
	public static final String GALLOP = "\ufffd\ufffd\ufffd\ufffd\ufffd";

	public static final String IM_SEARCHFRIEND = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	public static final String BULLTIN_SPEED = "";

	public static final String BULLETIN_DETAIL = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	public static final String BUYANDSELL_DETAIL = "";

	public static final String FORECAST_DETAIL = "";
	public static final String GROUP_MEMBER_ACTIVITY = "";
	public static final String SELECT_MULTI_FRIEND_ACTIVITY = "";
	public static final String GROUP_SETTING_ACTIVITY = "";
	public static final String GROUP_INFO_ACTIVITY = "";
	
	/**
	 * Last key in the class; new keys can be added anywhere as plain public static final String
	 * fields, since nothing in the class depends on their order.
	 */
	public static final String FINANCE_DETAIL = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
}
