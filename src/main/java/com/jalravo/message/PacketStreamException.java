/*
 * Checked exception that PacketStream reads throw when fewer bytes remain than requested.
 */
package com.jalravo.message;

public class PacketStreamException extends Exception {
	
	private static final long serialVersionUID = -969116963936600191L;

	public PacketStreamException(int bufLength){
		super("PacketStreamException: available is less than "+ bufLength );	
	}
}
