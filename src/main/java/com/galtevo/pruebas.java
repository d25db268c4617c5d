/*
 * Exercises the package by hand. It opens a connection with a key and encrypts each sample
 * connection setting with security.encrypt, printing the ciphertext in the form conexionpool reads
 * and decrypts. It then decrypts the values back to show the round trip, calls a stored procedure
 * through JTC.execComand, and prints columns 2 to 5 of each row.
 */
package com.galtevo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class pruebas {
	public static void main(String[] args) {
		Connection cn=null;
		
		String idperfil="1";
		String idempresa="1";
		String sql="";
		ArrayList<AESKey> listKey=new ArrayList<AESKey>();
		
		JTC jtc=new JTC();
		// This key must match the one the stored settings were encrypted with, since conexionpool
		// decrypts them with it; otherwise the connection attempt fails and cn is null.
		cn=jtc.getConection("CLAVE_SECRETA");
		
		security se=new security();

		///////////////////////////////Encriptar/////////////////////////////////
        String servidor="172.16.1.183";    
    	System.out.println( servidor );
    	
    	String localhost = security.encrypt( servidor, "CLAVE_SECRETA" );
     	System.out.println( "localhost---: " + localhost );
    	
     	
         String puerto="1433";    
     	String puertoEncrptado = security.encrypt( puerto, "CLAVE_SECRETA" );
     	System.out.println( "puerto---: " + puertoEncrptado );
      	
     	
         String base="BD_PHARMACYS";    
     	String baseEncrptado = security.encrypt( base, "CLAVE_SECRETA" );
     	System.out.println( "base---: " + baseEncrptado );
     	
     	
         String usuario="sa";    
     	String usuarioEncrptado = security.encrypt( usuario, "CLAVE_SECRETA" );
     	System.out.println( "sa---: " + usuarioEncrptado );
      	
        String localhostdes = security.decrypt( localhost, "CLAVE_SECRETA" );
      	
      	
         String password="CHANGE_ME";    
     	String passwordEncrptado = security.encrypt( password, "CLAVE_SECRETA" );
     	System.out.println( "password---: " + passwordEncrptado );
      	///////////////////////////////Desencriptar/////////////////////////////////
     	String lo =security.decrypt( localhost, "CLAVE_SECRETA" ); //retorna el valor desencriptado
     	String puer =security.decrypt( puertoEncrptado, "CLAVE_SECRETA" ); //retorna el valor desencriptado
     	String user =security.decrypt( usuarioEncrptado, "CLAVE_SECRETA" ); //retorna el valor desencriptado
     	String bases =security.decrypt( baseEncrptado, "CLAVE_SECRETA" ); //retorna el valor desencriptado
     	String pass =security.decrypt( passwordEncrptado, "CLAVE_SECRETA" ); //retorna el valor desencriptado

     	
    	System.out.println("localhost---: " + lo);
       	System.out.println("puerto---: " +puer );
     	System.out.println("usuario---: "+user  );
      	System.out.println("pass---: "+pass );
      	System.out.println("bases---: "+bases );
        	
	    	try {
	    		 // If cn is null this throws NullPointerException, which the SQLException handler
	    		 // below does not catch.
	    		 cn.createStatement();
	    		 sql="exec sp_login_usuario_vendedor 'VEN22','VEN22'";
	    		 ResultSet rs= jtc.execComand(cn,sql);
	    		 // ResultSet columns are 1-based, so the print skips the first column and shows
	    		 // columns 2 to 5. A row set with fewer than five columns makes getObject throw
	    		 // SQLException, which is handled below.
	    		 while(rs.next()){
	    			 System.out.println(rs.getObject(2) + " "  +rs.getObject(3)   +" "  +rs.getObject(4)   +" " +rs.getObject(5) );
	    		 }  
			} catch (SQLException ex) {
				System.out.println("::::  "+ex.getMessage() );
			}
	    	
	}

}
