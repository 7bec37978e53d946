/*
 * Checks the fixed wire layouts: CtlHead as a 35-byte big-endian record, makeMsgHead's 16-byte
 * head, round trips through EncodeToByteBuf and DecodeFromByteBuf for every integer width and both
 * byte-block forms, the profile field whitelist, and the storage signature format.
 */
package cn.seldavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.ByteBuffer;

import org.junit.Test;

public class WireTest {

	@Test
	public void headsCarryTheirValues() {
		CtlHead ctl = new CtlHead();
		ctl.m_nTotalSize = 60;
		ctl.m_nControlCode = 1;
		ctl.m_nUin = 2;
		ctl.m_nSessionID = 3;
		ctl.m_nClientAddress = 4;
		ctl.m_nClientPort = 5;
		ctl.m_nGateID = 6;
		ctl.m_nTimeStamp = 7;
		ctl.m_nPhoneType = 8;
		ctl.m_nGateRedisAddress = 9;
		ctl.m_nGateRedisPort = 10;
		// The sizes add up as 2+1+1+4+4+4+2+2+8+1+4+2 = 35. The second byte, 35, comes from encode
		// itself, since no field is set for it.
		byte[] expected = ByteBuffer.allocate(35).putShort((short) 60).put((byte) 35).put((byte) 1).putInt(2).putInt(3).putInt(4)
				.putShort((short) 5).putShort((short) 6).putLong(7).put((byte) 8).putInt(9).putShort((short) 10).array();
		assertArrayEquals(expected, ctl.encode());

		// The size field is 36, that is the 16-byte head plus the 20 given. It is followed by the
		// command, a zero int, then 11 and 12.
		byte[] msg = ServerHelper.makeMsgHead(601, 11, 12, 20);
		assertArrayEquals(ByteBuffer.allocate(16).putShort((short) 36).putShort((short) 601).putInt(0).putInt(11).putInt(12).array(), msg);
		assertEquals(MsgHead.size(), msg.length);
	}

	@Test
	public void wireValuesRoundTrip() {
		ByteBuf buf = Unpooled.buffer();
		EncodeToByteBuf.encodeString(buf, "ab");
		// This byte block is expected to read back through decodeString as "xy".
		EncodeToByteBuf.encodeUint8Mem(buf, new byte[] { 'x', 'y' });
		EncodeToByteBuf.encodeUint8Mem(buf, new byte[] { 1, 2, 3 });
		EncodeToByteBuf.encodeUint8(buf, 200);
		EncodeToByteBuf.encodeUint16(buf, 65000);
		// Passing -1 writes four 0xFF bytes, which decode unsigned to 4294967295.
		EncodeToByteBuf.encodeUint32(buf, -1);
		EncodeToByteBuf.encodeInt8(buf, -2);
		EncodeToByteBuf.encodeInt16(buf, -3);
		EncodeToByteBuf.encodeInt32(buf, -4);
		EncodeToByteBuf.encodeInt64(buf, -1700000000123L);
		EncodeToByteBuf.encodeUint64(buf, 1700000000123L);
		// A string is a two-byte length that counts the zero terminator, then the bytes, then the
		// zero.
		assertArrayEquals(new byte[] { 0, 3, 'a', 'b', 0 }, ByteBufUtil.getBytes(buf, 0, 5));

		assertEquals("ab", DecodeFromByteBuf.decodeString(buf));
		assertEquals("xy", DecodeFromByteBuf.decodeString(buf));
		assertArrayEquals(new byte[] { 1, 2, 3 }, DecodeFromByteBuf.decodeUint8Mem(buf));
		assertEquals(200, DecodeFromByteBuf.decodeUint8(buf));
		assertEquals(65000, DecodeFromByteBuf.decodeUint16(buf));
		assertEquals(4294967295L, DecodeFromByteBuf.decodeUint32(buf));
		assertEquals(-2, DecodeFromByteBuf.decodeInt8(buf));
		assertEquals(-3, DecodeFromByteBuf.decodeInt16(buf));
		assertEquals(-4, DecodeFromByteBuf.decodeInt32(buf));
		assertEquals(-1700000000123L, DecodeFromByteBuf.decodeInt64(buf));
		assertEquals(1700000000123L, DecodeFromByteBuf.decodeUint64(buf));
	}

	@Test
	public void onlyListedProfileFieldsCanBeModified() {
		assertTrue(CacheKey.UserBaseInfo.canModify(CacheKey.UserBaseInfo.nickname));
		assertFalse(CacheKey.UserBaseInfo.canModify(CacheKey.UserBaseInfo.uin));
		assertFalse(CacheKey.UserBaseInfo.canModify(CacheKey.UserBaseInfo.version));
		// null gives false rather than throwing; uin and version are not on the list.
		assertFalse(CacheKey.UserBaseInfo.canModify(null));
	}

	@Test
	public void storageRequestIsSignedWithHmacSha1() {
		// The expected form is "OSS " + access ID + ":" + the Base64 of the HMAC-SHA1 of the text
		// under the key.
		assertEquals("OSS ak:7/zfauXrL6LSdBbV8YTfnCWafHk=", ServerHelper.generateToken("ak", "Jefe", "what do ya want for nothing?"));
	}
}
