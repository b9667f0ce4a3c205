/*
 * Parses the response string into a JSONObject for WalletPopup. Malformed JSON returns the empty
 * initial object, so a later getString call on it throws JSONException.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore {

    JSONObject jObject = new JSONObject();

    String jsonData;

    public JsonStore(String response) {
        jsonData = response;
    }

    public JSONObject parse() {

        try {
            jObject = new JSONObject(jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }
}
