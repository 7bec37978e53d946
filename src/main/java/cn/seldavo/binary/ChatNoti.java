/*
 * Holds one chat notification, message ID 601, and encode() writes its fields in a fixed order:
 * head image, nickname, one content-type byte, content, then a 4-byte time. contentType is meant
 * to hold one of the CONTENTTYPE_ values, but encode writes whatever byte is set without checking
 * it.
 */
package cn.seldavo.binary;

import cn.seldavo.util.EncodeToByteBuf;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 
 * @ClassName: ChatNoti
 * @Description: 信息通知消息
 *
 */
public class ChatNoti {

	public static final int MSGID = 601;
	
	// 消息类型
	/**
	 * 文本消息
	 */
	public static final byte CONTENTTYPE_TEXT = 0;
	/**
	 * 扔瓶子消息
	 */
	public static final byte CONTENTTYPE_BOTTLE = 1;
	/**
	 * 语音消息
	 */
	public static final byte CONTENTTYPE_VOICE = 2;
	/**
	 * 图片消息
	 */
	public static final byte CONTENTTYPE_PIC = 3;
	/**
	 * 维加斯消息
	 */
	public static final byte CONTENTTYPE_NEAR = 4;
	/**
	 * 同公交线路通知
	 */
	public static final byte CONTENTTYPE_SAMEBUSLINE = 5;
	/**
	 * 系统推送通知
	 */
	public static final byte CONTENTTYPE_SYSNOTI = 6;
	
	/**
	 * 用户头像地址
	 */
	public String headImage = null;
	/**
	 * 用户昵称
	 */
	public String nickName = null;
	/**
	 * 消息类型
	 */
	public byte contentType = CONTENTTYPE_TEXT;
	/**
	 * 消息内容
	 */
	public String content = null;
	/**
	 * 时间
	 */
	public long curTime = 0;

	/**
	 * headImage, nickName and content must be non-null, because encodeString calls getBytes on
	 * them. curTime is cast to int, so only its low 32 bits are written. With nickName "ab", that
	 * field takes 5 bytes: a length of 3, then 'a', 'b' and a zero byte.
	 */
	public byte[] encode() {
		ByteBuf buf = Unpooled.buffer(1024);
		EncodeToByteBuf.encodeString(buf, headImage);
		EncodeToByteBuf.encodeString(buf, nickName);
		EncodeToByteBuf.encodeUint8(buf, contentType);
		EncodeToByteBuf.encodeString(buf, content);
		EncodeToByteBuf.encodeInt32(buf, (int) curTime);

		byte[] temp = new byte[buf.writerIndex()];
		System.arraycopy(buf.array(), 0, temp, 0, buf.writerIndex());
		return temp;
	}
}
