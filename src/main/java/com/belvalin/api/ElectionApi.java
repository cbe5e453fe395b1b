/*
 * Client for an election endpoint on the v1 host. fetchElection GETs the endpoint and hands the
 * raw JSON to the callback. saveParty POSTs the chosen party and reports the DataCache parse
 * result. CandidateParser is a separate parser that maps a response's data array to Label objects.
 */
package com.belvalin.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.beans.Label;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.parser.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectionApi extends BaseApi {
    /**
     * Maps each entry of the "data" array to a Label by reusing Label fields: title gets
     * candidate_avatar, url gets party, image gets party_avatar, and ratio gets support as a
     * float. A null response or one without data yields an immutable empty list.
     */
    public static class CandidateParser implements ResponseParser<List<Label>, JSONObject> {
        @Override
        public List<Label> parse(JSONObject responseData) {
            if (responseData != null && responseData.has("data")) {
                List<Label> labels = new ArrayList<Label>();
                JSONArray array = responseData.optJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    Label label = new Label();
                    JSONObject item = array.optJSONObject(i);
                    label.title = item.optString("candidate_avatar");
                    label.url = item.optString("party");
                    label.image = item.optString("party_avatar");
                    label.ratio = (float) item.optDouble("support");
                    labels.add(label);
                }

                return labels;
            }

            return Collections.emptyList();

        }
    }

    private static DataCache dataCache;

    static {
        dataCache = DataCache.getInstance();
    }

    public ElectionApi() {
    }

    /**
     * Builds {"party": party}. A JSONException is printed, and the body is returned without the
     * key.
     */
    private JSONObject buildPartyBody(String party) {
        JSONObject body = new JSONObject();

        try {
            body.put("party", party);
        }
        catch(JSONException e) {
            e.printStackTrace();
            return body;
        }

        return body;
    }

    public void fetchElection(final ResponseCallback<JSONObject> callback) {
        request(Request.Method.GET, ApiHosts.apiV1Url + "apps/up_election/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // The response is passed on unparsed, so callers read its fields themselves.
                    callback.onResult(null, response);
                }
            }
        }, callback);
    }

    public void saveParty(String party, final BooleanCallback callback) {
        request(Request.Method.POST, ApiHosts.apiV1Url + "apps/up_election/", buildPartyBody(party), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // Uses the same shared DataCache parser that AutoUpdateApi uses for its
                    // boolean result.
                    callback.onResult(null, dataCache.parse(response));
                }
            }
        }, callback);
    }
}
