// Stand-in for the ipaynow SDK class com.ipaynow.plugin.api.IpaynowPlugin, written from the app's calls.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * No cashier or payment channel is behind this plugin, so nothing is ever paid: every pay is
 * answered, posted to the main looper, with respCode "02" (cancelled by the user).
 */
public class IpaynowPlugin {
	private static final IpaynowPlugin instance = new IpaynowPlugin();
	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return instance;
	}

	public IpaynowPlugin init(Activity activity) {
		return this;
	}

	/** The plugin's environment check is skipped; there is nothing to check here. */
	public IpaynowPlugin unCkeckEnvironment() {
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receivePayResult) {
		receiver = receivePayResult;
		return this;
	}

	public void pay(String preSignStr) {
		final ReceivePayResult r = receiver;
		if (r == null) {
			return;
		}
		final ResponseParams resp = new ResponseParams();
		resp.respCode = "02";
		resp.respMsg = "用户取消";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				r.onIpaynowTransResult(resp);
			}
		});
	}
}
