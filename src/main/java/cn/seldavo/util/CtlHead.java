/*
 * Holds the control header and writes its twelve fields, in declaration order, into 35 bytes. Each
 * int keeps only the width its encoder writes.
 */
package cn.seldavo.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class CtlHead {

	public int m_nTotalSize = 0; // 数据包长度
	/**
	 * 35 is the sum of the widths encode writes: 2+1+1+4+4+4+2+2+8+1+4+2. It matches the encoded
	 * length only while that layout is unchanged.
	 */
	public int m_nHeadSize = 35; // 数据包头的长度 默认35
	public int m_nControlCode = 0; // 使用的控制码
	public int m_nUin = 0; // 用户在服务器的唯一标示
	public int m_nSessionID = 0; // 会话ID
	public int m_nClientAddress = 0; // 客户端地址
	public int m_nClientPort = 0; // 客户端端口
	public int m_nGateID = 0; // 网关ID
	public long m_nTimeStamp = 0; // 时间戳
	public int m_nPhoneType = 0; // 手机类型
	public int m_nGateRedisAddress = 0; // 网关的redis数据库地址
	public int m_nGateRedisPort = 0; // 网关的redis数据库端口

	/**
	 * m_nTotalSize, client port, gate ID and redis port keep their low 16 bits, and head size,
	 * control code and phone type keep their low 8. For example, a port of 70000 is written as
	 * 4464.
	 */
	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(64);
		EncodeToByteBuf.encodeUint16(buf, m_nTotalSize);
		EncodeToByteBuf.encodeUint8(buf, m_nHeadSize);
		EncodeToByteBuf.encodeUint8(buf, m_nControlCode);
		EncodeToByteBuf.encodeUint32(buf, m_nUin);
		EncodeToByteBuf.encodeUint32(buf, m_nSessionID);
		EncodeToByteBuf.encodeUint32(buf, m_nClientAddress);
		EncodeToByteBuf.encodeUint16(buf, m_nClientPort);
		EncodeToByteBuf.encodeUint16(buf, m_nGateID);
		EncodeToByteBuf.encodeInt64(buf, m_nTimeStamp);
		EncodeToByteBuf.encodeUint8(buf, m_nPhoneType);
		EncodeToByteBuf.encodeUint32(buf, m_nGateRedisAddress);
		EncodeToByteBuf.encodeUint16(buf, m_nGateRedisPort);
		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}
}
