/*
 * Contract for a keyed store of IRestrictedFolderItem entries. put returns a key, and entries can
 * be peeked, removed or replaced by key or by item. The store also exposes its keys, its valid
 * keys and its oldest key.
 */
package co.valvilio.core.io;

import co.valvilio.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Set;

public interface IRestrictedFolder<T extends IRestrictedFolderItem> {
	public T peek() throws SerializeException;

	public T remove();

	T remove(String key);

	T remove(T item);

	void silentRemove();

	void silentRemove(String key);

	void silentRemove(T item);

	String put(T item);

	String replace(T item) throws SerializeException, FileNotFoundException;

	String replace(T item, String key) throws SerializeException, FileNotFoundException;

	public Set<String> keysSet();

	public Set<String> validKeysSet();

	public boolean contains(String key);

	public boolean contains(T item);

	public T peek(String key) throws SerializeException;

	public String getOldestKey();

	public String getOldestValidKey() throws SerializeException;
}
