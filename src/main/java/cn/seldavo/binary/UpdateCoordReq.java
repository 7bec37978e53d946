/*
 * Encodes a coordinate-update request, message ID 416, as 16 bytes: longitude, then latitude, each
 * written as an 8-byte big-endian long by Netty's writeLong.
 */
package cn.seldavo.binary;

import cn.seldavo.util.EncodeToByteBuf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 
* @ClassName: UpdateCoordReq
* @Description: 更新坐标请求消息
*
 */
public class UpdateCoordReq {
	/**
	 * 消息ID
	 */
	public static final int MSGID = 416;
	/**
	 * 经度
	 */
	public long longtitude = 0; // 经度
	/**
	 * 纬度
	 */
	public long latitude = 0; // 纬度

	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(1024);
		EncodeToByteBuf.encodeInt64(buf, longtitude);
		EncodeToByteBuf.encodeInt64(buf, latitude);
		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}
}
