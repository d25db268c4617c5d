/*
 * Checks that security decrypts only with the encrypting password and that AESEncriptacion
 * round-trips text with a generated key.
 */
package com.galtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SeguridadTest {

	@Test
	public void securityDesencriptaSoloConLaMismaClave() {
		String texto = security.encrypt("BD_PHARMACYS", "CLAVE_SECRETA");
		assertEquals("BD_PHARMACYS", security.decrypt(texto, "CLAVE_SECRETA"));
		// A wrong password yields null or garbage, both unequal to the plain text.
		assertNotEquals("BD_PHARMACYS", security.decrypt(texto, "OTRA_CLAVE"));
	}

	@Test
	public void aesEncriptaConLaLlaveGenerada() throws Exception {
		// The inner instance holds an empty AESKey only to call generaKey, which never reads it.
		AESEncriptacion aes = new AESEncriptacion(new AESEncriptacion(new AESKey()).generaKey());
		String texto = aes.encripta("CLAVE_SECRETA");
		assertNotEquals("CLAVE_SECRETA", texto);
		assertEquals("CLAVE_SECRETA", aes.desencriptar(texto));
	}
}
