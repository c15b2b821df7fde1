/*
 * Receives the result of a WeChat payment: the SDK handler parses the launching intent, and onResp
 * passes an outcome code to the payment screen's static handler before the page closes.
 */
package com.dalrolin.sj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dalrolin.sj.PayBalanceAcivity;
import com.evmenex.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页:微信支付完成后打开本页,结果交给支付页(88 支付成功,89 支付失败)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// WeChat calls onResp when the intent carries a pay result; otherwise there is nothing to show.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Needed when the activity is reused: the new intent replaces the old one and is parsed
		// the same way.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (PayBalanceAcivity.h != null) {
			Message msg = new Message();
			// Only errCode 0 counts as success; every other code is reported as 89.
			msg.arg1 = resp.errCode == 0 ? 88 : 89;
			PayBalanceAcivity.h.sendMessage(msg);
		}
		finish();
	}
}
