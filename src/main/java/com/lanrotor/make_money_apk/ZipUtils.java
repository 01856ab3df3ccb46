/*
 * Extracts a zip archive entry by entry, recreating each entry's relative path under outPath and
 * overwriting files that already exist there.
 */
package com.lanrotor.make_money_apk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    //解压zip到outPath 保留目录结构
    public static void UnZipFolder(String zipFile, String outPath) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[1024 * 4];
            ZipEntry entry;
            // Directory entries only create folders. A file entry creates its parent folders
            // first, because an archive need not list a folder before the files in it.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read on a ZipInputStream returns -1 at the end of the current entry, not of
                    // the whole archive, so this loop copies exactly one entry.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
