/*
 * Uploads a course task image together with its text id and user id. Both overloads wrap the
 * CourseObj in a Request with appType 1 and post it under the same two request codes, one sending
 * a file at a path and one sending raw bytes; the reply is parsed into Response.
 */
package com.welvevex.bookshare.ui.markettrade;

import com.jalravo.BaseFileRequest;
import com.jalravo.BaseJsonRequest;
import com.jalravo.BaseStreamRequest;

public class CourseTaskRequest {
	
	public CourseTaskRequest(){
		
		
	}
	
	public void uploadCourseTask(String filePath, CourseObj obj, BaseJsonRequest.OnResponseListener<Response> listener){
		Request request = new Request();
		request.params = obj;
		BaseFileRequest fileRequest = new BaseFileRequest(1006, 1207, request, filePath);
		fileRequest.postRequest(Response.class, listener);
	}
	public void uploadCourseTask(byte[] data, CourseObj obj, BaseJsonRequest.OnResponseListener<Response> listener){
		Request request = new Request();
		request.params = obj;
		BaseStreamRequest fileRequest = new BaseStreamRequest(1006, 1207, request, data);
		fileRequest.postRequest(Response.class, listener);
	}
	
	public static class Request{
		int appType = 1;
		CourseObj params;
	}
	public static class CourseObj{
		public long textid;
		public long userid;
	}
	/**
	 * CourseUploadActivity treats an errCode of 0 as a successful upload.
	 */
	public static class Response{
		public int status;
		public int errCode;
	}
	
}
