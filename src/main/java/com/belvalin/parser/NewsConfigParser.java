/*
 * Reads the "conf" object of a news-config response into a Bounds holding start, end, interval and
 * the sendtoall flag.
 */
package com.belvalin.parser;

import com.belvalin.beans.Bounds;

import org.json.JSONObject;

public class NewsConfigParser implements ResponseParser<Bounds, JSONObject> {
    @Override
    public Bounds parse(JSONObject response) {
        // A null response, or one whose "conf" is missing or is not an object, returns null.
        if (response == null || !response.has("conf")) {
            return null;
        }

        JSONObject conf = response.optJSONObject("conf");
        if (conf == null) {
            return null;
        }
        Bounds bound = new Bounds();
        // Each missing field becomes 0 through optInt.
        bound.start = conf.optInt("start");
        bound.sendToAll = conf.optInt("sendtoall");
        bound.end = conf.optInt("end");
        bound.interval = conf.optInt("interval");
        return bound;
    }
}
