/*
 * Subtype of VCardNotSupportedException, so a catch of that type or of VCardException also catches
 * it; it adds only the two constructors.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard.exception;

/**
 * VCard文件不支持嵌套组件异常
 */
public class VCardNestedException extends VCardNotSupportedException {

	private static final long serialVersionUID = 7371412262621340087L;

	public VCardNestedException() {
		super();
	}

	public VCardNestedException(String message) {
		super(message);
	}

}
