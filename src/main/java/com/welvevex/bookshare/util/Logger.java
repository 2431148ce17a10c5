/*
 * Builds request payloads for the remote log service (behaviour traces and fatal crash reports)
 * and for a check on whether a library activity is running, each wrapped in a CommunicationData
 * for the caller to send. The response hooks for traces and crash reports do nothing. isLibraryAct
 * stores a context and two callbacks in fields, and onLibraryAct reads them when the reply
 * arrives, so isLibraryAct must be called first on the same instance. A second call before the
 * reply replaces the stored values.
 */
package com.welvevex.bookshare.util;

import android.content.Context;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MyApplication;
import com.selmetix.customizedata.Launcher;
import com.selmetix.library.LibraryAct;
import com.selmetix.library.LibraryActRequest;
import com.selmetix.log.LogError;
import com.selmetix.log.LogFatal;
import com.selmetix.ui.CommunicationData;

public class Logger {

    /**
     * Written only by isLibraryAct and read only by onLibraryAct, so one instance tracks one
     * pending activity check at a time.
     */
    private Context context;
    private Runnable success;
    private Runnable failed;


    /**
     * Tags the event with the user currently in the shared session, so a call made before login
     * records whatever that session holds.
     */
    public CommunicationData trace(String module, String code) {
        LogError le = new LogError();
        le.commandid = 1602;
        le.userId = Connection.INSTANCE.session.userID;
        le.userName = Connection.INSTANCE.session.userName;
        le.platform = "android";
        le.objectType = 1;
        // When no device UUID is available yet, deviceNo keeps the default value LogError gives
        // it.
        if (DeviceUuidFactory.uuid != null) {
            le.deviceNo = DeviceUuidFactory.uuid.toString();
        }
        le.ipAddress = "";
        le.time = System.currentTimeMillis();
        le.moduleCode = module;
        le.behaviorCode = code;
        le.version = MyApplication.version;
        return new CommunicationData(le);
    }

    public void onTrace(CommunicationData cd) {

    }

    /**
     * Unlike trace, this uses command id 1601 and leaves deviceNo and version unset; errerType is
     * always 0 here.
     */
    public CommunicationData logFatal(String module, String method, String row, String crashInfo) {
        LogFatal lf = new LogFatal();
        lf.errerType = 0;
        lf.module = module;
        lf.method = method;
        lf.row = row;
        lf.crashInfo = crashInfo;

        lf.commandid = 1601;
        lf.userId = Connection.INSTANCE.session.userID;
        lf.userName = Connection.INSTANCE.session.userName;
        lf.platform = "android";
        lf.objectType = 1;
        lf.ipAddress = "";
        lf.time = System.currentTimeMillis();
        return new CommunicationData(lf);
    }

    public void onLogFatal(CommunicationData cd) {

    }

    /**
     * Only builds the request. The callbacks run later from onLibraryAct, on the instance that
     * built it.
     */
    public CommunicationData isLibraryAct(long userID, Context context, Runnable success, Runnable failed) {
        LibraryActRequest cr = new LibraryActRequest();
        cr.appType = 3;
        cr.params.userid = userID;

        this.success = success;
        this.failed = failed;
        this.context = context;
        return new CommunicationData(cr);
    }

    public void onLibraryAct(CommunicationData cd) {

        LibraryAct ec = null;

        try {
            ec = (LibraryAct) cd.get();
            // Any transport error, missing body or nonzero errCode ends here, and neither callback
            // runs.
            if (ec == null || cd.error != 0 ||
                    ec.errCode != 0) {
                // A toast appears only while a user is logged in (session userID not 0). Error 500
                // shows tip_network_overtime, 501 shows tip_server_error, and any other failure
                // shows no_data.
                if(cd.error == 500){
                    if (Connection.INSTANCE.session.userID != 0)
                        ToastUtils.showShort(context, R.string.tip_network_overtime);
                }else if(cd.error == 501){
                    if (Connection.INSTANCE.session.userID != 0)
                        ToastUtils.showShort(context, R.string.tip_server_error);
                }else{
                    if (Connection.INSTANCE.session.userID != 0)
                        ToastUtils.showShort(context, R.string.no_data);
                }

                return;
            }

            // isrunning 0 runs failed and 1 runs success; any other value runs neither.
            if (ec.results.isrunning == 0) {
                failed.run();
            } else if (ec.results.isrunning == 1) {
                success.run();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Skipped by the early return above. When the cast throws, ec is still null here.
        Launcher.INSTANCE.LOG(ec);
    }
}
