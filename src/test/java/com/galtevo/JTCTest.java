/*
 * Runs JTC, pruebas and conexionpool against the local TDS server started once per class, with
 * each test getting a fresh JTC connected with the correct password. The expected rows, counts and
 * output values come from the seeded pharmacy database.
 */
package com.galtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sqlserver.ServidorSql;

public class JTCTest {

	/**
	 * JUnit builds a new instance per test, so each test gets its own JTC and connection.
	 */
	JTC jtc = new JTC();
	Connection cn;

	@BeforeClass
	public static void iniciarServidor() {
		try {
			// Binding port 1433 fails with IOException when something already listens there, and
			// the tests then use that server instead.
			ServidorSql.main(new String[0]);
		} catch (IOException e) {
			System.out.println("Ya hay un servidor en 127.0.0.1:1433: " + e.getMessage());
		}
	}

	@Before
	public void conectar() {
		cn = jtc.getConection("CLAVE_SECRETA");
	}

	@Test
	public void getConectionSoloConLaClave() throws Exception {
		assertFalse(cn.isClosed());
		// A wrong password gives null and must not close the connection already opened with the
		// right one.
		assertNull(jtc.getConection("CLAVE_ERRONEA"));
		assertFalse(cn.isClosed());
	}

	@Test
	public void pruebasMuestraAlVendedor() {
		PrintStream salida = System.out;
		ByteArrayOutputStream texto = new ByteArrayOutputStream();
		// Standard output is captured because pruebas reports its results only by printing them;
		// finally restores it even if main throws.
		System.setOut(new PrintStream(texto));
		try {
			pruebas.main(new String[0]);
		} finally {
			System.setOut(salida);
		}
		assertTrue(texto.toString().contains("VEN22 Juan Perez 1 1"));
	}

	@Test
	public void execComandSinFilaOError() throws Exception {
		// la fila con la clave correcta la comprueba pruebasMuestraAlVendedor
		assertFalse(jtc.execComand(cn, "exec sp_login_usuario_vendedor 'VEN23','VEN22'").next());
		try {
			// H2 writes unquoted names in upper case, so the relayed message names the table as
			// NO_EXISTE.
			jtc.execComand(cn, "SELECT * FROM no_existe").next();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("NO_EXISTE"));
		}
	}

	@Test
	public void execComandSqlFilasOError() throws Exception {
		// Ordering by codigo makes VEN22 the first row no matter how the seed script inserted
		// them.
		Obj_Resp resp = jtc.execComandSql(cn, "SELECT codigo FROM vendedores ORDER BY codigo");
		assertTrue(resp.getRespSet().next());
		assertEquals("VEN22", resp.getRespSet().getString(1));
		resp = jtc.execComandSql(cn, "SELECT * FROM no_existe");
		// On failure the result set is null and the message is kept in getSqlExcJtc instead of
		// being thrown.
		assertNull(resp.getRespSet());
		assertTrue(resp.getSqlExcJtc().contains("NO_EXISTE"));
	}

	@Test
	public void execComandUpdateCuentaFilas() {
		// The seed holds two vendedores, so the update counts 2; a failed update is reported as -1
		// rather than thrown.
		assertEquals(2, jtc.execComandUpdate(cn, "UPDATE vendedores SET id_empresa = 1"));
		assertEquals(-1, jtc.execComandUpdate(cn, "UPDATE no_existe SET id_empresa = 1"));
	}

	@Test
	public void execComandQueryDiceSiHayResultado() {
		assertTrue(jtc.execComandQuery(cn, "SELECT * FROM vendedores"));
		// An UPDATE yields an update count, not a result set, so false.
		assertFalse(jtc.execComandQuery(cn, "UPDATE vendedores SET id_perfil = id_perfil"));
	}

	@Test
	public void execComandQueryParameterOutDevuelveLaSalida() throws Exception {
		// The third parameter is registered as an output INTEGER; with VEN23 as both user and
		// password the expected output is 2.
		CallableStatement c = cn.prepareCall("{call sp_login_usuario_vendedor(?, ?, ?)}");
		c.setString(1, "VEN23");
		c.setString(2, "VEN23");
		c.registerOutParameter(3, Types.INTEGER);
		assertEquals(2, jtc.execComandQueryParameterOut(cn, "sp_login_usuario_vendedor", c).getInt(3));
	}

	@Test
	public void escribirValoresConexionCambiaElValor() throws Exception {
		// The file goes into the classpath root so that the resource path /prueba.properties
		// passed to conexionpool resolves to it; it is rewritten before each run.
		File archivo = new File(new File(getClass().getResource("/").toURI()), "prueba.properties");
		Files.write(archivo.toPath(), "puerto=1433\n".getBytes());
		new conexionpool().escribirValoresConexion("/prueba.properties", "puerto", "1434");
		Properties leidas = new Properties();
		leidas.load(new FileInputStream(archivo));
		assertEquals("1434", leidas.getProperty("puerto"));
	}
}
