/*
 * Builds a multipart/form-data body in memory. The constructor picks a random boundary, each
 * addBinaryPart appends one part delimited by it, getContentType gives the matching header value,
 * and writeTo appends the closing boundary and copies the buffer out. Call writeTo after all parts
 * are added: each call appends another closing boundary to the same buffer.
 */
package com.belvalin.net.volley;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MultipartBuilder {
    /**
     * Boundaries are 30 characters drawn from this 64-symbol alphabet.
     */
    private static final char[] boundaryChars = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static final byte[] binaryPartHeader = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private static final byte[] eightBitPartHeader = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();

    private String boundary = null;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartBuilder() {
        this.boundary = generateBoundary();
    }

    /**
     * Part layout: a boundary line, Content-Type, Content-Disposition, then the transfer header
     * (which ends with the blank line), the data and a CRLF. A write failure is printed, leaving a
     * partly written part.
     */
    private void appendPart(String paramName, byte[] data, String mimeType, byte[] contentTransferHeader, String fileName) {
        try {
            writeBoundary();
            body.write(("Content-Type: " + mimeType + "\r\n").getBytes());
            body.write(buildDispositionHeader(paramName, fileName));
            body.write(contentTransferHeader);
            body.write(data);
            body.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] buildDispositionHeader(String paramName, String fileName) {
        StringBuilder dispositionHeaderLine = new StringBuilder();
        dispositionHeaderLine.append("Content-Disposition: form-data; name=\"" + paramName + "\"");
        // The filename attribute appears only when one is given; addBinaryPart always passes
        // "no-file".
        if (!TextUtils.isEmpty(fileName)) {
            dispositionHeaderLine.append("; filename=\"" + fileName + "\"");
        }

        return dispositionHeaderLine.append("\r\n").toString().getBytes();
    }

    private String generateBoundary() {
        StringBuffer buf = new StringBuffer();
        Random rand = new Random();
        int count = 30;
        // Post-decrement runs the loop exactly 30 times, once per boundary character.
        while (count-- > 0) {
            buf.append(boundaryChars[rand.nextInt(boundaryChars.length)]);
        }
        return buf.toString();
    }

    private void writeBoundary() throws IOException {
        String boundaryString = "--" + boundary + "\r\n";
        body.write(boundaryString.getBytes());
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // The terminator is "--" + boundary + "--", distinct from the part delimiters written by
        // writeBoundary.
        String endBoundary = "--" + boundary + "--\r\n";
        body.write(endBoundary.getBytes());
        outputStream.write(body.toByteArray());
    }

    public void addBinaryPart(String paramName, byte[] data) {
        appendPart(paramName, data, "application/octet-stream", binaryPartHeader, "no-file");
    }
}
