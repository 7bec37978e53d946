/*
 * Message header of five fields that encode() writes as 16 big-endian bytes: 2-byte total size,
 * 2-byte message ID, then sequence, source uin and destination uin at 4 bytes each.
 */
package cn.seldavo.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class MsgHead {
	public int m_nTotalSize = 0; // 数据包长度
	public int m_nMsgID = 0; // 使用的消息码
	public int m_nSeq = 0; // 消息的序号
	public int m_nSrcUin = 0; // 发送方用户ID
	public int m_nDstUin = 0; // 接收方用户ID

	/**
	 * 2+2+4+4+4 bytes, the exact length encode() produces.
	 */
	public static int size() {
		return 16;
	}

	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(64);
		EncodeToByteBuf.encodeUint16(buf, m_nTotalSize);
		EncodeToByteBuf.encodeUint16(buf, m_nMsgID);
		EncodeToByteBuf.encodeUint32(buf, m_nSeq);
		EncodeToByteBuf.encodeUint32(buf, m_nSrcUin);
		EncodeToByteBuf.encodeUint32(buf, m_nDstUin);
		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}

}
