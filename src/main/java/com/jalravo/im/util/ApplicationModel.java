/*
 * Named String keys for the app's screens and features, grouped by module in the inline comments:
 * first-level entries, user info, settings, contacts, groups, quotes, watchlist, bonds, sharing,
 * news, funds and IM screens. The class holds only public static final fields and no methods, so
 * callers read them directly as ApplicationModel.X. Each is a compile-time constant, so javac
 * copies its value into every class that uses it, and a changed value reaches callers only once
 * they are recompiled.
 */
package com.jalravo.im.util;

/**
 * 应用模块整理
 */
public class ApplicationModel {
	/* 第一层 */
	public static final String WINDIM_ADD_RESPONSE_ACTIVITY = "";// imCore第一层功能列表入口
	/**
	 * A separate key from WINDIM_ADD_RESPONSE_ACTIVITY; by its comment it is the entry reached by
	 * tapping an avatar rather than the plain first-level list.
	 */
	public static final String WINDIM_ADD_RESPONSE_ACTIVITYEX = "";// 点击头像弹出的imCore第一层功能列表入口
	public static final String WIND_IWIND_MAIN_ACTIVITY = "";// wind财讯微信入口
	public static final String WINDINVERSTOR_SERVICE = "";// 成为投资者入口
	public static final String WXSTOCK_SHARE = "";// 股票分享微信入口
	/**
	 * The 万智牌 entry and its search settings sit in the first-level block, while the keys that edit
	 * its tree nodes are further down under their own heading.
	 */
	public static final String IWINDPUSH_SETTING = "";// 万智牌入口
	public static final String WMPUSH_SEARCH = "";// 万智牌搜索设置

	/* 关于wind资讯 */
	public static final String LOGIN_IWIND_ACTIVITY = "";// wind资讯注册登陆
	public static final String REGISTER_ACTIVITY = "";// 注册界面

	/* 用户信息界面 */
	public static final String USERINFO_ACTIVITY = "";// 用户信息主界面
	public static final String IM_USERINFO = "";// 用户信息界面
	public static final String IM_USERPHOTO = "";// 用户信息界面个人头像
	public static final String IM_SIGN = "";// 用户信息界面个人签名
	public static final String IM_GET_USERNAME = "";// 用户信息界面真实姓名
	public static final String MODIFY_USERINFO_ACTIVITY = "";// 修改用户信息界面
	public static final String IM_COMTACT_CONFIRM = "";// 加好友确认界面
	public static final String MODIFY_PHONE_ACTIVITY = "";// 修改手机号界面
	public static final String IM_USERINFO_CREATEBARCODE = "";// 生成我的二维码界面
	public static final String MODIFY_PASSWORD_ACTIVITY = "";// 修改用户信息密码界面
	public static final String FIND_PASSWORD_ACTIVITY = "";// 找回密码界面

	/* 设置界面 */
	public static final String IDDITONAL_FUNCTION_ACTIVITY = "";// 附加功能界面
	public static final String SMALL_WIDGET_CONFIG_ACTIVITY = "";// 小部件详细配置界面
	/**
	 * GET and SET form a pair for the same message-settings screen: one for reading the settings,
	 * the other for saving them.
	 */
	public static final String GETMESSAGENOTICESETTING = "";// 消息设置界面
	public static final String SETMESSAGENOTICESETTING = "";// 消息保存设置界面

	/* 通讯录界面 */
	public static final String CONTACT_SEARCH_ACTIVITY = "";// 首页通讯录搜索界面
	public static final String SEARCH_USER_ACTIVITY = "";// 加好友界面

	/* 群组模块 */
	public static final String GROUP_INFO_ACTIVITY = "";// 群个人信息查看界面
	public static final String GROUP_SETTING_ACTIVITY = "";// 群设置界面
	public static final String GROUP_MEMBER_ACTIVITY = "";// 群成员界面
	/**
	 * The group block mixes screen keys ending in _ACTIVITY with action keys such as
	 * IM_GET_GROUPINFO and IM_MODIFYGROUPNAME.
	 */
	public static final String IM_GET_GROUPINFO = "";// 获取群组信息
    public static final String IM_MODIFYGROUPNAME = "";// 修改群名称
    public static final String MULTI_MEMBER_ACTIVITY = "";// 多人界面
    public static final String SELECT_MULTI_FRIEND_ACTIVITY = "";// 选择多人界面

	/*行情模块*/
	public static final String SPEED_F5 = "";// 行情F5
	public static final String HISTORY_QUOTE = "";// 历史行情

	/**
	 * Stands alone between the quote keys and the bulletin keys, with no heading of its own.
	 */
	public static final String SPEED_TOOLBAR = "";// 行情第一栏菜单

    public static final String	BULLTIN_SPEED = "";	//公告
    /**
     * Unlike its neighbours this key has its own literal and no inline description; changing the
     * literal changes the key in every class compiled against it.
     */
    public static final String	BULLETIN_DETAIL = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	/**
	 * Keeps its mixed-case name among the upper-case constants, so references must spell it
	 * exactly as DeprecatedClass.
	 */
	public static final String DeprecatedClass = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

