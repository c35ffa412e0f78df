package cn.renlario.aonicardv.util;

import java.io.File;

/**
 * Deletes cache folders.
 */
public class DataClearManager {

    /**
     * Deletes everything below filePath; with deleteThisPath the folder (or file) itself goes too.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (StringUtils.isEmptyOrNull(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
