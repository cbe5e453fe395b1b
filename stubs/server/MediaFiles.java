// Stand-in for the app's news server: makes the image and video files it serves. A PNG is a solid
// picture, a GIF is a two-frame animation with a sliding block, and an MP4 is a short H.264
// (baseline, I_PCM macroblocks) clip with a block moving over a solid background.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class MediaFiles {

    private MediaFiles() {
    }

    /**
     * "#3a7bd5" or "3a7bd5" gives {0x3a, 0x7b, 0xd5}. Anything else gives mid grey.
     */
    static int[] parseColor(String hex) {
        String h = hex == null ? "" : hex.trim();
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        try {
            int v = Integer.parseInt(h, 16);
            return new int[]{(v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff};
        } catch (NumberFormatException e) {
            return new int[]{128, 128, 128};
        }
    }

    /**
     * The same colour moved halfway to white.
     */
    static int[] lighter(int[] rgb) {
        return new int[]{(rgb[0] + 255) / 2, (rgb[1] + 255) / 2, (rgb[2] + 255) / 2};
    }

    // ---------------------------------------------------------------------------------------- PNG

    static byte[] png(int width, int height, int[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) rgb[0];
            row[2 + x * 3] = (byte) rgb[1];
            row[3 + x * 3] = (byte) rgb[2];
        }
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            compressed.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        // bit depth 8, colour type 2 (RGB), deflate, adaptive filtering, no interlace
        ihdr.write(8);
        ihdr.write(2);
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        pngChunk(out, "IHDR", ihdr.toByteArray());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes();
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    // ---------------------------------------------------------------------------------------- GIF

    /**
     * Two frames, half a second each, looping: the background colour with a lighter block that
     * sits on the left in the first frame and on the right in the second.
     */
    static byte[] gif(int width, int height, int[] rgb) {
        int[] light = lighter(rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "GIF89a");
        writeShortLe(out, width);
        writeShortLe(out, height);
        // global colour table present, 8-bit colour resolution, 4 entries (2^(1+1))
        out.write(0xf1);
        out.write(0);
        out.write(0);
        int[][] table = {rgb, light, {0, 0, 0}, {255, 255, 255}};
        for (int[] c : table) {
            out.write(c[0]);
            out.write(c[1]);
            out.write(c[2]);
        }
        // NETSCAPE2.0 application extension: loop forever
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeAscii(out, "NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShortLe(out, 0);
        out.write(0);

        int block = Math.max(1, Math.min(width, height) / 3);
        int top = (height - block) / 2;
        for (int frame = 0; frame < 2; frame++) {
            int left = frame == 0 ? block / 2 : width - block - block / 2;
            byte[] pixels = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean inBlock = x >= left && x < left + block && y >= top && y < top + block;
                    pixels[y * width + x] = (byte) (inBlock ? 1 : 0);
                }
            }
            // graphic control extension: delay 50 (hundredths of a second)
            out.write(0x21);
            out.write(0xf9);
            out.write(4);
            out.write(0);
            writeShortLe(out, 50);
            out.write(0);
            out.write(0);
            // image descriptor over the whole screen, no local table
            out.write(0x2c);
            writeShortLe(out, 0);
            writeShortLe(out, 0);
            writeShortLe(out, width);
            writeShortLe(out, height);
            out.write(0);
            int minCodeSize = 2;
            out.write(minCodeSize);
            byte[] data = lzw(pixels, minCodeSize);
            for (int i = 0; i < data.length; i += 255) {
                int n = Math.min(255, data.length - i);
                out.write(n);
                out.write(data, i, n);
            }
            out.write(0);
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    /**
     * GIF-flavoured LZW: variable code width from minCodeSize + 1 up to 12 bits, codes packed
     * least significant bit first, a clear code first and again whenever the table fills.
     */
    private static byte[] lzw(byte[] pixels, int minCodeSize) {
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        BitWriter bits = new BitWriter();
        Map<Integer, Integer> table = new HashMap<Integer, Integer>();
        int width = minCodeSize + 1;
        int next = end + 1;
        bits.write(clear, width);
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xff;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, width);
            if (next < 4096) {
                table.put(key, next);
                // The decoder adds each entry one code later, so the width grows once the entry
                // just added no longer fits.
                if (next == (1 << width) && width < 12) {
                    width++;
                }
                next++;
            } else {
                bits.write(clear, width);
                table.clear();
                width = minCodeSize + 1;
                next = end + 1;
            }
            prefix = k;
        }
        bits.write(prefix, width);
        bits.write(end, width);
        return bits.toByteArray();
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int acc;
        private int count;

        void write(int code, int width) {
            acc |= code << count;
            count += width;
            while (count >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                out.write(acc & 0xff);
                acc = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------------------------------- MP4

    /**
     * A clip of frames at 2 per second. Each frame is an IDR picture of I_PCM macroblocks: the
     * background colour with a lighter 16x16 block that moves one macroblock to the right per
     * frame. width and height are rounded down to whole macroblocks (at least one).
     */
    static byte[] mp4(int width, int height, int seconds, int[] rgb) {
        int mbw = Math.max(1, width / 16);
        int mbh = Math.max(1, height / 16);
        width = mbw * 16;
        height = mbh * 16;
        int fps = 2;
        int frames = Math.max(1, seconds * fps);
        int timescale = 1000;
        int frameDuration = timescale / fps;
        int duration = frames * frameDuration;

        byte[] sps = spsNal(mbw, mbh);
        byte[] pps = ppsNal();
        int[] back = yuv(rgb);
        int[] front = yuv(lighter(rgb));
        List<byte[]> samples = new ArrayList<byte[]>();
        for (int f = 0; f < frames; f++) {
            byte[] slice = idrSliceNal(f, mbw, mbh, back, front, f % mbw, mbh / 2);
            ByteArrayOutputStream sample = new ByteArrayOutputStream();
            writeInt(sample, slice.length);
            sample.write(slice, 0, slice.length);
            samples.add(sample.toByteArray());
        }

        byte[] ftyp = box("ftyp", concat(ascii("isom"), int32(0x200), ascii("isom"), ascii("iso2"),
                ascii("avc1"), ascii("mp41")));

        byte[] mvhd = fullBox("mvhd", 0, 0, concat(int32(0), int32(0), int32(timescale), int32(duration),
                int32(0x00010000), int16(0x0100), new byte[10], matrix(), new byte[24], int32(2)));
        byte[] tkhd = fullBox("tkhd", 0, 3, concat(int32(0), int32(0), int32(1), int32(0), int32(duration),
                new byte[8], int16(0), int16(0), int16(0), int16(0), matrix(), int32(width << 16),
                int32(height << 16)));
        byte[] mdhd = fullBox("mdhd", 0, 0, concat(int32(0), int32(0), int32(timescale), int32(duration),
                int16(0x55c4), int16(0)));
        byte[] hdlr = fullBox("hdlr", 0, 0, concat(int32(0), ascii("vide"), new byte[12],
                ascii("VideoHandler"), new byte[1]));
        byte[] vmhd = fullBox("vmhd", 0, 1, concat(int16(0), int16(0), int16(0), int16(0)));
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, concat(int32(1), fullBox("url ", 0, 1, new byte[0]))));

        byte[] avcC = box("avcC", concat(new byte[]{1, 66, (byte) 0xc0, 30, (byte) 0xff, (byte) 0xe1},
                int16(sps.length), sps, new byte[]{1}, int16(pps.length), pps));
        byte[] avc1 = box("avc1", concat(new byte[6], int16(1), int16(0), int16(0), new byte[12],
                int16(width), int16(height), int32(0x00480000), int32(0x00480000), int32(0), int16(1),
                new byte[32], int16(0x0018), int16(0xffff), avcC));
        byte[] stsd = fullBox("stsd", 0, 0, concat(int32(1), avc1));
        byte[] stts = fullBox("stts", 0, 0, concat(int32(1), int32(frames), int32(frameDuration)));
        byte[] stsc = fullBox("stsc", 0, 0, concat(int32(1), int32(1), int32(frames), int32(1)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        writeInt(sizes, 0);
        writeInt(sizes, frames);
        int mdatSize = 8;
        for (byte[] s : samples) {
            writeInt(sizes, s.length);
            mdatSize += s.length;
        }
        byte[] stsz = fullBox("stsz", 0, 0, sizes.toByteArray());

        // The chunk offset depends on the size of moov, which holds it; its box has a fixed size,
        // so moov is built once with a placeholder and once with the real offset.
        byte[] moov = null;
        int offset = 0;
        for (int pass = 0; pass < 2; pass++) {
            byte[] stco = fullBox("stco", 0, 0, concat(int32(1), int32(offset)));
            byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
            byte[] minf = box("minf", concat(vmhd, dinf, stbl));
            byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
            byte[] trak = box("trak", concat(tkhd, mdia));
            moov = box("moov", concat(mvhd, trak));
            offset = ftyp.length + moov.length + 8;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp, 0, ftyp.length);
        out.write(moov, 0, moov.length);
        writeInt(out, mdatSize);
        writeAscii(out, "mdat");
        for (byte[] s : samples) {
            out.write(s, 0, s.length);
        }
        return out.toByteArray();
    }

    /**
     * BT.601 studio range; samples stay within 16..240 so none is zero.
     */
    private static int[] yuv(int[] rgb) {
        int r = rgb[0];
        int g = rgb[1];
        int b = rgb[2];
        int y = (int) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b);
        int cb = (int) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b);
        int cr = (int) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b);
        return new int[]{clamp(y), clamp(cb), clamp(cr)};
    }

    private static int clamp(int v) {
        return Math.max(16, Math.min(240, v));
    }

    private static byte[] spsNal(int mbw, int mbh) {
        BitWriterMsb w = new BitWriterMsb();
        w.bits(66, 8);          // profile_idc: baseline
        w.bits(0xc0, 8);        // constraint_set0 and set1: constrained baseline
        w.bits(30, 8);          // level_idc 3.0
        w.ue(0);                // seq_parameter_set_id
        w.ue(0);                // log2_max_frame_num_minus4
        w.ue(2);                // pic_order_cnt_type
        w.ue(1);                // max_num_ref_frames
        w.bits(0, 1);           // gaps_in_frame_num_value_allowed_flag
        w.ue(mbw - 1);          // pic_width_in_mbs_minus1
        w.ue(mbh - 1);          // pic_height_in_map_units_minus1
        w.bits(1, 1);           // frame_mbs_only_flag
        w.bits(1, 1);           // direct_8x8_inference_flag
        w.bits(0, 1);           // frame_cropping_flag
        w.bits(0, 1);           // vui_parameters_present_flag
        w.trailing();
        return nal(0x67, w.toByteArray());
    }

    private static byte[] ppsNal() {
        BitWriterMsb w = new BitWriterMsb();
        w.ue(0);                // pic_parameter_set_id
        w.ue(0);                // seq_parameter_set_id
        w.bits(0, 1);           // entropy_coding_mode_flag: CAVLC
        w.bits(0, 1);           // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);                // num_slice_groups_minus1
        w.ue(0);                // num_ref_idx_l0_default_active_minus1
        w.ue(0);                // num_ref_idx_l1_default_active_minus1
        w.bits(0, 1);           // weighted_pred_flag
        w.bits(0, 2);           // weighted_bipred_idc
        w.se(0);                // pic_init_qp_minus26
        w.se(0);                // pic_init_qs_minus26
        w.se(0);                // chroma_qp_index_offset
        w.bits(0, 1);           // deblocking_filter_control_present_flag
        w.bits(0, 1);           // constrained_intra_pred_flag
        w.bits(0, 1);           // redundant_pic_cnt_present_flag
        w.trailing();
        return nal(0x68, w.toByteArray());
    }

    private static byte[] idrSliceNal(int frame, int mbw, int mbh, int[] back, int[] front, int blockX, int blockY) {
        BitWriterMsb w = new BitWriterMsb();
        w.ue(0);                // first_mb_in_slice
        w.ue(7);                // slice_type: I (all slices)
        w.ue(0);                // pic_parameter_set_id
        w.bits(0, 4);           // frame_num (IDR)
        w.ue(frame % 2);        // idr_pic_id: differs between neighbouring IDR pictures
        w.bits(0, 1);           // no_output_of_prior_pics_flag
        w.bits(0, 1);           // long_term_reference_flag
        w.se(0);                // slice_qp_delta
        for (int my = 0; my < mbh; my++) {
            for (int mx = 0; mx < mbw; mx++) {
                int[] c = (mx == blockX && my == blockY) ? front : back;
                w.ue(25);       // mb_type: I_PCM
                w.align();      // pcm_alignment_zero_bit
                for (int i = 0; i < 256; i++) {
                    w.bits(c[0], 8);
                }
                for (int i = 0; i < 64; i++) {
                    w.bits(c[1], 8);
                }
                for (int i = 0; i < 64; i++) {
                    w.bits(c[2], 8);
                }
            }
        }
        w.trailing();
        return nal(0x65, w.toByteArray());
    }

    /**
     * Header byte plus the payload with emulation prevention bytes inserted.
     */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            int v = b & 0xff;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static final class BitWriterMsb {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int acc;
        private int count;

        void bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                acc = (acc << 1) | ((value >> i) & 1);
                count++;
                if (count == 8) {
                    out.write(acc);
                    acc = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            bits(0, len - 1);
            bits(v, len);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                bits(0, 1);
            }
        }

        void trailing() {
            bits(1, 1);
            align();
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    private static byte[] matrix() {
        return concat(int32(0x00010000), int32(0), int32(0), int32(0), int32(0x00010000), int32(0),
                int32(0), int32(0), int32(0x40000000));
    }

    private static byte[] box(String type, byte[] payload) {
        return concat(int32(8 + payload.length), ascii(type), payload);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[] payload) {
        return box(type, concat(int32((version << 24) | flags), payload));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] int16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        try {
            return s.getBytes("US-ASCII");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = ascii(s);
        out.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        byte[] b = int32(v);
        out.write(b, 0, 4);
    }

    private static void writeShortLe(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
