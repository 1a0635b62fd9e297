package co.valvilio.core.util;

public class ByteArrayWrapper {
	private final byte[] bytes;

	public ByteArrayWrapper(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
