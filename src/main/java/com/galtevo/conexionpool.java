/*
 * Builds a pooled SQL Server JDBC connection from settings read through the properties singleton
 * and decrypted with a caller-supplied key. establecerConnection drives the sequence: it reads the
 * five settings into fields, decrypts them in place, configures SQLServerConnectionPoolDataSource,
 * and keeps the result in the public con field. closeConnection later closes and clears that
 * field. The field initialisers are overwritten whenever the read succeeds, and
 * escribirValoresConexion separately rewrites one entry of a properties file.
 */
package com.galtevo;

import com.microsoft.sqlserver.jdbc.SQLServerConnectionPoolDataSource;
import com.pelneria.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

public class conexionpool {
	public Connection con=null;
	SQLServerConnectionPoolDataSource pool =null;
	
	
	private String servidor="172.16.1.183";
	private String puerto="1433";			
	private String nombreBase="BD_PHARMACYS";			
	private String usuarioBase="sa";			
	private String passwBase="CHANGE_ME";			
	
	/**
	 * Any exception is printed and closeConnection runs, so the method returns null rather than
	 * throwing. An example is a NumberFormatException when the decrypted port is not a number like
	 * "1433".
	 */
	public Connection establecerConnection(String clave){
        try {
        	
            if (obtenerValoresConexion()) {
            	
            	desencriptarValoresConexion(clave);
                pool = new SQLServerConnectionPoolDataSource();
                pool.setUser(usuarioBase);
                pool.setPassword(passwBase);
                pool.setServerName(servidor);
                pool.setPortNumber(Integer.parseInt(puerto));
                pool.setDatabaseName(nombreBase);
            	con = pool.getConnection();
                if (con!=null){
                	System.out.println("Pool_Conexion correcta.");
                	}
                else{
                	System.out.println("Pool_Conexion incorrecta.");                
                }

            } else
                System.out.println("Archivo no existe");   
        } catch (Exception e) {
        	e.printStackTrace();
            closeConnection();
        }
        return con;
    }

	
	/**
	 * Returns true once all five lookups finish without throwing; a key missing from the file
	 * gives that field null rather than making this return false.
	 */
	private boolean obtenerValoresConexion(){
		boolean resp=false;
		
        try {
    		servidor = properties.getInstance().getProperty(properties.CONFIG_SERVIDOR);
    		puerto = properties.getInstance().getProperty(properties.CONFIG_PUERTO);
    		nombreBase = properties.getInstance().getProperty(properties.CONFIG_NOMBREBASE);
    		usuarioBase = properties.getInstance().getProperty(properties.CONFIG_USUARIOBASE);
    		passwBase = properties.getInstance().getProperty(properties.CONFIG_PASSWBASE);
    		resp=true;
		} catch (Exception e) {
			System.out.println("Error en leer archivo: " + e.getMessage());
		}
        
	
        return resp;
	}
	
	
	/**
	 * Resolves fichero as a resource relative to this class and turns %20 in its URL path back
	 * into spaces, so a folder with spaces maps to the real file. The file is loaded, one key is
	 * set or replaced, and the whole set is written back, dropping any comments it had. A missing
	 * resource raises NullPointerException, which neither catch handles.
	 */
	public void escribirValoresConexion(String fichero,String key, String value){
		
		File archivo = new File(this.getClass().getResource(fichero).getFile().replace("%20", " "));  
        Properties properties = new Properties();  
       
        try {
			FileInputStream fis = new FileInputStream(archivo);
			properties.load(fis);
			fis.close();
        	properties.setProperty(key, value);
	       
			FileOutputStream fos = new FileOutputStream(archivo.toString().replace("\\", "/"));
        	properties.store(fos, null);
        	fos.close();
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	
	/**
	 * Replaces each field with security.decrypt of its current value under clave, in the order
	 * user, password, server, port, database. With the empty catch, a failure part way leaves
	 * later fields still encrypted. For example, a failure on servidor leaves puerto encrypted, so
	 * parseInt in establecerConnection throws.
	 */
	private void desencriptarValoresConexion(String clave){
		
        AESKey aesKeyNueva= new AESKey();
        AESEncriptacion tmpNueva = new AESEncriptacion(aesKeyNueva);
        aesKeyNueva=tmpNueva.generaKey();

        try{
			AESEncriptacion securNew = new AESEncriptacion(aesKeyNueva);
			String pss="CLAVE_SECRETA";
			final String encryctado=securNew.encripta(pss);
			final String desencriptar=securNew.desencriptar(encryctado);
			
			usuarioBase=security.decrypt(usuarioBase, clave);
			passwBase=security.decrypt(passwBase, clave);
			servidor=security.decrypt(servidor, clave);
			puerto=security.decrypt(puerto, clave);
			nombreBase=security.decrypt(nombreBase, clave);
		
		System.out.println("usuarioBase: " + usuarioBase);
		System.out.println("passwBase: ****");
		System.out.println("servidor: " + servidor);
		System.out.println("puerto: " + puerto);
		System.out.println("nombreBase: " + nombreBase);

		}catch(Exception sd){}
        
}
	
	

	 /**
	  * Sets con to null whether or not it was open, so a second call finds nothing to close.
	  */
	 public void closeConnection() {
	    	try{
	    		if (con != null){
	    			con.close();
	    			System.out.println("ConexiCerrada Correctamente");
	    			
	    		}
	    		con=null;
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    }
	
	
	public String getServidor() {
		return servidor;
	}
	public void setServidor(String servidor) {
		this.servidor = servidor;
	}
	public String getPuerto() {
		return puerto;
	}
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	public String getNombreBase() {
		return nombreBase;
	}
	public void setNombreBase(String nombreBase) {
		this.nombreBase = nombreBase;
	}
	public String getUsuarioBase() {
		return usuarioBase;
	}
	public void setUsuarioBase(String usuarioBase) {
		this.usuarioBase = usuarioBase;
	}
	public String getPasswBase() {
		return passwBase;
	}
	public void setPasswBase(String passwBase) {
		this.passwBase = passwBase;
	}
	
	

}
