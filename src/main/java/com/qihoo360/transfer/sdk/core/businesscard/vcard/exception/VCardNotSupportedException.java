/*
 * Checked branch under VCardException for unsupported input and the parent of
 * VCardNestedException; it carries only an optional message.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard.exception;

/**
 * VCard文件不支持异常
 */
public class VCardNotSupportedException extends VCardException {

	private static final long serialVersionUID = -5709468413771450320L;

	public VCardNotSupportedException() {
		super();
	}

	public VCardNotSupportedException(String message) {
		super(message);
	}
}
