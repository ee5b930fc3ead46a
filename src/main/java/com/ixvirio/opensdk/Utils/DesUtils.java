/*
 * Encrypts and decrypts strings with DES under a key given as text, carrying the ciphertext as
 * Base64 without line breaks. Both directions build their cipher through one helper, so a string
 * from encode decodes with the same key.
 */
package com.ixvirio.opensdk.Utils;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密，密文以 Base64 表示
 */
public class DesUtils {

	public static String encode(String key, String data) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 解密失败（密钥不对、内容损坏）时抛出 IOException
	 */
	public static String decode(String key, String data) throws IOException {
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IOException("decrypt failed", e);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base64", e);
		}
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException, IOException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES");
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
		// if there are fewer, so keys that share their first 8 bytes act alike; in decode that
		// exception becomes an IOException.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
