package co.valvilio.core.util;

import co.valvilio.core.log.Logger;

import com.decoder.runtime.KeyedCharDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Compression library to compress data with deflate or GZIP streams.
 */
public class CompressionLibrary {
    /* Branch bookkeeping updated on every call; some of its states lead to a deliberate null dereference. */
    private static int branchCounter;
    private static int branchState;
    private static long stringKey;

    static {
        branchState = 1;
        stringKey = -1576738282181054835L;
        new Logger();
        branchState = (branchCounter + 21) % 128;
    }

    /**
     * Compresses the string into the byte array using the specified OutputStream class.
     *
     * @param text          String to be compressed.
     * @param streamBaseClass Class to be used for compression.
     * @return                Compressed version of the string passed.
     * @throws IOException exception during construction of the class through reflection or
     *                     compression itself.
     * @throws InstantiationException exception when trying to construct the class passed.
     * @throws IllegalAccessException exception when trying to access a class constructor.
     * @throws IllegalArgumentException exception when reflectively constructing stream argument.
     * @throws InvocationTargetException exception when reflectively constructing stream argument.
     * @throws NoSuchMethodException exception when reflectively getting constructor.
     * @throws SecurityException exception when reflectively getting constructor.
     */
    public static byte[] compress(String text,
                             Class<? extends OutputStream> streamBaseClass)
                             throws IOException, InstantiationException,
                                    IllegalAccessException, IllegalArgumentException,
                                    InvocationTargetException, NoSuchMethodException,
                                    SecurityException {
        branchCounter = (branchState + 87) % 128;
        if (text != null) {
            byte[] bs = compress(text.getBytes(DecodeStringNetwork("").intern()), streamBaseClass);
            branchState = (branchCounter + 33) % 128;
            return bs;
        } else {
            branchState = (branchCounter + 91) % 128;
            return null;
        }
    }

    /**
     * The core zip compression logic.
     * @param mUncompressed A {@link byte[]} containing the data to compress.
     * @param streamBaseClass The {@link OutputStream} instance to be used for compressing.
     * @return Compressed data in form of a {@link byte[]}.
     * @throws IOException I/O error
     * @throws InstantiationException exception when trying to construct the class passed.
     * @throws IllegalAccessException exception when trying to access a class constructor.
     * @throws IllegalArgumentException exception when reflectively constructing stream argument.
     * @throws InvocationTargetException exception when reflectively constructing stream argument.
     * @throws NoSuchMethodException exception when reflectively getting constructor.
     * @throws SecurityException exception when reflectively getting constructor.
     */
    public static byte[] compress(byte[] mUncompressed,
                             Class<? extends OutputStream> streamBaseClass)
                             throws IOException, InstantiationException,
                                    IllegalAccessException, IllegalArgumentException,
                                    InvocationTargetException, NoSuchMethodException,
                                    SecurityException {
        if (mUncompressed == null) {
            int step = branchCounter + 115;
            branchState = step % 128;
            if (step % 2 != 0) {
                return null;
            }
            ((CompressionLibrary) null).baseHashCode();
            return null;
        }
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream deflaterStream = streamBaseClass.getDeclaredConstructor(OutputStream.class).newInstance(mByteArrayOutputStream);
        try {
            deflaterStream.write(mUncompressed);
            deflaterStream.flush();
        } finally {
            deflaterStream.close();
        }
        int step = branchState + 29;
        branchCounter = step % 128;
        if (step % 2 == 0) {
            return mByteArrayOutputStream.toByteArray();
        }
        byte[] bs = mByteArrayOutputStream.toByteArray();
        ((CompressionLibrary) null).baseHashCode();
        return bs;
    }

