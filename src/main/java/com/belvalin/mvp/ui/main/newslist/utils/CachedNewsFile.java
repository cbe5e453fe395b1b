/*
 * Stores one string per file name under the cache directory from StorageUtils. writeCache replaces
 * the file's content and readCache returns it.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.brivotec.utils.io.IoUtils;
import com.belvalin.app.BelvaLinApp;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Reads and writes a text file in the cache directory.
 */

public class CachedNewsFile {
    String fileName;

    public CachedNewsFile(String name) {
        // The name is appended directly to the cache directory path with no separator added, so it
        // must carry any leading separator itself.
        fileName = name;
    }

    public String readCache() {
        BufferedReader br = null;
        try {
            String fName = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + fileName;
            File file = new File(fName);
            FileReader fr = new FileReader(file);
            br = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line endings, so multi-line content comes back joined into a single
            // line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file yields an empty string instead of an exception.
            return "";
        } finally {
            IoUtils.closeQuietly(br);
        }
    }

    public void writeCache(String json) {
        File file = new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // PrintWriter truncates existing content, so each write replaces the file. Failures to
            // open it are printed and otherwise ignored.
            PrintWriter pw = new PrintWriter(file);
            pw.print(json);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
