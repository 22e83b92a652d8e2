/*
 * Pins down Dat's byte conversions: big-endian reads and writes, hex, nibbles, search and sums,
 * and their DatHA little-endian forms. It also fixes how short or zero-length reads end, and how
 * the CRC helpers chain and check.
 */
package com.fenritra.until;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DatTest {
	private static final byte[] FRAME = { 0x12, 0x34, (byte) 0xAB, (byte) 0xCD, 0x0A };

	@Test
	public void bigEndianConversions() {
		// Bytes are taken in pairs: 0x12 0x34 gives 0x1234, 0xAB 0xCD is sign-extended to
		// 0xFFFFABCD, and the odd last byte 0x0A is dropped.
		assertArrayEquals(new int[] { 0x1234, 0xFFFFABCD }, Dat.toNumber(FRAME, 2));
		assertArrayEquals(new byte[] { 0x12, 0x34 }, Dat.toByte(0x1234, 2));
		assertEquals(0, Dat.toByte(0x1234, 0).length);
		assertEquals(0xABCD, Dat.getInt(FRAME, 2, 2));
		assertEquals(0x34ABCD, Dat.getInt(FRAME, 1, 3));
		assertEquals(0x1234ABCD, Dat.getInt(FRAME, 0, 4));
		// Only one byte remains at offset 4, so a two-byte read gives -1 rather than throwing,
		// unlike the zero-length read below.
		assertEquals(-1, Dat.getInt(FRAME, 4, 2));
		assertEquals("1234ABCD0A", Dat.toHexString(FRAME, 0, 5));
		assertArrayEquals(new byte[] { 0x0A, 0x0B }, Dat.halfByte(new byte[] { (byte) 0xAB }, 0, 1));
		assertEquals(2, Dat.find(FRAME, 0, 2, 0xABCD));
		assertEquals(0xAB + 0xCD, Dat.sum(FRAME, 2, 2));
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 1, 0, 1 }, Dat.getBinary(5));
		assertArrayEquals(new char[] { '\u0080', 'A' }, Dat.toChar(new byte[] { (byte) 0x80, 0x41 }, 0, 2));
	}

	@Test(expected = IllegalArgumentException.class)
	public void zeroLengthReadIsRefused() {
		Dat.getInt(FRAME, 1, 0);
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void readPastTheEndThrows() {
		Dat.toHexString(FRAME, 3, 4);
	}

	@Test
	public void littleEndianConversions() {
		assertEquals(0xCDAB, Dat.DatHA.getInt(FRAME, 2, 2) & 0xFFFF);
		assertArrayEquals(new byte[] { 0x34, 0x12 }, Dat.DatHA.toByte(0x1234, 2));
		// Each byte's nibbles are reversed as well: 0x12 prints as "21".
		assertEquals("21", Dat.DatHA.toHexString(FRAME, 0, 1));
		assertArrayEquals(new int[] { 0x3412 }, Dat.DatHA.toNumber(new byte[] { 0x12, 0x34 }, 2));
	}

	@Test
	public void crc8ChainsAndVerifies() {
		byte[] data = { 0x01, 0x02, 0x03 };
		int crc = Dat.CRC.getCRC_8(data);
		assertEquals(0xD8, crc);
		// Feeding the CRC of the first byte in as the seed for the other two gives the same 0xD8
		// as one pass over all three.
		assertEquals(crc, Dat.CRC.getCRC_8(Dat.CRC.getCRC_8(0, data, 0, 1), data, 1, 2));
		assertTrue(Dat.CRC.verify(data, crc));
		assertFalse(Dat.CRC.verify(data, crc ^ 1));
		assertTrue(Dat.CRC.verify(new byte[] { 0x01, 0x02, 0x03, (byte) 0xD8 }));
		assertEquals(53, Dat.CRC.getCRC_8((byte) -1));
		// 256 is out of byte range and gives -1.
		assertEquals(-1, Dat.CRC.getCRC_8(256));
	}
}
