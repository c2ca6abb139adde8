/*
 * Reads a whole file into memory and decodes it as UTF-8.
 */
package net.dorlevik.etrip.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File access.
 */
public class FileUtils {

    /**
     * The whole text of a file; "" when it can't be read.
     */
    public static String readFile(String path) {
        // The stream is closed on every path, even when read fails.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding only after the full read keeps multi-byte characters whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file returns "", the same as an empty file.
            return "";
        }
    }
}
