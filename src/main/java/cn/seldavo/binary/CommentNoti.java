/*
 * Builds the topic-comment notification, message ID 221, as a byte array: sender nickname, 8-byte
 * topic ID, 1-byte comment type, 4-byte time, 4-byte floor ID and comment text.
 */
package cn.seldavo.binary;

import cn.seldavo.util.EncodeToByteBuf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 
* @ClassName: CommentNoti
* @Description: 话题评论通知消息
*
 */
public class CommentNoti {
	/**
	 * 消息ID
	 */
	public static final int MSGID = 221;
	/**
	 * 回复人
	 */
	public String srcNickName = null;
	/**
	 * 话题ID
	 */
	public long topicID = 0;
	/**
	 * 回复类型
	 */
	public int commentType = 0;
	/**
	 * 回复时间
	 */
	public long curTime = 0;
	/**
	 * 层ID
	 */
	public long floorID = 0;
	/**
	 * 回复内容
	 */
	public String comment = null;
	
	/**
	 * srcNickName and comment must be non-null. commentType keeps only its low 8 bits, and curTime
	 * and floorID keep only their low 32.
	 */
	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(256);
		EncodeToByteBuf.encodeString(buf, srcNickName);
		EncodeToByteBuf.encodeInt64(buf, topicID);
		EncodeToByteBuf.encodeUint8(buf, commentType);
		EncodeToByteBuf.encodeInt32(buf, (int) curTime);
		EncodeToByteBuf.encodeUint32(buf, (int) floorID);
		EncodeToByteBuf.encodeString(buf, comment);
		
		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}
}
