/*
 * Tests ServerHelper's Redis-backed operations on the local server: the control head built from a
 * stored session, blacklist and lock checks, the unread queue, notice pushes with optional APNs
 * alerts, the coordinate queue, account lookups and login tokens. The helpers write the session,
 * profile and account data these methods read, and unread reads back a user's queued messages as
 * bytes. Queued unread messages start with a 16-byte message head that holds the total size at
 * offset 0, the command at 2, and the source and target uin at 8 and 12. Gate and queue messages
 * put a 35-byte control head in front of it.
 */
package cn.seldavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import com.notnoop.apns.ApnsService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class ServerHelperTest extends LocalRedis {
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Stores the session hash whose numeric fields makeCtlHead copies into the control head, as
	 * ctlHeadCarriesSessionInfo checks field by field.
	 */
	private void session(int uin, String gateID) {
		jedis.hmset(CacheKey.UserSessionInfo.keyname + uin, map("sessionid", "4294967295", "clientaddress", "3232235777", "clientport", "8080",
				"gateid", gateID, "phonetype", "2", "gateredisaddress", "2130706433", "gateredisport", "6379"));
	}

	/**
	 * The phone type decides APNs: the receiver with "2" gets alerts and the one with "1" does
	 * not, as chatNoticesWithApnsForIos shows.
	 */
	private void profile(int uin, String nickName, String phoneType, String deviceToken) {
		jedis.hmset(CacheKey.UserBaseInfo.keyname + uin, map(CacheKey.UserBaseInfo.nickname, nickName, CacheKey.UserBaseInfo.headimage, "h",
				CacheKey.UserBaseInfo.phonetype, phoneType, CacheKey.UserBaseInfo.devicetoken, deviceToken));
	}

	/**
	 * Account lookup takes two steps: the account ID key holds the account name, and the hash
	 * under that name holds the password and uin.
	 */
	private void account(String accountID, String accountName, String password, String uin) {
		jedis.set(CacheKey.AccountID.keyname + accountID, accountName);
		jedis.hmset(CacheKey.AccountInfo.keyname + accountName, map(CacheKey.AccountInfo.password, password, CacheKey.AccountInfo.uin, uin));
	}

	/**
	 * Uses the byte-array form so that binary messages come back unchanged.
	 */
	private Set<byte[]> unread(int uin) {
		return jedis.zrange((CacheKey.UserUnreadMsgList.keyname + uin).getBytes(), 0, -1);
	}

	@Test
	public void ctlHeadCarriesSessionInfo() {
		session(7, "3");
		// The head is 35 bytes, but the size field reads 51 = 35 + 16, so the second argument is
		// the body length added to the total. Next come the head length 35 and control code 0.
		ByteBuf b = Unpooled.wrappedBuffer(ServerHelper.makeCtlHead(7, 16));
		assertEquals(35, b.readableBytes());
		assertEquals(51, DecodeFromByteBuf.decodeUint16(b));
		assertEquals(35, DecodeFromByteBuf.decodeUint8(b));
		assertEquals(0, DecodeFromByteBuf.decodeUint8(b));
		assertEquals(7, DecodeFromByteBuf.decodeUint32(b));
		assertEquals(4294967295L, DecodeFromByteBuf.decodeUint32(b));
		assertEquals(3232235777L, DecodeFromByteBuf.decodeUint32(b));
		assertEquals(8080, DecodeFromByteBuf.decodeUint16(b));
		assertEquals(3, DecodeFromByteBuf.decodeUint16(b));
		// The timestamp is the current time in milliseconds, checked within 5 seconds.
		assertTrue(Math.abs(b.readLong() - System.currentTimeMillis()) < 5000);
		assertEquals(2, DecodeFromByteBuf.decodeUint8(b));
		assertEquals(2130706433L, DecodeFromByteBuf.decodeUint32(b));
		assertEquals(6379, DecodeFromByteBuf.decodeUint16(b));
	}

	@Test
	public void blacklistAndAccountLock() {
		jedis.zadd(CacheKey.UserBlackList.keyname + 1, 1, "2");
		assertTrue(ServerHelper.inBlackList(1, 2));
		assertFalse(ServerHelper.inBlackList(1, 3));

		// A missing status and "0" both count as unlocked; only "1" locks.
		assertFalse(ServerHelper.isAccountLock(5));
		jedis.hset(CacheKey.UserBaseInfo.keyname + 5, CacheKey.UserBaseInfo.status, "0");
		assertFalse(ServerHelper.isAccountLock(5));
		jedis.hset(CacheKey.UserBaseInfo.keyname + 5, CacheKey.UserBaseInfo.status, "1");
		assertTrue(ServerHelper.isAccountLock(5));
	}

	@Test
	public void unreadQueueAndSyncToGate() {
		// Returns the queue's size after the add: 1, then 2.
		assertEquals(1, ServerHelper.addToUnreadQueue(8, new byte[] { 1 }));
		assertEquals(2, ServerHelper.addToUnreadQueue(8, new byte[] { 2 }));
		// With no session stored, nothing is sent: the unread list is the only key in the
		// database.
		ServerHelper.pushSyncNoti(8);
		assertEquals(Collections.singleton(CacheKey.UserUnreadMsgList.keyname + 8), jedis.keys("*"));

		session(8, "3");
		ServerHelper.pushSyncNoti(8);
		// With gate 3 in the session, one message goes to gate 3's response list. It is the
		// 35-byte control head, then a message head with size 16 (an empty body) and command
		// 60200, 51 bytes in all.
		List<byte[]> sent = jedis.lrange((CacheKey.ClientResp.keyname + 3).getBytes(), 0, -1);
		assertEquals(1, sent.size());
		ByteBuf b = Unpooled.wrappedBuffer(sent.get(0));
		assertEquals(51, b.readableBytes());
		assertEquals(51, b.getUnsignedShort(0));
		assertEquals(16, b.getUnsignedShort(35));
		assertEquals(60200, b.getUnsignedShort(37));
	}

	@Test
	public void commentNoticeGoesToUnreadList() {
		// The arguments are source 1, target 9, nickname, topic 77, type 2, text and floor 5. The
		// body follows CommentNoti's order: nickname, 8-byte topic, type byte, 4-byte time
		// (skipped), floor, then text.
		ServerHelper.pushComment(1, 9, "amy", 77, 2, "nice", 5);
		ByteBuf b = Unpooled.wrappedBuffer(unread(9).iterator().next());
		assertEquals(221, b.getUnsignedShort(2));
		assertEquals(1, b.getInt(8));
		assertEquals(9, b.getInt(12));
		b.skipBytes(16);
		assertEquals("amy", DecodeFromByteBuf.decodeString(b));
		assertEquals(77, b.readLong());
		assertEquals(2, b.readByte());
		b.skipBytes(4);
		assertEquals(5, b.readInt());
		assertEquals("nice", DecodeFromByteBuf.decodeString(b));
	}

	@Test
	public void chatNoticesWithApnsForIos() {
		// amy (uin 1) is phone type "1" and bob (uin 2) is type "2", each with their own device
		// token.
		profile(1, "amy", "1", "tok1");
		profile(2, "bob", "2", "tok2");
		ApnsService apns = mock(ApnsService.class);
		// Each of the four calls queues a chat notice, command 601, for user 2 that starts with
		// the sender's head image and nickname. Only the set of content-type bytes {1,4,5,0} is
		// checked, not which call wrote which.
		ServerHelper.pushBottle(apns, 1, 2, "b");
		ServerHelper.pushNear(apns, 1, 2, "n");
		ServerHelper.pushFollowSameBusline(apns, 1, 2, "s");
		ServerHelper.pushSysNoti(apns, 1, 2, "title", "sys");

		Set<Integer> types = new HashSet<Integer>();
		for (byte[] msg : unread(2)) {
			ByteBuf b = Unpooled.wrappedBuffer(msg);
			assertEquals(601, b.getUnsignedShort(2));
			b.skipBytes(16);
			assertEquals("h", DecodeFromByteBuf.decodeString(b));
			assertEquals("amy", DecodeFromByteBuf.decodeString(b));
			types.add((int) b.readByte());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 4, 5, 0)), types);

		ArgumentCaptor<String> payload = ArgumentCaptor.forClass(String.class);
		// Receiver 2 has phone type "2", so all four pushes reach tok2. The alert reads "sender :
		// text", using the title for the system notice, and the badge rises 0, 1, 2, 3 in call
		// order.
		verify(apns, times(4)).push(eq("tok2"), payload.capture());
		String[] texts = { "b", "n", "s", "title" };
		for (int i = 0; i < 4; i++) {
			assertTrue(payload.getAllValues().get(i), payload.getAllValues().get(i).contains("\"alert\":\"amy : " + texts[i] + "\""));
			assertTrue(payload.getAllValues().get(i).contains("\"badge\":" + i));
		}

		ApnsService other = mock(ApnsService.class);
		ServerHelper.pushBottle(other, 2, 1, "x");
		// Receiver 1 has phone type "1", so there is no APNs call, though the notice is still
		// queued.
		verifyNoInteractions(other);
		assertEquals(1, unread(1).size());
	}

	@Test
	public void followAndUnreadTipNotices() {
		// Both messages are 17 bytes: the 16-byte head plus a 1-byte body. Each entry reads as
		// length, command, source uin and body byte. The follow notice has command 113 from uin 1
		// with type 1; the tip has command 501 with source 0 and type 4.
		ServerHelper.pushFollowUserNoti(1, 3, 1);
		ServerHelper.pushUnreadMsgTip(3, 4);
		Set<String> msgs = new HashSet<String>();
		for (byte[] msg : unread(3)) {
			ByteBuf b = Unpooled.wrappedBuffer(msg);
			msgs.add(msg.length + " " + b.getUnsignedShort(2) + " " + b.getInt(8) + " " + b.getByte(16));
		}
		assertEquals(new HashSet<String>(Arrays.asList("17 113 1 1", "17 501 0 4")), msgs);
	}

	@Test
	public void coordinateUpdateGoesToQueue() {
		// The coordinates are scaled by 1,000,000 into longs: 1.5 gives 1500000 and -2.25 gives
		// -2250000. The 67 bytes are the 35-byte control head, the 16-byte message head and two
		// 8-byte values, with the uin at offset 4 and command 416 at 37.
		assertEquals(1, ServerHelper.pushCoord(6, 1.5, -2.25));
		ByteBuf b = Unpooled.wrappedBuffer(jedis.lpop("client:location:req".getBytes()));
		assertEquals(67, b.readableBytes());
		assertEquals(67, b.getUnsignedShort(0));
		assertEquals(6, b.getInt(4));
		assertEquals(416, b.getUnsignedShort(37));
		assertEquals(1500000, b.getLong(51));
		assertEquals(-2250000, b.getLong(59));
	}

	@Test
	public void accountLookup() {
		account("1001", "13800", "pw", "42");
		jedis.hset(CacheKey.UserSessionKey.keyname + 42, CacheKey.UserSessionKey.datakey, "dk");
		// The data key is read from the session-key hash of the uin found through the account.
		// Removing the uin field, or using an unknown ID, gives null.
		assertEquals("42", ServerHelper.getUinByAccountID("1001"));
		assertEquals("dk", ServerHelper.getDataKeyByAccountID("1001"));
		jedis.hdel(CacheKey.AccountInfo.keyname + "13800", CacheKey.AccountInfo.uin);
		assertNull(ServerHelper.getDataKeyByAccountID("1001"));
		assertNull(ServerHelper.getUinByAccountID("999"));
		assertNull(ServerHelper.getDataKeyByAccountID("999"));
	}

	/**
	 * Encrypts the way BlowFishECB decrypts: Blowfish ECB with PKCS5 padding under the key's UTF-8
	 * bytes, written as hex.
	 */
	private static String token(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
		return Hex.encodeHexString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	@Test
	public void loginTokenIsVerified() throws Exception {
		account("1001", "13800", "pw", "42");
		// Fails until the account's token key is stored. After that, the accepted plain texts are
		// the password alone or "password:seconds" with the current time in seconds. A time 60
		// seconds old, the wrong password, the wrong key, another account, or a null argument are
		// all refused.
		assertFalse(ServerHelper.verifyUserToken("1001", token("tkey", "pw")));
		jedis.hset(CacheKey.UserSessionKey.keyname + 42, CacheKey.UserSessionKey.tokenkey, "tkey");
		long now = System.currentTimeMillis() / 1000;
		assertTrue(ServerHelper.verifyUserToken("1001", token("tkey", "pw")));
		assertTrue(ServerHelper.verifyUserToken("1001", token("tkey", "pw:" + now)));
		assertFalse(ServerHelper.verifyUserToken("1001", token("tkey", "pw:" + (now - 60))));
		assertFalse(ServerHelper.verifyUserToken("1001", token("tkey", "px:" + now)));
		assertFalse(ServerHelper.verifyUserToken("1001", token("other", "pw")));
		assertFalse(ServerHelper.verifyUserToken("1002", token("tkey", "pw")));
		assertFalse(ServerHelper.verifyUserToken(null, token("tkey", "pw")));
		assertFalse(ServerHelper.verifyUserToken("1001", null));
	}
}
