/*
 * Static helpers that send shop and check-in requests through the shared WindnetManager instance.
 * Each helper wraps the caller's params in an envelope whose appType is 3 and posts it with two
 * fixed numeric ids (1006 plus one per operation). It names the response class for parsing and
 * hands the parsed object to the caller's listener. Every response type has the same status,
 * errCode and results shape, with results typed for its operation.
 */
package com.welvevex.bookshare.util;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;

import java.util.Date;

public class NetworkRequest {

    /**
     * 请求兑换商品详情
     */
    public static void ShopDetailRequest(RequestShopDetail params, BaseJsonRequest.OnResponseListener<ShopDetailResponse> listener) {
        // The envelope is new for each call but holds the caller's params object itself, not a
        // copy.
        ShopDetailRequest request = new ShopDetailRequest();
        request.params = params;

        // The second id picks the operation: 1536 here, 1533 for a record, 1534 for a check-in
        // search and 1535 for adding a check-in.
        WindnetManager.Instance().postRequest(1006, 1536, request, ShopDetailResponse.class, listener);
    }

    public static class ShopDetailRequest {
        public RequestShopDetail params;
        /**
         * Serialised beside params in every envelope; 3 matches NetworkUtils.APP_TYPE.
         */
        public int appType = 3;
    }

    public static class RequestShopDetail {
        public Long userid;
        public Integer goodsid;
    }

    public static class ShopDetailResponse {
        public int status;
        public int errCode;
        public ResponseShopDetail results;
    }

    /**
     * 返回的结果对象
     */
    public class ResponseShopDetail {
        public Integer curScore;
        public Integer goodsID;
        public String goodsName;
        public Integer goodsValue;
        public String goodsPic;
        public Integer goodsState;
        public Integer goodsNum;
        public Integer saleCount;
    }

    /**
     * 请求兑换
     */
    public static void ShopRecordRequest(RequestShopRecord params, BaseJsonRequest.OnResponseListener<ShopRecordResponse> listener) {
        ShopRecordRequest request = new ShopRecordRequest();
        request.params = params;

        WindnetManager.Instance().postRequest(1006, 1533, request, ShopRecordResponse.class, listener);
    }

    public static class ShopRecordRequest {
        public RequestShopRecord params;
        public int appType = 3;
    }

    /**
     * Boxed fields let a caller leave any field null instead of sending 0.
     */
    public static class RequestShopRecord {
        public Long userid;
        public Integer goodsid;
        public String receiveraddr;
        public String receivername;
        public String receivertel;
        public Long recordID;
        public String recordnum;
        public Integer goodsvalue;
        /**
         * Sent in the form the JSON layer in WindnetManager chooses for java.util.Date.
         */
        public Date createtime;
    }

    public static class ShopRecordResponse {
        public int status;
        public int errCode;
        public ResponseShopRecord results;
    }

    /**
     * 返回的结果对象
     */
    public class ResponseShopRecord {
        public Long recordid;
    }

    /**
     * 打卡查询
     */
    public static void SearchCheckInRequest(RequestSearchCheckIn params, BaseJsonRequest.OnResponseListener<SearchCheckInResponse> listener) {
        SearchCheckInRequest request = new SearchCheckInRequest();
        request.params = params;

        WindnetManager.Instance().postRequest(1006, 1534, request, SearchCheckInResponse.class, listener);
    }

    public static class SearchCheckInRequest {
        public RequestSearchCheckIn params;
        public int appType = 3;
    }

    public static class RequestSearchCheckIn {
        public Long userid;
    }

    public static class SearchCheckInResponse {
        public int status;
        public int errCode;
        public ResponseSearchCheckIn results;
    }

    /**
     * 返回的结果对象
     */
    public class ResponseSearchCheckIn {
        /**
         * A String, not a boolean, so the caller must compare its text.
         */
        public String ifcheckin;
        public Integer checkintimes;
    }

    /**
     * 添加打卡
     */
    public static void AddCheckInRequest(RequestAddCheckIn params, BaseJsonRequest.OnResponseListener<AddCheckInResponse> listener) {
        AddCheckInRequest request = new AddCheckInRequest();
        request.params = params;

        WindnetManager.Instance().postRequest(1006, 1535, request, AddCheckInResponse.class, listener);
    }

    /**
     * Same envelope shape as the other requests; only the params type differs.
     */
    public static class AddCheckInRequest {
        public RequestAddCheckIn params;
        public int appType = 3;
    }

    public static class RequestAddCheckIn {
        public Long userid;
        public Date checkintime;
        public Integer readtime;
    }

    public static class AddCheckInResponse {
        public int status;
        public int errCode;
        public ResponseAddCheckIn results;
    }

    /**
     * 返回的结果对象
     */
    public class ResponseAddCheckIn {
    }
}
