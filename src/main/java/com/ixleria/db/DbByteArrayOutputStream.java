/*
 * Extends ByteArrayOutputStream so a caller can install its own byte array and copy the bytes it
 * holds to a DataOutput.
 */
package com.ixleria.db;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;

// Note! supports only up to 2 GB 
public class DbByteArrayOutputStream extends ByteArrayOutputStream {

	public DbByteArrayOutputStream() {
		super();
	}
	
	public DbByteArrayOutputStream(int size) {
		super(size);
	}
	
	/**
	 * The whole array counts as written, so size() afterwards equals b.length.
	 */
	public void setBuffer(byte[] b) {
		this.buf = b;
		this.count = this.buf.length;
	}
	
	public synchronized void writeTo(DataOutput out) throws IOException {
		out.write(this.buf, 0, super.size());
	}
	
	public synchronized void writeTo(DataOutput out, int size) throws IOException {
		out.write(this.buf, 0, size);
	}
	
}
