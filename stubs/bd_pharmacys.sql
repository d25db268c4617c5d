-- Stand-in for SQL Server's BD_PHARMACYS: the data that pruebas and the tests use, loaded into H2 by stubs/sqlserver/ServidorSql.java.
CREATE TABLE vendedores (id_vendedor INT PRIMARY KEY, codigo VARCHAR(10), nombre VARCHAR(50), id_perfil INT, id_empresa INT, clave VARCHAR(20));
INSERT INTO vendedores VALUES (1, 'VEN22', 'Juan Perez', 1, 1, 'VEN22'), (2, 'VEN23', 'Ana Ruiz', 2, 1, 'VEN23');
CREATE ALIAS sp_login_usuario_vendedor AS $$
java.sql.ResultSet login(java.sql.Connection con, String codigo, String clave) throws java.sql.SQLException {
	java.sql.PreparedStatement ps = con.prepareStatement("SELECT id_vendedor, codigo, nombre, id_perfil, id_empresa FROM vendedores WHERE codigo = ? AND clave = ?");
	ps.setString(1, codigo);
	ps.setString(2, clave);
	return ps.executeQuery();
}
$$;
