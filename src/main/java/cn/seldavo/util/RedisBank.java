/*
 * Keeps per-name lists of Jedis pools in static state shared by all callers, all built from one
 * configuration. Lookups pick a pool by key remainder, so registering another pool later can move
 * existing key numbers to a different server.
 */
package cn.seldavo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisBank
{
	private static Map<String, ArrayList<JedisPool>> m_stRedisPoolMap = new HashMap<String, ArrayList<JedisPool>>();
	private static JedisPoolConfig m_stRedisConfig = new JedisPoolConfig();

	private static RedisBank m_stInstance = new RedisBank();

	private RedisBank()
	{
		// Each pool allows up to 500 connections and keeps at most 5 idle. Borrowers wait up to
		// 100 seconds, and a connection is tested when it is borrowed.
		m_stRedisConfig.setMaxTotal(500);
		m_stRedisConfig.setMaxIdle(5);
		m_stRedisConfig.setMaxWaitMillis(100000);
		m_stRedisConfig.setTestOnBorrow(true);
	}

	public static RedisBank getInstance()
	{
		return m_stInstance;
	}

	/**
	 * A list is only created together with its first pool, so a registered name never maps to an
	 * empty list.
	 */
	public void addRedisInstance(String serverName, int serverID, String address, int port)
	{
		JedisPool redisPool = new JedisPool(m_stRedisConfig, address, port);

		ArrayList<JedisPool> poolList = null;
		if (m_stRedisPoolMap.containsKey(serverName))
		{
			poolList = m_stRedisPoolMap.get(serverName);
		}
		else
		{
			poolList = new ArrayList<JedisPool>();
			m_stRedisPoolMap.put(serverName, poolList);
		}

		poolList.add(redisPool);
	}

	public JedisPool createJedisPool(String serverName, long key)
	{
		JedisPool pool = null;

		/* 获取redis线程池列表 */
		ArrayList<JedisPool> poolList = m_stRedisPoolMap.get(serverName);
		if (poolList != null)
		{
			/* 线程池按添加的先后顺序编号，按key取余分配 */
			pool = poolList.get((int) (key % poolList.size()));
		}

		return pool;
	}

	public void destroyJedis(JedisPool pool, Jedis redis)
	{
		// Doing nothing on null lets callers run this in finally after a failed lookup or borrow.
		if (pool != null && redis != null)
		{
			pool.returnResourceObject(redis);
		}
	}
}
