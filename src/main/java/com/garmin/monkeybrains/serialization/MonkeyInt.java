/*
 * Wraps a Java int as five bytes: a type tag followed by the 32-bit value in big-endian order.
 */
package com.garmin.monkeybrains.serialization;

import java.nio.ByteBuffer;

public class MonkeyInt extends MonkeyType<Integer> {
	private int mValue;
	
	public MonkeyInt(int value) { 
		super(INT);
		mValue = value;
	}
	
	public MonkeyInt(byte[] bytes) {
		super(bytes[0]);
		ByteBuffer bb = ByteBuffer.wrap(bytes, 1, bytes.length-1);
		// Reads the next four bytes big-endian, so 00 00 01 00 gives 256; fewer than four bytes
		// throws BufferUnderflowException.
		mValue = bb.getInt();
	}
	
	@Override
	public int getNumBytes() {
		return 5;
	}

	@Override
	public byte[] serialize() {
		ByteBuffer bb = ByteBuffer.allocate(getNumBytes());
		bb.put(mType);
		bb.putInt(mValue);
		return bb.array();
	}

	@Override
	public Integer toJava() {
		return new Integer(mValue);
	}
}
