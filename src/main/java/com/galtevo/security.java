/*
 * Turns a password into an AES-128 key from the first 16 of the 32 SHA-256 bytes of its UTF-8
 * form, so equal passwords always give equal keys; any failure is printed and returned as null.
 */
package com.galtevo;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

public class security {

	public static String encrypt(String texto, String clave) {
		try {
			return encriptador(clave).encripta(texto);
		} catch (Exception e) {
			System.out.println("Error al encriptar: " + e.getMessage());
			return null;
		}
	}

	public static String decrypt(String texto, String clave) {
		try {
			return encriptador(clave).desencriptar(texto);
		} catch (Exception e) {
			System.out.println("Error al desencriptar: " + e.getMessage());
			// Another password gives null here or unrelated text, depending on whether the padding
			// check fails.
			return null;
		}
	}

	private static AESEncriptacion encriptador(String clave) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(clave.getBytes("UTF-8"));
		AESKey key = new AESKey();
		key.setEncoded(Base64.getEncoder().encodeToString(Arrays.copyOf(hash, 16)));
		return new AESEncriptacion(key);
	}
}