    /**
     * Compresses the string into the byte array using the standard java ZIP implementation.
     * 
     * @param text   String to be compressed.
     * @return     Compressed version of the string passed, or null on failure.
     */
    public static byte[] compress(String text) {
        branchState = (branchCounter + 107) % 128;
        byte[] bs;
        try {
            bs = compress(text, DeflaterOutputStream.class);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
        branchState = (branchCounter + 47) % 128;
        return bs;
    }

    /**
     * Compresses the byte array to the byte tray using the standard java ZIP implementation.
     *
     * @param mUncompressed A {@link byte[]} containing the data to compress.
     * @return Compressed data in form of a {@link byte[]}, or null on failure.
     */
    public static byte[] compress(byte[] mUncompressed) {
        branchState = (branchCounter + 39) % 128;
        byte[] bs;
        try {
            bs = compress(mUncompressed, DeflaterOutputStream.class);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
        int step = branchCounter + 121;
        branchState = step % 128;
        if (step % 2 == 0) {
            ((CompressionLibrary) null).baseHashCode();
        }
        return bs;
    }

    /**
     * Compresses the string into the byte array using the standard java GZIP implementation.
     * @param text  String to be compressed.
     * @return      Compressed version of the string passed, or null on failure.
     */
    public static byte[] compressGzip(String text) {
        branchCounter = (branchState + 21) % 128;
        byte[] bs;
        try {
            bs = compress(text, GZIPOutputStream.class);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
        int step = branchCounter + 121;
        branchState = step % 128;
        if (step % 2 == 0) {
            ((CompressionLibrary) null).baseHashCode();
        }
        return bs;
    }

    /**
     * Compresses the byte array to the byte tray using the standard java GZIP implementation.
     *
     * @param mUncompressed A {@link byte[]} containing the data to compress.
     * @return Compressed data in form of a {@link byte[]}, or null on failure.
     */
    public static byte[] compressGzip(byte[] mUncompressed) {
        branchCounter = (branchState + 3) % 128;
        try {
            return compress(mUncompressed, GZIPOutputStream.class);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
        }
        return null;
    }

    /**
     * The core zip decompression logic.
     * @param mCompressed A {@link byte[]} containing the compressed data.
     * @param streamBaseClass The {@link InputStream} instance to be used for decompressing.
     * @return Decompressed data in form of a {@link byte[]}.
     * @throws IOException I/O error
     * @throws InstantiationException exception when trying to construct the class passed.
     * @throws IllegalAccessException exception when trying to access a class constructor.
     * @throws IllegalArgumentException exception when reflectively constructing stream argument.
     * @throws InvocationTargetException exception when reflectively constructing stream argument.
     * @throws NoSuchMethodException exception when reflectively getting constructor.
     * @throws SecurityException exception when reflectively getting constructor.
     */
    public static byte[] decompress(byte[] mCompressed,
                                    Class<? extends InputStream> streamBaseClass)
                                    throws IOException, InstantiationException,
                                           IllegalAccessException, IllegalArgumentException,
                                           InvocationTargetException, NoSuchMethodException,
                                           SecurityException {
        if (mCompressed != null) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(mCompressed);
            InputStream decompressorStream = streamBaseClass.getDeclaredConstructor(InputStream.class).newInstance(inputStream);
            ByteArrayOutputStream outputtStream = new ByteArrayOutputStream(mCompressed.length);
            byte[] buffer = new byte[4096];
            int bytesRead;
            try {
                while ((bytesRead = decompressorStream.read(buffer)) != -1) {
                    outputtStream.write(buffer, 0, bytesRead);
                }
                outputtStream.flush();
            } finally {
                decompressorStream.close();
            }
            branchCounter = (branchState + 115) % 128;
            branchCounter = (branchState + 103) % 128;
            return outputtStream.toByteArray();
        } else {
            branchCounter = (branchState + 5) % 128;
            branchCounter = (branchState + 57) % 128;
            return null;
        }
    }

    /**
     * De-Compresses the string in the compressed byte array using the specified ZIP implementation.
     *
     * @param compressed String to be de-compressed.
     * @return     De-Compressed version of the string passed, or null on failure.
     */
    public static String decompress(byte[] compressed) {
        String text;
        try {
            byte[] decompressed = decompress(compressed, InflaterInputStream.class);
            String encoding = DecodeStringNetwork("").intern();
            text = new String(decompressed, encoding);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
        branchState = (branchCounter + 67) % 128;
        return text;
    }

    /**
     * De-compresses the string in the compressed byte array using the specified GZIP implementation.
     *
     * @param mCompressed String to be de-compressed.
     * @return     De-Compressed version of the string passed, or null on failure.
     */
    public static String decompressGzip(byte[] mCompressed) {
        String text;
        try {
            byte[] decompressed = decompress(mCompressed, GZIPInputStream.class);
            String encoding = DecodeStringNetwork("").intern();
            text = new String(decompressed, encoding);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
        branchCounter = (branchState + 43) % 128;
        return text;
    }

    /**
     * De-compresses the byte array to the byte tray using the specified GZIP implementation.
     *
     * @param mCompressed String to be de-compressed.
     * @return     De-Compressed version of the string passed, or null on failure.
     */
    public static byte[] decompressGzipToByteArray(byte[] mCompressed) {
        branchState = (branchCounter + 117) % 128;
        byte[] bs;
        try {
            bs = decompress(mCompressed, GZIPInputStream.class);
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
        int step = branchState + 91;
        branchCounter = step % 128;
        if (step % 2 != 0) {
            ((CompressionLibrary) null).baseHashCode();
        }
        return bs;
    }

    /**
     * De-Compresses the byte in the compressed byte array using the specified ZIP implementation.
     *
     * @param mCompressed String to be de-compressed.
     * @return     De-Compressed version of the string passed, or null on failure.
     */
    public static byte[] decompressToByteArray(byte[] mCompressed) {
        int step = branchCounter + 117;
        branchState = step % 128;
        try {
            if (step % 2 != 0) {
                return decompress(mCompressed, InflaterInputStream.class);
            }
            byte[] bs2 = decompress(mCompressed, InflaterInputStream.class);
            ((CompressionLibrary) null).baseHashCode();
            return bs2;
        } catch (Exception e) {
            DecodeStringNetwork("").intern();
            return null;
        }
    }

    /**
     * Decodes string.
     *
     * @param str String to decode.
     * @return Decoded {@link String}.
     */
    private static String DecodeStringNetwork(String str) {
        branchState = (branchCounter + 45) % 128;
        char[] chars = str != null ? str.toCharArray() : null;
        char[] decoded = KeyedCharDecoder.decode(stringKey, chars);
        /* The first four characters salt the rest and are not part of the result. */
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * stringKey);
        }
        String result = new String(decoded, 4, decoded.length - 4);
        branchCounter = (branchState + 65) % 128;
        return result;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
