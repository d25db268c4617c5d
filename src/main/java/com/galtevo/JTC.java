/*
 * Runs SQL text over a JDBC Connection obtained through conexionpool. The exec methods differ in
 * how they report failure: rethrowing, wrapping the error text in Obj_Resp, returning -1, or
 * returning false. Callers first get a Connection from getConection with the decryption key, then
 * pass it to any exec method. None of them closes the connection, and only the update and execute
 * variants close their Statement.
 */
package com.galtevo;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class JTC {
	static Logger log=Logger.getLogger(JTC.class.getName());

	
	/**
	 * Builds a fresh conexionpool on each call and returns its connection; any exception is
	 * swallowed, so a failure shows up only as a null return.
	 */
	public Connection getConection(String clave){
			Connection con =null;
	        try {
	           conexionpool CP = new conexionpool();
	            con = CP.establecerConnection(clave);
			} catch (Exception e) {
			}
		
		
		
	return con;
		
	}
	
	/**
	 * Because closeOnCompletion is set, the Statement closes itself once the caller closes the
	 * returned ResultSet. SQLException is printed and rethrown; any other exception is printed and
	 * the method returns null.
	 */
	public ResultSet execComand(Connection con,String comamd) throws SQLException{
		Statement stmt = null;	
		ResultSet rs  = null;
        try {
            stmt = con.createStatement();
            stmt.closeOnCompletion();
            System.out.println("Mensaje de debug.");
            System.out.println("Ejecutando comando: " + comamd);
            rs  = stmt.executeQuery(comamd);
            System.out.println("Ejecutando comando Finalzido:estatus OK");
        } catch (SQLException e1) {
        	System.out.println("Ejecutando comando Finalzido:estatus No2 " + e1.getMessage());
            System.out.println("Error en ejecucion SQL2: " + e1.getMessage());
            throw e1;
        } catch (Exception e) {
            System.out.println("Ejecutando comando Finalzido:estatus No " + e.getMessage());
            System.out.println("Error en ejecucion SQL: " + e.getMessage());
        }
		return rs ;
            
	}
	
	/**
	 * SQL errors do not propagate: on success the ResultSet goes into the response, and on any
	 * exception only the error text is set, so exactly one of the two fields is filled per call.
	 */
	public Obj_Resp execComandSql(Connection con,String comamd) throws IOException{
		Statement stmt = null;	
		ResultSet rs  = null;
		Obj_Resp respuesta=new Obj_Resp();
		
        try {
            stmt = con.createStatement();
            stmt.closeOnCompletion();
            log.debug("Mensaje de debug.");
            log.info("Ejecutando comando: " + comamd);
            respuesta.setRespSet(stmt.executeQuery(comamd));
            log.info("Ejecutando comando Finalzido:estatus OK");
        } catch (SQLException e1) {
            log.info("Ejecutando comando Finalzido:estatus No2 " + e1.getMessage());
        	
            System.out.println("Error en ejecucion SQL2: " + e1.getMessage());
            respuesta.setSqlExcJtc("Error en ejecucion SQL2: " + e1.getMessage());
        } catch (Exception e) {
            log.info("Ejecutando comando Finalzido:estatus No " + e.getMessage());
            System.out.println("Error en ejecucion SQL: " + e.getMessage());
            respuesta.setSqlExcJtc("Error en ejecucion SQL2: " + e.getMessage());
        }
		return respuesta ;
            
	}

	/**
	 * Returns the row count from executeUpdate, e.g. 3 for an UPDATE touching three rows, or -1
	 * when anything fails, including a null con.
	 */
	public int execComandUpdate(Connection con,String comamd){
		Statement stmt = null;
		int resp=0;
        try {
            stmt = con.createStatement();
            log.debug("Mensaje de debug.");
			log.info("Ejecutando comando: " + comamd);
            resp=stmt.executeUpdate(comamd);
			log.info("Ejecutando comando Finalzido:estatus OK");
        } catch (Exception e) {
        				log.info("Ejecutando comando Finalzido:estatus No " + e.getMessage());
            System.out.println("Error en ejecucion SQL: " + e.getMessage());
            resp=-1;
        } finally {
        	try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
        }
        
        
		return resp ;
            
	}
	
	/**
	 * Returns the flag from execute(), which is true only when the first result is a ResultSet;
	 * false comes back both for update counts and for failures, so the return value cannot tell
	 * them apart.
	 */
	public boolean execComandQuery(Connection con,String comamd){
		Statement stmt = null;	
		boolean resp=false;
        try {
            stmt = con.createStatement();
            log.debug("Mensaje de debug.");
			log.info("Ejecutando comando: " + comamd);
            resp=stmt.execute(comamd);
            log.info("Ejecutando comando Finalzido:estatus OK");
        } catch (Exception e) {
           log.info("Ejecutando comando Finalzido:estatus No " + e.getMessage());
            System.out.println("Error en ejecucion SQL: " + e.getMessage());
        } finally {
        	try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
        }
		return resp ;
            
	}

	/**
	 * Executes the already prepared CallableStatement C only while con is open; comamd is used
	 * just for logging. C is returned so the caller can read its out parameters, and a closed
	 * connection skips execution silently.
	 */
	public CallableStatement execComandQueryParameterOut(Connection con,String comamd,CallableStatement C) throws SQLException{
		int valorSalida=0;
		boolean resp=false;
		
		int valorIntEntradaTemp=0;
		String valorStringEntradaTemp="";
		
        try {
            if(!con.isClosed()){
	            log.debug("Mensaje de debug.");
				log.info("Ejecutando comando C: " + comamd);
    			  C.execute();
            	
            log.info("Ejecutando comando Finalzido C:estatus OK");
            }
        } catch (Exception e) {
        	log.info("Ejecutando comando Finalzido:estatus No C" + e.getMessage());
            System.out.println("Error en ejecucion SQL C: " + e.getMessage());
            throw e;
        }
		return C ;
            
	}

}
