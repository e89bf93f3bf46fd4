/*
 * Wraps org.json JSONArray access so that a JSONException becomes a return value and is never
 * thrown. Getters return null when the index is out of range or the element has the wrong type.
 * Put methods return a boolean. Appending returns true except for the double overload, which
 * returns false when the library rejects the value. Indexed puts return false whenever the
 * library's put(index, value) throws, and the JSONObject and JSONArray indexed forms share the
 * _put helper.
 */
package jp.co.bratavia.lib.org.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayTool {
    /**
     * Returns null both for a missing index and for an element that is not a JSONObject, so a
     * caller cannot tell these two cases apart.
     */
    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        JSONObject ret = null;
        try {
            ret = jsonArray.getJSONObject(index);
        } catch (JSONException e) {}
        return ret;
    }

    public static JSONArray getJSONArray(JSONArray jsonArray, int index) {
        JSONArray ret = null;
        try {
            ret = jsonArray.getJSONArray(index);
        } catch (JSONException e) {}
        return ret;
    }

    /**
     * Returns null only when the library throws for this index, for example when the index is past
     * the end of the array.
     */
    public static String getString(JSONArray jsonArray, int index) {
        String ret = null;
        try {
            ret = jsonArray.getString(index);
        } catch (JSONException e) {}
        return ret;
    }

    /**
     * The library's boolean append does not throw, so this overload always reports true.
     */
    public static boolean put(JSONArray jsonArray, boolean value) {
        jsonArray.put(value);
        return true;
    }

    /**
     * Returns false when JSONArray refuses the double, as org.json does for NaN or infinite
     * values; the array is not changed in that case.
     */
    public static boolean put(JSONArray jsonArray, double value) {
    	try {
    		jsonArray.put(value);
    	} catch (JSONException e) {
    		return false;
    	}
        return true;
    }

    public static boolean put(JSONArray jsonArray, int value) {
        jsonArray.put(value);
        return true;
    }

    public static boolean put(JSONArray jsonArray, long value) {
        jsonArray.put(value);
        return true;
    }

    public static boolean put(JSONArray jsonArray, JSONObject value) {
        jsonArray.put(value);
        return true;
    }

    public static boolean put(JSONArray jsonArray, JSONArray value) {
        jsonArray.put(value);
        return true;
    }

    /**
     * Result is true only if put(index, value) finished without a JSONException; otherwise the
     * array is left as it was.
     */
    public static boolean put(JSONArray jsonArray, int index, boolean value) {
        boolean ret = false;
        try {
            jsonArray.put(index, value);
            ret = true;
        } catch (JSONException e) {}
        return ret;
    }

    public static boolean put(JSONArray jsonArray, int index, double value) {
    	boolean ret = false;
        try {
            jsonArray.put(index, value);
            ret = true;
        } catch (JSONException e) {}
        return ret;
    }

    public static boolean put(JSONArray jsonArray, int index, int value) {
        boolean ret = false;
        try {
            jsonArray.put(index, value);
            ret = true;
        } catch (JSONException e) {}
        return ret;
    }

    public static boolean put(JSONArray jsonArray, int index, long value) {
    	boolean ret = false;
        try {
            jsonArray.put(index, value);
            ret = true;
        } catch (JSONException e) {}
        return ret;
    }

    /**
     * Helper shared by the JSONObject and JSONArray indexed overloads. It sets ret only after put
     * returns, so any exception leaves it false.
     */
    public static boolean _put(JSONArray jsonArray, int index, Object obj) {
    	boolean ret = false;
        try {
            jsonArray.put(index, obj);
            ret = true;
        } catch (JSONException e) {}
        return ret;
    }

    public static boolean put(JSONArray jsonArray, int index, JSONObject value) {
        return _put(jsonArray, index, value);
    }

    public static boolean put(JSONArray jsonArray, int index, JSONArray value) {
        return _put(jsonArray, index, value);
    }
}
