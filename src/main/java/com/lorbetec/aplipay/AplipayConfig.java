/*
 * Builds a signed order string for the payment SDK. setPARTNER stores the merchant parameters
 * first. OrderStr then quotes each field, joins the fields with &, signs the exact joined text and
 * appends the URL-encoded signature.
 */
package com.lorbetec.aplipay;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息:用接口 apppaydata 给出的商户参数拼出 PayTask.pay 需要的订单串,并用商户私钥签名
 */
public class AplipayConfig {
	private String partner = "";
	private String seller = "";
	private String rsaPrivate = "";
	private String notifyUrl = "";

	public void setPARTNER(String partner, String seller, String rsaPrivate, String rsaPublic, String notifyUrl) {
		this.partner = partner;
		this.seller = seller;
		this.rsaPrivate = rsaPrivate;
		this.notifyUrl = notifyUrl;
	}

	/**
	 * The order string for the order wmrid of kind paytype and amount allcost, ending with its
	 * RSA signature (empty when the private key cannot be read).
	 */
	public String OrderStr(String wmrid, String paytype, String allcost) {
		String orderInfo = "partner=\"" + partner + "\""
				+ "&seller_id=\"" + seller + "\""
				+ "&out_trade_no=\"" + wmrid + "\""
				+ "&subject=\"" + paytype + "\""
				+ "&body=\"" + paytype + "\""
				+ "&total_fee=\"" + allcost + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
		// The signature covers orderInfo exactly as built, so any change to field order or quoting
		// changes what is signed.
		String sign = sign(orderInfo);
		try {
			// Base64 output can contain +, / and =, so it is URL-encoded before it goes into the
			// string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			sign = "";
		}
		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}

	private String sign(String content) {
		try {
			// The private key is expected as Base64 text of a PKCS#8-encoded RSA key.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 on one line; any failure above yields an empty signature.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
