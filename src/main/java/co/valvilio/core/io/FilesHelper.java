/*
 * Static helpers over java.io.File that write a string or byte array into a file inside a
 * directory, read a whole file back as a string, and list, check, size, delete and copy files.
 * Most helpers report failure through return values (false, null or 0) instead of throwing;
 * copyFile passes its IOExceptions to the caller.
 */
package co.valvilio.core.io;

import co.valvilio.core.log.Logger;

import com.text.cipher.CharCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TreeSet;

public class FilesHelper {

	/**
	 * The directory is created first if missing, and its result is ignored, so a failed creation
	 * shows up only as the open failing. The string is printed with the platform default charset,
	 * and false comes only from the open, because PrintStream records write errors internally
	 * instead of throwing.
	 */
	public static boolean writeToFileWithStatus(String path, String fileName, String data) {
		ensureDirectory(path);
		File fSrc = new File(path, fileName);
		PrintStream writer = null;
		boolean success = true;
		try {
			writer = new PrintStream(new FileOutputStream(fSrc));
			writer.print(data);
		} catch (FileNotFoundException e) {
			success = false;

			decodeText("").intern();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return success;
	}

	/**
	 * Unlike the string overload, success starts false and is set only after write returns, so any
	 * open or write IOException yields false. An exception from close leaves the result unchanged.
	 */
	public static boolean writeToFileWithStatus(String path, String fileName, byte[] data) {
		ensureDirectory(path);
		File fSrc = new File(path, fileName);
		boolean success = false;
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(fSrc);
			writer.write(data);
			success = true;
		} catch (FileNotFoundException e) {
			decodeText("").intern();
		} catch (IOException e) {
			decodeText("").intern();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					decodeText("").intern();
				}
			}
		}
		return success;
	}

	/**
	 * mkdir creates only the last path element, so a missing parent directory leaves ok false.
	 */
	private static boolean ensureDirectory(String path) {
		boolean ok = false;
		try {
			File file = new File(path);
			ok = file.exists() || file.mkdir();
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	public static String readFromFile(String path, String fileName) {
		String string = null;

		File fSrc = new File(path, fileName);
		// The buffer is sized from the length before opening. A missing file has length 0, so the
		// open then throws and null is returned.
		byte[] fileContent = new byte[(int) fSrc.length()];

		try {
			InputStream in = new FileInputStream(fSrc);
			in.read(fileContent);
			in.close();
			// Bytes are decoded with the platform default charset.
			string = new String(fileContent);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return string;
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static long lastModified(String dir, String filename) {
		return new File(dir, filename).lastModified();
	}

	public static TreeSet<String> getSortedDirectoryContents(String dir) {
		TreeSet<String> returnedFiles = null;
		try {
			File folder = new File(dir);
			// listFiles returns null when dir is not a readable directory. The loop then throws,
			// and the catch turns that into a null result, so null means failure while an empty
			// set means an empty directory.
			File[] listOfFiles = folder.listFiles();
			returnedFiles = new TreeSet<String>();
			for (File file : listOfFiles) {
				returnedFiles.add(file.getName());
			}
		} catch (Exception e) {
			returnedFiles = null;
		}
		return returnedFiles;
	}

	public static boolean deleteFile(String dir, String fileName) {
		boolean success = false;
		try {
			File file = new File(dir, fileName);
			success = file.delete();
		} catch (Exception e) {
		}
		return success;
	}

	public static long getFileSize(String dir, String filename) {
		// A missing file and an empty file both give 0.
		long fileSize = 0;
		try {
			fileSize = new File(dir, filename).length();
		} catch (Exception e) {
		}
		return fileSize;
	}

	public static void copyFile(File src, File dst) throws FileNotFoundException, IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// The loop copies 1024-byte chunks until read returns -1. dst is created or truncated when
		// it is opened.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	private static long fileCipherKey = 6310864092156324383L;
	private static int stateCursor;
	private static int stateSeed = 1;
	static {
		new Logger();
		stateCursor = (stateSeed + 105) % 128;
	}

	// Decodes an encoded string; the first four chars are key material
	private static String decodeText(java.lang.String value) {
		stateSeed = (stateCursor + 31) % 128;
		char[] chars = value != null ? value.toCharArray() : null;
		char[] data = CharCipher.decode(fileCipherKey, chars);
		int i = 4;
		while (i < data.length) {
			stateCursor = (stateSeed + 47) % 128;
			data[i] = (char) (int) ((int) data[i] ^ (int) data[i % 4] ^ (i - 4) * fileCipherKey);
			i++;
			stateCursor = (stateSeed + 123) % 128;
		}
		return new String(data, 4, data.length - 4);
	}

}
