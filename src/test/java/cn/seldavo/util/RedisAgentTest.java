/*
 * Runs RedisAgent's wrappers for strings, lists, hashes, sorted sets, sets, transactions and scans
 * against the local Redis server from LocalRedis, which empties the database before each test.
 * Every call names a registered server, a key and a number that picks one of that server's pools.
 * Here all calls use "user:info" and 1, so the expected values are plain Redis replies. An
 * unregistered server gives null or zero instead of throwing.
 */
package cn.seldavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;

public class RedisAgentTest extends LocalRedis {
	/**
	 * One of the server names that LocalRedis registers.
	 */
	private static final String S = "user:info";
	private final RedisAgent agent = new RedisAgent();

	@Test
	public void poolIsPickedByKeyModulo() {
		// Three pools are registered under "spread", so indices 0, 1 and 2 give three distinct
		// pools. Index 7 gives the same pool as 1 because 7 mod 3 is 1, and an unknown name gives
		// null.
		RedisBank bank = RedisBank.getInstance();
		for (int i = 0; i < 3; i++)
			bank.addRedisInstance("spread", i, "127.0.0.1", PORT);
		JedisPool pool = bank.createJedisPool("spread", 1);
		assertEquals(3, new HashSet<JedisPool>(Arrays.asList(bank.createJedisPool("spread", 0), pool, bank.createJedisPool("spread", 2))).size());
		assertSame(pool, bank.createJedisPool("spread", 7));
		assertNull(bank.createJedisPool("nosuch", 1));

		// destroyJedis on a borrowed connection must leave the pool with no active connections.
		bank.destroyJedis(pool, pool.getResource());
		assertEquals(0, pool.getNumActive());
	}

	@Test
	public void strings() {
		assertEquals("OK", agent.set(S, "k", 1, "ab"));
		// APPEND returns the new length: "ab" plus "cd" is 4.
		assertEquals(Long.valueOf(4), agent.append(S, "k", 1, "cd"));
		assertEquals("abcd", agent.get(S, "k", 1));
		assertEquals(Long.valueOf(1), agent.expire(S, "k", 1, 100));
		assertTrue(jedis.ttl("k") > 0);
		assertEquals(Long.valueOf(1), agent.incr(S, "n", 1));
		assertEquals(Long.valueOf(1), agent.del(S, "k", 1));
		assertFalse(agent.exists(S, "k", 1));
	}

	@Test
	public void lists() {
		// LPUSH of a then b leaves [b,a]. RPUSH of c,a makes 4 items, and the byte form adds d for
		// 5.
		assertEquals(Long.valueOf(2), agent.lpush(S, "l", 1, "a", "b"));
		assertEquals(Long.valueOf(4), agent.rpush(S, "l", 1, "c", "a"));
		assertEquals(Long.valueOf(5), agent.rpush(S, "l", 1, "d".getBytes()));
		// A count of -1 removes one "a", searching from the tail, which leaves [b,a,c,d]. LTRIM 0
		// 2 keeps [b,a,c], and LPOP then takes b.
		assertEquals(Long.valueOf(1), agent.lrem(S, "l", 1, -1, "a"));
		assertEquals("OK", agent.ltrim(S, "l", 1, 0, 2));
		assertEquals("b", agent.lpop(S, "l", 1));
		assertEquals(Arrays.asList("a", "c"), agent.lrange(S, "l", 1, 0, -1));
		// BLPOP with a 1-second timeout returns the key followed by the popped value.
		assertEquals(Arrays.asList("l", "a"), agent.blpop(S, 1, 1, "l"));
	}

