/*
 * Adopts a three-byte array as the stream's content, appends one byte, and checks that writeTo
 * copies all four, or only the first two when given a length.
 */
package com.ixleria.db;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DbByteArrayOutputStreamTest {

	@Test
	public void adoptedBufferIsWrittenOut() throws Exception {
		DbByteArrayOutputStream stream = new DbByteArrayOutputStream();
		stream.setBuffer(new byte[] {1, 2, 3});
		stream.write(4);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// The cast picks the DataOutput overload instead of the inherited OutputStream one.
		stream.writeTo((java.io.DataOutput) new DataOutputStream(all));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, all.toByteArray());
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		stream.writeTo(new DataOutputStream(part), 2);
		assertArrayEquals(new byte[] {1, 2}, part.toByteArray());
	}
}
