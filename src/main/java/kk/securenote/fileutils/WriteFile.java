package kk.securenote.fileutils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WriteFile {
    /** Writes the text to the file, replacing what it held. */
    public void WriteFileContent(String path, String text) {
        try {
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
