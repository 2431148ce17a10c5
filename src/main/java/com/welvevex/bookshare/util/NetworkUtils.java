/*
 * Builds request objects for game steps, child info, avatar upload, tasks, book comments, activity
 * and match details, page content and saved addresses, each returned in a CommunicationData for
 * the caller to send. Each onX method passes the matching reply to one of two listeners stored on
 * the instance. The single-result listener gets just the data. The multi-result listener also gets
 * a fixed text label, such as "task" or "avator", so one listener can tell several replies apart.
 * Set a listener before its replies arrive.
 */
package com.welvevex.bookshare.util;

import com.selmetix.act.ActDetailRequest;
import com.selmetix.act.ActRequest;
import com.selmetix.act.ChildInfoRequest;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.TasksRequest;
import com.selmetix.addr.ChangePOIAddrRequest;
import com.selmetix.addr.QueryPOIAddrRequest;
import com.selmetix.book.PagesRequest;
import com.selmetix.comment.BookCommentRequest;
import com.selmetix.login.ChangeAvatarRequest;
import com.selmetix.match.MatchRequest;
import com.selmetix.ui.CommunicationData;

public class NetworkUtils {

    /**
     * Sent as appType on every request that has the field; avator's ChangeAvatarRequest does not
     * set it.
     */
    public final static int APP_TYPE = 3;

    /**
     * One listener of each kind per instance; a later setter call replaces the earlier one.
     */
    NetworkCallbackInterface networkCallback;
    NetworkMultiCallbackInterface networkMultiCallback;
    String tag;

    public void setNetworkCallback(NetworkCallbackInterface networkCallback) {
        this.networkCallback = networkCallback;
    }

    /**
     * The tag given here is stored in the field; each onX method passes its own fixed label to the
     * listener.
     */
    public void setNetworkMultiCallback(NetworkMultiCallbackInterface networkMultiCallback, String tag) {
        this.networkMultiCallback = networkMultiCallback;
        this.tag = tag;
    }

    //闯关
    public CommunicationData nextStep(long userID, long actID, int curstep, String actCode, long bookID, GameAddrData addrdata) {
        ActRequest request = new ActRequest();
        request.appType = APP_TYPE;
        request.params.curstep = curstep;
        request.params.userid = userID;
        request.params.actid = actID;
        request.params.actcode = actCode;
        request.params.bookid = bookID;
        request.params.addrdata = addrdata;

        return new CommunicationData(request);
    }

    /**
     * This hook and onMulNextStep ignore the reply when their listener is unset. The other hooks
     * call their listener directly and so need it set first.
     */
    public void onNextStep(CommunicationData cd) {
        if (networkCallback != null) {
            networkCallback.networkCallback(cd);
        }
    }

    //闯关,多重返回
    public CommunicationData mulNextStep(long userID, long actID, int curstep, String actCode, long bookID, GameAddrData addrdata) {
        ActRequest request = new ActRequest();
        request.appType = APP_TYPE;
        request.params.curstep = curstep;
        request.params.userid = userID;
        request.params.actid = actID;
        request.params.actcode = actCode;
        request.params.bookid = bookID;
        request.params.addrdata = addrdata;
        return new CommunicationData(request);
    }

    public void onMulNextStep(CommunicationData cd) {
        if (networkMultiCallback != null) {
            networkMultiCallback.networkMultiCallback(cd, "mulNextStep");
        }
    }

    //修改孩子性别年级
    public CommunicationData childInfo(int edittype, long userID, int gender, int grade) {
        ChildInfoRequest request = new ChildInfoRequest();
        request.appType = APP_TYPE;
        request.params.edittype = edittype;
        request.params.userid = userID;
        request.params.gender = gender;
        request.params.grade = grade;
        return new CommunicationData(request);
    }

    public void onChildInfo(CommunicationData cd) {
        // Expects setNetworkCallback to have been called; with no listener this throws
        // NullPointerException.
        networkCallback.networkCallback(cd);
    }

