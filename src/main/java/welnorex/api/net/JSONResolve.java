package welnorex.api.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * Reads chosen top-level fields of a JSON object.
 */
public class JSONResolve {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile JSONResolve instance = null;

    private JSONResolve() {
    }

    public static JSONResolve getInstance() {
        if (instance == null) {
            synchronized (JSONResolve.class) {
                if (instance == null) {
                    instance = new JSONResolve();
                }
            }
        }
        return instance;
    }

    /**
     * Maps each key present in the top-level object to its value as text: strings and numbers as
     * written (8 stays "8"), objects and arrays as their JSON text. Null values and absent keys are
     * left out. trim true trims the texts (VersionS passes false and trims "url" itself).
     * Never null: bad or non-object JSON gives an empty map.
     */
    public HashMap<String, Object> parseHashMap1(String json, String[] keys, boolean trim) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        JsonObject object;
        try {
            // A null json is parsed as empty text. That is not an object, so it ends in an empty
            // map.
            JsonElement root = JsonParser.parseString(json == null ? "" : json);
            if (!root.isJsonObject()) {
                return map;
            }
            object = root.getAsJsonObject();
        } catch (RuntimeException e) {
            return map;
        }
        for (String key : keys) {
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                continue;
            }
            // Booleans become "true" or "false". Objects and arrays become their JSON text, not
            // their contents.
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            // A key repeated in keys is simply put twice with the same value.
            map.put(key, trim ? text.trim() : text);
        }
        return map;
    }
}
