// Stand-in for the ipaynow SDK interface com.ipaynow.plugin.manager.route.impl.ReceivePayResult, written from the app's calls.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
	void onIpaynowTransResult(ResponseParams responseParams);
}
