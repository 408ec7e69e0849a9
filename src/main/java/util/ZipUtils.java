/*
 * Streams each entry of the archive to a file under the target folder, reusing one 8 KB buffer for
 * every entry.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive (the downloaded images and listening lessons) into a folder, keeping
 * the archive's sub-folders.
 */
public final class ZipUtils {
    public static void unzip(String zipPath, String targetDir) throws IOException {
        byte[] buffer = new byte[8192];
        // Try-with-resources closes the zip stream even when a write fails, and the IOException
        // then reaches the caller.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created first, since an archive need not list a directory
                // entry before its files.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes before getNextEntry moves on.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
