/*
 * Encodes the unread-message tip, message ID 501, as exactly one byte: the low 8 bits of tipType.
 * encode() therefore always returns a one-element array.
 */
package cn.seldavo.binary;

import cn.seldavo.util.EncodeToByteBuf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 
* @ClassName: UnreadMsgTipNoti
* @Description: 未读消息通知消息
*
 */
public class UnreadMsgTipNoti {

	/**
	 * 消息ID
	 */
	public static final int MSGID = 501;
	/**
	 * 未读类型
	 */
	public int tipType = 0;

	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(32);
		EncodeToByteBuf.encodeUint8(buf, tipType);

		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}
}
