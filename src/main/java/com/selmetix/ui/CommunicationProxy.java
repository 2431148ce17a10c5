package com.selmetix.ui;

import com.google.gson.Gson;
import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.selmetix.customizedata.CustomizedDataManager;
import com.selmetix.customizedata.Launcher;
import com.selmetix.http.BaseHttpRequest;

import java.net.SocketTimeoutException;

/**
 * Sends a CommunicationData's request and hands the answered CommunicationData to onReceive, on the
 * thread that delivered the reply. A request goes as JSON under the command Launcher names for its
 * class; a BaseHttpRequest is fetched from its URL.
 */
public abstract class CommunicationProxy {

	public abstract void onReceive(CommunicationData cd);

	public void post(final CommunicationData cd) {
		final Object request = cd.getRequest();
		if (request instanceof BaseHttpRequest) {
			CustomizedDataManager.INSTANCE.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String json = ((BaseHttpRequest) request).fetch();
						reply(cd, 0, new Gson().fromJson(json, ((BaseHttpRequest) request).replyClass()));
					} catch (SocketTimeoutException e) {
						reply(cd, CommunicationData.ERROR_TIMEOUT, null);
					} catch (Exception e) {
						reply(cd, CommunicationData.ERROR_FAILED, null);
					}
				}
			});
			return;
		}
		final Launcher.Command command = Launcher.INSTANCE.commandOf(request);
		if (command == null) {
			reply(cd, CommunicationData.ERROR_FAILED, null);
			return;
		}
		WindnetManager.Instance().postTextRequest(command.appClass, command.cmdId, request,
				new BaseJsonRequest.OnResponseListener<String>() {
					@Override
					public void onResponse(String text) {
						// The text listener gets "#500" on a timeout and "#501"/"#502" when the
						// connection or the reply failed; null when no connection could be made.
						if (text == null || text.startsWith("#")) {
							reply(cd, "#500".equals(text) ? CommunicationData.ERROR_TIMEOUT
									: CommunicationData.ERROR_FAILED, null);
						} else {
							Object parsed = null;
							try {
								parsed = new Gson().fromJson(text, command.replyClass);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
							reply(cd, parsed == null ? CommunicationData.ERROR_FAILED : 0, parsed);
						}
					}
				});
	}

	void reply(CommunicationData cd, int error, Object reply) {
		cd.setReply(error, reply);
		onReceive(cd);
	}
}
