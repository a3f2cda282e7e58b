/*
 * A new Mac is created and keyed on every toHashValue call, so an instance keeps no state between
 * calls.
 */
package jp.co.belvevo.rewardsdk.android.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;

/**
 * <b>Encryption</b><br>
 * <br>
 * <b>概説</b><br>
 * - リクエストの検証値 v を作る。入力はセキュアキーで終わる連結文字列 (Param#selectVerifierFields)。<br>
 * - HmacSHA256 (鍵はリクエストの sv と同じ SDK バージョン) の 16 進小文字。サーバーは同じ計算で照合する<br>
 * 
 */
public class Encryption {

	public String toHashValue(String value) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(BelvevoRewardConstants.SDK_VERSION.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
				// Masking with 0xff keeps each byte non-negative so %02x always writes two digits:
				// byte -1 becomes "ff" and 10 becomes "0a"; the 32 bytes give 64 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
