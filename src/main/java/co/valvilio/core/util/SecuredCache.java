package co.valvilio.core.util;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.security.ISecureUtility;
import co.valvilio.core.security.SecureUtility;

import com.text.cipher.PairCipher;

/**
 * A cache in which the entries can be placed in secured ( encrypted ) storage.
 * The class requires a key string to initiate which is used to generate key to
 * encrypt values that are stored in the cache implementation
 * 
 * @param <V>
 *            The type of the values that will be placed in the cache
 */
public class SecuredCache<V extends ISizable> implements ICache<String, V> {

	private final ISerialize<V> serializer;
	private final ISecureUtility cipher;
	private ICache<String, ByteArrayWrapper> byteCache;

	/**
	 * Initialize the cache with the size limit and the key string to
	 * initialize the secure utility
	 * 
	 * @param sizeLimit
	 *            , The maximum total size of the entries
	 * @param key
	 *            , The key string for the secure utility
	 */
	public SecuredCache(final int sizeLimit, final String key) {
		super();
		byteCache = new LruCache<String, ByteArrayWrapper>(sizeLimit) {

			@Override
			final protected int sizeOf(String key, ByteArrayWrapper value) {
				return measureEntry(value);
			}

			/* The size of an entry is the size of its decrypted value */
			private int measureEntry(ByteArrayWrapper value) {
				ISizable obj = null;
				try {
					byte[] input = cipher.decrypt(value.getBytes());
					obj = serializer.fromBytes(input);
				} catch (SerializeException e) {
					CaughtExceptionManager.handleException(e);
				}
				if (obj != null)
					return obj.sizeOf();
				else
					return 0;
			}

		};
		cipher = new SecureUtility(key);
		serializer = new SerializeUtility<V>();
	}

	/**
	 * Returns the deserialized value or Null if there is no value
	 * 
	 * @param key
	 *            , The key of the value
	 */
	@Override
	public V get(final String key) {
		if (key != null) {
			ByteArrayWrapper arrayWrapper = byteCache.get(key);
			if (arrayWrapper != null) {
				try {
					byte[] bytes = cipher.decrypt(arrayWrapper.getBytes());
					Object obj = serializer.fromBytes(bytes);
					return (V) obj;
				} catch (SerializeException e) {
					CaughtExceptionManager.handleException(e);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * If there is any existing value it is overwritten. If the value passed is
	 * null, a {@link NullPointerException} is thrown and no action is performed
	 * 
	 * @param key
	 *            , Non null string to use as key for cache
	 * @param value
	 *            , The non-null value to put into the cache
	 * @throws NullPointerException
	 *             , If the key or value is null
	 */
	@Override
	public void put(final String key, final V value)
			throws NullPointerException {

		if (key == null || value == null)
			throw new NullPointerException(decodeLiteral("").intern());

		byte[] serialized = new byte[0];
		try {
			serialized = serializer.toBytes(value);
		} catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
		}
		if (serialized != null) {
			byte[] encrypted = cipher.encrypt(serialized);
			ByteArrayWrapper arrayWrapper = new ByteArrayWrapper(encrypted);
			byteCache.put(key, arrayWrapper);
		}
	}

	/**
	 * Removes the key and gets the deserialized value. Returns Null if the key
	 * does not exist. If key is null, {@link NullPointerException} is thrown
	 * 
	 * @param key
	 *            , The key to remove
	 * @throws NullPointerException
	 *             , If the key is null
	 */
	@Override
	public V remove(final String key) {
		if (key == null)
			throw new NullPointerException(decodeLiteral("").intern());

		ByteArrayWrapper arrayWrapper = byteCache.remove(key);
		if (arrayWrapper == null)
			return null;

		Object obj = null;
		try {
			byte[] bytes = cipher.decrypt(arrayWrapper.getBytes());
			obj = serializer.fromBytes(bytes);
		} catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
			return null;
		}
		return (V) obj;
	}

	@Override
	public int size() {
		int len = byteCache.size();
		return len;
	}

	@Override
	public void clearAll() {
		byteCache.clearAll();
	}

	private static char cipherKeyA = '\u878e';
	private static char cipherKeyB = '\u2d97';
	private static char cipherKeyC = '\ucc85';
	private static char cipherKeyD = '\u8ca0';

	/* Decodes a literal pairwise; the first decoded char is the length */
	private static String decodeLiteral(String original) {
		char[] data = original != null ? original.toCharArray() : null;
		char[] decodedData = new char[data.length];
		char[] DEC_TEMP_ARR = new char[2];
		for (int i = 0; i < data.length; i += 2) {

			DEC_TEMP_ARR[0] = data[i];
			DEC_TEMP_ARR[1] = data[i + 1];
			PairCipher.decipher(DEC_TEMP_ARR, cipherKeyD, cipherKeyA, cipherKeyB, cipherKeyC);
			decodedData[i] = DEC_TEMP_ARR[0];
			decodedData[i + 1] = DEC_TEMP_ARR[1];

		}
		return new String(decodedData, 1, (int) decodedData[0]);
	}
}
