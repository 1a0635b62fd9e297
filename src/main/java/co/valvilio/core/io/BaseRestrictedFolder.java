/*
 * Keeps a folder of stored items under a byte budget. Each item lives in its own file, named by
 * the item's timestamp, and the files with the smallest numeric names are deleted when the budget
 * is exceeded. Writes and reads go through an IPersistence that getPersistence creates for each
 * file. Every change adjusts an in-memory running size, which starts from the sizes of the
 * folder's top-level files at construction. readItem reports an unreadable or missing entry as a
 * NullPointerException, and callers treat that as a corrupt entry and delete its file. Every
 * change to files or to the running size happens while the single lock object is held.
 */
package co.valvilio.core.io;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.log.ILogger;
import co.valvilio.core.log.Logger;
import co.valvilio.core.storage.IPersistence;
import co.valvilio.core.storage.SecuredFilePersistence;
import co.valvilio.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for storing objects and keep folder under defined size.
 * Similar to LRU deleting process.
 */

public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {

    /**
     * Sizes use binary units, so CAPACITY_1GB is 1,073,741,824. That still fits the int arithmetic
     * on the right-hand side because it equals 2^30.
     */
    public static final long CAPACITY_100B = 100;
    public static final long CAPACITY_1KB = 1024;
    public static final long CAPACITY_10KB = 1024 * 10;
    public static final long CAPACITY_100KB = 1024 * 100;
    public static final long CAPACITY_1MB = 1024 * 1024;
    public static final long CAPACITY_10MB = 1024 * 1024 * 10;
    public static final long CAPACITY_100MB = 1024 * 1024 * 100;
    public static final long CAPACITY_1GB = 1024 * 1024 * 1024;

    private static long decodeKey = -9062790803321761029L;
    private static char[] encodedChars = new char[]{};

    protected static final ILogger logger = new Logger();

    /**
     * Guards currentSize and the file operations that change it, so the running size and the
     * folder contents move together.
     */
    private final Object lock = new Object();
    private final File folder;
    private final long maxSize;
    /**
     * Running total in bytes, kept up to date by each save and delete instead of rescanning the
     * folder. Eviction compares it against maxSize.
     */
    private long currentSize;

    /**
     * Constructor
     *
     * @param targetFolder Target folder
     * @param maxSize      Maximum folder size in bytes. Clamped between CAPACITY_100B and CAPACITY_1GB.
     * @throws IOException Throws when creating folder failed
     */
    public BaseRestrictedFolder(File targetFolder, long maxSize) throws IOException {
        // For example, a requested 10 becomes 100 and a requested 5,000,000,000 becomes
        // CAPACITY_1GB. Values in between are kept as given.
        this.maxSize = Math.min(Math.max(maxSize, CAPACITY_100B), CAPACITY_1GB);
        this.folder = targetFolder;

        // A missing folder is created with its parents, and a failed mkdirs raises IOException. An
        // existing path that is not a directory is rejected with IllegalArgumentException instead.
        if (!this.folder.exists()) {
            if (!this.folder.mkdirs()) {
                throw new IOException(decode(96, 61, '\u1c06'));
            }

        } else if (!this.folder.isDirectory()) {
            throw new IllegalArgumentException(decode(157, 37, '\0'));
        }

        // Starts the running size from the files already present, so items from earlier runs count
        // toward the budget.
        this.currentSize = computeFolderSize(this.folder);
    }

    /**
     * Constructor
     *
     * @param path    Target folder
     * @param maxSize Maximum folder size in bytes. Clamped between CAPACITY_100B and CAPACITY_1GB.
     * @throws IOException Throws when creating folder failed
     */
    public BaseRestrictedFolder(String path, long maxSize) throws IOException {
        this(new File(path), maxSize);
    }

    /**
     * Computes the folder size without recursion. Only counts files inside.
     *
     * @param folder Target folder
     * @return Returns the size in bytes.
     */
    private static long computeFolderSize(File folder) {
        // File.listFiles returns null when the path is not a directory or cannot be read, which
        // leaves the size at zero. Subfolders and their contents are not counted.
        long size = 0;

        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }

        return size;
    }

    @Override
    public String put(T item) {
        synchronized (lock) {
            // Invalid items are refused before any file is touched, so the running size is
            // unchanged and the caller gets null.
            if (!item.isValid()) {
                return null;
            }

            // The key is the item's timestamp, so two items with the same timestamp map to the
            // same file and the later put overwrites the earlier one.
            String name = String.valueOf(item.getItemTimestamp());
            File file = new File(folder, name);

            if (file.exists()) {
                // Subtracting the old length before the overwrite keeps the total right. Replacing
                // a 200-byte file with a 300-byte one nets +100, not +300.
                currentSize -= file.length();
            }

            if (storeItem(item, file)) {
                return name;
            }
        }

        return null;
    }

    /**
     * Saves object inside a file related to target file.
     *
     * @param item Item to be stored
     * @param file Target file
     * @return Return saving status
     */
    private boolean storeItem(T item, File file) {
        if (!item.isValid()) {
            return false;
        }

        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());

        try {
            persistence.save(item);
            // The length is read after the save, so the total reflects the bytes the persistence
            // actually wrote.
            currentSize += file.length();
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return false;
        } catch (SerializeException e) {
            CaughtExceptionManager.handleException(e);
            return false;
        }

        // Eviction runs only after the new file is counted. For example, with maxSize 1024 and 900
        // bytes stored, a 300-byte save gives 1200, and deleting the oldest 250-byte file brings
        // it to 950, ending the loop.
        if (currentSize > maxSize) {
            File[] folderFiles = this.folder.listFiles();
            if (folderFiles != null && folderFiles.length != 0) {
                List<File> files = new ArrayList<>(Arrays.asList(folderFiles));
                // Names are compared as numbers rather than strings so that "9" sorts before "10",
                // which puts the smallest timestamp first.
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long x = Long.parseLong(lhs.getName());
                        long y = Long.parseLong(rhs.getName());
                        return x < y ? -1 : x == y ? 0 : 1;
                    }
                });

                // Delete the oldest files until the folder fits again
                for (int i = 0; i <= files.size() - 1; i++) {
                    if (currentSize <= maxSize) {
                        break;

                    } else {
                        File oldFile = files.get(i);

                        long size = oldFile.length();
                        // The length is captured before deleting because a deleted file reports
                        // length 0. The total drops only when the delete succeeds.
                        if (oldFile.delete()) {
                            // Deducting the referenced size
                            currentSize -= size;
                        }
                    }
                }
            }
        }

        // The result is whether the target file still exists. If the new item has the smallest
        // timestamp in the folder, eviction can delete it and this returns false.
        return file.exists();
    }


    @Override
    public String replace(T item, String oldKey) throws FileNotFoundException, SerializeException {
        synchronized (lock) {
            File file = new File(folder, oldKey);
            // The old key must name an existing file. Otherwise FileNotFoundException is thrown
            // and nothing is written.
            if (file.exists()) {
                // Key seems to be valid, but need to make sure that the replacing object is too
                long length = file.length();
                // The old file's length is taken off first, because storeItem adds the new length
                // after overwriting the same file.
                currentSize -= length;

                if (storeItem(item, file)) {
                    return oldKey;

                } else {
                    // When storing fails, for example because the new item is invalid, whatever
                    // remains under the old key is read and deleted, and the caller gets null.
                    remove(oldKey);
                    return null;
                }

            } else {
                throw new FileNotFoundException();
            }
        }
    }

    @Override
    public String replace(T item) throws FileNotFoundException, SerializeException {
        // Uses the item's own timestamp as the key, so it only succeeds when a file for that
        // timestamp already exists.
        return replace(item, String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public T remove(String key) {
        synchronized (lock) {
            File file = new File(folder, key);
            try {
                // Reads the item and then deletes its file, so the caller receives the last copy
                // of that entry.
                return takeItem(file, true);

            } catch (SerializeException e) {
                // An entry that cannot be deserialized is deleted so it does not block later
                // reads.
                deleteQuietly(key);
                return null;

            } catch (NullPointerException e) {
                // Corrupted object
                deleteQuietly(key);
                return null;
            }
        }
    }

    private void deleteQuietly(String key) {
        synchronized (lock) {
            try {
                File file = new File(folder, key);
                long size = file.length();
                if (file.delete()) {
                    currentSize -= size;
                }
            } catch (Throwable t) {
                // Failure to delete is ignored
            }
        }
    }

    @Override
    public T remove(T item) {
        return remove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public T remove() {
        // Pops entries from the oldest first, deleting each one. Invalid items are thrown away and
        // the loop moves on until it finds a valid item or the folder is empty.
        String key = getOldestKey();
        if (key == null) {
            return null;
        }

        T item = remove(key);
        while (item != null && !item.isValid()) {
            key = getOldestKey();
            if (key == null) {
                item = null;

            } else {
                item = remove(key);
            }
        }

        return item;
    }

    @Override
    public void silentRemove(String key) {
        deleteQuietly(key);
    }

    @Override
    public void silentRemove(T item) {
        silentRemove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public void silentRemove() {
        // Drops the oldest file without reading it, whether or not its content is valid.
        String key = getOldestKey();
        if (key != null) {
            silentRemove(key);
        }
    }

    @Override
    public boolean contains(String key) {
        // Checks only that a file exists. It does not read it or check that the item is valid.
        return new File(folder, key).exists();
    }

    @Override
    public boolean contains(T item) {
        return contains(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public String getOldestKey() {
        File file = findOldestFile();

        return file == null ? null : file.getName();
    }

    @Override
    public String getOldestValidKey() throws SerializeException {
        synchronized (lock) {
            File file = findOldestFile();
            try {
                // Reads the oldest entry without deleting it. Each invalid one is deleted with
                // takeItem(file, true), and the next oldest is checked until a valid item or an
                // empty folder is reached.
                T item = takeItem(file, false);

                while (file != null && item != null && !item.isValid()) {
                    takeItem(file, true);

                    file = findOldestFile();
                    item = takeItem(file, false);
                }

                return file == null ? null : file.getName();

            } catch (NullPointerException e) {
                // Corrupted object
                deleteQuietly(file.getName());
                // After a corrupt oldest file is deleted, the search starts again from the new
                // oldest file.
                return getOldestValidKey();
            }
        }
    }

    @Override
    public T peek(String key) throws SerializeException {
        synchronized (lock) {
            File file = new File(folder, key);
            // Reads the entry without deleting it. A missing or empty file surfaces as the
            // NullPointerException from readItem.
            return takeItem(file, false);
        }
    }

    @Override
    public T peek() throws SerializeException {
        String key = getOldestKey();
        T item = null;

        try {
            if (key == null) {
                return null;

            } else {
                item = peek(key);
            }

            // Invalid entries found while peeking are deleted, so only a valid item or null is
            // returned.
            while (item != null && !item.isValid()) {
                deleteQuietly(key);

                key = getOldestKey();
                if (key == null) {
                    item = null;

                } else {
                    item = peek(key);
                }
            }

            return item;

        } catch (NullPointerException e) {
            // Corrupted object
            deleteQuietly(key);
            // A corrupt oldest entry is deleted and the peek restarts from the next oldest key.
            return peek();
        }
    }


    /**
     * Lists all the files inside folder
     *
     * @return Returns list of files
     */
    private List<File> listFiles() {
        File[] files = this.folder.listFiles();

        if (files == null || files.length == 0) {
            // An empty list stands in for both an empty folder and a null result from
            // File.listFiles, so callers never see null.
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(files));
    }

    @Override
    public Set<String> keysSet() {
        List<File> files = listFiles();

        Set<String> keys = new HashSet<>();
        for (File file : files) {
            // Only regular files become keys. This method does not check whether each item is
            // valid.
            if (file.isFile()) {
                keys.add(file.getName());
            }
        }

        return keys;
    }

    @Override
    public Set<String> validKeysSet() {
        synchronized (lock) {
            List<File> files = listFiles();

            Set<String> keys = new HashSet<>();
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        // Each file is fully read so that invalid items can be purged while the
                        // key set is built.
                        T item = readItem(file);

                        // item is no longer valid
                        if (item != null && !item.isValid()) {
                            // delete file
                            currentSize -= file.length();
                            file.delete();

                            continue;
                        }
                    } catch (SerializeException e) {
                        // A file that fails to deserialize keeps its key in the result and is not
                        // deleted here.
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        // Corrupted object
                        deleteQuietly(file.getName());
                        continue;
                    }

                    keys.add(file.getName());
                }
            }

            return keys;
        }
    }

    /**
     * Opens target file and tries to serialize object inside
     *
     * @param file   Target file
     * @param delete Boolean to spicify if there should be deletion or not
     * @return Return the target object
     * @throws SerializeException Throws when not able to decode data inside file
     */
    private T takeItem(File file, boolean delete) throws SerializeException {
        // A null file, such as findOldestFile's result on an empty folder, gives null rather than
        // an exception.
        if (file == null) {
            return null;
        }

        T object = readItem(file);

        // The file is deleted only after a successful read, and the total is reduced by its length
        // before the delete.
        if (object != null && delete) {
            currentSize -= file.length();
            file.delete();
        }

        return object;
    }

    /**
     * Creates a {@link co.valvilio.core.storage.IPersistence} wrapping around provided file
     *
     * @param fileName File name
     * @return Return object to be used for saving and retrieving data
     */
    protected IPersistence<T> getPersistence(String fileName) {
        // Protected so subclasses can change how items are stored. A new persistence object is
        // created for every file access.
        return new SecuredFilePersistence<>(fileName, decode(974, 43, '\0'));
    }

    /**
     * Function to find out the oldest file. (Based on their name.)
     *
     * @return Returns the oldest file if exists. Otherwise null.
     */
    private File findOldestFile() {
        List<File> files = listFiles();
        if (files.size() == 0) {
            return null;
        }

        // Sorting ascending by numeric name puts the smallest timestamp, which is the oldest
        // entry, at index 0.
        Collections.sort(files, new Comparator<File>() {
            public int compare(File x, File y) {
                return Long.valueOf(x.getName()).compareTo(Long.valueOf(y.getName()));
            }
        });

        File file = files.get(0);
        return file;
    }

    private T readItem(File file) throws SerializeException {
        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());
        T object;

        try {
            object = persistence.read();

        } catch (FileNotFoundException e) {
            // A missing file is passed to the shared exception handler and then treated as an
            // empty read.
            CaughtExceptionManager.handleException(e);
            object = null;
        }

        // Turning a null read into a NullPointerException gives callers one signal for a corrupt
        // or missing entry, which they catch and answer by deleting the file.
        if (object == null) {
            throw new NullPointerException(decode(1184, 33, '\0') + file.getAbsolutePath());
        }

        return object;
    }

    /**
     * Decodes an obfuscated string from the shared character table.
     */
    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

}
