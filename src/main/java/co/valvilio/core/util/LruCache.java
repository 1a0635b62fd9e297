package co.valvilio.core.util;

/** An ICache over android.util.LruCache; subclasses measure entries with sizeOf. */
public class LruCache<K, V> implements ICache<K, V> {
	private final android.util.LruCache<K, V> cache;

	public LruCache(int maxSize) {
		cache = new android.util.LruCache<K, V>(maxSize) {
			@Override
			protected int sizeOf(K key, V value) {
				return LruCache.this.sizeOf(key, value);
			}
		};
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	@Override
	public V get(K key) {
		return cache.get(key);
	}

	@Override
	public void put(K key, V value) {
		cache.put(key, value);
	}

	@Override
	public V remove(K key) {
		return cache.remove(key);
	}

	@Override
	public int size() {
		return cache.size();
	}

	@Override
	public void clearAll() {
		cache.evictAll();
	}
}
