/*
 * Narrowest type on the line-error branch, so a catch of VCardInvalidLineException or
 * VCardException also catches it; it adds only an optional message.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard.exception;

/**
 * VCard文件注释行规则异常
 */
public class VCardInvalidCommentLineException extends VCardInvalidLineException {

	private static final long serialVersionUID = -5110044799600376586L;

	public VCardInvalidCommentLineException() {
		super();
	}

	public VCardInvalidCommentLineException(String message) {
		super(message);
	}

}
