/*
 * Static helpers that append values to a Netty ByteBuf in its default big-endian order. The signed
 * and unsigned helpers of each width write the same bits and differ only in name.
 */
package cn.seldavo.util;

import io.netty.buffer.ByteBuf;

public class EncodeToByteBuf {
	public static void encodeInt8(ByteBuf buf, int nValue) {
		buf.writeByte(nValue);
	}

	public static void encodeUint8(ByteBuf buf, int nValue) {
		buf.writeByte(nValue);
	}

	public static void encodeInt16(ByteBuf buf, int nValue) {
		buf.writeShort(nValue);
	}

	public static void encodeUint16(ByteBuf buf, int nValue) {
		buf.writeShort(nValue);
	}

	public static void encodeInt32(ByteBuf buf, int nValue) {
		buf.writeInt(nValue);
	}

	public static void encodeUint32(ByteBuf buf, int nValue) {
		buf.writeInt(nValue);
	}

	public static void encodeInt64(ByteBuf buf, long nValue) {
		buf.writeLong(nValue);
	}

	public static void encodeUint64(ByteBuf buf, long nValue) {
		buf.writeLong(nValue);
	}

	/**
	 * Unlike encodeString, the length prefix here counts only the data bytes and adds no trailing
	 * zero.
	 */
	public static void encodeUint8Mem(ByteBuf buf, byte[] arrByteData) {
		encodeUint16(buf, arrByteData.length);
		buf.writeBytes(arrByteData);
	}

	/**
	 * Writes a 2-byte length that includes a trailing zero byte, then the default-charset bytes,
	 * then that zero, so "ab" becomes 00 03 61 62 00. sString must be non-null, since getBytes is
	 * called on it.
	 */
	public static void encodeString(ByteBuf buf, String sString) {
		encodeUint16(buf, sString.getBytes().length + 1);
		buf.writeBytes(sString.getBytes());
		encodeUint8(buf, 0);
	}

}
