package com.brivotec.utils.codec;

/**
 * Base64 text for bytes: standard alphabet, '=' padding, no line breaks.
 */
public class ByteCodec {
    private static final byte[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };
    private static final byte PAD = '=';
    private static final int[] DECODE_TABLE = new int[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = i;
        }
    }

    /**
     * Null stays null; empty input gives "".
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BaseCodec.newStringUtf8(new Base64().encode(bytes));
    }

    /**
     * Characters outside the alphabet are skipped; decoding stops at the first '='.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return new Base64().decode(text);
    }

    /**
     * One instance per call: BaseCodec keeps the work state in its fields.
     */
    private static class Base64 extends BaseCodec {
        private int bitWorkArea;

        Base64() {
            super(3, 4, 0, 0);
        }

        @Override
        void encode(byte[] in, int inPos, int inAvail) {
            if (eof) {
                return;
            }
            if (inAvail < 0) {
                // end of input: flush the 1 or 2 bytes still in the work area, with padding
                eof = true;
                if (modulusPos == 0) {
                    return;
                }
                ensureBufferSize(4);
                if (modulusPos == 1) {
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 2) & 0x3f];
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea << 4) & 0x3f];
                    buffer[writePos++] = PAD;
                    buffer[writePos++] = PAD;
                } else {
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 10) & 0x3f];
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 4) & 0x3f];
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea << 2) & 0x3f];
                    buffer[writePos++] = PAD;
                }
                currentLinePos += 4;
                return;
            }
            for (int i = 0; i < inAvail; i++) {
                ensureBufferSize(4);
                modulusPos = (modulusPos + 1) % 3;
                int b = in[inPos++] & 0xff;
                bitWorkArea = (bitWorkArea << 8) + b;
                if (modulusPos == 0) {
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 18) & 0x3f];
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 12) & 0x3f];
                    buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 6) & 0x3f];
                    buffer[writePos++] = ENCODE_TABLE[bitWorkArea & 0x3f];
                    currentLinePos += 4;
                }
            }
        }

        @Override
        void decode(byte[] in, int inPos, int inAvail) {
            if (eof) {
                return;
            }
            if (inAvail < 0) {
                eof = true;
            }
            for (int i = 0; i < inAvail; i++) {
                ensureBufferSize(3);
                byte b = in[inPos++];
                if (b == PAD) {
                    eof = true;
                    break;
                }
                if (b >= 0 && b < DECODE_TABLE.length) {
                    int value = DECODE_TABLE[b];
                    if (value >= 0) {
                        modulusPos = (modulusPos + 1) % 4;
                        bitWorkArea = (bitWorkArea << 6) + value;
                        if (modulusPos == 0) {
                            buffer[writePos++] = (byte) ((bitWorkArea >> 16) & 0xff);
                            buffer[writePos++] = (byte) ((bitWorkArea >> 8) & 0xff);
                            buffer[writePos++] = (byte) (bitWorkArea & 0xff);
                        }
                    }
                }
            }
            // 2 or 3 characters left over carry 1 or 2 bytes
            if (eof && modulusPos != 0) {
                ensureBufferSize(3);
                if (modulusPos == 2) {
                    bitWorkArea = bitWorkArea >> 4;
                    buffer[writePos++] = (byte) (bitWorkArea & 0xff);
                } else if (modulusPos == 3) {
                    bitWorkArea = bitWorkArea >> 2;
                    buffer[writePos++] = (byte) ((bitWorkArea >> 8) & 0xff);
                    buffer[writePos++] = (byte) (bitWorkArea & 0xff);
                }
                modulusPos = 0;
            }
        }

        @Override
        protected boolean isInAlphabet(byte octet) {
            return octet >= 0 && octet < DECODE_TABLE.length && DECODE_TABLE[octet] != -1;
        }
    }
}
