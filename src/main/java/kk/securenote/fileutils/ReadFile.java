package kk.securenote.fileutils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ReadFile {
    /** The whole text of the file, or an empty string when it can't be read. */
    public String getFileContent(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
