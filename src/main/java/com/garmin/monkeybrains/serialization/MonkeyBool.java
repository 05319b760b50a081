/*
 * Wraps a boolean as two bytes: a type tag, then 1 or 0.
 */
package com.garmin.monkeybrains.serialization;

import java.nio.ByteBuffer;

public class MonkeyBool extends MonkeyType<Boolean> {
	private boolean mValue;
	
	public MonkeyBool(boolean bool) { 
		super(BOOLEAN);
		mValue = bool;
	}
	
	public MonkeyBool(byte[] bytes) {
		super(bytes[0]);
		ByteBuffer bb = ByteBuffer.wrap(bytes, 1, bytes.length-1);
		// Any positive byte reads as true; 0xFF is -1 as a signed byte, so it reads as false.
		mValue = bb.get() > 0;
	}
	
	@Override
	public int getNumBytes() {
		return 2;
	}

	@Override
	public byte[] serialize() {
		return new byte[] { BOOLEAN, (byte) (mValue ? 1 : 0) };
	}

	@Override
	public Boolean toJava() {
		return new Boolean(mValue);
	}
}
