package cn.seldavo.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signatures for storage requests.
 */
public class HmacSha1 {

	/**
	 * HMAC-SHA1 of the text's UTF-8 bytes under the key's UTF-8 bytes.
	 */
	public static byte[] HmacSHA1Encrypt(String encryptKey, String encryptText) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(encryptKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return mac.doFinal(encryptText.getBytes(StandardCharsets.UTF_8));
	}
}
