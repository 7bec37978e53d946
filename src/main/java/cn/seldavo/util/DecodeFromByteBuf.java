package cn.seldavo.util;

import io.netty.buffer.ByteBuf;

/**
 * Each read advances the reader index. It throws IndexOutOfBoundsException when too few bytes
 * remain.
 */
public class DecodeFromByteBuf {

	public static int decodeInt8(ByteBuf buf) {
		return buf.readByte();
	}

	public static int decodeUint8(ByteBuf buf) {
		return buf.readUnsignedByte();
	}

	public static int decodeInt16(ByteBuf buf) {
		return buf.readShort();
	}

	public static int decodeUint16(ByteBuf buf) {
		return buf.readUnsignedShort();
	}

	public static int decodeInt32(ByteBuf buf) {
		return buf.readInt();
	}

	/**
	 * Returned as long so values up to 4294967295 stay positive.
	 */
	public static long decodeUint32(ByteBuf buf) {
		return buf.readUnsignedInt();
	}

	public static long decodeInt64(ByteBuf buf) {
		return buf.readLong();
	}

	public static long decodeUint64(ByteBuf buf) {
		return buf.readLong();
	}

	public static byte[] decodeUint8Mem(ByteBuf buf) {
		int nMemSize = buf.readUnsignedShort();
		byte[] arrByteData = new byte[nMemSize];
		buf.readBytes(arrByteData, 0, nMemSize);
		return arrByteData;
	}

	/**
	 * Two-byte unsigned length, then that many bytes, decoded with the platform default charset. A
	 * trailing zero byte, which encodeString counts in the length, is not part of the string.
	 */
	public static String decodeString(ByteBuf buf) {
		int nMemSize = buf.readUnsignedShort();
		byte[] arrByteData = new byte[nMemSize];
		buf.readBytes(arrByteData, 0, nMemSize);
		if (nMemSize > 0 && arrByteData[nMemSize - 1] == 0)
			nMemSize--;
		return new String(arrByteData, 0, nMemSize);
	}

}