	@Test
	public void hashes() {
		// HSET returns 1 for a new field and 0 when it overwrites one.
		assertEquals(1, agent.hset(S, "h", 1, "a", "1"));
		assertEquals(0, agent.hset(S, "h", 1, "a", "2"));
		Map<String, String> more = new HashMap<String, String>();
		more.put("b", "3");
		more.put("c", "4");
		assertEquals("OK", agent.hmset(S, "h", 1, more));
		// Field b goes from "3" up by 2 to 5.
		assertEquals(Long.valueOf(5), agent.hincrBy(S, "h", 1, "b", 2));
		assertEquals(Long.valueOf(1), agent.hdel(S, "h", 1, "c"));
		assertEquals("2", agent.hget(S, "h", 1, "a"));
		// HMGET keeps the requested order and gives null for the deleted field c.
		assertEquals(Arrays.asList("2", "5", null), agent.hmget(S, "h", 1, "a", "b", "c"));
		assertEquals(2, agent.hgetAll(S, "h", 1).size());
	}

	@Test
	public void sortedSetsAndSets() {
		agent.zadd(S, "z", 1, 1, "a");
		agent.zadd(S, "z", 1, 2, "b");
		// The first two adds are not checked; this one adds a new member, so it returns 1.
		assertEquals(Long.valueOf(1), agent.zadd(S, "z", 1, 3, "c"));
		// a goes from 1 up by 4 to 5, so the score order becomes b(2), c(3), a(5), which the range
		// checks below rely on.
		assertEquals(Double.valueOf(5), agent.zincrby(S, "z", 1, 4, "a"));
		assertEquals(Long.valueOf(3), agent.zcard(S, "z", 1));
		// The bounds are inclusive: 2 to 3 counts b and c.
		assertEquals(Long.valueOf(2), agent.zcount(S, "z", 1, 2, 3));
		assertEquals(Double.valueOf(2), agent.zscore(S, "z", 1, "b"));
		assertEquals(Arrays.asList("b", "c"), new ArrayList<String>(agent.zrangeByScore(S, "z", 1, 2, 3)));
		assertEquals(Arrays.asList("b", "c", "a"), new ArrayList<String>(agent.zrange(S, "z", 1, 0, -1)));
		assertEquals(Arrays.asList("a", "c", "b"), new ArrayList<String>(agent.zrevrange(S, "z", 1, 0, -1)));
		Tuple top = agent.zrevrangeWithScores(S, "z", 1, 0, 0).iterator().next();
		assertEquals("a", top.getElement());
		assertEquals(5.0, top.getScore(), 0);
		assertEquals(Long.valueOf(1), agent.zrem(S, "z", 1, "a"));

		// The repeated "a" is stored once, so 2 members are added.
		assertEquals(Long.valueOf(2), agent.sadd(S, "s", 1, "a", "b", "a"));
		assertEquals(Long.valueOf(2), agent.scard(S, "s", 1));
		assertTrue(agent.sismember(S, "s", 1, "a"));
	}

	@Test
	public void multiAndScans() {
		// Commands on the Transaction are only queued, so the get before exec, made on another
		// connection, still sees no k1.
		Transaction ts = agent.multi(S, 1);
		ts.set("k1", "v");
		ts.hset("h", "f", "v");
		assertNull(agent.get(S, "k1", 1));
		ts.exec();
		// With a null ScanParams, the test expects one scan from cursor "0" to return both keys in
		// the emptied database.
		assertEquals(new HashSet<String>(Arrays.asList("k1", "h")), new HashSet<String>(agent.scan(S, 1, "0", null).getResult()));
		assertEquals(Arrays.asList("k1"), agent.scan(S, 1, "0", new ScanParams().match("k*")).getResult());
		// HSCAN gives field and value pairs as map entries.
		Map.Entry<String, String> field = agent.hscan(S, "h", 1, "0", new ScanParams()).getResult().get(0);
		assertEquals("f", field.getKey());
		assertEquals("v", field.getValue());
	}

	@Test
	public void unregisteredServerGivesNullOrZero() {
		// "nosuch" is never registered, so each call gives null or 0.
		assertNull(agent.get("nosuch", "k", 1));
		assertEquals(Long.valueOf(0), agent.append("nosuch", "k", 1, "v"));
		assertEquals(0, agent.hset("nosuch", "h", 1, "f", "v"));
	}
}
