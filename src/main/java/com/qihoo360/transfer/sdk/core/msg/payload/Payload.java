/*
 * Serializable message payload pairing an integer code with an arbitrary data object, both public
 * and mutable.
 */
package com.qihoo360.transfer.sdk.core.msg.payload;

import java.io.Serializable;

public class Payload  implements Serializable{
	public static final long serialVersionUID = 4316435252109042274L;
	public int code;
	public Object data;
	
	public Payload(int code, Object data){
		this.code = code;
		this.data = data;
	}
}
