/*
 * Checked base exception for vCard errors; the invalid-line, not-supported and version exceptions
 * all extend it.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard.exception;

/**
 * VCard运行时异常
 */
public class VCardException extends Exception {

	private static final long serialVersionUID = -2396989747339664331L;

	public VCardException() {
		super();
	}

	public VCardException(String message) {
		super(message);
	}

}
