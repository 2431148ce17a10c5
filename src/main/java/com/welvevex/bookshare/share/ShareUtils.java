/*
 * Shares book content to WeChat, WeChat Moments, QQ, QZone and Sina Weibo through ShareSDK, either
 * straight to one platform (startShare) or through the OnekeyShare grid (showShare). Both paths
 * fill the share params from a ShareModule. A non-zero string resource id wins over the literal
 * string, and a bitmap wins over an image path. Every platform gets mListener, which turns
 * success, cancel and error into MSG_ACTION_CCALLBACK messages that UIHandler hands to mCallback
 * for toasts and the post-share redirect. The static mContext and bookID are shared by all calls,
 * so a newer call replaces the values an older, still pending share will later read.
 */
package com.welvevex.bookshare.share;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.home.JAPGoodsAddressActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;

import java.util.HashMap;

public class ShareUtils {
	/**
	 * Outcome codes carried in msg.arg1 of an MSG_ACTION_CCALLBACK message; the inner switch of
	 * mCallback branches on them.
	 */
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_CANCEL = 2;
	private static final int SHARE_ERROR = 3;

	/**
	 * Values for msg.what, read by the outer switch of mCallback; they overlap numerically with
	 * the outcome codes but live in a different field.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	/**
	 * Context used for toasts and the redirect. It is set by showShare and by whichever startShare
	 * branch matches, and is read only when the result message arrives, so it always holds the
	 * latest caller's context.
	 */
	static Context mContext;

	/**
	 * Book to open after a successful grid share; showShare stores its argument here, and
	 * startShare sets it to null.
	 */
	static Long bookID;
	
	/**
	 * Analytics key; showShare logs it when the grid opens and appends "001" to "005" per
	 * platform, e.g. "001001003014" + "003" gives "001001003014003" for Weibo.
	 */
	public static String ACTIVITY_TAG = "001001003014";

	/**
	 * Shared by every platform on both paths. Each callback packs the outcome into arg1, the SDK
	 * action into arg2 and the platform (or, on error, the Throwable) into obj, then passes the
	 * message to mCallback through UIHandler instead of acting itself.
	 */
	private static PlatformActionListener mListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			// 分享失败

			// 失败的通知
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = SHARE_ERROR;
			msg.arg2 = action;
			// The SHARE_ERROR branch reads obj's class name to tell a missing WeChat client from
			// other failures, so obj must be the Throwable here.
			msg.obj = t;
			UIHandler.sendMessage(msg, mCallback);

