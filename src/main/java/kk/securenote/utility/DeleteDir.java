package kk.securenote.utility;

import java.io.File;

public class DeleteDir {
    /** Removes the file, or the folder with all that it holds. */
    public void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
