/*
 * Replacement for the outside org.bytebuffer library, which no registry serves: only the members
 * that ServerConnection calls, handed on to java.io.ByteArrayOutputStream.
 */
package org.bytebuffer;

import java.io.ByteArrayOutputStream;

public class ByteBuffer {
	private final ByteArrayOutputStream bytes;

	public ByteBuffer(int initialCapacity) {
		bytes = new ByteArrayOutputStream(initialCapacity);
	}

	public void addFrom(byte[] src, int offset, int length) {
		bytes.write(src, offset, length);
	}

	/** Returns every byte added so far and empties the buffer. */
	public byte[] drain() {
		byte[] all = bytes.toByteArray();
		bytes.reset();
		return all;
	}
}
