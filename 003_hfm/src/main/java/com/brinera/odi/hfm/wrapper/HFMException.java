/*
 * Checked exception for HFM wrapper failures that carries an integer code alongside the message
 * and optional cause.
 */
package com.brinera.odi.hfm.wrapper;

public class HFMException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 unless a code is passed to the constructor or set later with setCode.
	 */
	private int m_iCode;

	public HFMException(String sMessage) {
		super(sMessage);
		this.m_iCode = 0;
	}

	public HFMException(int iCode, String sMessage) {
		super(sMessage);
		this.m_iCode = iCode;
	}

	public HFMException(int iCode, String sMessage, Throwable t) {
		super(sMessage, t);
		this.m_iCode = iCode;
	}

	public HFMException(String sMessage, Throwable t) {
		super(sMessage, t);
		this.m_iCode = 0;
	}

	public void setCode(int iCode) {
		this.m_iCode = iCode;
	}

	public int getCode() {
		return this.m_iCode;
	}
}
