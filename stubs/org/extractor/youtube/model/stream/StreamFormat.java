// Stand-in for the YouTube extractor library's org.extractor.youtube.model.stream.StreamFormat.
package org.extractor.youtube.model.stream;

/**
 * One playable stream of a video.
 */
public class StreamFormat {
    public String url;
    /** A FormatType code. */
    public int typeCode;
    /** For example "360p". */
    public String resolution;
}
