/*
 * Extracts only the status code from a raw payment result and ignores every other part.
 */
package com.lorbetec.aplipay;

/**
 * 支付宝支付结果:从 PayTask.pay 返回的 resultStatus={..};memo={..};result={..} 中取出状态码
 * (9000 成功,8000 待确认,其他为未支付)
 */
public class PayResult {
	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// Strips the prefix and the closing brace, so resultStatus={9000} yields 9000;
				// null input or an absent part leaves the status empty.
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
