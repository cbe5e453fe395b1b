// Stand-in for the app's news server: reads a multipart/form-data request body (comment posts with
// text or an audio file, picture uploads) into its text fields and its file parts.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Multipart {

    /** name -> text of the fields without a file name */
    final Map<String, String> fields = new LinkedHashMap<String, String>();
    /** name -> bytes of the parts with a file name */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    /**
     * The parts of body; a content type without a boundary gives no parts.
     */
    static Multipart read(String contentType, InputStream body) throws IOException {
        Multipart m = new Multipart();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = body.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return m;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim();
        byte[] data = buf.toByteArray();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary line
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next boundary
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    byte[] part = new byte[contentEnd - contentStart];
                    System.arraycopy(data, contentStart, part, 0, part.length);
                    m.files.put(name, part);
                } else {
                    m.fields.put(name, new String(data, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return m;
    }

    String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
