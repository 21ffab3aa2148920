/*
 * Holds the four values needed to open an HFM connection: the keys SERVER, APPLICATION_NAME, USER
 * and PASSWORD, read once from a caller-supplied map. The required-key set is passed to
 * ODIHFMUtil.validateRequiredProperties before any value is read. The getters return the stored
 * strings unchanged.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains connection related properties.<br>
 */
final class ConnectionProperties {

	private final String strCluster;
	private final String strApplicationName;
	private final String strUserName;
	private final String strPassword;
	
	/**
	 * Constructor.
	 * 
	 * @param connectProps  connection specific properties.
	 * 
	 * @throws ODIHAppException Error with connection properties.
	 */
	public ConnectionProperties(final Map connectProps) throws ODIHAppException {

		ODIHFMUtil.validateRequiredProperties(connectProps, getRequiredProperties());
		
		// Each value is cast to String, so a non-String entry under one of these keys throws
		// ClassCastException here.
		strCluster = (String)connectProps.get("SERVER");
		strApplicationName = (String)connectProps.get("APPLICATION_NAME");
		strUserName = (String)connectProps.get("USER");
		strPassword = (String)connectProps.get("PASSWORD");
	}

	public String getCluster() {
		return strCluster;
	}
	
	public String getApplicationName() {
		return strApplicationName;
	}
	
	public String getUserName() {
		return strUserName;
	}
	
	public String getPassword() {
		return strPassword;
	}
	
	private static Set getRequiredProperties(){
		Set requiredProps = new HashSet();
		requiredProps.add("SERVER");
		requiredProps.add("APPLICATION_NAME");
		requiredProps.add("USER");
		requiredProps.add("PASSWORD");
		
		return requiredProps;
	}

}
