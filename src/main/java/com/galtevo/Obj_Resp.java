/*
 * Carries a query result or an error message; JTC.execComandSql fills exactly one of the two per
 * call.
 */
package com.galtevo;

import java.sql.ResultSet;

public class Obj_Resp {
	
	private ResultSet RespSet;
	private String SqlExcJtc;
	
	
	public ResultSet getRespSet() {
		return RespSet;
	}
	public void setRespSet(ResultSet respSet) {
		RespSet = respSet;
	}
	public String getSqlExcJtc() {
		return SqlExcJtc;
	}
	public void setSqlExcJtc(String sqlExcJtc) {
		SqlExcJtc = sqlExcJtc;
	}
	
	

}
