/*
 * Static helpers over java.io.File that create or check directories and files, reporting the
 * outcome as a boolean instead of throwing.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Makes the directory name under parent; true when it exists afterwards.
     */
    public static boolean ensureDir(File parent, String name) {
        File dir = new File(parent, name);
        // Checking isDirectory first counts an existing directory as success, because mkdirs
        // returns false when nothing had to be made.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True for a directory that can be written to. */
    public static boolean checkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * Makes the file and its parent directories; true when it exists afterwards.
     */
    public static boolean ensureFile(File file) {
        if (file.isFile()) return true;
        File parent = file.getParentFile();
        // Makes a missing parent first, because createNewFile does not create directories.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try {
            // createNewFile returns false when the file appeared in between; isFile still reports
            // that as success.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            return false;
        }
    }
}
