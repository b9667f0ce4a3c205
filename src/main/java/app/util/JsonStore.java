package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore {

    static JSONObject jObject;

    static String jsonData;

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
