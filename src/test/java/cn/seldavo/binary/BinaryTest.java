/*
 * Checks the byte layout that encode produces for several notice messages and a coordinate
 * request, and the field order CommentDecoder reads from a request body. Expected values are
 * big-endian arrays built by hand with ByteBuffer and the str and cat helpers.
 */
package cn.seldavo.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class BinaryTest {

	/**
	 * Builds the expected wire form of a string: a two-byte length that counts the trailing zero
	 * byte, then the bytes, then a zero. For example, "nk" gives 0,3,'n','k',0. getBytes uses the
	 * default charset, so the length matches the byte count only for single-byte text.
	 */
	private static byte[] str(String s) {
		return ByteBuffer.allocate(s.length() + 3).putShort((short) (s.length() + 1)).put(s.getBytes()).put((byte) 0).array();
	}

	/**
	 * Joins the parts into one exact-size array. The 512-byte buffer caps the total length of the
	 * parts.
	 */
	private static byte[] cat(byte[]... parts) {
		ByteBuffer b = ByteBuffer.allocate(512);
		for (byte[] p : parts)
			b.put(p);
		// The output is sized from position() before flip, because flip then moves the position
		// back to zero for the read.
		byte[] out = new byte[b.position()];
		b.flip();
		b.get(out);
		return out;
	}

	@Test
	public void noticesEncodeInOrderAndWidth() {
		ChatNoti chat = new ChatNoti();
		chat.headImage = "h";
		chat.nickName = "nk";
		chat.contentType = ChatNoti.CONTENTTYPE_VOICE;
		chat.content = "hi";
		// curTime is 0x100000002, but only 0,0,0,2 is expected, so the encoding keeps just the low
		// 32 bits.
		chat.curTime = 0x100000002L;
		assertArrayEquals(cat(str("h"), str("nk"), new byte[] { 2 }, str("hi"), new byte[] { 0, 0, 0, 2 }), chat.encode());

		CommentNoti comment = new CommentNoti();
		comment.srcNickName = "a";
		comment.topicID = 0x0102030405060708L;
		comment.commentType = 3;
		comment.curTime = 9;
		comment.floorID = 0xFFFFFFFFL;
		comment.comment = "c";
		// The 17 bytes are the 8-byte topic, the 1-byte type, and two 4-byte ints. floorID
		// 0xFFFFFFFF is expected as the same four bytes as putInt(-1).
		assertArrayEquals(cat(str("a"), ByteBuffer.allocate(17).putLong(0x0102030405060708L).put((byte) 3).putInt(9).putInt(-1).array(), str("c")),
				comment.encode());

		FollowUserNoti follow = new FollowUserNoti();
		// 258 is 0x102 and is expected as the single byte 2; tip 257 gives 1. Only the low 8 bits
		// are written.
		follow.type = 258;
		assertArrayEquals(new byte[] { 2 }, follow.encode());
		UnreadMsgTipNoti tip = new UnreadMsgTipNoti();
		tip.tipType = 257;
		assertArrayEquals(new byte[] { 1 }, tip.encode());
		assertEquals(0, new SyncNoti().encode().length);

		UpdateCoordReq coord = new UpdateCoordReq();
		coord.longtitude = 116397128L;
		coord.latitude = -1L;
		assertArrayEquals(ByteBuffer.allocate(16).putLong(116397128L).putLong(-1L).array(), coord.encode());
	}

	@Test
	public void commentRequestDecodesEveryField() {
		// The first four bytes, 0xFF000001, must come back as a positive long. This shows that
		// floorID is read as unsigned.
		byte[] data = cat(new byte[] { (byte) 0xFF, 0, 0, 1 }, str("re"), new byte[] { 0, 0, 0, 5, 0, 0, 0, 6, 0, 0, 0, 7 }, str("x"));
		CommentDecoder d = new CommentDecoder();
		assertEquals(true, d.decode(data));
		assertEquals(0xFF000001L, d.floorID);
		assertEquals("re", d.comment);
		assertEquals(5, d.srcUin);
		assertEquals(6, d.dstUin);
		assertEquals(7, d.dstFloorID);
		assertEquals("x", d.dstComment);
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void commentRequestTooShortThrows() {
		// A floorID is followed by a string length of 9 with only one byte behind it. Reading past
		// the end is expected to throw rather than make decode return false.
		new CommentDecoder().decode(new byte[] { 0, 0, 0, 1, 0, 9, 'a' });
	}
}
