/*
 * Parses a reply-to-topic request from a byte array into six public fields, in this order: floor
 * ID, comment, sender uin, target uin, target floor ID, target comment.
 */
package cn.seldavo.binary;

import cn.seldavo.util.DecodeFromByteBuf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 
* @ClassName: CommentDecoder
* @Description: 回复话题请求消息
*
 */
public class CommentDecoder {

	/**
	 * 层ID
	 */
	public long floorID = 0;
	/**
	 * 回复内容
	 */
	public String comment = "";
	/**
	 * 回复人
	 */
	public long srcUin = 0;
	/**
	 * 被回复人
	 */
	public long dstUin = 0;
	/**
	 * 回复的楼层
	 */
	public long dstFloorID = 0;
	/**
	 * 回复的内容
	 */
	public String dstComment = "";

	/**
	 * The four IDs are read as unsigned 4-byte values and widened to long. Input shorter than this
	 * layout makes a Netty read throw instead of returning false.
	 */
	public boolean decode(byte[] arrByteData) {
		ByteBuf buf = Unpooled.buffer(arrByteData.length);
		buf.writeBytes(arrByteData);

		floorID = DecodeFromByteBuf.decodeUint32(buf);
		comment = DecodeFromByteBuf.decodeString(buf);
		srcUin = DecodeFromByteBuf.decodeUint32(buf);
		dstUin = DecodeFromByteBuf.decodeUint32(buf);
		dstFloorID = DecodeFromByteBuf.decodeUint32(buf);
		dstComment = DecodeFromByteBuf.decodeString(buf);

		return true;
	}
}
