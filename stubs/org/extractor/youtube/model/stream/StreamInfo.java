// Stand-in for the YouTube extractor library's org.extractor.youtube.model.stream.StreamInfo.
package org.extractor.youtube.model.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * What was extracted for a video: its streams.
 */
public class StreamInfo {
    public List<StreamFormat> formats = new ArrayList<>();
}