	/* 自选 */
	public static final String OPTIONAL_EDIT_STOCK_NAME = "";// 自选编辑股票名称
	public static final String OPTIONAL_EDIT_UPDATE_NODE = "";// 编辑自选股更新
	public static final String OPTIONAL_SPEED = "";// 自选股
	public static final String OPTIONAL_GAIN = "";// 自选股涨幅
    public static final String OPTIONAL_SORT = "";// 自选股排序
    public static final String OPTIONAL_SEARCH = "";// 新版自选股搜索

	/* 万智牌 */
	public static final String ADD_TREE_NODE = "";// 添加万智牌节点
	public static final String DEL_TREE_NODE = "";// 删除万智牌节点
	public static final String UPDATE_TREE_NODE_VALUE = "";// 更新万智牌节点信息
    /**
     * WIDGET_SEARCH and IM_SET_STATUS sit under the 万智牌 heading although their comments describe a
     * desktop widget and the user's online status.
     */
    public static final String WIDGET_SEARCH = "";// 桌面插件
    public static final String IM_SET_STATUS = "";// 设置用户在线状态

    /*债券报价*/
    public static final String	DEBT_PAPER	= "";	//利率债券报价
    public static final String	DEBT_CONTINUE	= "";	//报价还原
    public static final String	DEBT_CREDIT	= "";	//信用品种报价

    /*分享*/
    public static final String	STOCK_SHARE	= "";	//股票分享
    public static final String	STOCK_SHARE_SEARCH	= "";	//股票分享搜索
    public static final String	STOCK_SHARE_SEARCH_ACTIVITY	= "";	//股票分享搜索界面

    /*搜索*/
    public static final String	STOCK_SEARCH	= "";	//股票搜索

    /*个股*/
    public static final String	STOCK_INFO	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    /**
     * STOCK_FQ belongs to the 个股 group with STOCK_INFO and carries no inline description.
     */
    public static final String	STOCK_FQ	= "";

    /*新闻中心*/
    public static final String	NEWS_HTML	= "";	//新闻HTML链接前缀
    public static final String	NEWS_OPTIONAL	= "";	//新闻自选
    public static final String	NEWS_LIST_ACTIVITY	= "";	//新闻列表
    public static final String	NEWS_SUB	= "";	//新闻订阅
    public static final String	NEWS_SEARCH	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	NEWS_SPEED	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	NEWS_FUND	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

    /**
     * The topic keys follow the news block without a heading of their own.
     */
    public static final String	SUBJECT_SPEED	= "";	//专题
    public static final String	SUBJECT_DETAIL	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	SUBJECT_LIST_ACTIVITY	= "";	//专题列表

    /**
     * The finance, forecast and buy-and-sell keys form an unlabelled group before the shareholder
     * keys.
     */
    public static final String	FINANCE_SIMPLE	= "\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	FORECAST_DETAIL	= "";	//预测榜
    public static final String	BUYANDSELL_DETAIL	= "";	//买卖榜
    public static final String	FINANCE_DETAIL	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

    //股东情况
    public static final String	STOCK_HOLDER	= "";	//股东情况
    //分时
    public static final String	SPEED_LAND	= "";	//横屏分时
    public static final String	SPEED_PANKOU	= "";	//竖屏盘口
    //k线
    public static final String	STOCK_KLINE	= "";	//个股k线
    public static final String	LME_KLINE	= "";	//伦敦金属交易所k线

    //基金
    public static final String	FUND_INFO_BO	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	FUND_DATA_BO	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	SPEED_FUND	= "";	//基金行情

    //投资日历
    public static final String	MARKET_SPEED	= "";	//市场动态分时
    public static final String	GALLOP	= "\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String	NEWS_DETAIL	= "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

    //国际比较
    public static final String	SPEED_INDEX_F5	= "";	//国际比较
    public static final String	HISTORY_KLINE	= "";	//国际比较k线

    //期权
    public static final String	ConvertibleDebtF5	= "";	//期权
    /**
     * ConvertibleDebtF5 and FUTURE_INDEX_F5 share the 期权 comment but are separate fields; pick one
     * by its field name, not by its comment.
     */
    public static final String	FUTURE_INDEX_F5	= "";	//期权

    /**
     * The IM screen keys from here to the end have no section heading, though they come after the
     * 期权 block.
     */
    public static final String IM_CHAT_VIEW = "";//会话界面
    public static final String IM_HISTORY_CHAT = "";//聊天记录界面
    public static final String IM_LOGO_ACTIVITY = "";//启动界面
    public static final String IM_LOGIN_ACTIVITY = "";//登录界面
    public static final String IM_BEAT = "";//心跳界面
    public static final String IM_SEARCHFRIEND = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    public static final String IM_MULTISETTING = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String IM_MSG_CONFIRM = "";//消息确认
}