			ShareSDK.logDemoEvent(4, platform);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// 成功
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = SHARE_SUCCESS;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, mCallback);

		}

		@Override
		public void onCancel(Platform platform, int action) {
			// 取消通知
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = SHARE_CANCEL;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, mCallback);

		}
	};

	// handler的回调处理
	private static Handler.Callback mCallback = new Handler.Callback() {
		// Dispatches first on msg.what, then, for action callbacks, on msg.arg1. It returns false
		// on every path, which under the Handler.Callback contract marks the message as not
		// consumed.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null) {
				return false;
			}
			switch (msg.what) {
			case MSG_ACTION_CCALLBACK: {
				switch (msg.arg1) {
				case SHARE_SUCCESS: {
					if (mContext != null) {
						ToastUtils.showShort(mContext,
								R.string.share_success);
						// Records in preferences, under "have_shared", that a share succeeded;
						// this runs for startShare and showShare alike and happens before any
						// redirect.
						SPUtils.put(mContext, "have_shared", true);
						// showShare sets bookID and startShare clears it, so only a grid share
						// can redirect. A non-zero ID opens the
						// address screen and finishes mContext, which must then be an Activity or
						// the cast throws.
						if (bookID != null && bookID != 0) {
							Intent it = new Intent(mContext , JAPGoodsAddressActivity.class);
							it.putExtra("bookID", bookID);
							mContext.startActivity(it);
							
							((Activity)mContext).finish();
						}
					}
				}
					break;
				case SHARE_ERROR: {
					Object obj = msg.obj;
					// Only the simple class name is compared, so any of the three WeChat exception
					// types gives the no-client toast whatever its package; every other error
					// gives the generic failure toast.
					String expName = obj.getClass().getSimpleName();
					if ("WechatClientNotExistException".equals(expName)
							|| "WechatTimelineNotSupportedException"
									.equals(expName)
							|| "WechatFavoriteNotSupportedException"
									.equals(expName)) {
						if (mContext != null) {
							ToastUtils.showShort(mContext,
									R.string.no_weichat_client);
						}
					} else {
						if (mContext != null) {
							ToastUtils.showShort(mContext, R.string.share_failed);
						}
					}

				}
					break;
				case SHARE_CANCEL: {
					if (mContext != null) {
						ToastUtils.showShort(mContext,
								R.string.share_cancel);
					}
				}
					break;
				// Outcome 4 lies outside SHARE_SUCCESS to SHARE_ERROR and shows R.string.about.
				case 4: {
					if (mContext != null) {
						ToastUtils.showShort(mContext, R.string.about);
					}
				}
					break;
				default:
					break;
				}
			}
				break;
			case MSG_TOAST: {
				// String.valueOf turns a null obj into the text "null" rather than throwing.
				String text = String.valueOf(msg.obj);
				ToastUtils
						.showShort(mContext, "" + text);
			}
				break;
			case MSG_CANCEL_NOTIFY: {
				// obj must be a NotificationManager and arg1 the id of the notification to cancel;
				// a null obj is skipped.
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
				break;
			}
			return false;
		}
	};
	
	/**
	 * Same as the four-argument form with shareWebpage 0, which makes the WeChat branches use
	 * Platform.SHARE_WEBPAGE.
	 */
	public static void startShare(Context context,ShareModule shareModule,ShareType shareType) {
		startShare(context, shareModule, shareType, 0);
	}
	
	/**
	 * 单一渠道的分享
	 * @param context
	 * @param shareModule
	 * @param shareType
	 * @param shareWebpage : Platform.SHARE_WEBPAGE or 4
	 */
	public static void startShare(Context context,ShareModule shareModule,ShareType shareType, int shareWebpage) {
		
		// ShareSDK is initialised before any getPlatform lookup below.
		ShareSDK.initSDK(context);
		bookID = null;

		// Only the first branch whose constant equals shareType.shareType runs. An unmatched
		// string shares nothing and leaves mContext unchanged, though bookID has already been
		// cleared.
		if (ShareType.WECHAT_TIMELINE.equals(shareType.shareType)) {
			mContext = context;
			Platform weixin = ShareSDK.getPlatform(context,
					WechatMoments.NAME);
			weixin.setPlatformActionListener(mListener);
			Platform.ShareParams weixinsp = new Platform.ShareParams();
			// Any non-zero shareWebpage goes straight to the SDK, while 0 means webpage. The QQ,
			// QZone and Weibo branches ignore this argument.
			if (shareWebpage != 0) {
				weixinsp.setShareType(shareWebpage);
			}else {
				weixinsp.setShareType(Platform.SHARE_WEBPAGE);
			}
			// 根据string.xml内容来进行分享
			if (shareModule.titleId != 0) {
				weixinsp.setTitle(context.getString(shareModule.titleId));
			} else {
				weixinsp.setTitle(shareModule.title);
			}

			if (shareModule.contentId != 0) {
				weixinsp.setText(context.getString(shareModule.contentId));
			} else {
				weixinsp.setText(shareModule.content);
			}

			// A bitmap wins; imgPath is used only when imgBm is null, and it is passed even if it
			// is null too.
			if (shareModule.imgBm != null) {
				weixinsp.setImageData(shareModule.imgBm);
			} else {
				weixinsp.setImagePath(shareModule.imgPath);
			}

			if (shareModule.shareUrlId != 0) {
				weixinsp.setUrl(context.getString(shareModule.shareUrlId));
			} else {
				weixinsp.setUrl(shareModule.shareUrl);
			}

			// The result comes back later through mListener and mCallback, not from this call.
			weixin.share(weixinsp);
		} else if(ShareType.WECHAT.equals(shareType.shareType)){
			mContext = context;
			Platform friend = ShareSDK.getPlatform(
					context, Wechat.NAME);
			friend.setPlatformActionListener(mListener);
			Platform.ShareParams friendsp = new Platform.ShareParams();
			if (shareWebpage != 0) {
				friendsp.setShareType(shareWebpage);
			}else {
				friendsp.setShareType(Platform.SHARE_WEBPAGE);
			}
			// 根据string.xml内容来进行分享
			if (shareModule.titleId != 0) {
				friendsp.setTitle(context.getString(shareModule.titleId));
			} else {
				friendsp.setTitle(shareModule.title);
			}

			if (shareModule.contentId != 0) {
				friendsp.setText(context.getString(shareModule.contentId));
			} else {
				friendsp.setText(shareModule.content);
			}

			if (shareModule.imgBm != null) {
				friendsp.setImageData(shareModule.imgBm);
			} else {
				friendsp.setImagePath(shareModule.imgPath);
			}

			if (shareModule.shareUrlId != 0) {
				friendsp.setUrl(context.getString(shareModule.shareUrlId));
			} else {
				friendsp.setUrl(shareModule.shareUrl);
			}

			friend.share(friendsp);
		} else if(ShareType.Q_Q.equals(shareType.shareType)){
			mContext = context;
			Platform qq = ShareSDK.getPlatform(context,
					QQ.NAME);
			qq.setPlatformActionListener(mListener);
			// QQ takes the link through setTitleUrl instead of setUrl, and no share type is set.
			QQ.ShareParams qqParams = new QQ.ShareParams();

			if (shareModule.titleId != 0) {
				qqParams.setTitle(context.getString(shareModule.titleId));
			} else {
				qqParams.setTitle(shareModule.title);
			}

			if (shareModule.contentId != 0) {
				qqParams.setText(context.getString(shareModule.contentId));
			} else {
				qqParams.setText(shareModule.content);
			}

			if (shareModule.imgBm != null) {
				qqParams.setImageData(shareModule.imgBm);
			} else {
				qqParams.setImagePath(shareModule.imgPath);
			}

			if (shareModule.shareUrlId != 0) {
				qqParams.setTitleUrl(context.getString(shareModule.shareUrlId));
			} else {
				qqParams.setTitleUrl(shareModule.shareUrl);
			}

			qq.SSOSetting(true);// 设置false表示使用SSO授权方式
			qq.share(qqParams);
		}else if (ShareType.QZONE.equals(shareType.shareType)) {
			mContext = context;
			Platform qqzone = ShareSDK.getPlatform(
					context, QZone.NAME);
			qqzone.setPlatformActionListener(mListener);
			// QZone reuses QQ.ShareParams and, like QQ, puts the link in the title URL.
			QQ.ShareParams qqzoneParams = new QQ.ShareParams();
			if (shareModule.titleId != 0) {
				qqzoneParams.setTitle(context.getString(shareModule.titleId));
			} else {
				qqzoneParams.setTitle(shareModule.title);
			}

			if (shareModule.contentId != 0) {
				qqzoneParams.setText(context.getString(shareModule.contentId));
			} else {
				qqzoneParams.setText(shareModule.content);
			}

			if (shareModule.imgBm != null) {
				qqzoneParams.setImageData(shareModule.imgBm);
			} else {
				qqzoneParams.setImagePath(shareModule.imgPath);
			}

			if (shareModule.shareUrlId != 0) {
				qqzoneParams.setTitleUrl(context.getString(shareModule.shareUrlId));
			} else {
				qqzoneParams.setTitleUrl(shareModule.shareUrl);
			}

			qqzone.share(qqzoneParams);
		} else if (ShareType.SINA_WEIBO.equals(shareType.shareType)) {
			mContext = context;
			Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			sina.setPlatformActionListener(mListener);
			// Here Weibo gets both setTitle and setUrl; the grid path instead appends the URL to
			// the text.
			SinaWeibo.ShareParams sinasp = new SinaWeibo.ShareParams();

			if (shareModule.titleId != 0) {
				sinasp.setTitle(context.getString(shareModule.titleId));
			} else {
				sinasp.setTitle(shareModule.title);
			}

			if (shareModule.contentId != 0) {
				sinasp.setText(context.getString(shareModule.contentId));
			} else {
				sinasp.setText(shareModule.content);
			}

			if (shareModule.imgBm != null) {
				sinasp.setImageData(shareModule.imgBm);
			} else {
				sinasp.setImagePath(shareModule.imgPath);
			}

			if (shareModule.shareUrlId != 0) {
				sinasp.setUrl(context.getString(shareModule.shareUrlId));
			} else {
				sinasp.setUrl(shareModule.shareUrl);
			}
			sina.share(sinasp);
		}
	}
	
	/**
	 * Grid with only WeChat and Moments; bookID 0 means a success only toasts and never redirects.
	 */
	public static void showShare(final Context context, ShareModule weChat,
			ShareModule weChatTimeLine) {
		showShare(context, weChat, weChatTimeLine,0l);
	}

	/**
	 * 分享方法
	 * 
	 * @param context
	 * @param weChat
	 *            设置了之后会显示该选项
	 * @param weChatTimeLine
	 *            设置了之后会显示该选项
	 */
	public static void showShare(final Context context, ShareModule weChat,
			ShareModule weChatTimeLine,Long bookID) {
		// Weibo, QQ and QZone are passed as null, so those platforms are hidden from the grid.
		showShare(context, weChat, weChatTimeLine, null, null, null,bookID);
	}

	/**
	 * 分享
	 * 
	 * @param context
	 * @param weChat
	 * @param weChatTimeLine
	 * @param weibo
	 * @param qq
	 * @param qzone
	 */
	public static void showShare(final Context context, ShareModule weChat,
			ShareModule weChatTimeLine, ShareModule weibo, ShareModule qq,
			ShareModule qzone) {
		// Passes bookID 0, so a success only toasts and records have_shared.
		showShare(context, weChat, weChatTimeLine, weibo, qq, qzone, 0l);
	}
	
	/**
	 * 分享
	 * 
	 * @param context
	 * @param weChat
	 * @param weChatTimeLine
	 * @param weibo
	 * @param qq
	 * @param qzone
	 */
	public static void showShare(final Context context, ShareModule weChat,
			ShareModule weChatTimeLine, ShareModule weibo, ShareModule qq,
			ShareModule qzone,Long bookID) {
		

		// Logs the grid opening under the base analytics tag before the grid is built.
		AnalysisUtils.onPageStart(ACTIVITY_TAG);

		mContext = context;
		// Stored statically for mCallback, which reads it when the success message arrives; null
		// and 0 both skip the redirect.
		ShareUtils.bookID = bookID;
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		oks.setSilent(true);

		// 按平台定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Runs for the platform the user taps. Attaching mListener here sends grid results
				// through the same mCallback as startShare. Every platform starts with the webpage
				// share type before the matching module fills in content.
				platform.setPlatformActionListener(mListener);
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				if (weChat != null) {
					// A block writes params only when platform.getName() equals its platform's
					// NAME, so a tap fills content from that platform's module alone.
					if (weChat != null
							&& Wechat.NAME.equals(platform.getName())) {

						// WeChat and Moments log through onPageStart; the Weibo, QQ and QZone
						// blocks use onEvent with the context.
						AnalysisUtils.onPageStart(ACTIVITY_TAG + "001");

						// 根据string.xml内容来进行分享
						if (weChat.titleId != 0) {
							paramsToShare.setTitle(context
									.getString(weChat.titleId));
						} else {
							paramsToShare.setTitle(weChat.title);
						}

						if (weChat.contentId != 0) {
							paramsToShare.setText(context
									.getString(weChat.contentId));
						} else {
							paramsToShare.setText(weChat.content);
						}

						if (weChat.shareUrlId != 0) {
							paramsToShare.setUrl(context
									.getString(weChat.shareUrlId));
						} else {
							paramsToShare.setUrl(weChat.shareUrl);
						}

						if (weChat.imgBm != null) {
							paramsToShare.setImageData(weChat.imgBm);
						} else {
							// imgPath is never read here. Without a bitmap the image is a fixed
							// file: if getSDCardPath() returned "/sdcard/", the path would be
							// "/sdcard/com.welvevex.bookshare/images/zhiliao.png". No separator is
							// added after the SD card path.
							paramsToShare
									.setImagePath(SDCardUtils.getSDCardPath()
											+ mContext.getPackageName()
											+ "/images/" + "zhiliao.png");
						}
					}
				}

				if (weChatTimeLine != null) {
					if (weChatTimeLine != null
							&& WechatMoments.NAME.equals(platform.getName())) {

						// Moments sets the title, URL and image but no text.
						AnalysisUtils.onPageStart(ACTIVITY_TAG + "002");

						// 根据string.xml内容来进行分享
						if (weChatTimeLine.titleId != 0) {
							paramsToShare.setTitle(context
									.getString(weChatTimeLine.titleId));
						} else {
							paramsToShare.setTitle(weChatTimeLine.title);
						}

						if (weChatTimeLine.shareUrlId != 0) {
							paramsToShare.setUrl(context
									.getString(weChatTimeLine.shareUrlId));
						} else {
							paramsToShare.setUrl(weChatTimeLine.shareUrl);
						}

						if (weChatTimeLine.imgBm != null) {
							paramsToShare.setImageData(weChatTimeLine.imgBm);
						} else {
							paramsToShare
									.setImagePath(SDCardUtils.getSDCardPath()
											+ mContext.getPackageName()
											+ "/images/" + "zhiliao.png");
						}
					}
				}

				if (weibo != null) {
					if (weibo != null
							&& SinaWeibo.NAME.equals(platform.getName())) {

						// Weibo gets no setUrl call; its URL goes into the text instead.
						AnalysisUtils.onEvent(context, ACTIVITY_TAG + "003");

						// 根据string.xml内容来进行分享
						if (weibo.titleId != 0) {
							paramsToShare.setTitle(context
									.getString(weibo.titleId));
						} else {
							paramsToShare.setTitle(weibo.title);
						}

						// 链接拼接在正文后面
						String urlText ;
						if (weibo.shareUrlId != 0) {
							urlText = context
									.getString(weibo.shareUrlId);
						} else {
							urlText = weibo.shareUrl;
						}
						// Example: content "abc" with URL "xyz" gives the text "abcxyz", with no
						// separator; a null URL is appended as "null" by string concatenation.
						if (weibo.contentId != 0) {
							paramsToShare.setText(context
									.getString(weibo.contentId)
									+ urlText);
						} else {
							paramsToShare.setText(weibo.content + urlText);
						}

						if (weibo.imgBm != null) {
							paramsToShare.setImageData(weibo.imgBm);
						} else {
							paramsToShare
									.setImagePath(SDCardUtils.getSDCardPath()
											+ mContext.getPackageName()
											+ "/images/" + "zhiliao.png");
						}

					}
				}

				if (qq != null) {
					if (qq != null && QQ.NAME.equals(platform.getName())) {

						// QQ and QZone put the link in setTitleUrl, as in startShare.
						AnalysisUtils.onEvent(context, ACTIVITY_TAG + "004");

						// 根据string.xml内容来进行分享
						if (qq.titleId != 0) {
							paramsToShare.setTitle(context
									.getString(qq.titleId));
						} else {
							paramsToShare.setTitle(qq.title);
						}

						if (qq.contentId != 0) {
							paramsToShare
									.setText(context.getString(qq.contentId));
						} else {
							paramsToShare.setText(qq.content);
						}

						if (qq.shareUrlId != 0) {
							paramsToShare.setTitleUrl(context
									.getString(qq.shareUrlId));
						} else {
							paramsToShare.setTitleUrl(qq.shareUrl);
						}

						if (qq.imgBm != null) {
							paramsToShare.setImageData(qq.imgBm);
						} else {
							paramsToShare
									.setImagePath(SDCardUtils.getSDCardPath()
											+ mContext.getPackageName()
											+ "/images/" + "zhiliao.png");
						}
					}
				}

				if (qzone != null) {
					if (qzone != null && QZone.NAME.equals(platform.getName())) {

						AnalysisUtils.onEvent(context, ACTIVITY_TAG + "005");

						// 根据string.xml内容来进行分享
						if (qzone.titleId != 0) {
							paramsToShare.setTitle(context
									.getString(qzone.titleId));
						} else {
							paramsToShare.setTitle(qzone.title);
						}

						if (qzone.contentId != 0) {
							paramsToShare.setText(context
									.getString(qzone.contentId));
						} else {
							paramsToShare.setText(qzone.content);
						}

						if (qzone.shareUrlId != 0) {
							paramsToShare.setTitleUrl(context
									.getString(qzone.shareUrlId));
						} else {
							paramsToShare.setTitleUrl(qzone.shareUrl);
						}

						if (qzone.imgBm != null) {
							paramsToShare.setImageData(qzone.imgBm);
						} else {
							paramsToShare
									.setImagePath(SDCardUtils.getSDCardPath()
											+ mContext.getPackageName()
											+ "/images/" + "zhiliao.png");
						}
					}
				}

			}
		});

		// Each null module hides its platform from the grid. Platforms other than these five are
		// not hidden here; for them onShare only sets the listener and the webpage share type.
		if (weChat == null) {
			oks.addHiddenPlatform(Wechat.NAME);
		}

		if (weChatTimeLine == null) {
			oks.addHiddenPlatform(WechatMoments.NAME);
		}

		if (weibo == null) {
			oks.addHiddenPlatform(SinaWeibo.NAME);
		}

		if (qq == null) {
			oks.addHiddenPlatform(QQ.NAME);
		}

		if (qzone == null) {
			oks.addHiddenPlatform(QZone.NAME);
		}

		// 启动分享GUI
		oks.show(context);
	}
}
