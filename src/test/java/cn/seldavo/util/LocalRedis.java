package cn.seldavo.util;

import org.junit.After;
import org.junit.Before;

import redis.clients.jedis.Jedis;

/**
 * Base of the tests on the local Redis server: port from REDIS_PORT, 6379 when unset.
 */
abstract class LocalRedis {
	static final int PORT = Integer.parseInt(System.getenv().getOrDefault("REDIS_PORT", "6379"));
	protected Jedis jedis;

	/**
	 * Registers every server name once and empties the database.
	 */
	@Before
	public void setUpRedis() {
		if (RedisBank.getInstance().createJedisPool("gate", 0) == null) {
			for (String name : new String[] { "user:info", "user:session", "user:social", "user:unreadmsg", "gate", "queue" })
				RedisBank.getInstance().addRedisInstance(name, 0, "127.0.0.1", PORT);
		}
		jedis = new Jedis("127.0.0.1", PORT);
		jedis.flushDB();
	}

	@After
	public void closeRedis() {
		jedis.close();
	}
}
