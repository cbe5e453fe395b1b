// Stand-in for the app's news server: what users send in (feedback with pictures, media
// cooperation and media feedback requests), held in memory, and the media statement shown to
// would-be partners.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Inbox {

    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    private int nextPicture = 1;

    /**
     * Keeps one message of the kind (feedback, media_cooperation, media_feedback) with the sender.
     */
    synchronized void add(String kind, UserStore.User from, Map<String, Object> body) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(body);
        m.put("kind", kind);
        m.put("user_id", from != null ? from.id : "");
        messages.add(m);
    }

    synchronized List<Map<String, Object>> messages(String kind) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages) {
            if (kind.equals(m.get("kind"))) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * Keeps an uploaded picture; its name is where it is served (base/uploads/name).
     */
    synchronized String addPicture(byte[] bytes) {
        String name = "p" + (nextPicture++) + ".jpg";
        pictures.put(name, bytes);
        return name;
    }

    synchronized byte[] picture(String name) {
        return pictures.get(name);
    }
}
