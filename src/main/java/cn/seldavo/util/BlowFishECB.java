package cn.seldavo.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Blowfish in ECB mode with PKCS5 padding, keyed by the key string's UTF-8 bytes. Cipher text is
 * written as hex.
 */
public class BlowFishECB {
	private SecretKeySpec m_key = null;

	public BlowFishECB(String key) {
		m_key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	/**
	 * Returns the UTF-8 plain text, or "" when the text does not decrypt (not hex, another key,
	 * bad padding).
	 */
	public String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, m_key);
			return new String(cipher.doFinal(Hex.decodeHex(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
