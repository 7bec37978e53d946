/*
 * Gives callers one-call access to Redis string, list, hash, sorted-set and set commands, plus
 * SCAN and MULTI, spread over several servers. Each method asks RedisBank for the pools registered
 * under serverName and picks one by key modulo the pool count. The same key number therefore
 * reaches the same server as long as that pool list does not change. The pools are static state
 * shared through RedisBank, so addRedisInstance must have run for a serverName before any call
 * here can reach it. keyName is the Redis key, while key only picks the pool and is never sent to
 * Redis.
 */
package cn.seldavo.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;

/**
 * Thin wrapper over Jedis commands. Each method picks a pool by serverName and key, borrows one
 * connection, runs one command and hands the connection back in finally (multi hands it back when
 * the transaction ends). Any exception, including an unknown serverName (null pool), is swallowed,
 * and the method returns its starting value: 0 for append and hset, null for the rest. For get or
 * hget, a null can therefore mean either a missing key or a failed call.
 */
public class RedisAgent
{
	/**
	 * Iterates only the keys of the one server that key selects; to walk every server under
	 * serverName, repeat the scan with key 0 up to the pool count minus one. Start with cursor "0"
	 * and stop when the returned cursor is "0" again.
	 */
	public ScanResult<String> scan(String serverName, long key, String cursor, ScanParams params) {
		ScanResult<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			// getResource waits up to the pool's configured maximum wait when every connection of
			// that pool is borrowed.
			redis = pool.getResource();
			// A null params sends SCAN with Redis defaults, that is no MATCH and a COUNT hint of
			// 10.
			if (params == null)
				result = redis.scan(cursor);
			else
				result = redis.scan(cursor, params);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * The connection stays with the transaction and goes back to the pool when exec or discard
	 * ends it.
	 */
	public Transaction multi(String serverName, long key){
		Transaction ts = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			// pool and redis are reassigned above, so the anonymous class needs these final copies
			// to capture them.
			final JedisPool txPool = pool;
			final Jedis txRedis = redis;
			// MULTI is sent before the Transaction exists; commands queued on ts run on the server
			// only at exec.
			redis.getClient().multi();
			// Until exec or discard is called the connection stays borrowed from the pool, so each
			// returned Transaction must be ended with exactly one of them.
			ts= new Transaction(redis.getClient()) {
				@Override
				public List<Object> exec() {
					// The finally returns the connection even when EXEC throws, for example on a
					// dropped link.
					try {
						return super.exec();
					} finally {
						RedisBank.getInstance().destroyJedis(txPool, txRedis);
					}
				}

				@Override
				public String discard() {
					try {
						return super.discard();
					} finally {
						RedisBank.getInstance().destroyJedis(txPool, txRedis);
					}
				}
			};
			
		} catch (Exception e)
		{
			// On failure the connection goes back at once and null is returned, so callers must
			// check ts before queuing commands.
			RedisBank.getInstance().destroyJedis(pool, redis);
		}

		return ts;
	}
	
