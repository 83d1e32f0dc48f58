package com.telsario.groundnut.wheatreader.http.request;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * Changes the user's avatar: the same envelope and rules as the other profile changes, so
 * ChangeMessageRequest does the work; ret_code 0 is a failure and any other code a success.
 */
public class ChangeIconRequest extends ChangeMessageRequest {

	public interface ChangeIconListener extends ChangeMessageListener {
	}

	/**
	 * Uploads the avatar: params carry Extension, Icon (Base64) and UN.
	 */
	public RequestHandle post(String url, RequestParams params, ChangeIconListener listener) {
		return super.post(url, params, listener);
	}
}
