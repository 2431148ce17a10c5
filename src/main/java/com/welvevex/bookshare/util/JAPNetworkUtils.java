/*
 * Wraps eleven NetworkUtils requests so each result is both returned to the caller and redelivered
 * as a callback on the thread whose Looper evtHandler is bound to. Each final override calls the
 * superclass request, posts the response wrapped in a new CommunicationData to that request's own
 * CommunicationProxy, and returns the response. Each proxy's onReceive copies the response Bundle
 * into a Message tagged with one EVT_ code and sends it to evtHandler. uiHandler.handleMessage
 * then rebuilds a CommunicationData from the Bundle and calls the matching on* method through
 * delegator, so one code links each proxy to one callback.
 */
package com.welvevex.bookshare.util;

import android.os.Handler;
import android.os.Message;

import com.selmetix.act.GameAddrData;
import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

/**
 * class that implements main tasks for this service_uitransfer client
 */
public class JAPNetworkUtils
        extends NetworkUtils {


    /**
     * Codes run from 4096 to 4106 in steps of one, one per request; they only need to be distinct
     * within this object's handler, so JAPLogger's reuse of 4096 to 4098 cannot collide.
     */
    private final int EVT_NEXTSTEP = 4096;  
    private final int EVT_COMMENT = 4097;  
    private final int EVT_ADDPOI = 4098;  
    private final int EVT_TASK = 4099;  
    private final int EVT_MULNEXTSTEP = 4100;  
    private final int EVT_CHILDINFO = 4101;  
    private final int EVT_QUERYPOI = 4102;  
    private final int EVT_ACTDETAIL = 4103;  
    private final int EVT_CONTESTDETAIL = 4104;  
    private final int EVT_AVATOR = 4105;  
    private final int EVT_CTXCONTENT = 4106;

    /**
     * communication object for eNW_NextStep
     */
    private final nextStepCommunicationProxy pxyNextStep = new nextStepCommunicationProxy();
    /**
     * communication object for eNW_Comment
     */
    private final commentCommunicationProxy pxyComment = new commentCommunicationProxy();
    /**
     * communication object for eNW_AddPoi
     */
    private final addPoiCommunicationProxy pxyAddPoi = new addPoiCommunicationProxy();
    /**
     * communication object for eNW_Task
     */
    private final taskCommunicationProxy pxyTask = new taskCommunicationProxy();
    /**
     * communication object for eNW_MulNextStep
     */
    private final mulNextStepCommunicationProxy pxyMulNextStep = new mulNextStepCommunicationProxy();
    /**
     * communication object for eNW_ChildInfo
     */
    private final childInfoCommunicationProxy pxyChildInfo = new childInfoCommunicationProxy();
    /**
     * communication object for eNW_QueryPoi
     */
    private final queryPoiCommunicationProxy pxyQueryPoi = new queryPoiCommunicationProxy();
    /**
     * communication object for eNW_ActDetailRequest
     */
    private final actDetailRequestCommunicationProxy pxyActDetailRequest = new actDetailRequestCommunicationProxy();
    /**
     * communication object for eNW_ContestDetailRequest
     */
    private final contestDetailRequestCommunicationProxy pxyContestDetailRequest = new contestDetailRequestCommunicationProxy();
    /**
     * communication object for eNW_Avator
     */
    private final avatorCommunicationProxy pxyAvator = new avatorCommunicationProxy();
    /**
     * communication object for eNW_CtxContentRequest
     */
    private final ctxContentRequestCommunicationProxy pxyCtxContentRequest = new ctxContentRequestCommunicationProxy();

    /**
     * message handler for processing eNW_NextStep event on UI Thread
     */
    private class nextStepCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            // A fresh Message carries only the response Bundle and the code; the CommunicationData
            // object itself is not passed across.
            Message msg = new Message();
            msg.what = EVT_NEXTSTEP;
            msg.setData(cd.getResponseData());
            // sendMessage queues the message on evtHandler's Looper, so onNextStep runs later on
            // that thread, not inside onReceive.
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_Comment event on UI Thread
     */
    private class commentCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the comment response so handleMessage routes it to onComment.
            msg.what = EVT_COMMENT;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_AddPoi event on UI Thread
     */
    private class addPoiCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the addPoi response for onAddPoi.
            msg.what = EVT_ADDPOI;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_Task event on UI Thread
     */
    private class taskCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the task response for onTask.
            msg.what = EVT_TASK;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_MulNextStep event on UI Thread
     */
    private class mulNextStepCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // A separate code from EVT_NEXTSTEP keeps mulNextStep results apart from nextStep
            // results even though both requests take the same arguments.
            msg.what = EVT_MULNEXTSTEP;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_ChildInfo event on UI Thread
     */
    private class childInfoCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the childInfo response for onChildInfo.
            msg.what = EVT_CHILDINFO;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_QueryPoi event on UI Thread
     */
    private class queryPoiCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the queryPoi response for onQueryPoi.
            msg.what = EVT_QUERYPOI;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_ActDetailRequest event on UI Thread
     */
    private class actDetailRequestCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the actDetailRequest response for onActDetailRequest.
            msg.what = EVT_ACTDETAIL;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_ContestDetailRequest event on UI Thread
     */
    private class contestDetailRequestCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the contestDetailRequest response for onContestDetailRequest.
            msg.what = EVT_CONTESTDETAIL;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_Avator event on UI Thread
     */
    private class avatorCommunicationProxy extends CommunicationProxy {

        @Override
        public void onReceive(CommunicationData cd) {

            Message msg = new Message();
            // Tags the avator upload response for onAvator.
            msg.what = EVT_AVATOR;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * message handler for processing eNW_CtxContentRequest event on UI Thread
     */
    private class ctxContentRequestCommunicationProxy extends CommunicationProxy {

    	@Override
        public void onReceive(CommunicationData cd) {
            Message msg = new Message();
            // Tags the ctxContentRequest response for onCtxContentRequest; it is the last code,
            // 4106.
            msg.what = EVT_CTXCONTENT;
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
         * Handler's no-argument constructor binds to the Looper of the thread that builds this
         * object, so an instance must be created on a thread that has one, and every callback runs
         * there.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Each case rebuilds a CommunicationData from the Message Bundle and hands it to
                // the callback named after the request that produced it.
                case EVT_NEXTSTEP:
                    delegator.onNextStep(new CommunicationData(msg.getData()));
                    break;
                case EVT_COMMENT:
                    delegator.onComment(new CommunicationData(msg.getData()));
                    break;
                case EVT_ADDPOI:
                    delegator.onAddPoi(new CommunicationData(msg.getData()));
                    break;
                case EVT_TASK:
                    delegator.onTask(new CommunicationData(msg.getData()));
                    break;
                case EVT_MULNEXTSTEP:
                    delegator.onMulNextStep(new CommunicationData(msg.getData()));
                    break;
                case EVT_CHILDINFO:
                    delegator.onChildInfo(new CommunicationData(msg.getData()));
                    break;
                case EVT_QUERYPOI:
                    delegator.onQueryPoi(new CommunicationData(msg.getData()));
                    break;
                case EVT_ACTDETAIL:
                    delegator.onActDetailRequest(new CommunicationData(msg.getData()));
                    break;
                case EVT_CONTESTDETAIL:
                    delegator.onContestDetailRequest(new CommunicationData(msg.getData()));
                    break;
                case EVT_AVATOR:
                    delegator.onAvator(new CommunicationData(msg.getData()));
                    break;
                case EVT_CTXCONTENT:
                    delegator.onCtxContentRequest(new CommunicationData(msg.getData()));
                    break;
                // Codes outside 4096 to 4106 are ignored.
                default:
                    break;
            }
        }
    }
     /**
      * delegator is this, typed as NetworkUtils, so the calls in handleMessage dispatch virtually
      * and reach any subclass override of an on* method. All instance fields are set before the
      * constructor returns, so the proxies, evtHandler and delegator all exist before any request
      * can post.
      */
     private final NetworkUtils delegator = this;
    public JAPNetworkUtils() {
    }
    /*
     * NetworkUtils相关的方法时需要重写  
     */
    
    @Override
    public final CommunicationData nextStep(long userID, long actID, int curstep, String actCode, long bookID, GameAddrData addrdata)
    {
    	// The request runs synchronously through the superclass; the response is then wrapped in a
    	// new CommunicationData for the proxy while the caller gets the original. Every request
    	// below keeps this order: call super, post, return.
    	CommunicationData response = super.nextStep(userID, actID, curstep, actCode, bookID, addrdata);
        pxyNextStep.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData comment(long userID, long bookID, String comment)
    {
    	// The user id, book id and comment text are passed through unchanged; the result goes
    	// through pxyComment to onComment.
    	CommunicationData response = super.comment(userID, bookID, comment);
        pxyComment.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData addPoi(long userID, int addrType, String name, String address, long addrID)
    {
    	// The five address arguments are passed through unchanged; the result reaches onAddPoi.
    	CommunicationData response = super.addPoi(userID, addrType, name, address, addrID);
        pxyAddPoi.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData task(long userID)
    {
    	// Only the user id is sent; the result reaches onTask.
    	CommunicationData response = super.task(userID);
        pxyTask.post(new CommunicationData(response));
        return response;
    }
    
    @Override
    public final CommunicationData mulNextStep(long userID, long actID, int curstep, String actCode, long bookID, GameAddrData addrdata)
    {
    	// Same arguments as nextStep, but posted through pxyMulNextStep so the result reaches
    	// onMulNextStep.
    	CommunicationData response = super.mulNextStep(userID, actID, curstep, actCode, bookID, addrdata);
        pxyMulNextStep.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData childInfo(int edittype, long userID, int gender, int grade)
    {
    	// edittype, gender and grade are passed to the superclass as given; the result reaches
    	// onChildInfo.
    	CommunicationData response = super.childInfo(edittype, userID, gender, grade);
        pxyChildInfo.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData queryPoi(String matcher)
    {
    	// The search string is passed through as given; matches come back through onQueryPoi.
    	CommunicationData response = super.queryPoi(matcher);
        pxyQueryPoi.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData actDetailRequest( long actID)
    {
    	// The activity id is passed through; the result reaches onActDetailRequest.
    	CommunicationData response = super.actDetailRequest(actID);
        pxyActDetailRequest.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData contestDetailRequest(int matchId)
    {
    	// The contest id is passed through; the result reaches onContestDetailRequest.
    	CommunicationData response = super.contestDetailRequest(matchId);
        pxyContestDetailRequest.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData avator( byte[] img, long userID)
    {
    	// The image bytes and user id go to the superclass as given; the upload result reaches
    	// onAvator.
    	CommunicationData response = super.avator(img, userID);
        pxyAvator.post(new CommunicationData(response));
        return response;
    }
    @Override
    public final CommunicationData ctxContentRequest( Long txtId)
    {
    	// txtId is a boxed Long passed straight to the superclass; the result reaches
    	// onCtxContentRequest.
    	CommunicationData response = super.ctxContentRequest(txtId);
        pxyCtxContentRequest.post(new CommunicationData(response));
        return response;
    }
}
