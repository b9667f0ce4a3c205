/*
 * Parses the stored response string into a JSONObject when parse is called. Malformed JSON is
 * logged, and the empty object from the field initializer is returned instead.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

private JSONObject jObject = new JSONObject();

private String jsonData;

    public JsonParser(String response) {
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
