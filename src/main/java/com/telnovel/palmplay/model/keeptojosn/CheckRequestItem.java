/*
 * Serializable pair of a package name and an integer version, nothing more.
 */
package com.telnovel.palmplay.model.keeptojosn;

import java.io.Serializable;

public class CheckRequestItem   implements Serializable{

	private static final long serialVersionUID = 1L; 
	
	public String  packageName;
	public int version;

}
