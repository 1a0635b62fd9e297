package co.valvilio.core.util;

import co.valvilio.core.log.Logger;

import com.text.cipher.GridCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An implmentation of ISerialize utility. The type parameter specifies the type
 * of object that has to be serialized or deserialized with this class
 * 
 * @param <T>
 *            , Type of the object to deal with
 */
public class SerializeUtility<T> implements ISerialize<T> {

	@Override
	public byte[] toBytes(final T object) throws NullPointerException, SerializeException {

		if (object == null)
			throw new NullPointerException(decodeLiteral("", 20, (byte) 99).intern());

		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.flush();
			baos.flush();
			byte[] data = baos.toByteArray();
			return data;
		} catch (IOException e) {
			decodeLiteral("", 45, (byte) 106).intern();
			throw new SerializeException(e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Throwable e) {
					decodeLiteral("", 49, (byte) 39).intern();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T fromBytes(final byte[] data) throws NullPointerException, SerializeException {

		if (data == null)
			throw new NullPointerException(decodeLiteral("", 26, (byte) 81).intern());

		ObjectInputStream ois = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			Object obj = ois.readObject();
			return (T) obj;
		} catch (IOException | ClassNotFoundException e) {
			decodeLiteral("", 49, (byte) 82).intern();
			throw new SerializeException(e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Throwable e) {
					decodeLiteral("", 49, (byte) 39).intern();
				}
			}
		}
	}

	private static char gridSize = '\u0006';
	private static char[] alphabet = {};

	static {
		new Logger();
	}

	/* Decodes a literal pairwise with a grid cipher over the alphabet */
	private static String decodeLiteral(String form, int length, byte shift) {
		char[] chars = form != null ? form.toCharArray() : null;
		char[] clear = new char[length];

		int i = 0;
		if (length % 2 != 0) {
			length--;
			clear[length] = (char) (chars[length] - shift);
		}

		if (length > 1) {
			for (; i < length; i += 2) {
				char first = chars[i];
				char second = chars[i + 1];
				if (first == second) {
					clear[i] = (char) (first - shift);
					clear[i + 1] = (char) (second - shift);
					continue;
				}
				int row = GridCipher.rowOf(first, gridSize);
				int column = GridCipher.columnOf(first, gridSize);
				int row1 = GridCipher.rowOf(second, gridSize);
				int column1 = GridCipher.columnOf(second, gridSize);
				if (column == column1) {
					int shiftedRow = GridCipher.shift(row, gridSize);
					int shiftedRow1 = GridCipher.shift(row1, gridSize);
					clear[i] = alphabet[GridCipher.cellAt(shiftedRow, column, gridSize)];
					clear[i + 1] = alphabet[GridCipher.cellAt(shiftedRow1, column1, gridSize)];
				} else if (row == row1) {
					int shiftedColumn = GridCipher.shift(column, gridSize);
					int shiftedColumn1 = GridCipher.shift(column1, gridSize);
					clear[i] = alphabet[GridCipher.cellAt(row, shiftedColumn, gridSize)];
					clear[i + 1] = alphabet[GridCipher.cellAt(row1, shiftedColumn1, gridSize)];
				} else {
					clear[i] = alphabet[GridCipher.cellAt(row, column1, gridSize)];
					clear[i + 1] = alphabet[GridCipher.cellAt(row1, column, gridSize)];
				}
			}
		}

		return new String(clear);
	}
}
