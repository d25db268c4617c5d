/*
 * Loads com/pelneria/securekeys.properties from the classpath once and serves lookups from it as a
 * lazily created singleton. The nested holder class is initialised, and the constructor run, only
 * on the first getInstance call, which the JVM makes thread-safe. The servidor, puerto,
 * nombreBase, usuarioBase and passwBase keys are the ones conexionpool reads. getProperty returns
 * null for a key not in the file.
 */
package com.pelneria;

import java.io.IOException;
import java.util.Properties;

public class properties {
    Properties properties = null;
    public static final String CONFIG_FILE_NAME = "172.16.1.183";
    public static final String CONFIG_SERVIDOR = "servidor";
    public static final String CONFIG_PUERTO = "puerto";
    public static final String CONFIG_NOMBREBASE = "nombreBase";
    public static final String CONFIG_USUARIOBASE = "usuarioBase";
    public static final String CONFIG_PASSWBASE = "passwBase";

     private properties() {
        properties = new Properties();
        try {
            properties.load(this.getClass().getClassLoader().getResourceAsStream("com/pelneria/securekeys.properties"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

        
    public static properties getInstance() {
        return ConfigurationHolder.INSTANCE;
     }
     private static class ConfigurationHolder {
         private static final properties INSTANCE = new properties();
     }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
    
 }
