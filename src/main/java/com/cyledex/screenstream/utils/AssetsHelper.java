/*
 * Reads, probes and copies files bundled in the app's assets through AssetManager.
 * getAssetAppFolder mirrors an asset folder tree onto a filesystem directory, recursing into
 * subfolders and passing each opened file stream to writeAssetFile, which writes it out and closes
 * it.
 */
package com.cyledex.screenstream.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class AssetsHelper {

    //
    // READ TEXT FROM AN ASSET
    //
    public static String getTextFromAsset(Context c, String name) {
        // Decodes the asset as UTF-8 in 2048-char chunks; on an IOException the warning is logged
        // and whatever was read so far is returned, so a missing asset yields an empty string
        // rather than null.
        AssetManager assets = c.getAssets();

        InputStream input = null;
        Reader reader = null;

        StringBuilder sb = new StringBuilder();
        try {
            input = assets.open(name);

            char[] buf = new char[2048];
            reader = new InputStreamReader(input, "UTF-8");
            while (true) {
                // read returns how many chars it put into buf, or -1 at end of stream, which ends
                // the loop.
                int offset = reader.read(buf);
                if (offset < 0) {
                    break;
                }
                sb.append(buf, 0, offset);
            }
            input.close();

        } catch (IOException e) {
            Log.w("AssetsHelper", "cannot read " + name, e);
        }

        return sb.toString();
    }

    //
    // CHECKS IF AN ASSET FILE EXISTS
    //
    public static boolean assetExists(Context c, String name) {
        boolean exists = false;

        AssetManager assets = c.getAssets();
        InputStream stream;

        try {
            // Existence is tested by actually opening the asset and closing it at once; any
            // IOException reports false.
            stream = assets.open(name);
            stream.close();
            exists = true;
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so both branches end the same
            // way.
            Log.w("AssetsHelper", "asset does not exist: " + ex.toString());
        } catch (IOException ex) {
            Log.w("AssetsHelper", "asset does not exist: " + ex.toString());
        }

        return exists;
    }

    //
    // COPY A WHOLE ASSET FOLDER TO AN EXTERNAL STORAGE FOLDER
    //
    public static void getAssetAppFolder(Context c, String folderPath, String targetFolderPath) throws Exception {
        // check if the folder exists
        File folderPathFile = new File(targetFolderPath + "/" + folderPath);
        // The target mirrors the asset path: folderPath "web" under targetFolderPath "/data/t"
        // becomes "/data/t/web".
        if (! folderPathFile.exists() || ! folderPathFile.isDirectory()) {
            // create the folder
            folderPathFile.mkdirs();
        }

        // copy asset files to the local folder
        AssetManager assetManager = c.getAssets();
        // list gives names directly under folderPath, not full paths, so each name is joined with
        // folderPath before opening.
        String[] files = assetManager.list(folderPath);
        for (String file: files) {
            InputStream input;
            try {
                // A name that cannot be opened as a file is treated as a subfolder and copied
                // recursively with the longer asset path under the same target root.
                input = assetManager.open(folderPath + "/" + file);
            } catch (Exception e) {
                //folder
                getAssetAppFolder(c, folderPath + "/" + file, targetFolderPath);
                continue;
            }
            writeAssetFile(folderPath, file, input, targetFolderPath);
        }
    }

    /**
     * Takes over the input stream and closes it in the outer finally even when opening or writing
     * the output fails; the file goes to targetFolderPath/folderPath/fileName, whose folder the
     * caller created first.
     */
    private static void writeAssetFile(String folderPath, String fileName, InputStream in, String targetFolderPath) throws IOException {
        byte[] buffer = new byte[2048];

        try {
            FileOutputStream fout = new FileOutputStream(targetFolderPath + "/" + folderPath + "/" + fileName);
            try {
                OutputStream out = new BufferedOutputStream(fout, buffer.length);
                int n;
                while (-1 != (n = in.read(buffer, 0, buffer.length))) {
                    out.write(buffer, 0, n);
                }

                out.flush();
                // Closing the buffered stream also closes fout; the close in the finally still
                // covers the case where writing threw before this point.
                out.close();
            } finally {
                fout.close();
            }
        } finally {
            in.close();
        }
    }
}
