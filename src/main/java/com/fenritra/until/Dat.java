/*
 * Converts between byte arrays and integers, hex text, nibbles and characters, and computes a
 * table-driven 8-bit CRC. The outer class reads bytes most significant first. The nested DatHA
 * class repeats the same operations with the byte order reversed, and reuses outer helpers such as
 * oneByte, getHalfByte and toByte(int,int,int). Multi-byte reads go through getInt, which picks
 * oneByte, twoByte, threeByte or toInt by length, and find scans an array with getInt at a fixed
 * stride. Most array methods call Util.checkBoundsofArray before indexing. The CRC class keeps a
 * constant 256-entry table and folds each byte through it, optionally continuing from an earlier
 * CRC.
 */
package com.fenritra.until;

import java.util.Locale;

public class Dat {
	private static final String TAG = Dat.class.getSimpleName();
	private static final boolean D = false;
	/**
	 * Splits buf into big-endian groups of length bytes and packs each group into one int; a
	 * length outside 1 to 4 becomes 4. Trailing bytes that do not fill a group are dropped, so
	 * {0x01,0x02,0x03,0x04,0x05} with length 2 gives {0x0102, 0x0304} and ignores 0x05.
	 */
	public static final int[] toNumber(byte[] buf, int length) {
		final int[] MAX = { 0xFF000000, 0xFF0000, 0xff00, 0xFF };
		int type = length;
		if (type > 4 || type < 1)
			type = 4;
		// Rounds the usable length down to a multiple of the group size, so the loops never read
		// past the end of buf.
		final int _buf_len = buf.length - buf.length % type;
		
		int[] array = new int[_buf_len / type];
		for (int i = 0; i < _buf_len / type; i++) {
			int _integer = 0;
			// the first byte is sign-extended, the following ones are masked
			int temp = buf[type * i + 0] << (type - 1) * 8
					& 0xFFFFFFFF;
			_integer |= temp;
			for (int j = 1; j < type; j++) {
				temp = (0xFF & buf[type * i + j]) << (type - j - 1) * 8
						& MAX[4 - type + j];
				_integer |= temp;
			}
			array[i] = _integer;
		}
		return array;
	}
	/**
	 * Writes the low type bytes of value most significant first, so 0x1234 with type 2 gives
	 * {0x12, 0x34}. A type above 4 or below 0 returns null, and type 0 returns an empty array.
	 */
	public static final byte[] toByte(int value, int type) {
		byte[] outData = null;
		if (type > 4 || type < 0)
			return outData;
		outData = new byte[type];
		for (int j = 0; j < type; j++) {
			outData[j] = toByte(value, j + 1, type);
		}
		return outData;
	}
	/**
	 * Shifts right by (type - index) bytes and masks, so index is 1-based from the most
	 * significant end; index 1 of type 4 returns bits 24 to 31.
	 */
	public static final byte toByte(int value, int index, int type) {
		int mask = 0xFF;
		byte temp = (byte) ((value >> (type - index) * 8) & mask);
		return (temp);
	}
	/**
	 * The high nibble is shifted down to 0 to 15, so 0xA7 gives 10 when b is true and 7 otherwise.
	 */
	public static final short getHalfByte(byte half_value, boolean b) {
		short high_value = 0, low_value = 0;
		high_value = (short) ((half_value & 0xf0)>>4);
		low_value = (short) (half_value & 0x0f);
		return b ? high_value : low_value;
	}
	/**
	 * Unlike getHalfByte, the high nibble keeps its bit position, so 0xA7 gives 0xA0 (160) when b
	 * is true and 7 otherwise.
	 */
	public static final short getHighByte(byte half_value, boolean b) {
		short high_value = 0, low_value = 0;
		high_value = (short) (half_value & 0xf0);
		low_value = (short) (half_value & 0x0f);
		return b ? high_value : low_value;
	}

	
	/**
	 * Each byte becomes the char with its unsigned value 0 to 255, one char per byte.
	 */
	public static char[] toChar(byte[] array, int offset, int length)
			throws java.lang.IndexOutOfBoundsException,
			java.lang.NullPointerException {
		Util.checkBoundsofArray(array.length, offset, length);
		char[] cArray = new char[length];
		for (int i = 0; i < length; i++) {
			cArray[i] = (char) Dat.oneByte(array[offset + i]);
		}
		return cArray;
	}
	/**
	 * Combines each big-endian byte pair into one char via twoByte; with an odd length the last
	 * byte is left over, so length 5 yields 2 chars.
	 */
	public static char[] toChar2(byte[] array, int offset, int length)
			throws java.lang.IndexOutOfBoundsException,
			java.lang.NullPointerException {
		Util.checkBoundsofArray(array.length, offset, length);
		char[] cArray = new char[length / 2];
		for (int i = 0; i < length / 2; i++) {
			cArray[i] = (char) Dat.twoByte(array[offset + 2 * i], array[offset + 2 * i + 1]);
		}
		return cArray;
	}
	/**
	 * Emits two uppercase hex digits per byte, high nibble first, so {0x0A, 0xFF} becomes "0AFF".
	 * The English locale makes the case change independent of the default locale.
	 */
	public static final String toHexString(byte[] array, int offset, int length)
			throws java.lang.IndexOutOfBoundsException,
			java.lang.NullPointerException {
		Util.checkBoundsofArray(array.length, offset, length);
		StringBuffer sb = new StringBuffer(length*2);
		for(int i = 0; i < length; i++){
			sb.append(Integer.toHexString((array[offset + i] & 0xf0)>>4).toUpperCase(new Locale("en")));
			sb.append(Integer.toHexString(array[offset + i] & 0x0f).toUpperCase(new Locale("en")));
		}
		return sb.toString();
	}
	/**
	 * Each input byte yields two output bytes, high nibble then low nibble, so the result is twice
	 * length.
	 */
	public static final byte[] halfByte(byte[] array, int offset, int length) {
		Util.checkBoundsofArray(array.length, offset, length);
		byte[] halfByteArray = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			halfByteArray[2 * i] = (byte) Dat.getHalfByte(array[offset + i], true);
			halfByteArray[2 * i + 1] = (byte) Dat.getHalfByte(array[offset + i], false);
		}
		return halfByteArray;
	}
	/**
	 * Reads step-byte big-endian values from offset at a stride of step and returns the array
	 * index of the first one equal to value, or -1. For example, {0,1,0,2} with offset 0 and step
	 * 2 reads 1, then 2, and finds value 2 at index 2.
	 */
	public static final int find(byte[] array, int offset, int step, int value) {
		Util.checkBoundsofArray(array.length, offset, step);
		
		int index = -1;
		// Counts only whole steps that fit after offset, so a partial group at the end is never
		// compared.
		int _loop_count = (array.length - offset) / step;
		for(int i = 0; i < _loop_count; i++){
			int candidate = getInt(array, offset + step * i, step);
			if(candidate == value){
				return (offset + step * i);
			}
		}
		return index;
	}
	/**
	 * Reads len bytes at offset as a big-endian int, and lengths above 4 read only the first four.
	 * A bounds failure returns -1 instead of throwing, and a len below 1 that passes the bounds
	 * check throws IllegalArgumentException.
	 */
	public static final int getInt(byte[] array, int offset, int len) {
		try{
			Util.checkBoundsofArray(array.length, offset, len);
		}catch(IndexOutOfBoundsException eio){
			return -1;
		}
		int temp = -1;
		switch (len) {
		case 1:
			temp = Dat.oneByte(array[offset]);
			break;
		case 2:
			temp = Dat.twoByte(array[offset], array[offset + 1]);
			break;
		case 3:
			temp = Dat.threeByte(array[offset], array[offset + 1],
					array[offset + 2]);
			break;
		case 4:
			temp = Dat.toInt(array[offset], array[offset + 1],
					array[offset + 2], array[offset + 3]);
			break;
		default:
			if (len > 4)
				temp =Dat.toInt(array[offset], array[offset + 1],
						array[offset + 2], array[offset + 3]);
			else
				throw new IllegalArgumentException("count= " + len);
		}
		
		return temp;
	}
	/**
	 * Masking with 0xFF removes sign extension, so byte -1 becomes 255.
	 */
	public static final int oneByte(byte a) {
		int temp = a;

		temp = temp & 0xFF;
		return temp;
	}

	/**
	 * a is the high byte and b the low byte, giving 0 to 65535. The 0xFFFF mask drops a's sign
	 * extension, so (0xFF, 0x01) gives 0xFF01 (65281).
	 */
	public static int twoByte(byte a, byte b) {
		int temp = a;
		int int_temp = 0;
		int_temp = temp << 8 & 0xFFFF;
		temp = b;
		temp = temp & 0xFF;
		int_temp = int_temp | temp;

		return int_temp;
	}

	/**
	 * Packs three bytes big-endian into an unsigned 24-bit value, with each shifted byte masked to
	 * its own 8-bit slot.
	 */
	public static final int threeByte(byte a, byte b, byte c) {
		int i_temp = ((int) a << 16) & 0xFFFFFF;
		i_temp = i_temp | ((int) b << 8 & 0xFF00);
		i_temp = i_temp | ((int) c & 0xFF);
		return i_temp;

	}

	/**
	 * Packs four bytes big-endian. a needs no mask because its sign-extended bits shift out past
	 * bit 31, so the result is negative when a's top bit is set.
	 */
	public static final int toInt(byte a, byte b, byte c, byte d) {
		int i_temp = (int) a << 24;
		i_temp = i_temp | (((int) b << 16) & 0xFF0000);
		i_temp = i_temp | ((int) c << 8 & 0xFF00);
		i_temp = i_temp | ((int) d & 0xFF);
		return i_temp;
	}

	/**
	 * Adds the bytes as unsigned values, so {0xFF, 0x01} sums to 256.
	 */
	public static final int sum(byte[] array, int offset, int len) {
		Util.checkBoundsofArray(array.length, offset, len);
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += oneByte(array[offset + i]);
		}
		return sum;
	}

	/**
	 * Adds the ints unchanged; overflow wraps as in Java int arithmetic.
	 */
	public static final int sum(int[] array, int offset, int len) {
		Util.checkBoundsofArray(array.length, offset, len);
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += array[offset + i];
		}
		return sum;
	}

	/**
	 * Returns the low 8 bits of type as 0 or 1 bytes, most significant bit first, so 5 gives
	 * {0,0,0,0,0,1,0,1}; higher bits are ignored.
	 */
	public static byte[] getBinary(int type) {
		byte[] buf = new byte[8];
		int _type = 1;
		for (int i = 0; i < 8; i++) {
			buf[8 - 1 - i] = (byte) ((((_type << i) & type) == 0) ? 0 : 1);
		}
		return buf;
	}
	/**
	 * Same packing as the byte version, but only the low 8 bits of b, c and d are used, and a's
	 * bits above 7 shift out.
	 */
	public static final int toInt(int a, int b, int c, int d) {
		int i_temp = a << 24;
		i_temp = i_temp | ((b << 16) & 0xFF0000);
		i_temp = i_temp | (c << 8 & 0xFF00);
		i_temp = i_temp | (d & 0xFF);
		return i_temp;
	}

	
	/**
	 * Each step XORs the running value with the next byte, masks the result to 0 to 255, and uses
	 * it to index crc_table. The table entry becomes the new running value, which starts at 0
	 * unless an earlier CRC is passed in.
	 */
	public static final class CRC {
		/**
		 * CRC Table of CRC8 Arrays
		 */
		private static final short[] crc_table = { 0, 94, 188, 226, 97, 63,
				221, 131, 194, 156, 126, 32, 163, 253, 31, 65, 157, 195, 33,
				127, 252, 162, 64, 30, 95, 1, 227, 189, 62, 96, 130, 220, 35,
				125, 159, 193, 66, 28, 254, 160, 225, 191, 93, 3, 128, 222, 60,
				98, 190, 224, 2, 92, 223, 129, 99, 61, 124, 34, 192, 158, 29,
				67, 161, 255, 70, 24, 250, 164, 39, 121, 155, 197, 132, 218, 56,
				102, 229, 187, 89, 7, 219, 133, 103, 57, 186, 228, 6, 88, 25,
				71, 165, 251, 120, 38, 196, 154, 101, 59, 217, 135, 4, 90, 184,
				230, 167, 249, 27, 69, 198, 152, 122, 36, 248, 166, 68, 26, 153,
				199, 37, 123, 58, 100, 134, 216, 91, 5, 231, 185, 140,
				210, 48, 110, 237, 179, 81, 15, 78, 16, 242, 172, 47, 113, 147,
				205, 17, 79, 173, 243, 112, 46, 204, 146, 211, 141, 111, 49,
				178, 236, 14, 80, 175, 241, 19, 77, 206, 144, 114, 44, 109, 51,
				209, 143, 12, 82, 176, 238, 50, 108, 142, 208, 83, 13, 239, 177,
				240, 174, 76, 18, 145, 207, 45, 115, 202, 148, 118, 40, 171,
				245, 23, 73, 8, 86, 180, 234, 105, 55, 213, 139, 87, 9, 235,
				181, 54, 104, 138, 212, 149, 203, 41, 119, 244, 170, 72, 22,
				233, 183, 85, 11, 136, 214, 52, 106, 43, 117, 151, 201, 74, 20,
				246, 168, 116, 42, 200, 150, 21, 75, 169, 247, 182, 232, 10,
				84, 215, 137, 107, 53 };
		
		/** @deprecated
		 * Always returns -1
		 * @param temp unused
		 * @return -1
		 */
		@Deprecated
		public static int getCRC_(int temp){
			return -1;
		}
		/**
		 * Get 1 byte from CRC Table 
		 * @param b bytes
		 * @return crc result
		 */
		public static short getCRC_8(int b) {
			// Indexes outside 0 to 255 return -1 instead of throwing.
			if(b > 0xFF || b < 0 )return -1;
			return crc_table[b];
		}
		/**
		 * Generate CRC of array
		 * @param array data
		 * @return CRC result
		 */
		public static int getCRC_8(byte[] array) {
			// Starting from 0 gives the same result as getCRC_8(0, array, 0, array.length); an
			// empty array returns 0.
			int temp = 0;

			int tmp_crc = 0;

			for (int i = 0; i < array.length; i++) {
				// Masking folds the sign-extended byte back to a table index from 0 to 255.
				tmp_crc = (temp ^ array[i]) & 0xFF;
				temp = crc_table[tmp_crc];
			}
			return temp;
		}
		/**
		 * Calculate CRC from exist one
		 * @param crc exist CRC
		 * @param a data
		 * @return crc result
		 */
		public static int getCRC_8(int crc, byte[] a) {
			return getCRC_8(crc, a, 0, a.length);
		}
		/**
		 * Calculate CRC from exist one
		 * @param crc exist CRC
		 * @param a data
		 * @param offset offset
		 * @param count count
		 * @return crc result
		 * @throws IndexOutOfBoundsException
		 */
		public static int getCRC_8(int crc, byte[] a, int offset, int count)
				throws IndexOutOfBoundsException {
			int tmp_crc = crc;
			int crc8 = crc;
			// A null array or a count of 0 returns crc unchanged. Each step depends only on the
			// running value and the byte, so CRCs chain: the CRC of a followed by b equals
			// getCRC_8(getCRC_8(0, a), b).
			if (a != null)
				for (int i = 0; i < count; i++) {
					tmp_crc = (crc8 ^ a[offset + i]) & 0xFF;
					crc8 = crc_table[tmp_crc];
				}

			return crc8;
		}
		/**
		 * Verifying
		 * @param data data
		 * @param crc CRC verifying
		 * @return true if verifying is true
		 */
		public static boolean verify(byte[] data, int crc) {
			// crc is compared as an int, so a CRC byte read from data must first be masked with
			// 0xFF, as verify(byte[]) does.
			int tmp_crc = CRC.getCRC_8(0, data, 0, data.length);
			return (tmp_crc == crc);
		}
		/**
		 * Verifying
		 * @param data data
		 * @param offset offset
		 * @param count count
		 * @param crc CRC verifying
		 * @return true if verifying is true
		 * @throws IndexOutOfBoundsException
		 */
		public static boolean verify(byte[] data, int offset, int count, int crc)
				throws IndexOutOfBoundsException {
			int tmp_crc = CRC.getCRC_8(0, data, offset, count);
			return (tmp_crc == crc);
		}
		/**
		 * Verifying 
		 * @param data the last one should be CRC verifying
		 * @return true if verifying is ok
		 * @deprecated
		 */
		@Deprecated
		public static boolean verify(byte[] data) {
			// Treats the last byte as the CRC of everything before it, so {d0, d1, crc} checks the
			// CRC of {d0, d1}. An empty array throws NegativeArraySizeException when the copy is
			// allocated.
			final int len = data.length;
			byte[] data_temp = new byte[len - 1];
			for (int i = 0; i < len - 1; i++) {
				data_temp[i] = data[i];
			}
			// The mask makes a CRC byte of 0x80 or above compare as 128 to 255 instead of a
			// negative number.
			int crc = data[len - 1] & 0xFF;
			
			return Dat.CRC.verify(data_temp, crc);
		}
		/**
		 * Get 1 byte from CRC Table
		 * @param b index byte
		 * @return crc result
		 */
		public static int getCRC_8(byte b) {
			// Masking lets a negative byte such as -1 index entry 255.
			return crc_table[b & 0xFF];
		}
		
	}
	
	/**
	 * Little-endian counterparts of the outer helpers, where the first byte in memory is the least
	 * significant. Its getInt and find use DatHA's own twoByte, threeByte and toInt rather than
	 * the outer ones.
	 */
	public static final class DatHA{
		/**
		 * Uses the same dispatch and -1 bounds result as Dat.getInt but reads little-endian, so
		 * {0x34, 0x12} with len 2 gives 0x1234.
		 */
		public static final int getInt(byte[] array, int offset, int len) {
			try{
				Util.checkBoundsofArray(array.length, offset, len);
			}catch(IndexOutOfBoundsException eio){
				return -1;
			}
			int temp = -1;
			switch (len) {
			case 1:
				temp = Dat.oneByte(array[offset]);
				break;
			case 2:
				temp = twoByte(array[offset], array[offset + 1]);
				break;
			case 3:
				temp = threeByte(array[offset], array[offset + 1],
						array[offset + 2]);
				break;
			case 4:
				temp = toInt(array[offset], array[offset + 1],
						array[offset + 2], array[offset + 3]);
				break;
			default:
				if (len > 4)
					temp =toInt(array[offset], array[offset + 1],
							array[offset + 2], array[offset + 3]);
				else
					throw new IllegalArgumentException("count= " + len);
			}
			
			return temp;
		}
		/**
		 * Packs groups of _length bytes little-endian, and every byte is masked. The byte at group
		 * position _length - j - 1 is shifted by that many bytes, so {0x01, 0x02} with length 2
		 * gives 0x0201.
		 */
		public static final int[] toNumber(byte[] buf, int length) {
			final int[] MAX = { 0xFF000000, 0xFF0000, 0xff00, 0xFF };
			final int type = 4;
			int _length = length;
			if (_length > 4 || _length < 1)
				_length = 4;
			final int _buf_len = buf.length - buf.length % _length;
			
			int[] array = new int[_buf_len / _length];
			for (int i = 0; i < _buf_len / _length; i++) {
				int _integer = 0;
				for (int j = 0; j < _length; j++) {
					int temp = (0xFF & buf[_length * i + (_length - j - 1)]) << (_length - j - 1) * 8
							& MAX[type - _length + j];
					_integer |= temp;
				}
				array[i] = _integer;
			}
			return array;
		}
		/**
		 * Writes the low type bytes of value least significant first, so 0x1234 with type 2 gives
		 * {0x34, 0x12}. Unlike Dat.toByte, type 0 returns null here.
		 */
		public static final byte[] toByte(int value, int type) {
			byte[] outData = null;
			if (type > 4 || type <= 0)
				return outData;
			outData = new byte[type];
			for (int j = 0; j < type; j++) {
				outData[type - j - 1] = Dat.toByte(value, j + 1, type);
			}
			return outData;
		}
		/**
		 * Writes the low nibble before the high one within each byte, so 0xAB becomes "BA"; the
		 * bytes themselves stay in array order.
		 */
		public static final String toHexString(byte[] array, int offset, int length)
				throws java.lang.IndexOutOfBoundsException,
				java.lang.NullPointerException {
			Util.checkBoundsofArray(array.length, offset, length);
			StringBuffer sb = new StringBuffer(length*2);
			for(int i = 0; i < length; i++){
				sb.append(Integer.toHexString(array[offset + i] & 0x0f).toUpperCase(new Locale("en")));
				sb.append(Integer.toHexString((array[offset + i] & 0xf0)>>4).toUpperCase(new Locale("en")));
			}
			return sb.toString();
		}
		/**
		 * Low nibble first, then high nibble, matching the digit order of DatHA.toHexString.
		 */
		public static final byte[] halfByte(byte[] array, int offset, int length) {
			Util.checkBoundsofArray(array.length, offset, length);
			byte[] halfByteArray = new byte[length * 2];
			for (int i = 0; i < length; i++) {
				halfByteArray[2 * i] = (byte) Dat.getHalfByte(array[offset + i], false);
				halfByteArray[2 * i + 1] = (byte) Dat.getHalfByte(array[offset + i], true);
			}
			return halfByteArray;
		}
		/**
		 * Same stride search as Dat.find, but the values are read little-endian through
		 * DatHA.getInt.
		 */
		public static final int find(byte[] array, int offset, int step, int value) {
			Util.checkBoundsofArray(array.length, offset, step);
			
			int index = -1;
			int _loop_count = (array.length - offset) / step;
			for(int i = 0; i < _loop_count; i++){
				int candidate = getInt(array, offset + step * i, step);
				if(candidate == value){
					return (offset + step * i);
				}
			}
			return index;
		}
		public static int twoByte(byte a, byte b) {
			int temp = b;
			int int_temp = 0;
			int_temp = temp << 8 & 0xFFFFFFFF;
			temp = a;
			temp = temp & 0xFF;
			int_temp = int_temp | temp;

			return int_temp;
		}
		/**
		 * Int form of twoByte: a supplies the low byte, masked to 8 bits, and b is shifted into
		 * the upper bits unchanged.
		 */
		public static int twoByte(int a, int b){
			int int_temp = b << 8 & 0xFFFFFFFF;
			return int_temp | (a & 0xFF);
		}

		/**
		 * Little-endian: a is the lowest byte and c the highest.
		 */
		public static final int threeByte(byte a, byte b, byte c) {
			int i_temp = ((int) c << 16) & 0xFFFFFFFF;
			i_temp = i_temp | ((int) b << 8 & 0xFF00);
			i_temp = i_temp | ((int) a & 0xFF);
			return i_temp;

		}

		/**
		 * a is the least significant byte and d the most; d needs no mask because its extra bits
		 * shift out past bit 31.
		 */
		public static final int toInt(byte a, byte b, byte c, byte d) {
			int i_temp = (int) d << 24;
			i_temp = i_temp | (((int) c << 16) & 0xFF0000);
			i_temp = i_temp | ((int) b << 8 & 0xFF00);
			i_temp = i_temp | ((int) a & 0xFF);
			return i_temp;
		}
		/**
		 * Each int is cast to byte, keeping its low 8 bits, before the little-endian packing.
		 */
		public static int toInt(int a, int b, int c, int d) {
			return toInt((byte)a, (byte)b, (byte)c,(byte) d);
		}
		
		
	}
}
