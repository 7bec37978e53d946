/*
 * Encodes the follow notification, message ID 113, as one byte holding the low 8 bits of type, so
 * a type of 258 is sent as 2.
 */
package cn.seldavo.binary;

import cn.seldavo.util.EncodeToByteBuf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class FollowUserNoti {
	/**
	 * 消息ID
	 */
	public static final int MSGID = 113;
	/**
	 * 关注类型
	 */
	public int type = 0;

	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(16);
		EncodeToByteBuf.encodeUint8(buf, type);
		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}
}
