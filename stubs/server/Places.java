// Stand-in for the app's news server: the cities of the Local channel with their weather, where
// they lie and which addresses they are located by, and the election poll, from the data file
// ("cities", "city_locations", "ip_cities", "elections"); also for the map service's geocoding of
// a city name. Each user's chosen city and vote are held in memory.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Places {

    private final NewsData data;
    private final Map<String, Map<String, Object>> cityOfUser = new HashMap<String, Map<String, Object>>();
    private final Map<String, String> voteOfUser = new HashMap<String, String>();

    Places(NewsData data) {
        this.data = data;
    }

    // ---------------------------------------------------------------------------------- cities

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> allCities() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object group : data.configList("cities")) {
            for (Object city : Json.list((Map<String, Object>) group, "cities")) {
                out.add((Map<String, Object>) city);
            }
        }
        return out;
    }

    /** The city item the app parses: {name, title, alias}. */
    private static Map<String, Object> cityItem(Map<String, Object> city) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", Json.str(city, "name", ""));
        m.put("title", Json.str(city, "title", ""));
        m.put("alias", Json.list(city, "alias"));
        return m;
    }

    private static String slug(String s) {
        return s == null ? "" : s.trim().replace(" ", "-").toLowerCase(Locale.US);
    }

    /** The city whose key, title or an alias matches (as a slug), or null. */
    Map<String, Object> findCity(String key) {
        String k = slug(key);
        if (k.isEmpty()) {
            return null;
        }
        for (Map<String, Object> city : allCities()) {
            if (k.equals(slug(Json.str(city, "name", ""))) || k.equals(slug(Json.str(city, "title", "")))) {
                return city;
            }
            for (Object alias : Json.list(city, "alias")) {
                if (k.equals(slug(String.valueOf(alias)))) {
                    return city;
                }
            }
        }
        return null;
    }

    /** GET v4/categories/cities/: [{"<group>": [city item...]}, ...] in the data file's order. */
    @SuppressWarnings("unchecked")
    List<Object> cityGroups() {
        List<Object> out = new ArrayList<Object>();
        for (Object o : data.configList("cities")) {
            Map<String, Object> group = (Map<String, Object>) o;
            List<Object> items = new ArrayList<Object>();
            for (Object city : Json.list(group, "cities")) {
                items.add(cityItem((Map<String, Object>) city));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put(Json.str(group, "group", ""), items);
            out.add(m);
        }
        return out;
    }

    /** GET v1/apps/ip2city/: the city the caller's address is listed under; {} when unknown. */
    Map<String, Object> cityOfAddress(String address) {
        Map<String, Object> city = findCity(Json.str(data.config("ip_cities"), address, ""));
        return city == null ? new LinkedHashMap<String, Object>() : cityItem(city);
    }

    /** POST v1/users/mine/origin_city/: the most precise of locality, level2, level1 that is a city. */
    Map<String, Object> cityOfAddress(Map<String, Object> levels) {
        for (String key : new String[]{"locality", "level2", "level1"}) {
            Map<String, Object> city = findCity(Json.str(levels, key, ""));
            if (city != null) {
                return cityItem(city);
            }
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * GET maps/api/geocode/json?address=: the map service's answer for a city name, {status: "OK",
     * results: [{geometry: {location: {lat, lng}}}]}; status "ZERO_RESULTS" for an unknown place.
     */
    Map<String, Object> geocode(String address) {
        Map<String, Object> city = findCity(address);
        Map<String, Object> at = city == null ? null : Json.obj(data.config("city_locations"), Json.str(city, "name", ""));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        List<Object> results = new ArrayList<Object>();
        if (at != null) {
            Map<String, Object> geometry = new LinkedHashMap<String, Object>();
            geometry.put("location", at);
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("geometry", geometry);
            results.add(result);
        }
        m.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        m.put("results", results);
        return m;
    }

    /** POST v2/users/mine/city/: the user's city, or false when the server has no such city. */
    synchronized boolean setCity(UserStore.User user, String key) {
        Map<String, Object> city = findCity(key);
        if (city == null) {
            return false;
        }
        cityOfUser.put(user.id, city);
        return true;
    }

    synchronized Map<String, Object> cityOf(UserStore.User user) {
        return user == null ? null : cityOfUser.get(user.id);
    }

    /**
     * The user's channel objects with the Local channel shown as the user's city.
     */
    List<Object> withCity(List<Object> channels, Map<String, Object> city) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : channels) {
            @SuppressWarnings("unchecked")
            Map<String, Object> ch = (Map<String, Object>) o;
            if (city != null && "local".equalsIgnoreCase(Json.str(ch, "name", ""))) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("name", Json.str(city, "name", ""));
                m.put("title", Json.str(city, "title", ""));
                out.add(m);
            } else {
                out.add(ch);
            }
        }
        return out;
    }

    /**
     * GET v1/categories/local/weather/: the weather of the city named by city_id, else of the
     * user's city (the coordinates come encoded and are not read); status "no_city" without one.
     */
    Map<String, Object> weather(String cityId, UserStore.User user) {
        Map<String, Object> city = findCity(cityId);
        if (city == null) {
            city = cityOf(user);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Map<String, Object> w = city == null ? null : Json.obj(city, "weather");
        if (w == null) {
            m.put("status", "no_city");
            return m;
        }
        long now = System.currentTimeMillis() / 1000;
        m.put("status", "ok");
        m.put("lid", (long) allCities().indexOf(city) + 1);
        m.put("weather_page", "");
        m.put("code", Json.str(w, "code", "d01"));
        m.put("wn", Json.str(w, "wn", ""));
        m.put("station", Json.str(city, "title", ""));
        m.put("localtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now * 1000)));
        for (String key : new String[]{"temp", "feel", "uv", "high", "low", "ws", "rh"}) {
            m.put(key, Json.num(w, key, 0));
        }
        m.put("update", now);
        Map<String, Object> tomorrow = Json.obj(w, "tomorrow");
        m.put("tomorrow", tomorrow != null ? tomorrow : new LinkedHashMap<String, Object>());
        return m;
    }

    // ------------------------------------------------------------------------------- elections

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> parties() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object o : Json.list(data.config("elections"), "parties")) {
            out.add((Map<String, Object>) o);
        }
        return out;
    }

    /**
     * GET v1/apps/up_election/: {data: [{party, party_avatar, candidate_avatar, support}]}, support
     * being the party's share of the votes (the data file's earlier votes plus the users').
     */
    synchronized Map<String, Object> poll(String base) {
        Map<String, Long> votes = new LinkedHashMap<String, Long>();
        long total = 0;
        for (Map<String, Object> p : parties()) {
            votes.put(Json.str(p, "party", ""), Json.num(p, "votes", 0));
        }
        for (String party : voteOfUser.values()) {
            votes.put(party, votes.get(party) + 1);
        }
        for (long n : votes.values()) {
            total += n;
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> p : parties()) {
            String party = Json.str(p, "party", "");
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("party", party);
            m.put("party_avatar", base + "/img/" + Json.str(p, "avatar", "") + ".png?w=96&h=96");
            m.put("candidate_avatar", base + "/img/" + Json.str(p, "candidate", "") + ".png?w=96&h=96");
            m.put("support", total == 0 ? 0.0 : (double) votes.get(party) / total);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("data", list);
        return m;
    }

    /** POST v1/apps/up_election/: one vote per user (a later vote replaces it); unknown parties fail. */
    synchronized boolean vote(UserStore.User user, String party) {
        for (Map<String, Object> p : parties()) {
            if (Json.str(p, "party", "").equals(party)) {
                voteOfUser.put(user.id, party);
                return true;
            }
        }
        return false;
    }
}
