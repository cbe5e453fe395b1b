// Stand-in for the YouTube extractor library's org.extractor.youtube.model.FormatType (not served
// by any registry).
package org.extractor.youtube.model;

/**
 * Container formats of a stream; code is the value found in StreamFormat.typeCode.
 */
public enum FormatType {
    MPEG_4(0x0);

    public final int code;

    FormatType(int code) {
        this.code = code;
    }
}
