/*
 * Checked exception directly under VCardException with no subclass here; like its siblings it
 * carries only an optional message.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard.exception;

/**
 * VCard运行时版本异常
 */
public class VCardVersionException extends VCardException {

	private static final long serialVersionUID = 7149873047445982296L;

	public VCardVersionException() {
		super();
	}

	public VCardVersionException(String message) {
		super(message);
	}
}
