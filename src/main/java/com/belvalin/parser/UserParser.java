/*
 * Maps a user JSON response onto a User, filling the id, name, gender, token, source, registration
 * flag and avatar URL. A null response yields a new default User rather than null.
 */
package com.belvalin.parser;

import com.belvalin.facebook.User;

import org.json.JSONObject;

public class UserParser implements ResponseParser<User, JSONObject> {
    @Override
    public User parse(JSONObject response) {
        User user = new User();
        if (response == null) {
            return user;
        }

        // Missing keys give "", 0 or false through the opt getters.
        user.id = response.optString("id");
        user.gender = response.optInt("gender");
        user.name = response.optString("name");
        user.token = response.optString("token");
        user.source = response.optString("source");
        user.hasRegistered = response.optBoolean("has_registered");

        // portraitUrl stays unset when the response has no avatar object.
        JSONObject avatar = response.optJSONObject("avatar");
        if (avatar != null) {
            user.portraitUrl = avatar.optString("origin");
        }

        return user;
    }
}
