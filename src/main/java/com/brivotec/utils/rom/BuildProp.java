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

    public String getProperty(String str) {
        String str2 = null;
        if (this.properties != null) {
            str2 = this.properties.getProperty(str, null);
        }
        return str2;
    }

    public boolean hasKey(Object obj) {
        return this.properties == null ? false : this.properties.containsKey(obj);
    }

    public void reset() {
        closeStream();
        instance = null;
    }
}
