/*
 * Gathers the app's shared keys and numeric codes. The string constants are key names, one set of
 * which the file's own comments label as SharedPreferences keys. The int constants are codes for
 * entry sources, home tabs, activity steps and types, activity error results, address types and
 * book types. Many code groups reuse the same small numbers, such as 0 to 3. A code is only
 * meaningful next to the key or field it belongs to. The single mutable field, scrolly, is a
 * public static int shared by any class that reads or writes it.
 */
package com.welvevex.bookshare.constant;

public class Constants {
	/**
	 * Each key's string value is what gets stored or looked up, so renaming a value breaks reads
	 * of data written under the old one.
	 */
	public static final String ADDRESS = "address";
	public static final String QUERY_POI = "queryPoi";
	public static final String ADD_POI="addPoi";
	public static final String NICK_NAME = "nickName";// 真实的名字
	public static final String CHILD_INFO = "childInfo";
	public static final String COMMENT = "comment";
	public static final String AVATOR = "avator";
	public static final String LOCATION = "location";
	public static final String CONTEST_DETAIL = "contestDetail";
	public static final String CTX_CONTENT = "ctxContent";
	public static final String HAVE_SHARED = "have_shared";
	public static final String HAVE_PUBLISHED = "have_published";
	public static final String PUBLISH_HELP = "publish_help";
	public static final String MYBOOK_HELP = "mybook_help";
	public static final String CHILD_GENDER = "childGender";
	public static final String CHILD_GRADE = "childGrade";
	public static final String BORROW_NUM = "borrow_num";
	public static final String HOLD_NUM = "hold_num";
	public static final String LIKE_NUM = "like_num";
	public static final String LIBRARY_PUBLISH = "library_pub";
	/**
	 * The stored key text differs from the constant name; lookups depend on the text.
	 */
	public static final String CHILD_GRADE_UPLOADED = "child_grade_upload_success";

	/**
	 * SharedPreferences
	 */
	public static final String FIRST_ENTER = "first_enter";

	/**
	 * FIRST_START and FIRST_ENTER are distinct keys, so they hold separate flags.
	 */
	public static final String FIRST_START= "first_start";

	/**
	 * appType
	 */
	public static final String APP_TYPE = "appType";

	/**
	 * avatorID
	 */
	public static final String FACE_URL = "faceURL";

	/**
	 * schoolType
	 */
	public static final String NET_SCHOOL_TYPE = "schoolType";

	/**
	 * java/net
	 */
	public static final String NET_SUBMIT = "submit";
	/**
	 * NET_NEXT_STEP and MUL_NEXT_STEP differ only in prefix and text, so each names its own entry.
	 */
	public static final String NET_NEXT_STEP = "nextStep";
	
	public static final String MUL_NEXT_STEP = "mulNextStep";
	/**
	 * appType
	 */
	public static final int APP_TYPE_DEFAULT = 3;
	/**
	 * The app type codes are 3, 4 and 9 with gaps between them, so test against these constants,
	 * not a range.
	 */
	public static final int APP_TYPE_PAD = 4;
	public static final int APP_TYPE_WECHAT = 9;

	/**
	 * 首页可用性全局变量
	 */
	public static int scrolly=0;

	/**
	 * 首页各种跳转进入方式
	 */
	public static final int FROM_HOME = 0;// 来自book，search跳转到book home
	public static final int FROM_MESSAGE = 1;// 来自推送消息跳转
	public static final int FROM_PERSON = 2;// 来自个人中心跳转
	public static final int FROM_GOODS = 3;// 来自商品跳转
	public static final int FROM_SETTINGS = 4;// 来自settings跳转
	public static final int FROM_DIALOG = 5;// 来自登录dialog
	public static final int FROM_ADDRESS = 6;// 来自立即下载、马上兑换->设定地址
	public static final int FROM_PUBLISH = 7;// 来自书架发布->设定地址
	public static final int FROM_ACT = 8;// 来自活动地址跳转
	public static final int FROM_TASK = 9;// 来自任务跳转
	public static final int FROM_DEFAULT = 10;// 全局默认跳转
	public static final int FROM_CONTEST = 11;// 来自大赛点击产生跳转
	/**
	 * The entry-source codes run from 0 to 12 with no gaps or repeats. A new source needs an
	 * unused value, for example 13.
	 */
	public static final int FROM_TOP = 12; // 来自书单

	/**
	 * 首页tab标识
	 */
	public static final int TAB_HOME = 0;
	/**
	 * Tab codes 0 to 2 overlap the entry-source codes numerically, so a tab value must never be
	 * read as a source.
	 */
	public static final int TAB_SHOW = 1;//书秀tab标识
	public static final int TAB_PERSON = 2;
	

