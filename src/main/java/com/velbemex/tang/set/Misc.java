/*
 * Encrypts text with AES, using as the key the 16-byte MD5 digest of UserConfig's signing key, and
 * returns the ciphertext as single-line Base64.
 */
package com.velbemex.tang.set;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Misc {
	/** AES with the MD5 of the signing key, in Base64: how a password travels */
	public static String cryptDataByPwd(String data) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(
					UserConfig.getInstance().MD5key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// String.valueOf turns a null input into the text "null" instead of throwing. NO_WRAP
			// keeps the Base64 free of line breaks.
			return Base64.encodeToString(cipher.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8)),
					Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
