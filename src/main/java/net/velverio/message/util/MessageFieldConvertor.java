/*
 * Maps a raw field value to a stored value through the map kept under "SYS_INITDATAMAP" in a
 * memcached pool. Each pool's map is fetched once and kept by this instance. The lookup key is the
 * cacheKey, "#" and the value, so cacheKey "SEX" with value "1" looks up "SEX#1". A missing map, a
 * missing entry or an empty stored value returns the original value.
 */
package net.velverio.message.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.velverio.util.MemCachedFactory;

import org.apache.commons.lang.StringUtils;

/**
 * 报文字段转换类
 * 
 */
public class MessageFieldConvertor {

	// 缓存
	private ConcurrentMap<String, ConcurrentMap<String, String>> sysInitDataMaps = new ConcurrentHashMap<String, ConcurrentMap<String, String>>();

	/**
	 * 获取使用默认缓存池进行字段转换后的值
	 * 
	 * @param orignalValue
	 *            原始值
	 * @param cacheKey
	 *            读取配置项的键值（memcached中的key）
	 * @return 转换后的值
	 */
	public String get(String orignalValue, String cacheKey) {
		return get("default", orignalValue, cacheKey);
	}

	/**
	 * 使用指定缓存池进行字段转换后的值
	 * 
	 * @param poolName
	 *            memcache客户端连接池名
	 * @param orignalValue
	 *            原始值
	 * @param cacheKey
	 *            读取配置项的键值(memcached中的key)
	 * @return 转换后的值
	 */
	@SuppressWarnings("unchecked")
	public String get(String poolName, String orignalValue, String cacheKey) {
		// The lock is on the class, so across all instances only one thread checks and loads at a
		// time. A pool whose map came back null is fetched again on the next call.
		synchronized (MessageFieldConvertor.class) {
			if (!sysInitDataMaps.containsKey(poolName)) {
				ConcurrentMap<String, String> loadedMap = (ConcurrentMap<String, String>) MemCachedFactory.getInstance(
						poolName).get("SYS_INITDATAMAP");
				// ConcurrentHashMap 不接受 null 值
				if (loadedMap != null) {
					sysInitDataMaps.put(poolName, loadedMap);
				}
			}
		}
		// Read outside the lock; the concurrent map lets this run alongside another thread's put.
		ConcurrentMap<String, String> sysInitDataMap = sysInitDataMaps.get(poolName);

		if (sysInitDataMap != null && sysInitDataMap.containsKey(cacheKey + "#" + orignalValue)) {
			String cacheValue = sysInitDataMap.get(cacheKey + "#" + orignalValue);
			if (!StringUtils.isEmpty(cacheValue))
				return cacheValue;
		} else {
			return orignalValue;
		}
		return orignalValue;

	}
}
