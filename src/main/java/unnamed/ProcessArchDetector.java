/*
 * Works out whether the current process and given executables are 32- or 64-bit, and picks the
 * matching app_process binary under /system/bin. The checks use the Build ABI lists, "32" or "64"
 * in file names or resolved link targets, and the ELF header as a last resort.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

public class ProcessArchDetector {

    /**
     * Chosen by API level: toolbox below Android M, toybox from M on.
     */
    public static final String toolsDirName = Build.VERSION.SDK_INT < Build.VERSION_CODES.M? "toolbox": "toybox";

    /**
     * A 64-bit process tries the 64-bit names first. If none exist, or the process is 32-bit, the
     * 32-bit names and then the unsuffixed names are tried, each set in the order _original,
     * _init, plain. Returns null when none exist.
     */
    public static String findAppProcess() {
        String p = null;
        if (!isProcess32Bit()) {
            p = findAvailableBinary("/system/bin/app_process64_original", "/system/bin/app_process64_init", "/system/bin/app_process64");
        }
        if (p == null) {
            if (null != (p = findAvailableBinary("/system/bin/app_process32_original", "/system/bin/app_process32_init", "/system/bin/app_process32"))) {
                return p;
            }
            return findAvailableBinary("/system/bin/app_process_original", "/system/bin/app_process_init", "/system/bin/app_process");
        }
        return p;
    }

    private static String findAvailableBinary(String... paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * True only on Lollipop or later with a 64-bit ABI and when /proc/self/exe resolves to a path
     * containing "32", such as app_process32. Any resolution error yields false.
     */
    public static boolean isProcess32Bit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

        boolean supportAbi64 = Build.SUPPORTED_64_BIT_ABIS.length > 0;
        if (!supportAbi64) return false;

        File appProc = new File("/proc/self/exe");
        try {
            String procPath = appProc.getCanonicalPath();
            if (procPath.contains("32")) return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Without 64-bit ABI support the result is false. Otherwise the base name, then the canonical
     * target's name, is checked for "32" before "64".
     */
    public static boolean is64BitBinary(String path) {
        boolean supported64 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS.length > 0;
        if (!supported64) return false;

        int index = path.lastIndexOf('/');
        String name = index >= 0 ? path.substring(index + 1) : path;
        if (name.contains("32")) {
            return false;
        } else if (name.contains("64")) {
            return true;
        }

        // якщо файл є лінком, подивитись на ccылку
        try {
            File file = new File(path);
            File canonicalFile = file.getCanonicalFile();
            name = canonicalFile.getName();
            if (name.contains("32")) {
                return false;
            } else if (name.contains("64")) {
                return true;
            }
        } catch (Exception e) {
        }

        // попытка определения архитектуры по заголовку файла без вызова консоли
        Boolean is64 = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            try {
                fis.skip(4); // пропегаем идентификатор формата
                // Byte 4 of an ELF header is the class field. Any other value or a read failure
                // leaves is64 null, so the result falls back to the current process's bitness.
                int value = fis.read();
                if (value == 1) { // 1 - 32 bit
                    is64 = false;
                } else if (value == 2) { // 2 - 64 bit
                    is64 = true;
                }
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        }
        if (is64 != null) {
            return is64;
        }

        return !isProcess32Bit();
    }

    public static final String randomId;

    static {
        String tmp = null;
        // Regenerates until the UUID contains neither "32" nor "64", the substrings the name
        // checks above look for.
        while (tmp == null || tmp.contains("32") || tmp.contains("64")) {
            tmp = UUID.randomUUID().toString();
        }
        randomId = tmp;
    }
}
