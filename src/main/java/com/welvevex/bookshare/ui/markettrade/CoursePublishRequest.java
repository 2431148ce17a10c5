/*
 * Static helpers that fill a request object and post it through WindnetManager under the code pair
 * 1006 and a per-call number. The reply is parsed into the given response class and passed to the
 * listener. The nested classes are plain field holders: each request carries an appType of 1 plus
 * a params value, and each response carries status, errCode and a results payload.
 */
package com.welvevex.bookshare.ui.markettrade;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.base.UserManager;

import java.util.List;

public class CoursePublishRequest {

    /**
     * Sends an empty params object. The reply lists tags using this class's own TagInfo type.
     */
    public static void requestTagInfo(BaseJsonRequest.OnResponseListener<TagResponse> listener) {

        TagRequest req = new TagRequest();
        WindnetManager.Instance().postRequest(1006, 1531, req, TagResponse.class, listener);
    }

    /**
     * CoursePublishActivity calls this, and the showid in the returned PubResult keys its later
     * image uploads.
     */
    public static void publishCourse(CoursePublish param, BaseJsonRequest.OnResponseListener<PubResponse> listener) {
        PubRequest req = new PubRequest();
        req.params = param;
        WindnetManager.Instance().postRequest(1006, 1530, req, PubResponse.class, listener);
    }

    /**
     * Asks for the shared title, content and picture URL of an item by its showid.
     */
    public static void requestShareInfo(long showid, BaseJsonRequest.OnResponseListener<ShareResponse> listener) {
        ShareRequest request = new ShareRequest();
        request.params = new ShareParams();
        request.params.showid = showid;
        WindnetManager.Instance().postRequest(1006, 1532, request, ShareResponse.class, listener);
    }

    public static void requestCommendInfo(BaseJsonRequest.OnResponseListener<ComResponse> listener) {
        ComRequest request = new ComRequest();
        CommentParams params = new CommentParams();
        // The user id is read from UserManager, not passed in by the caller.
        params.userid = UserManager.Instance().getUserId();
        request.params = params;
        WindnetManager.Instance().postRequest(1006, 1402, request, ComResponse.class, listener);
    }

    /**
     * Sends the comment text for the given tutor id along with the current user id from
     * UserManager.
     */
    public static void publishCommend(long tutorId,String text,BaseJsonRequest.OnResponseListener<ComPublishResponse> listener) {
        ComPublishParams params = new ComPublishParams();
        params.commtext = text ;
        params.tutorid = tutorId;
        params.userid = UserManager.Instance().getUserId();

        ComPublishRequest request = new ComPublishRequest();
        request.params = params;

        WindnetManager.Instance().postRequest(1006, 1403, request, ComPublishResponse.class, listener);

    }

    public static class TagRequest {
        public int appType = 1;
        public Object params = new Object();
    }

    public static class TagResponse {
        public int status;
        public List<TagInfo> results;
        public int errCode;

    }

    /**
     * Distinct from com.jalravo.im.book.data.TagInfo, which is why CoursePublish names that class
     * in full.
     */
    public static class TagInfo {
        public int labelid;
        public String labelname;
    }

    /**
     * Filled by CoursePublishActivity. showid is 0 on a first publish, showtype holds the first
     * selected tag id, and each labellist entry carries only a labelid.
     */
    public static class CoursePublish {
        public long userid;
        public String showtitle;
        public double latitude;
        public double lontitude;
        public long txtID;
        public long showid;
        public int showtype;
        public List<com.jalravo.im.book.data.TagInfo.Tag> labellist;
    }

    public static class PubRequest {
        public int appType = 1;
        public CoursePublish params;
    }

    /**
     * The activity treats a non-null reply with errCode 0 as success and then reads
     * results.showid.
     */
    public static class PubResponse {
        public int status;
        public PubResult results;
        public int errCode;
    }

    public static class PubResult {
        public long showid;
    }

    //空间分享信息
    public static class ShareRequest {
        public int appType = 1;
        public ShareParams params;
    }

    public static class ShareParams {
        public long showid;
    }

    public static class ShareResponse {
        public int status;
        public ShareInfo results;
        public int errCode;
    }

    public static class ShareInfo {
        public String showtitle;
        public String showcontent;
        public String picurl;
    }

    public static class ComRequest {
        public int appType = 1;
        public CommentParams params;
    }

    public static class CommentParams {
        public long userid;
    }

    /**
     * Results hold comment and favorite counts.
     */
    public static class ComResponse {
        public int status;
        public CommentResponse results;
        public int errCode;
    }

    public static class CommentResponse {
        public int commentCount;
        public int favoriteCount;
    }

    public static class ComPublishRequest {
        public int appType = 1;
        public ComPublishParams params;
    }
    public static class ComPublishParams {
        public long tutorid ;
        public long userid ;
        public String commtext;
    }

    /**
     * On success, results carries the new comment's commid.
     */
    public static class ComPublishResponse {
        public int status;
        public ComPublishResult results;
        public int errCode;
    }
    public static class ComPublishResult{
        public long commid;
    }
}
