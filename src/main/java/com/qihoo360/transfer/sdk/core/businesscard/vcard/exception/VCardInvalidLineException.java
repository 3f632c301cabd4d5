/*
 * Checked vCard exception for line-level errors; it extends VCardException and is the parent of
 * the comment-line exception.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard.exception;

/**
 * VCard文件行规则异常
 */
public class VCardInvalidLineException extends VCardException {

	private static final long serialVersionUID = 2382327248759729038L;

	public VCardInvalidLineException() {
		super();
	}

	public VCardInvalidLineException(String message) {
		super(message);
	}

}
