/*
 * Loads the system build.prop from the root directory into a Properties object, closes the file
 * right after loading, and answers key lookups from that copy. getInstance creates the single
 * instance lazily. reset drops it, so the next getInstance reads the file again.
 */
package com.brivotec.utils.rom;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
    private static BuildProp instance;
    private final Properties properties = new Properties();
    private FileInputStream stream;

    /**
     * If opening or loading throws, the IOException reaches the caller of getInstance and no
     * instance is stored.
     */
    private BuildProp() throws IOException {
        this.stream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        this.properties.load(this.stream);
        closeStream();
    }

    public static BuildProp getInstance() throws IOException {
        if (instance == null) {
            instance = new BuildProp();
        }
        return instance;
    }

    private void closeStream() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.stream = null;
    }

    public String getProperty(String key) {
        String value = null;
        if (this.properties != null) {
            value = this.properties.getProperty(key, null);
        }
        return value;
    }

    public boolean hasKey(Object key) {
        return this.properties == null ? false : this.properties.containsKey(key);
    }

    public void reset() {
        closeStream();
        // Because instance is cleared here, a caller still holding the old object can keep reading
        // its loaded properties.
        instance = null;
    }
}
