package com.cyririo.template.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class DataCleanManager {

    /**
     * Total size in bytes of the files under a folder, sub-folders included.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        for (File f : file.listFiles()) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * A size as text with one decimal and its unit, e.g. 0.0B, 1.2KB, 3.4MB.
     */
    public static String getFormatSize(double size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[i];
    }

    /**
     * Deletes everything under filePath, and the folder itself too when deleteThisPath is true.
     * A path that does not exist is left alone.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws Exception {
        File file = new File(filePath);
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
