/*
 * Thin wrapper around a memcached client; get looks up a key and returns whatever object the
 * client gives back.
 */
package net.velverio.util;

import com.whalin.MemCached.MemCachedClient;

/**
 * MemCachedFactory创建的缓存客户端。
 */
public class MemCached {
	private final MemCachedClient client;

	public MemCached(MemCachedClient client) {
		this.client = client;
	}

	public Object get(String key) {
		return client.get(key);
	}
}
