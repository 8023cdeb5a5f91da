package com.tencent.springsdk.utils;

import java.util.Random;

/**
 * TEA with a 128-bit key, 16 rounds, in the chained form of the QQ protocols: the plain text is
 * framed as [pad-count byte, pad+2 random bytes, data, 7 zero bytes] to a multiple of 8, and each
 * block is mixed with the previous cipher block before and the previous plain block after the
 * cipher, so equal blocks do not give equal output.
 */
public class TEACoding {
	private static final int DELTA = 0x9E3779B9;
	private static final Random RANDOM = new Random();

	private final int[] mKey = new int[4];

	public TEACoding(byte[] key) {
		for (int i = 0; i < 4; i++) {
			mKey[i] = getInt(key, i * 4);
		}
	}

	public String encode2HexStr(byte[] plain) {
		return HexUtil.bytes2HexStr(encode(plain));
	}

	public byte[] encode(byte[] plain) {
		int pad = (plain.length + 10) % 8;
		if (pad != 0) {
			pad = 8 - pad;
		}
		byte[] framed = new byte[plain.length + pad + 10];
		RANDOM.nextBytes(framed);
		framed[0] = (byte) ((framed[0] & 0xF8) | pad);
		System.arraycopy(plain, 0, framed, pad + 3, plain.length);
		for (int i = framed.length - 7; i < framed.length; i++) {
			framed[i] = 0;
		}
		byte[] out = new byte[framed.length];
		byte[] block = new byte[8];
		byte[] prePlain = new byte[8];
		for (int off = 0; off < framed.length; off += 8) {
			for (int i = 0; i < 8; i++) {
				block[i] = (byte) (framed[off + i] ^ (off == 0 ? 0 : out[off - 8 + i]));
			}
			byte[] crypt = encipher(block);
			for (int i = 0; i < 8; i++) {
				out[off + i] = (byte) (crypt[i] ^ prePlain[i]);
			}
			System.arraycopy(block, 0, prePlain, 0, 8);
		}
		return out;
	}

	/**
	 * Returns null when the input is not cipher text of this key (wrong length, frame or trailing
	 * zeros).
	 */
	public byte[] decode(byte[] cipher) {
		if (cipher == null || cipher.length < 16 || cipher.length % 8 != 0) {
			return null;
		}
		byte[] framed = new byte[cipher.length];
		byte[] block = new byte[8];
		byte[] preBlock = new byte[8];
		for (int off = 0; off < cipher.length; off += 8) {
			for (int i = 0; i < 8; i++) {
				block[i] = (byte) (cipher[off + i] ^ preBlock[i]);
			}
			preBlock = decipher(block);
			for (int i = 0; i < 8; i++) {
				framed[off + i] = (byte) (preBlock[i] ^ (off == 0 ? 0 : cipher[off - 8 + i]));
			}
		}
		int pad = framed[0] & 0x07;
		int len = framed.length - pad - 10;
		if (len < 0) {
			return null;
		}
		for (int i = framed.length - 7; i < framed.length; i++) {
			if (framed[i] != 0) {
				return null;
			}
		}
		byte[] plain = new byte[len];
		System.arraycopy(framed, pad + 3, plain, 0, len);
		return plain;
	}

	private byte[] encipher(byte[] in) {
		int y = getInt(in, 0), z = getInt(in, 4), sum = 0;
		for (int i = 0; i < 16; i++) {
			sum += DELTA;
			y += ((z << 4) + mKey[0]) ^ (z + sum) ^ ((z >>> 5) + mKey[1]);
			z += ((y << 4) + mKey[2]) ^ (y + sum) ^ ((y >>> 5) + mKey[3]);
		}
		return toBytes(y, z);
	}

	private byte[] decipher(byte[] in) {
		int y = getInt(in, 0), z = getInt(in, 4), sum = DELTA << 4;
		for (int i = 0; i < 16; i++) {
			z -= ((y << 4) + mKey[2]) ^ (y + sum) ^ ((y >>> 5) + mKey[3]);
			y -= ((z << 4) + mKey[0]) ^ (z + sum) ^ ((z >>> 5) + mKey[1]);
			sum -= DELTA;
		}
		return toBytes(y, z);
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	private static byte[] toBytes(int y, int z) {
		return new byte[] { (byte) (y >>> 24), (byte) (y >>> 16), (byte) (y >>> 8), (byte) y,
				(byte) (z >>> 24), (byte) (z >>> 16), (byte) (z >>> 8), (byte) z };
	}
}
