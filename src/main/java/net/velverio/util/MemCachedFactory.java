/*
 * Creates and caches one MemCached wrapper per named memcache pool, configured from the "memcache"
 * properties. getInstance first tries the cache, then calls the synchronized initializer, which
 * rechecks under the lock, sets up and starts a SockIOPool, and stores the wrapper. A pool name
 * with no server1 entry falls back to the shared "default" pool.
 */
package net.velverio.util;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class MemCachedFactory {
	public static final PropertiesConfiguration config = ConfigUtil.getProperties("memcache");
	
	/**
	 * Keyed by resolved pool name and written only by initMemCachedInstance, so unknown names
	 * never get their own entry.
	 */
	private static Map<String, MemCached> memCachedInstances = new ConcurrentHashMap<String, MemCached>();
	
	public static MemCached getInstance() {
		return getInstance("default");
	}
	
	public static MemCached getInstance(String poolName) {
		if(!memCachedInstances.containsKey(poolName)) {
			initMemCachedInstance(poolName);
		}
		
		// If init fell back to default, poolName still has no entry, so the default instance is
		// returned instead.
		if(!memCachedInstances.containsKey(poolName)) {
			poolName = "default";
		}
		
		return memCachedInstances.get(poolName);
	}
	
	
	private synchronized static void initMemCachedInstance(String poolName) {
		String server = null;
		// Default skips this lookup, so server stays null and isEmpty keeps poolName as "default".
		if(!poolName.equals("default")) {
			server = config.getString(poolName + ".memcache.server1", "");
		}
		if(StringUtils.isEmpty(server)) {
			poolName = "default";
		}
		if(memCachedInstances.containsKey(poolName)) {
			return;
		}
		// Example: pool "session" reads "session.memcache.server1", while default reads
		// "memcache.server1".
		String keyPrefix = poolName.equals("default") ? "" : poolName + ".";
		

		String[] servers = {
				config.getString(keyPrefix + "memcache.server1")
		};
		
		Integer[] weights = {
				config.getInt(keyPrefix + "memcache.weights1")
		};

		// 获取socke连接池的实例对象
		SockIOPool pool = SockIOPool.getInstance(poolName);

		// 设置服务器信息
		pool.setServers( servers );
		pool.setWeights( weights );

		// 设置初始连接数、最小连接数、最大连接数、最大处理时间
		pool.setInitConn(config.getInt(keyPrefix + "memcache.initConn"));
		pool.setMinConn(config.getInt(keyPrefix + "memcache.minConn"));
		pool.setMaxConn(config.getInt(keyPrefix + "memcache.maxConn"));
		// maxIdle is configured in minutes (5 gives 300000 ms); the timings below are in seconds.
		pool.setMaxIdle(1000 * 60 * config.getInt(keyPrefix + "memcache.maxIdle"));
		pool.setMaxBusyTime(1000 * config.getInt(keyPrefix + "memcache.maxBusyTime"));
		pool.setMaintSleep(1000 * config.getInt(keyPrefix + "memcache.maintSleep"));
		pool.setNagle(config.getBoolean(keyPrefix + "memcache.nagle"));
		
		// 设置socket读取等待时间
		pool.setSocketTO(1000 * config.getInt(keyPrefix + "memcache.socketTO"));
		// 设置socket等待时间
		pool.setSocketConnectTO(1000 * config.getInt(keyPrefix + "memcache.socketConnectTO"));

		// 初始化链接池
		pool.initialize();

		// The client finds its pool by name, so this runs after initialize with the same poolName.
		MemCachedClient client = new MemCachedClient(poolName);

		MemCached memcached = new MemCached(client);
		
		memCachedInstances.put(poolName, memcached);
	}

	
}