    /**
     * imgLen is read from the array, so the declared length always equals the content sent; img
     * must not be null.
     */
    public CommunicationData avator(byte[] img, long userID) {
        ChangeAvatarRequest request = new ChangeAvatarRequest();
        request.userId = userID;
        request.imgLen = img.length;
        request.imgcontent = img;
        return new CommunicationData(request);
    }

    public void onAvator(CommunicationData cd) {
        // The label "avator" keeps that spelling, so a listener must compare against it exactly.
        networkMultiCallback.networkMultiCallback(cd, "avator");
    }

    public CommunicationData task(long userID) {
        TasksRequest request = new TasksRequest();
        request.appType = APP_TYPE;
        request.params.userId = userID;
        return new CommunicationData(request);
    }

    public void onTask(CommunicationData cd) {
        networkMultiCallback.networkMultiCallback(cd, "task");
    }

    public CommunicationData comment(long userID, long bookID, String comment) {
        BookCommentRequest request = new BookCommentRequest();
        request.appType = APP_TYPE;
        request.params.userid = userID;
        request.params.bookid = bookID;
        request.params.comment = comment;
        return new CommunicationData(request);
    }

    public void onComment(CommunicationData cd) {
        networkCallback.networkCallback(cd);
    }

    public CommunicationData actDetailRequest(long actID) {
        ActDetailRequest request = new ActDetailRequest();
        request.appType = APP_TYPE;
        request.params.actid = actID;
        return new CommunicationData(request);
    }

    public void onActDetailRequest(CommunicationData cd) {
        networkMultiCallback.networkMultiCallback(cd, "actDetail");
    }

    public CommunicationData queryPoi(String matcher) {
        QueryPOIAddrRequest request = new QueryPOIAddrRequest();
        request.appType = APP_TYPE;
        request.params.matcher = matcher;
        return new CommunicationData(request);
    }

    public void onQueryPoi(CommunicationData cd) {
        networkCallback.networkCallback(cd);
    }

    /**
     * A zero addrID means a new address: editType 0. Any other id edits that one, for example
     * addrID 42 gives editType 1. The arguments cross over by name: name goes to Address and
     * address goes to AddressDetail. AddrOriginType is always 1.
     */
    public CommunicationData addPoi(long userID, int addrType, String name, String address, long addrID) {
        ChangePOIAddrRequest request = new ChangePOIAddrRequest();
        request.appType = APP_TYPE;
        request.params.editType = addrID == 0 ? 0 : 1;
        request.params.AddrType = addrType;
        request.params.Address = name;
        request.params.AddressDetail = address;
        request.params.AddrOriginType = 1;
        request.params.addrId = addrID;
        request.params.UserID = userID;
        return new CommunicationData(request);
    }

    public void onAddPoi(CommunicationData cd) {
        networkCallback.networkCallback(cd);
    }

    /**
     * Takes an int id, while the other id arguments are long.
     */
    public CommunicationData contestDetailRequest(int matchId) {
        MatchRequest request = new MatchRequest();
        request.appType = APP_TYPE;
        request.params.matchid = matchId;
        return new CommunicationData(request);
    }

    public void onContestDetailRequest(CommunicationData cd) {
        networkMultiCallback.networkMultiCallback(cd, "contestDetail");
    }

    /**
     * Takes a boxed Long, so a null txtId reaches the request unchanged.
     */
    public CommunicationData ctxContentRequest(Long txtId) {
        PagesRequest request = new PagesRequest();
        request.appType = APP_TYPE;
        request.params.txtid= txtId;
        return new CommunicationData(request);
    }

    public void onCtxContentRequest(CommunicationData cd) {
        networkMultiCallback.networkMultiCallback(cd, "ctxContent");
    }

    /**
     * Receives the reply alone, for hooks that serve one kind of request.
     */
    public interface NetworkCallbackInterface {
        void networkCallback(CommunicationData cd);
    }
    /**
     * Receives the reply plus the fixed label of the onX method that forwarded it.
     */
    public interface NetworkMultiCallbackInterface {
        void networkMultiCallback(CommunicationData cd, String tag);
    }
}
