package cn.seldavo.util;

import redis.clients.jedis.Jedis;

/**
 * The local Redis server for tests: port from REDIS_PORT, 6379 when unset.
 */
class LocalRedis {
	static final int PORT = Integer.parseInt(System.getenv().getOrDefault("REDIS_PORT", "6379"));

	/**
	 * Registers every server name once, empties the database and hands back a plain connection.
	 */
	static Jedis reset() {
		if (RedisBank.getInstance().createJedisPool("gate", 0) == null) {
			for (String name : new String[] { "user:info", "user:session", "user:social", "user:unreadmsg", "gate", "queue" })
				RedisBank.getInstance().addRedisInstance(name, 0, "127.0.0.1", PORT);
		}
		Jedis jedis = new Jedis("127.0.0.1", PORT);
		jedis.flushDB();
		return jedis;
	}
}
