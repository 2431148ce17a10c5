/*
 * Pairs a platform key with a display name. The constants copy ShareSDK's platform NAME values,
 * and ShareUtils.startShare compares them against shareType to choose which platform branch runs.
 */
package com.welvevex.bookshare.share;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareType {
	public String shareType;
	public String shareName;

	public static final String WECHAT_TIMELINE = WechatMoments.NAME;
	public static final String WECHAT = Wechat.NAME;
	public static final String Q_Q = QQ.NAME;
	public static final String QZONE = QZone.NAME;
	public static final String SINA_WEIBO = SinaWeibo.NAME;

	public ShareType(String shareType, String shareName) {
		this.shareType = shareType;
		this.shareName = shareName;
	}
}
