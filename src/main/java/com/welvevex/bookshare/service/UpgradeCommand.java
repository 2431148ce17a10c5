/*
 * Checks for a newer app version, then downloads and opens the update package. start calls
 * upgrade, which builds the version request. onUpgrade compares minComp and version from the
 * response against the installed versionName and shows a forced or optional MessageBox. Accepting
 * calls update, which posts an ongoing notification and downloads on a worker thread through
 * downloadUpdateFile. updateHandler then turns the notification into an install link and opens the
 * installer. For a forced upgrade it exits the app a minute later if the app is still outdated.
 */
package com.welvevex.bookshare.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.selmetix.customizedata.Launcher;
import com.selmetix.http.BaseHttpRequest;
import com.selmetix.http.VersionHttpResponse;
import com.selmetix.ui.CommunicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeCommand extends Command {
    private String url;
	/**
	 * The worker sends COMPLETE only after a download of more than zero bytes, and ERROR after any
	 * exception.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_ERROR = 2;

    // notification
    private NotificationManager updateNotificationManager = null;
    /**
     * Shared by update, downloadUpdateFile and updateHandler; every notify uses id 0, so progress
     * updates replace one entry.
     */
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    // files
    private File updateDir = null;
    private File updateFile = null;
    MessageBox msgBox;

    /**
     * Created with no Looper argument, so messages from the download thread are handled on the
     * thread that built this command.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    // open the install page
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    updatePendingIntent = PendingIntent.getActivity(getContext(), 0,
                            installIntent, 0);

                    updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                    // Clears the ongoing and no-clear bits set in update, so the finished
                    // notification can be swiped away.
                    updateNotification.flags &= ~(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
                    updateNotification.setLatestEventInfo(getContext(),
                            getContext().getString(R.string.app_name), getContext().getString(R.string.upgraded),
                            updatePendingIntent);
                    updateNotification.icon = android.R.drawable.stat_sys_download_done;
                    updateNotificationManager.notify(0, updateNotification);

                    Intent intent = new Intent();
                    // 执行动作
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    if (updateFile != null)
                    	intent.setDataAndType(Uri.fromFile(updateFile),
                        	"application/vnd.android.package-archive");
                    // FLAG_ACTIVITY_NEW_TASK is required because the context attached by
                    // ControlService is the application context, not an activity.
                    context.startActivity(intent);

                    // After 60000 ms, if the installed version is still below minVersion, it
                    // finishes MainActivity and exits the process; exceptions end the thread
                    // quietly.
                    new Thread() {
                        public void run() {
                        	try {
                        		sleep(60000);
                        		if (minVersion != null && checkVersion(minVersion)) {
                        			MainActivity.Instance().finish();
                            		System.exit(0);
                        		}
                        	} catch (Exception e) {
                        		e.printStackTrace();
                        	}
                        }
                    }.start();
                    break;
                case DOWNLOAD_FAIL:
                case DOWNLOAD_ERROR:
                    // Removes the progress notification, so no install link is offered.
                    updateNotificationManager.cancel(0);
                    break;
            }

        };

    };

    /**
     * Streams the URL into the file in 4096-byte chunks, overwriting it, and returns the bytes
     * written. It throws on a 404 or any I/O error, and the finally block disconnects and closes
     * both streams either way.
     */
    public long downloadUpdateFile(String down_url, File file)
            throws Exception {
        int down_step = 0;// Update notice bar count
        int totalSize = 0;// total size
        int updateTotalSize = 0;// download size

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(down_url);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent",
                    "PacificHttpClient");
            // totalSize is 0 at this point, so no RANGE header is added and the whole file is
            // requested.
            if (totalSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + totalSize
                        + "-");
            }
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // getContentLength gives -1 when the length is unknown; progress then stays at 0.
            updateTotalSize = httpConnection.getContentLength();
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            fos = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 为了防止频繁的通知导致应用吃紧，百分比增加5
                int progress = updateTotalSize > 0 ? (int) (totalSize * 100L / updateTotalSize) : 0;
                // The first chunk always notifies. After that, down_step rises by 5 only when
                // progress exceeds it by more than 5: with step 5 and progress 11, it notifies and
                // the step becomes 10.
                if ((down_step == 0) || (progress - 5 > down_step)) {
                    down_step += 5;
                    // 更新状态栏上的总下载进度
                    updateNotification.setLatestEventInfo(getContext(),
                            getContext().getString(R.string.app_name), getContext().getString(R.string.upgrading)+" "
                                    + progress + "%", updatePendingIntent);
                    updateNotificationManager.notify(0, updateNotification);

                }
            }
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // A zero-byte body returns 0, and update then sends no message, so the ongoing
        // notification stays.
        return totalSize;
    }

    /**
     * Targets app_name plus .apk in the app's external files directory, and only when storage is
     * mounted. It posts an ongoing 0% notification and then downloads on a new thread.
     */
    public void update(String url) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            updateDir = getContext().getExternalFilesDir(null);
            updateFile = new File(updateDir.getPath(),
                    getContext().getString(R.string.app_name)+ ".apk");
        }

        updateNotificationManager = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();

        // 设置下载过程中，点击通知栏，回到主界面
        updateIntent = new Intent(getContext(), MainActivity.class);
        updateIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping during the download returns to MainActivity; the completion handler replaces
        // this with the install intent.
        updatePendingIntent = PendingIntent.getActivity(getContext(), 0,
                updateIntent, 0);
        // 设置通知栏显示内容
        updateNotification.icon = android.R.drawable.stat_sys_download;
        updateNotification.tickerText = getContext().getString(R.string.upgrading);
        
        // keep the notification ongoing and not clearable while downloading
        updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        updateNotification.flags |= Notification.FLAG_NO_CLEAR;

        // 设置通知栏显示内容
        updateNotification.setLatestEventInfo(getContext(),
                getContext().getString(R.string.app_name), "0%", updatePendingIntent);
        // 发出通知
        updateNotificationManager.notify(0, updateNotification);
        // 开启一个新的线程下载
        new Thread(new Runnable() {
            // Obtained when the Runnable is built. what starts as COMPLETE and is overwritten with
            // ERROR on any exception.
            Message message = updateHandler.obtainMessage();

            public void run() {
                message.what = DOWNLOAD_COMPLETE;
                try {
                    // With storage unmounted, updateDir is null and this throws, which ends in
                    // DOWNLOAD_ERROR.
                    if (!updateDir.exists()) {
                        updateDir.mkdirs();
                    }
                    if (!updateFile.exists()) {
                        updateFile.createNewFile();
                    }
	                Launcher.INSTANCE.LOG(url);
                    long downloadSize = downloadUpdateFile(url, updateFile);
                    if (downloadSize > 0) {
                        // 下载成功
                        updateHandler.sendMessage(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    message.what = DOWNLOAD_ERROR;
                    updateHandler.sendMessage(message);
                }
            }

        }).start();
    }

    /**
     * Keeps only the digits and parses them, so "1.2.3" gives 123. It throws NumberFormatException
     * when there are no digits or the result exceeds int.
     */
    private int convertVersionString(String str) {
    	String r = "";
    	for (int i = 0; i < str.length(); ++i) {
    		if (str.charAt(i) >= '0' && str.charAt(i) <= '9')
    			r += str.charAt(i);
    	}
		return Integer.parseInt(r);
    }
    
    /**
     * Compares the numeric runs from left to right, counting missing or empty runs as 0, after
     * stripping leading non-digits. "1.10" against "1.9" returns 1 because 10 > 9, "1.2" against
     * "1.2.0" returns 0, and "v2.0" equals "2.0".
     */
    private int compareVersionStrings(String a, String b) {
    	String[] x = a.replaceFirst("^\\D+", "").split("\\D+");
    	String[] y = b.replaceFirst("^\\D+", "").split("\\D+");
    	for (int i = 0; i < Math.max(x.length, y.length); ++i) {
    		long p = (i < x.length && x[i].length() > 0) ? Long.parseLong(x[i]) : 0;
    		long q = (i < y.length && y[i].length() > 0) ? Long.parseLong(y[i]) : 0;
    		if (p != q)
    			return p < q ? -1 : 1;
    	}
    	return 0;
    }
    
    /**
     * True only when ver is strictly newer than the installed versionName. It throws if the
     * package lookup fails, or with NullPointerException when ver is null.
     */
    public boolean checkVersion(String ver) throws PackageManager.NameNotFoundException {
		String verName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		Launcher.INSTANCE.LOG(verName+" "+ver);
		return compareVersionStrings(ver, verName) > 0;
    }
    
    /**
     * Only builds the version request and does not send it; JAPUpgradeCommand overrides this to
     * post it.
     */
    CommunicationData upgrade() {
        BaseHttpRequest bhr = new BaseHttpRequest();
        bhr.command = "http://203.0.113.10/version.do";
        return new CommunicationData(bhr);
    }

    /**
     * Set from the latest response and read by the one-minute exit check after a download.
     */
    private String minVersion=null;
    
    /**
     * Forced path when minComp is above the installed version: OK downloads, Cancel finishes
     * MainActivity and exits. Otherwise an optional dialog appears when version is newer, and
     * Cancel does nothing. A response of another type or a null version throws, and the catch
     * prints and ignores it.
     */
    void onUpgrade(CommunicationData cd) {
        try {
            final VersionHttpResponse bhr = (VersionHttpResponse) cd.get();
            
            if (bhr != null) {
            	this.minVersion=bhr.minComp;
            	if (minVersion != null && this.checkVersion(minVersion)) {
					msgBox = new MessageBox(getContext(), R.style.customDialogStyle);
					// Back does not close it: only upgrading or leaving the app does.
					msgBox.setCancelable(false);
					msgBox.show(getContext().getString(R.string.must_upgrade), new MessageBox.OnCloseListener() {
						public void onClose(int r) {
							if (r == MessageBox.OK) {
								update(bhr.url);
							}
							else {
								MainActivity.Instance().finish();
								System.exit(0);
							}
						}
					});
            	}
            	else if (this.checkVersion(bhr.version)) {
					msgBox = new MessageBox(getContext(), R.style.customDialogStyle);
					msgBox.show(bhr.content, new MessageBox.OnCloseListener() {
						public void onClose(int r) {
							if (r == MessageBox.OK) {
								update(bhr.url);
							}
						}
					});
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void start() {
		this.upgrade();
	}

	@Override
	public void stop() {
		Launcher.INSTANCE.LOG("stop ");
		// Fetches the manager itself because update may never have run on this instance.
		// Cancelling id 0 removes a progress or finished notification alike.
		updateNotificationManager = (NotificationManager) getContext()
               .getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotificationManager.cancel(0);
	}
}
