/*
 * Holds compile-time constants for the app's network endpoints: two host and port pairs, an image
 * server base, and a web server base that most entries extend with a ".do" path. Each value is a
 * static final constant expression, so Java inlines it into every class that reads it. A change
 * here, including a change to SERVER, only reaches classes that are compiled again. The one local
 * entry is URL404.
 */
package com.welvevex.bookshare.constant;

public class AppURLS {
	public static final boolean TEST_VERSION = false;

	/**
	 * MSG_FILE_IP and HOST hold the same literal but are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public static final String MSG_FILE_IP = "203.0.113.10";
    public static final int MSG_FILE_PORT = 16888;

	public static final String URL404 = "file:///android_asset/html/404.html";

	public static final String HOST = "203.0.113.10";

    public static final int PORT = 443;

    /**
     * The base has no trailing slash, so any path added to it needs a leading slash, as every path
     * added to SERVER below has.
     */
    public static final String IMAGESERVER = "http://203.0.113.16";

    /**
     * Every endpoint below is SERVER plus a path that starts with "/". For example, BOOK_HOME is
     * SERVER followed by "/book/homepage.do", with no doubled or missing slash.
     */
    public static final String SERVER = "http://203.0.113.11";

    public static final String BOOK_HOME = SERVER + "/book/homepage.do";

    /**
     * The empty string in the middle adds nothing, so the value is simply SERVER +
     * "/homestore/collectionlist.do". The same holds for ONLINE_LIST.
     */
    public static final String BOOK_TOP = SERVER + "" +
            "/homestore/collectionlist.do";
    public static final String ONLINE_LIST = SERVER + "" +
            "/homestore/morereadonline.do";
    public static final String BOOK_SEARCH = SERVER + "/searchbook/book.do";
	/**
	 * The activity endpoints share no single path prefix: /book, /list and /share all appear. Each
	 * full path must be checked on its own when one moves.
	 */
	public static final String ACT_SUMMARY = SERVER + "/book/actsummary.do";
	public static final String ACT_LIST = SERVER + "/list/activity.do";
	public static final String ACT_BOOKS = SERVER + "/list/allbook/actbooks.do";
	public static final String ACT_BOOK_DETAIL = SERVER + "/share/bookDetail/actbookdetail.do";
	public static final String ACT_INTRO = SERVER + "/book/actinfo.do";
	public static final String BOOK_DETAIL = SERVER	+ "/share/bookDetail/bookdetail.do";
	public static final String BOOK_HOLD = SERVER + "/share/bookLend/myhold.do";
	public static final String BOOK_BORROW = SERVER	+ "/share/bookLend/myborrow.do";
	public static final String BOOK_MGR = SERVER + "/homestore/classicbook.do";
	public static final String BOOK_MORE = SERVER + "/homestore/singlebook.do";//点击更多出来的界面
	public static final String BOOK_FRIENDS = SERVER + "/book/myfriend.do";
	public static final String BOOK_FOCUS = SERVER + "/share/bookLend/mycollects.do";
	public static final String USER_INFO = SERVER + "/share/bookLend/userinfo.do";
	public static final String BOOK_LIBRARY = SERVER + "/list/allbook/mybookstore.do";
	public static final String COURSE_LIST = SERVER + "/list/allbook/bookclub.do";
	public static final String COURSE_DETAIL = SERVER + "/list/allbook/bookclass.do";
    public static final String CLASS_LIST = SERVER + "/list/class/lists.do";
    public static final String CONTENT_LIST = SERVER + "/list/class/contents.do";
	public static final String BOOK_FREE_ALL = SERVER + "/list/allbook/books.do";
	public static final String BOOK_HOT_ALL = SERVER + "/list/allbook/hotbooks.do";
	public static final String BOOK_LIKE_ALL = SERVER+ "/list/allbook/likebooks.do";// 猜你喜欢【书城】
	/**
	 * These search variants use the /searchbook prefix, while the book-list versions above use
	 * /list/allbook.
	 */
	public static final String SEARCH_BOOK_LIKE_ALL = SERVER + "/searchbook/likebooks.do";// 猜你喜欢【搜索】
	public static final String SEARCH_BOOK_FREE_ALL = SERVER + "/searchbook/freebooks.do";
	public static final String APP_HELP = SERVER + "/book/showBanner.do";//app帮助界面（包括mybook界面和publish界面的帮助界面）

	/**
	 * The ctx group pairs a detail endpoint with a more endpoint for both recommend and info. The
	 * contest entries use /ctx paths without a subfolder.
	 */
	public static final String CTX_RECOMMEND_DETAIL = SERVER + "/ctx/recommend/detail.do";
	public static final String CTX_RECOMMEND_MORE = SERVER + "/ctx/recommend/more.do";
	public static final String CTX_INFO_DETAIL = SERVER + "/ctx/info/detail.do";
	public static final String CTX_INFO_MORE = SERVER + "/ctx/info/more.do";
	public static final String CONTEST_DETAIL = SERVER + "/ctx/workdetail.do";
	public static final String CONTEST_LIST = SERVER + "/ctx/worklist.do";
	public static final String CONTEST_INFRO = SERVER + "/ctx/match.do";
	/**
	 * All four workshow endpoints share the /workshow prefix.
	 */
	public static final String MY_SHOW_LIST = SERVER + "/workshow/myshowlist.do";
	public static final String COURSE_SHOW_LIST = SERVER + "/workshow/showlist.do";
	public static final String COURSE_SHOW_DETAIL = SERVER + "/workshow/showdetail.do";
	public static final String COURSE_SHOW_MESSAGE = SERVER + "/workshow/message.do";

	/**
	 * All secondhand endpoints sit under /product, with the trade list as a separate path from the
	 * plain list.
	 */
	public static final String SECONDHAND_LIST = SERVER + "/product/secondhand_list.do";
	public static final String SECONDHAND_TRADE_LIST = SERVER + "/product/secondhand_trade_list.do";
	public static final String SECONDHAND_DETAIL = SERVER + "/product/secondhand_detail.do";

	/**
	 * All shop and score endpoints share the /control/shop prefix.
	 */
	public static final String SHOP_LIST = SERVER + "/control/shop/shoplist.do";
	public static final String SHOP_DETAIL = SERVER + "/control/shop/shopdetail.do";
	public static final String USER_SCORE_LIST = SERVER + "/control/shop/userscorelist.do";
	public static final String SHOP_RECORD_LIST = SERVER + "/control/shop/shoprecordlist.do";
}