	/**
	 * 活动步骤标示
	 */
	public static final int ACT_STEP_ENTRY = 0;// 报名
	public static final int ACT_STEP_BOOKS = 1;// 输入书籍
	public static final int ACT_STEP_CODE = 2;// 输入条码
	public static final int ACT_STEP_ADDRESS = 3;// 填写地址
	public static final int ACT_STEP_PUBLISH = 4;// 书籍发布
	/**
	 * The intro and summary steps use 88 and 99, far from the ordered steps 0 to 4, so they cannot
	 * collide with them.
	 */
	public static final int ACT_STEP_INTRO = 88;// 活动介绍
	public static final int ACT_STEP_SUMMARY = 99;// 活动总结

	public static final String ACT_STEP = "actStep";
	public static final String ACT_ID = "actID";
	public static final String ACT_DATA = "actData";

	/** 活动类型 */
	public static final int ACT_TYPE_ONLINE = 0;// 在线活动
	/**
	 * Activity type 1 (school) and 2 (company) match ADDR_TYPE_SCHOOL and ADDR_TYPE_COMPANY, but
	 * home is 3 here and 0 for addresses.
	 */
	public static final int ACT_TYPE_SCHOOL = 1;// 校园活动
	public static final int ACT_TYPE_COMPANY = 2;// 企业活动
	public static final int ACT_TYPE_HOME = 3;// 家庭活动

	/** 活动错误码 */
	public static final int ACT_REACH_MAX = -1;// 拿书数目达到上限
	/**
	 * The error results are negative, except ACT_RE_JION, which is 0. A 0 result therefore means
	 * rejoin, not an error, when read in this context.
	 */
	public static final int ACT_NOT_START = -2;// 活动未开始
	public static final int ACT_FINISHED = -3;// 活动已结束
	public static final int ACT_ERROR_CODE = -20;// 活动出错
	public static final int ACT_RE_JION = 0;// 非最新活动重新加入

	/** 活动详情 */
	public static final String ACT_DETAIL = "actDetail";

	/** 活动成功获书 */
	public static final String BOOK_MONEY = "bookMoney";

	/**
	 * 地址详细页面
	 */
	public static final String ADDR_TYPE = "addrType";
	public static final String ADDR_ID = "addrID";
	/**
	 * ADDR_TYPE_HOME is 0, which differs from ACT_TYPE_HOME (3), so the two home codes cannot be
	 * used in place of each other.
	 */
	public static final int ADDR_TYPE_HOME = 0;// 家里地址
	public static final int ADDR_TYPE_SCHOOL = 1;// 学校地址
	public static final int ADDR_TYPE_COMPANY = 2;// 公司地址

	/**
	 * 书的类型
	 */
	public static final int BOOK_TYPE_11 = 11;// 电子书
	public static final int BOOK_TYPE_12 = 12;// 纸电结合书
	public static final int BOOK_TYPE_13 = 13;// vr电子书
	public static final int BOOK_TYPE_20 = 20;// 音乐

	public static final int BOOK_TYPE_30 = 30;// 绘本馆

	/**
	 * LIBRARY_ENABLE has the same value, 30, as BOOK_TYPE_30, so the enable check and the library
	 * book type match.
	 */
	public static final int LIBRARY_ENABLE = 30;//绘本馆可用标志位（用于判断是否显示绘本馆）

	/**
	 * 秀书类型
	 */

	public static final int BOOK_TYPE_31=31;//300wiki音频

	/**
	 * The show types continue the numbering after 30, from 31 to 38, so they never equal any book
	 * type above.
	 */
	public static final int BOOK_TYPE_32=32;//问答填词

	public static final int BOOK_TYPE_33=33;//创意说话

	public static final int BOOK_TYPE_34=34;//单题作文

	public static final int BOOK_TYPE_35=35;//主题作文

	public static final int BOOK_TYPE_36=36;//打败wiki（视频）

	public static final int BOOK_TYPE_37=37;//分角色朗读文章段落

	public static final int BOOK_TYPE_38=38;//广播剧录制

	//任务模块标识
	public static final String TASK = "task";
	/**
	 * The constant's name and its stored text, "mobile", differ; lookups use the text.
	 */
	public static final String USER_PHOME = "mobile";

	// 绘本重要键值
	public static final String BOOK_ID = "bookID";

	/** 人气商城的相关变量 */
	public static final String SCHOOL_ADDRESS = "school_address";
	public static final String COMPANY_ADDRESS = "company_address";
	public static final String HOME_ADDRESS = "home_address";

	/**
	 * 分享默认图片
	 */
	public static final String SHARE_IMAGE_NAME = "zhiliao.png";
}
