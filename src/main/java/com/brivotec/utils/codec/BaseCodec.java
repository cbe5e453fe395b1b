/*
 * Shared machinery for block-based byte encoders and decoders, where each unencodedBlockSize input
 * bytes become encodedBlockSize output bytes, optionally split into lines. Subclasses implement
 * encode, decode and isInAlphabet for the actual conversion and write into buffer at writePos,
 * growing it with ensureBufferSize. The public encode and decode reset all state, feed the whole
 * input once, call again with a length of -1 to flush, then copy out what was written through
 * readResult.
 */
package com.brivotec.utils.codec;

import java.io.UnsupportedEncodingException;

public abstract class BaseCodec {
    protected final int lineLength;
    private final int unencodedBlockSize;
    private final int lineSeparatorSize;
    private final int encodedBlockSize;
    protected boolean eof;
    /**
     * Output bytes from readPos up to writePos have not been read yet; the buffer is dropped to
     * null once fully read or on reset.
     */
    protected byte[] buffer;
    protected int modulusPos;
    protected int currentLinePos;
    protected int writePos;
    private int readPos;

    protected BaseCodec(int unencodedBlockSize, int encodedBlockSize,
                        int lineLength, int lineSeparatorSize) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Line length is rounded down to whole encoded blocks, and line splitting is off (0) when
        // lineLength or lineSeparatorSize is not positive; for example 10 with 4-byte blocks gives
        // 8.
        this.lineLength = (lineLength > 0 && lineSeparatorSize > 0) ? lineLength / encodedBlockSize * encodedBlockSize : 0;
        this.lineSeparatorSize = lineSeparatorSize;
    }

    private static IllegalStateException encodingError(String charset, UnsupportedEncodingException e) {
        return new IllegalStateException(charset + ": " + e);
    }

    public static String decodeWithCharset(byte[] bytes, String charset) {
        if (bytes == null) return null;
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw encodingError(charset, e);
        }
    }

    public static byte[] getBytesWithCharset(String string, String charset) {
        if (string == null) return null;
        try {
            return string.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw encodingError(charset, e);
        }
    }

    private void ensureCapacity() {
        if (this.buffer == null) {
            this.buffer = new byte[getDefaultBufferSize()];
            this.writePos = 0;
            this.readPos = 0;
        } else {
            // Grows by doubling and copying, leaving the positions unchanged; one call doubles
            // only once.
            byte[] b = new byte[this.buffer.length * 2];
            System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
            this.buffer = b;
        }
    }

    public static byte[] getBytesUtf8(String string) {
        return getBytesWithCharset(string, "UTF-8");
    }

    public static String newStringUtf8(byte[] bytes) {
        return decodeWithCharset(bytes, "UTF-8");
    }

    private void reset() {
        this.buffer = null;
        this.writePos = 0;
        this.readPos = 0;
        this.modulusPos = 0;
        this.currentLinePos = 0;
        this.eof = false;
    }

    abstract void decode(byte[] in, int inPos, int inAvail);

    abstract void encode(byte[] in, int inPos, int inAvail);

    protected int getDefaultBufferSize() {
        return 8192;
    }

    int available() {
        if (buffer != null) {
            return writePos - readPos;
        }
        return 0;
    }

    protected abstract boolean isInAlphabet(byte octet);

    protected void ensureBufferSize(int size) {
        // Grows when there is no buffer yet or fewer than size bytes remain after writePos.
        if ((buffer == null) || (buffer.length < writePos + size)) {
            ensureCapacity();
        }
    }

    public byte[] decode(String pArray) {
        return decode(getBytesUtf8(pArray));
    }

    public byte[] decode(byte[] pArray) {
        reset();
        // Null or empty input is returned as is, without calling the subclass.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        decode(pArray, 0, pArray.length);
        // a negative length signals end of input
        decode(pArray, 0, -1);

        byte[] result = new byte[writePos];
        readResult(result, 0, result.length);
        return result;
    }

    int readResult(byte[] b, int bPos, int bAvail) {
        if (buffer != null) {
            // Copies at most bAvail bytes; with no buffer it returns -1 after end of input and 0
            // before it.
            int len = Math.min(available(), bAvail);
            System.arraycopy(buffer, readPos, b, bPos, len);
            readPos += len;
            if (readPos >= writePos) {
                buffer = null; // everything has been read, release the buffer
            }
            return len;
        } else {
            return eof ? -1 : 0;
        }
    }

    public byte[] encode(byte[] pArray) {
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        encode(pArray, 0, pArray.length);
        encode(pArray, 0, -1);
        byte[] buf = new byte[writePos - readPos];
        readResult(buf, 0, buf.length);
        return buf;
    }

    protected boolean containsAlphabetOrPad(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (int i = 0; i < arrayOctet.length; i++) {
            // Stops at the first byte that is the pad '=' or belongs to the alphabet; null or
            // empty input gives false.
            if ('=' == arrayOctet[i] || isInAlphabet(arrayOctet[i])) {
                return true;
            }
        }
        return false;
    }

    public long getEncodedLength(byte[] pArray) {
        // Rounds the input up to whole blocks, then adds one separator per started line; for
        // example 10 bytes with blocks of 3 in and 4 out gives 4 blocks or 16 bytes, and
        // lineLength 8 with 2-byte separators adds 2 lines times 2 for 20.
        long len = ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize) * (long) encodedBlockSize;
        if (lineLength > 0) {
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorSize;
        }
        return len;
    }
}
