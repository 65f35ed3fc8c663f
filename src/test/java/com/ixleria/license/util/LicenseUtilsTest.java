/*
 * Exercises the licence byte utilities one at a time: Base32 encoding, bit-level reads and hex
 * output, string scrambling, a byte-array stream, a raw-deflate inflater stream, and a reader that
 * picks entries out of an in-memory jar. Each test builds its input in memory and checks either a
 * round trip or exact values.
 */
package com.ixleria.license.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.ixleria.io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class LicenseUtilsTest {

	@Test
	public void base32RoundTrip() {
		byte[] data = {1, 2, 3, 4, (byte) 0xFF, 0, 0, 9};
		String text = Base32Util.encode(data).toString();
		assertEquals(14, text.length());
		assertArrayEquals(data, Base32Util.decode(text.getBytes()));
	}

	@Test
	public void byteUtilReadsBitsAndHex() {
		byte[] bytes = {(byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x12};
		// Offsets and lengths count bits from the high bit of the first byte: reading 0xABCDEF12
		// from bit 0 for 12 bits gives 0xABC, and from bit 4 for 16 bits gives 0xBCDE.
		assertEquals(0xABCL, ByteUtil.getLong(bytes, 0, 12));
		assertEquals(0xBCDEL, ByteUtil.getLong(bytes, 4, 16));
		assertEquals("ABCDEF12", ByteUtil.bytes2hex(bytes).toString());
	}

	@Test
	public void byteUtilReadsBitsAtAnyOffsetAndLength() {
		byte[] bytes = {(byte) 0xAB, (byte) 0xCD};
		// 0xABCD is 1010101111001101. Bits 2-7 are 101011 = 0x2B. The first 15 bits are 0xABCD >>
		// 1 = 0x55E6. Bits 3-12 are 0101111001 = 0x179. Bits 2-4 are 101 = 5, and bits 9-12 are
		// 1001 = 9.
		assertEquals(0x2BL, ByteUtil.getLong(bytes, 2, 6));
		assertEquals(0x55E6L, ByteUtil.getLong(bytes, 0, 15));
		assertEquals(0x179L, ByteUtil.getLong(bytes, 3, 10));
		assertEquals(5L, ByteUtil.getLong(bytes, 2, 3));
		assertEquals(9L, ByteUtil.getLong(bytes, 9, 4));
	}

	@Test
	public void scramblerRoundTrip() {
		String plain = "http://licensing.example?userName=jane.doe";
		String scrambled = StringScrambler.scramble(plain);
		assertNotEquals(plain, scrambled);
		// The result is trimmed before comparing, so only the text itself must survive the round
		// trip.
		assertEquals(plain, StringScrambler.unscramble(scrambled).trim());
	}

	@Test
	public void bufferStreamReturnsWhatRemainsThenEnd() throws Exception {
		BufferInputStream in = new BufferInputStream(new byte[] {1, 2, 3, 4, 5, 6});
		byte[] buffer = new byte[4];
		assertEquals(4, in.read(buffer, 0, 4));
		// Only two bytes remain, so they overwrite buffer[0] and buffer[1], and positions 2 and 3
		// keep 3 and 4 from the first read.
		assertEquals(2, in.read(buffer, 0, 4));
		assertArrayEquals(new byte[] {5, 6, 3, 4}, buffer);
		assertEquals(-1, in.read(buffer, 0, 4));
	}

	@Test
	public void pooledInflaterInflatesRawDeflate() throws Exception {
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		// The true flag makes the Deflater write raw deflate with no zlib header, which is the
		// form the inflater stream is expected to read.
		DeflaterOutputStream out = new DeflaterOutputStream(compressed, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
		out.write("inflate me inflate me inflate me".getBytes());
		out.close();
		// Two passes each use a new stream that is closed at the end, so the second inflation runs
		// after the first close.
		for (int i = 0; i < 2; i++) {
			PooledInflaterStream in = new PooledInflaterStream(new ByteArrayInputStream(compressed.toByteArray()));
			assertEquals("inflate me inflate me inflate me", new String(StreamUtils.read2Array(in)));
			in.close();
		}
	}

	@Test
	public void jarEntryReaderFindsEntriesByName() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		for (String name : new String[] {"one.txt", "two.txt"}) {
			jar.putNextEntry(new JarEntry(name));
			jar.write(("content of " + name).getBytes());
			jar.closeEntry();
		}
		jar.close();
		JarEntryReader reader = new JarEntryReader(bytes.toByteArray());
		assertEquals("two.txt", reader.getJarEntry("two.txt").getName());
		// After getJarEntry finds an entry, getInputSteam is expected to return that entry's
		// bytes.
		assertEquals("content of two.txt", new String(StreamUtils.read2Array(reader.getInputSteam())));
		assertNull(reader.getJarEntry("three.txt"));
	}
}
