package com.belvalin.net3.multipart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * A multipart/form-data body built in memory: text fields and whole files, each as one part
 * between boundary lines. The boundary is 30 random characters.
 */
public class MultipartBody {
    private static final char[] boundaryChars = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String boundary;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartBody() {
        StringBuilder buf = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(boundaryChars[rand.nextInt(boundaryChars.length)]);
        }
        this.boundary = buf.toString();
    }

    /**
     * A text field, sent as UTF-8. A null value is sent empty.
     */
    public void addParam(String name, String value) {
        try {
            writePartHeader(name, null, "text/plain; charset=UTF-8");
            body.write((value != null ? value : "").getBytes("UTF-8"));
            body.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file as one binary part named after the file. A file that cannot be read is left
     * out and the error printed.
     */
    public void addFile(String name, File file) {
        byte[] data;
        try {
            data = readFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            writePartHeader(name, file.getName(), "application/octet-stream");
            body.write(data);
            body.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The parts added so far followed by the closing boundary. The body itself is left as it is,
     * so this can be called more than once.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            body.writeTo(out);
            out.write(("--" + boundary + "--\r\n").getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private void writePartHeader(String name, String fileName, String mimeType) throws IOException {
        StringBuilder header = new StringBuilder();
        header.append("--").append(boundary).append("\r\n");
        header.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
        if (fileName != null) {
            header.append("; filename=\"").append(fileName).append("\"");
        }
        header.append("\r\n");
        header.append("Content-Type: ").append(mimeType).append("\r\n\r\n");
        body.write(header.toString().getBytes("UTF-8"));
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
