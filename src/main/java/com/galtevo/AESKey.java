/*
 * Holds one encoded key as a string, with a plain getter and setter.
 */
package com.galtevo;

public class AESKey {

    private String encoded;
    
    
    public String getEncoded() {
		return encoded;
	}

	public void setEncoded(String encoded) {
		this.encoded = encoded;
	}

 
   
}
