package co.valvilio.core.util;

public interface ISerialize<T> {
	byte[] toBytes(T object) throws SerializeException;

	T fromBytes(byte[] data) throws SerializeException;
}
