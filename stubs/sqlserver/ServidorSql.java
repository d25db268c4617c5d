/*
 * Stand-in for SQL Server (not Microsoft's server): a small TDS listener on 127.0.0.1 that lets
 * conexionpool, JTC and pruebas run through the real mssql-jdbc driver. It answers the PRELOGIN,
 * LOGIN7, SQL batch and RPC (sp_executesql) messages that the driver sends and hands the SQL to an
 * H2 in-memory database (MODE=MSSQLServer) named as the login's database, seeded from stubs/bd_pharmacys.sql.
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorSql {

	static final Pattern EXEC = Pattern.compile("(?is)^\\s*exec(?:ute)?\\s+([\\w.\\[\\]]+)\\s*(.*?)[;\\s]*$");
	static final byte[] COLACION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };
	static final Set<String> sembradas = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		final ServerSocket servidor = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 1433, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("Stand-in de SQL Server en 127.0.0.1:" + servidor.getLocalPort());
		new Thread(() -> {
			while (true) {
				try {
					Socket s = servidor.accept();
					new Thread(() -> atender(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	static void atender(Socket s) {
		Connection h2 = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] cab = new byte[8];
			while (true) {
				ByteArrayOutputStream msg = new ByteArrayOutputStream();
				do {
					in.readFully(cab);
					byte[] datos = new byte[((cab[2] & 0xFF) << 8 | (cab[3] & 0xFF)) - 8];
					in.readFully(datos);
					msg.write(datos);
				} while ((cab[1] & 1) == 0);
				ByteBuffer b = ByteBuffer.wrap(msg.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
				Salida r = new Salida();
				if (cab[0] == 0x12) {
					r.write(new byte[] { 0, 0, 11, 0, 6, 1, 0, 17, 0, 1, (byte) 0xFF, 15, 0, 7, (byte) 0xD0, 0, 0, 2 });
				} else if (cab[0] == 0x10) {
					// Only the database name is read from the login; user name and password are
					// never checked, unlike SQL Server, which rejects a bad login.
					b.position(b.getShort(68));
					h2 = abrir(texto(b, b.getShort(70)));
					Salida t = new Salida();
					t.b(7);
					t.b(5);
					t.write(COLACION);
					t.b(0);
					r.token(0xE3, t);
					t = new Salida();
					t.b(1);
					t.write(new byte[] { 0x74, 0, 0, 4 });
					t.bv("Stand-in SQL Server");
					t.write(new byte[] { 15, 0, 7, (byte) 0xD0 });
					r.token(0xAD, t);
					r.done(0xFD, 0, 0, 0);
				} else if (cab[0] == 0x01) {
					b.position(b.getInt(0));
					lote(h2, texto(b, b.remaining() / 2), r);
				} else if (cab[0] == 0x03) {
					rpc(h2, b, r);
				}
				r.enviar(out);
			}
		} catch (Exception e) {
			// el cliente cerro la conexion
		} finally {
			try {
				s.close();
				if (h2 != null)
					h2.close();
			} catch (Exception e) {
			}
		}
	}

	static Connection abrir(String base) throws SQLException {
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + base + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		synchronized (sembradas) {
			if (sembradas.add(base))
				h2.createStatement().execute("RUNSCRIPT FROM 'stubs/bd_pharmacys.sql'");
		}
		return h2;
	}

	static void lote(Connection h2, String sql, Salida r) {
		try (Statement st = h2.createStatement()) {
			if (st.execute(EXEC.matcher(sql).replaceFirst("CALL $1($2)")))
				filas(st.getResultSet(), r);
			else
				r.done(0xFD, 0x10, 0xC5, st.getUpdateCount());
		} catch (SQLException e) {
			r.error(e, 0xFD);
		}
	}

	static void filas(ResultSet rs, Salida r) throws SQLException {
		int n = rs.getMetaData().getColumnCount();
		r.b(0x81);
		r.s(n);
		for (int c = 1; c <= n; c++) {
			r.i(0);
			r.s(1);
			// Every column is described as NVARCHAR and every value sent as getString text,
			// whereas SQL Server sends each column's real type.
			r.nvarchar();
			r.bv(rs.getMetaData().getColumnLabel(c));
		}
		long filas = 0;
		for (; rs.next(); filas++) {
			r.b(0xD1);
			for (int c = 1; c <= n; c++)
				r.valor(rs.getString(c));
		}
		r.done(0xFD, 0x10, 0xC1, filas);
	}

	static void rpc(Connection h2, ByteBuffer b, Salida r) {
		b.position(b.getInt(0));
		int nombre = b.getShort() & 0xFFFF;
		b.position(b.position() + (nombre == 0xFFFF ? 2 : 2 * nombre) + 2);
		List<Object> valores = new ArrayList<Object>();
		List<Integer> salidas = new ArrayList<Integer>();
		try {
			while (b.hasRemaining()) {
				int nombreParametro = b.get() & 0xFF;
				b.position(b.position() + 2 * nombreParametro);
				if ((b.get() & 1) != 0)
					salidas.add(valores.size());
				int tipo = b.get() & 0xFF;
				if (tipo == 0x26) {
					b.get();
					int l = b.get();
					valores.add(l == 0 ? null : l == 8 ? b.getLong() : l == 4 ? b.getInt() : l == 2 ? b.getShort() : b.get());
				} else if (tipo == 0xE7) {
					int max = b.getShort() & 0xFFFF;
					b.position(b.position() + 5);
					if (max != 0xFFFF) {
						int l = b.getShort() & 0xFFFF;
						valores.add(l == 0xFFFF ? null : texto(b, l / 2));
					} else if (b.getLong() == -1) {
						valores.add(null);
					} else {
						StringBuilder v = new StringBuilder();
						for (int l; (l = b.getInt()) != 0;)
							v.append(texto(b, l / 2));
						valores.add(v.toString());
					}
				} else
					throw new SQLException("Tipo de parametro no soportado: " + tipo);
			}
			Matcher m = EXEC.matcher((String) valores.get(0));
			m.matches();
			List<String> args = new ArrayList<String>();
			List<Object> entradas = new ArrayList<Object>();
			for (String arg : m.group(2).split(",")) {
				Matcher p = Pattern.compile("\\s*@P(\\d+)\\s*").matcher(arg);
				if (p.matches())
					entradas.add(valores.get(Integer.parseInt(p.group(1)) + 2));
				if (!arg.trim().isEmpty() && !arg.matches("(?is).*\\sout(put)?\\s*"))
					args.add(p.matches() ? "?" : arg);
			}
			try (PreparedStatement ps = h2.prepareStatement("CALL " + m.group(1) + "(" + String.join(",", args) + ")")) {
				for (int i = 0; i < entradas.size(); i++)
					ps.setObject(i + 1, entradas.get(i));
				ResultSet rs = ps.execute() ? ps.getResultSet() : null;
				boolean fila = rs != null && rs.next();
				r.b(0x79);
				r.i(0);
				for (int i = 0; i < salidas.size(); i++) {
					r.b(0xAC);
					r.s(salidas.get(i));
					r.bv("");
					r.b(1);
					r.i(0);
					r.s(1);
					r.nvarchar();
					// Output parameters are filled from the columns of the procedure's first
					// result row, not from real OUTPUT parameters as in SQL Server.
					r.valor(fila && i < rs.getMetaData().getColumnCount() ? rs.getString(i + 1) : null);
				}
				r.done(0xFE, 0, 0, 0);
			}
		} catch (SQLException e) {
			r.error(e, 0xFE);
		}
	}

	static String texto(ByteBuffer b, int caracteres) {
		byte[] t = new byte[2 * caracteres];
		b.get(t);
		return new String(t, StandardCharsets.UTF_16LE);
	}

	static class Salida extends ByteArrayOutputStream {

		void b(int v) {
			write(v);
		}

		void s(int v) {
			b(v);
			b(v >> 8);
		}

		void i(long v) {
			s((int) v);
			s((int) (v >> 16));
		}

		void bv(String v) {
			b(v.length());
			write(v.getBytes(StandardCharsets.UTF_16LE), 0, 2 * v.length());
		}

		void nvarchar() {
			b(0xE7);
			s(8000);
			write(COLACION, 0, 5);
		}

		void valor(String v) {
			if (v == null) {
				s(0xFFFF);
				return;
			}
			s(2 * v.length());
			write(v.getBytes(StandardCharsets.UTF_16LE), 0, 2 * v.length());
		}

		void token(int tipo, Salida cuerpo) {
			b(tipo);
			s(cuerpo.size());
			write(cuerpo.toByteArray(), 0, cuerpo.size());
		}

		void done(int tipo, int estado, int comando, long filas) {
			b(tipo);
			s(estado);
			s(comando);
			i(filas);
			i(filas >> 32);
		}

		void error(SQLException e, int done) {
			reset();
			Salida t = new Salida();
			// Every error is sent as number 50000 with state 1 and class 16, unlike SQL Server,
			// which reports the real error number.
			t.i(50000);
			t.b(1);
			t.b(16);
			t.s(e.getMessage().length());
			t.write(e.getMessage().getBytes(StandardCharsets.UTF_16LE), 0, 2 * e.getMessage().length());
			t.bv("");
			t.bv("");
			t.i(0);
			token(0xAA, t);
			done(done, 2, 0, 0);
		}

		void enviar(OutputStream out) throws IOException {
			byte[] d = toByteArray();
			int i = 0;
			do {
				int n = Math.min(4088, d.length - i);
				out.write(new byte[] { 4, (byte) (i + n == d.length ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, 1, 0 });
				out.write(d, i, n);
				i += n;
			} while (i < d.length);
			out.flush();
		}
	}
}
