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

	public static double decodeInt64(ByteBuf buf) {
		return buf.readDouble();
	}

	public static double decodeUint64(ByteBuf buf) {
		return buf.readDouble();
	}

	public static byte[] decodeUint8Mem(ByteBuf buf) {
		int nMemSize = buf.readUnsignedShort();
		byte[] arrByteData = new byte[nMemSize];
		buf.readBytes(arrByteData, 0, nMemSize);
		return arrByteData;
	}

	/**
	 * Two-byte unsigned length, then that many bytes, decoded with the platform default charset.
	 */
	public static String decodeString(ByteBuf buf) {
		int nMemSize = buf.readUnsignedShort();
		byte[] arrByteData = new byte[nMemSize];
		buf.readBytes(arrByteData, 0, nMemSize);
		String sString = new String(arrByteData);
		return sString;
	}

}
