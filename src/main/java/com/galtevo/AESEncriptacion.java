/*
 * Encrypts and decrypts UTF-8 text with AES/ECB/PKCS5Padding, storing the key as Base64 text in an
 * AESKey and passing ciphertext as Base64; generaKey makes a random 128-bit key in that same form
 * and ignores the held key.
 */
package com.galtevo;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AESEncriptacion {

	private AESKey key;

	public AESEncriptacion(AESKey key) {
		this.key = key;
	}

	public AESKey generaKey() {
		AESKey nueva = new AESKey();
		try {
			KeyGenerator generador = KeyGenerator.getInstance("AES");
			// 128 bits gives a 16-byte key, the same size security derives from a password.
			generador.init(128);
			nueva.setEncoded(Base64.getEncoder().encodeToString(generador.generateKey().getEncoded()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return nueva;
	}

	public String encripta(String texto) throws Exception {
		return Base64.getEncoder().encodeToString(cifrador(Cipher.ENCRYPT_MODE).doFinal(texto.getBytes("UTF-8")));
	}

	public String desencriptar(String texto) throws Exception {
		return new String(cifrador(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(texto)), "UTF-8");
	}

	/**
	 * A new Cipher is built and the Base64 key decoded on every call, so no cipher state carries
	 * over between calls.
	 */
	private Cipher cifrador(int modo) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(modo, new SecretKeySpec(Base64.getDecoder().decode(key.getEncoded()), "AES"));
		return cipher;
	}
}
