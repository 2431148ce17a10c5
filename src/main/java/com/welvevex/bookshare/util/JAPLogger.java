/*
 * Wraps three Logger operations so that each result is both returned to the caller and redelivered
 * as a callback through an Android Handler. isLibraryAct, trace and logFatal call the superclass,
 * post the response wrapped in a new CommunicationData to their own proxy, and return it. Each
 * proxy's onReceive puts the response Bundle into a Message with one of three codes and sends it
 * to evtHandler, whose handleMessage rebuilds the data and calls onLibraryAct, onTrace or
 * onLogFatal on delegator. AnalysisUtils keeps one static instance and calls trace from its page,
 * event and URL-error hooks.
 */
package com.welvevex.bookshare.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

/**
 * class that implements main tasks for this service_uitransfer client
 */
public class JAPLogger
        extends Logger{


    /**
     * Message codes 4096 to 4098; they only have to be distinct within this object's own handler.
     */
    private final int EVT_LIBRARY = 4096;  
    private final int EVT_ERROR = 4097;  
    private final int EVT_FATAL = 4098;  
    /**
     * communication object for eUT_LibraryAct
     */
    private final isLibraryActCommunicationProxy pxyIsLibraryAct = new isLibraryActCommunicationProxy();
    /**
     * communication object for eUT_Trace
     */
    private final traceCommunicationProxy pxyTrace = new traceCommunicationProxy();
    /**
     * communication object for eUT_LogFatal
     */
    private final logFatalCommunicationProxy pxyLogFatal = new logFatalCommunicationProxy();

    /**
     * message handler for processing eUT_LibraryAct event on UI Thread
     */
    private class isLibraryActCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            // The Message carries only the response Bundle and the code; handleMessage rebuilds a
            // CommunicationData from the Bundle.
            Message msg = new Message();
            msg.what = EVT_LIBRARY;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eUT_Trace event on UI Thread
     */
    private class traceCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Trace responses are tagged EVT_ERROR, which handleMessage routes to onTrace.
            msg.what = EVT_ERROR;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eUT_LogFatal event on UI Thread
     */
    private class logFatalCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            msg.what = EVT_FATAL;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    //message handler attached to U/I Thread
    private final Handler evtHandler = new uiHandler();

    /**
     * handler used for posting results of asynchronous function calls from U/I thread to UI thread
     */
    private class uiHandler extends Handler {

        /**
         * Handler's no-argument constructor binds to the Looper of the constructing thread;
         * AnalysisUtils builds its instance in a static initializer, so callbacks run on the
         * thread that first loads that class.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case EVT_LIBRARY:
                    delegator.onLibraryAct(new CommunicationData(msg.getData()));
                    break;
                case EVT_ERROR:
                    delegator.onTrace(new CommunicationData(msg.getData()));
                    break;
                case EVT_FATAL:
                    delegator.onLogFatal(new CommunicationData(msg.getData()));
                    break;
                default:
                    break;
            }
        }
    }
     /**
      * Typed as Logger, so the on* calls in handleMessage dispatch virtually and reach any
      * subclass override.
      */
     private final Logger delegator = this;
    public JAPLogger() {
    }
    /*
     * Logger相关的方法时需要重写  
     */

    @Override
    public final CommunicationData isLibraryAct(long userID, Context ctx,
            Runnable cb1, Runnable cb2){

    	CommunicationData response = super.isLibraryAct(userID, ctx, cb1, cb2);
        // Posted only after super returns, so the callback carries the finished result; trace and
        // logFatal keep the same order.
        pxyIsLibraryAct.post(new CommunicationData(response));
        return response;
    }    

    @Override
    public final CommunicationData trace(String module, String code){
    	CommunicationData response = super.trace(module, code);
        pxyTrace.post(new CommunicationData(response));
        return response;
    }    
    @Override
    public final CommunicationData logFatal(String module, String method, String row, String crashInfo){

        CommunicationData response = super.logFatal(module, method, row, crashInfo);
        pxyLogFatal.post(new CommunicationData(response));
        return response;
    }
    
}