	/**
	 * Returns the string's length after appending; appending "bc" to "a" gives 3, and a missing
	 * key is treated as empty.
	 */
	public Long append(String serverName, String keyName, long key, String value) {
		// With this default a failed call looks the same as appending an empty string to a missing
		// key.
		Long result = 0L;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.append(keyName, value);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * The result is Boolean null on failure, so unboxing it straight into a boolean throws
	 * NullPointerException.
	 */
	public Boolean exists(String serverName, String keyName, long key) {
		Boolean result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.exists(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns 1 when the timeout is set and 0 when keyName does not exist; a later set on the key
	 * clears the timeout.
	 */
	public Long expire(String serverName, String keyName, long key, int seconds) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.expire(keyName, seconds);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * A missing key counts as 0, so the first call returns 1; a value that is not an integer makes
	 * Redis reply with an error, which ends up as null.
	 */
	public Long incr(String serverName, String keyName, long key) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.incr(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns "OK" on success and replaces both any existing value and any timeout on the key.
	 */
	public String set(String serverName, String keyName, long key, String value)
	{
		String result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.set(keyName, value);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	public String get(String serverName, String keyName, long key) {
		String result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.get(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns 1 if keyName was removed and 0 if it did not exist.
	 */
	public Long del(String serverName, String keyName, long key) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.del(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * start and end are inclusive and negative values count from the tail, so 0, -1 reads the
	 * whole list; a missing key gives an empty list, not null.
	 */
	public List<String> lrange(String serverName, String keyName, long key, long start, long end) {
		List<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.lrange(keyName, start, end);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * A count above 0 removes that many matches from the head, below 0 from the tail, and 0
	 * removes all of them; the result is how many were removed.
	 */
	public Long lrem(String serverName, String keyName, long key, long count, String value)
	{
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.lrem(keyName, count, value);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * null also comes back for an empty or missing list.
	 */
	public String lpop(String serverName, String keyName, long key)
	{
		String result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.lpop(keyName);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * key picks the pool; keyName is the list to pop. This blocks for up to timeout seconds (0 waits
	 * without limit) while holding a pooled connection. The result is the list name followed by
	 * the value, or null when the wait runs out.
	 */
	public List<String> blpop(String serverName, long key, int timeout, String keyName)
	{
		List<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.blpop(timeout, keyName);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Each string goes to the head in turn, so pushing a, b, c onto an empty list leaves c, b, a;
	 * the result is the new length.
	 */
	public Long lpush(String serverName, String keyName, long key, String... strings) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.lpush(keyName, strings);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Appends in argument order, so a, b, c stays a, b, c; the result is the new length.
	 */
	public Long rpush(String serverName, String keyName, long key, String... strings) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.rpush(keyName, strings);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	public Long rpush(String serverName, String keyName, long key, byte[] value){
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			// keyName is encoded with the platform default charset here; for ASCII names that
			// reaches the same key as the String overloads.
			result = redis.rpush(keyName.getBytes(), value);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	
	
	/**
	 * Keeps only the inclusive range start to end and deletes the rest; after lpush, 0, 99 keeps
	 * the 100 newest items. Returns "OK".
	 */
	public String ltrim(String serverName, String keyName, long key, long start, long end) {
		String result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.ltrim(keyName, start, end);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns how many of the given fields existed and were removed; Redis deletes the key when
	 * its last field goes.
	 */
	public Long hdel(String serverName, String keyName, long key, String... fields) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hdel(keyName, fields);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * A missing field starts at 0, so adding 5 to it returns 5; a field value that is not an
	 * integer makes Redis answer with an error, returned here as null.
	 */
	public Long hincrBy(String serverName, String keyName, long key, String field, long value) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hincrBy(keyName, field, value);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns 1 when field is new and 0 when an existing value was overwritten.
	 */
	public long hset(String serverName, String keyName, long key, String field, String value) {
		// With this default a failed call reads the same as overwriting an existing field.
		long result = 0;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hset(keyName, field, value);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns "OK"; an empty map means HMSET with no fields, which is rejected, so the result is
	 * null.
	 */
	public String hmset(String serverName, String keyName, long key, Map<String, String> hash) {
		String result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hmset(keyName, hash);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * A missing key gives an empty map, so null here only means the call failed.
	 */
	public Map<String, String> hgetAll(String serverName, String keyName, long key) {
		Map<String, String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hgetAll(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * The list matches fields in order and length, with a null entry for each field that does not
	 * exist.
	 */
	public List<String> hmget(String serverName, String keyName, long key, String... fields) {
		List<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hmget(keyName, fields);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}

		return result;
	}
	public String hget(String serverName, String keyName, long key, String field){
		String result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hget(keyName, field);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * params goes straight to Jedis, with no null branch as in scan, so pass new ScanParams() for
	 * defaults. Each entry is a field and its value, and the cursor works as in scan.
	 */
	public ScanResult<Map.Entry<String, String>> hscan(String serverName, String keyName, long key, String cursor, ScanParams params){
		ScanResult<Map.Entry<String, String>> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.hscan(keyName, cursor, params);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}

		return result;
	}
	
	/**
	 * min and max are inclusive scores.
	 */
	public Long zcount(String serverName, String keyName, long key, double min, double max) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zcount(keyName, min, max);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Adds score to member's score and returns the new total; an absent member starts at 0, so
	 * adding 2.5 to a new member returns 2.5.
	 */
	public Double zincrby(String serverName, String keyName, long key, double score, String member) {
		Double result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zincrby(keyName, score, member);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns 0 for a missing key, so null means the call failed.
	 */
	public Long zcard(String serverName, String keyName, long key) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zcard(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Returns 1 when member is new and 0 when only its score changed.
	 */
	public Long zadd(String serverName, String keyName, long key, double score, String member) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zadd(keyName, score, member);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Counts only members that were present in the set.
	 */
	public Long zrem(String serverName, String keyName, long key, String... members) {
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zrem(keyName, members);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * null also comes back when member or keyName does not exist.
	 */
	public Double zscore(String serverName, String keyName, long key, String member) {
		Double result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zscore(keyName, member);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * The long bounds widen to double, so both are inclusive whole-number scores; members iterate
	 * in ascending score order.
	 */
	public Set<String> zrangeByScore(String serverName, String keyName, long key, long min, long max)
	{
		Set<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zrangeByScore(keyName, min, max);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * start and end are rank positions in descending-score order, not scores. For example, 0, 9
	 * gives the ten highest members with their scores.
	 */
	public Set<Tuple> zrevrangeWithScores(String serverName, String keyName, long key, long start, long end)
	{
		Set<Tuple> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zrevrangeWithScores(keyName, start, end);
		} catch (Exception e)
		{

		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * start and end are inclusive ranks in ascending order; 0, -1 returns every member.
	 */
	public Set<String> zrange(String serverName, String keyName, long key, long start, long end){
		Set<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zrange(keyName, start, end);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Like zrange but ranked from the highest score, so 0, 0 gives the single top member.
	 */
	public Set<String> zrevrange(String serverName, String keyName, long key, long start, long end){
		Set<String> result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.zrevrange(keyName, start, end);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		
		return result;
	}
	
	/**
	 * Counts only members not already in the set: adding a, a, b to an empty set returns 2.
	 */
	public Long sadd(String serverName, String keyName, long key, String... members){
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.sadd(keyName, members);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		return result;
	}
	
	/**
	 * A missing key gives 0.
	 */
	public Long scard(String serverName, String keyName, long key){
		Long result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.scard(keyName);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		return result;
	}
	
	/**
	 * The result is Boolean null on failure, so check it before unboxing.
	 */
	public Boolean sismember(String serverName, String keyName, long key, String member){
		Boolean result = null;
		JedisPool pool = null;
		Jedis redis = null;
		try
		{
			pool = RedisBank.getInstance().createJedisPool(serverName, key);
			redis = pool.getResource();
			result = redis.sismember(keyName, member);
		} catch (Exception e)
		{
			
		} finally
		{
			RedisBank.getInstance().destroyJedis(pool, redis);
		}
		return result;
	}
	
	
}
