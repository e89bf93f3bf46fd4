/*
 * Gives exception-free access to org.json JSONObject. Each getter catches JSONException and falls
 * back to a sentinel: null for objects, arrays and strings, a default supplied by the caller for
 * int and long, and NaN for double and float. Each put returns false instead of throwing.
 * createWithString parses text and returns null when the text is malformed. The clamped getters
 * are built on getDouble and getFloat, so a missing or non-numeric key comes back as NaN before
 * any bound is checked.
 */
package jp.co.bratavia.lib.org.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectTool {
	/**
	 * A null result means the text did not parse as a JSON object; no partially built object is
	 * returned.
	 */
	public static JSONObject createWithString(String data) {
		JSONObject ret = null;

		try {
			ret = new JSONObject(data);
		} catch (JSONException e) {
		}

		return ret;
	}

    public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
        JSONObject ret = null;

        try {
        	ret = jsonObj.getJSONObject(key);
        }
        catch (JSONException e) {
        }

        return ret;
    }

    public static JSONArray getJSONArray(JSONObject jsonObj, String key) {
        JSONArray ret = null;

        try {
            ret = jsonObj.getJSONArray(key);
        }
        catch (JSONException e) {
        }

        return ret;
    }

    /**
     * Keeps defaultVal when the key is absent or the value cannot be coerced to an int. org.json
     * truncates a stored double, so 2.9 yields 2.
     */
    public static int getInt(JSONObject jsonObj, String key, int defaultVal) {
        int ret = defaultVal;

        try {
            ret = jsonObj.getInt(key);
        }
        catch (JSONException e) {
        }

        return ret;
    }
    
    /**
     * Same fallback rule as getInt, applied to long values.
     */
    public static long getLong(JSONObject jsonObj, String key, long defaultVal) {
    	long ret = defaultVal;
    	
    	try {
    		ret = jsonObj.getLong(key);
    	}
    	catch (JSONException e) {
    		
    	}
    	
    	return ret;
    }

    /**
     * NaN marks a failed read. Callers must test it with Double.isNaN, because NaN compares
     * unequal even to itself.
     */
    public static double getDouble(JSONObject jsonObj, String key) {
        double ret = Double.NaN;

        try {
            ret = jsonObj.getDouble(key);
        }
        catch (JSONException e) {
        }

        return ret;
    }

    /**
     * 指定のキーの値をdouble型で取得し、
     * 値が範囲外の場合は範囲内に強制的に直して返します。
     * 指定キーの値が存在しない、数値でない場合はNaNを返します。
     * @param jsonObj
     * @param key
     * @param min 最小値もしくは{@link Double#NaN}
     * @param max 最大値もしくは{@link Double#NaN}
     * @return
     */
    public static double getClampedDouble(JSONObject jsonObj, String key, double min, double max) {
    	// A failed read returns NaN here, before any clamping takes place.
    	double ret = getDouble(jsonObj, key);
    	if (Double.isNaN(ret)) {
    		return Double.NaN;
    	}
    	
    	// A bound takes effect only when it is not NaN, so passing NaN turns that side off. For
    	// example, 15 with min 0 and max 10 gives 10, and -3 with min NaN stays -3. Max is applied
    	// last and wins when min exceeds max: 4 with min 5 and max 3 becomes 5, then 3.
    	if (!Double.isNaN(min) && ret < min) {
    		ret = min;
    	}

        if (!Double.isNaN(max) && ret > max) {
        	ret = max;
        }
	
    	return ret;
    }

    /**
     * Narrows the double reading to float. Values beyond the float range become infinity, and NaN
     * passes through as the failure sentinel.
     */
    public static float getFloat(JSONObject jsonObj, String key) {
        float ret = Float.NaN;
        
        double val = getDouble(jsonObj, key);
        if (!Double.isNaN(val)) {
        	ret = (float)val;
        }

        return ret;
    }

    /**
     * 指定のキーの値をfloat型で取得し、
     * 値が範囲外の場合は範囲内に強制的に直して返します。
     * 指定キーの値が存在しない、数値でない場合はNaNを返します。
     * @param jsonObj
     * @param key
     * @param min 最小値もしくは{@link Float#NaN}
     * @param max 最大値もしくは{@link Float#NaN}
     * @return
     */
    public static float getClampedFloat(JSONObject jsonObj, String key, float min, float max) {
    	// Follows the same rules as getClampedDouble in float precision: a NaN bound is ignored,
    	// and max is checked after min.
    	float ret = getFloat(jsonObj, key);
    	if (Float.isNaN(ret)) {
    		return Float.NaN;
    	}
    	
    	if (!Float.isNaN(min) && ret < min) {
    		ret = min;
    	}

        if (!Float.isNaN(max) && ret > max) {
        	ret = max;
        }
	
    	return ret;
    }

    /**
     * 指定のキーの文字列データを取得します。
     * @param jsonObj
     * @param key
     * @return
     */
    public static String getString(JSONObject jsonObj, String key) {
        // Null signals that the library threw, for example because the key is missing.
        String ret = null;

        try {
            ret = jsonObj.getString(key);
        } catch (JSONException e) {
        }

        return ret;
    }


    /**
     * For all put overloads, true means the library stored the value without throwing a
     * JSONException.
     */
    public static boolean put(JSONObject json, String key, boolean value) {
        boolean ret = false;
        try {
            json.put(key, value);
            ret = true;
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Returns false when org.json refuses the double, as it does for NaN or infinite values.
     */
    public static boolean put(JSONObject json, String key, double value) {
    	boolean ret = false;
    	try {
    		json.put(key, value);
    		ret = true;
    	} catch (JSONException e) {
    	}
    	return ret;
    }

    public static boolean put(JSONObject json, String key, int value) {
    	boolean ret = false;
    	try {
    		json.put(key, value);
    		ret = true;
    	} catch (JSONException e) {
    	}
    	return ret;
    }

    public static boolean put(JSONObject json, String key, long value) {
        boolean ret = false;
        try {
            json.put(key, value);
        	ret = true;
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * A null value makes org.json remove the key rather than store null, and the method still
     * returns true.
     */
    public static boolean put(JSONObject json, String key, String value) {
        boolean ret = false;
        try {
            json.put(key, value);
            ret = true;
        } catch (JSONException e) {
        }
        return ret;
    }

    public static boolean put(JSONObject json, String key, JSONObject value) {
    	boolean ret = false;
    	try {
    		json.put(key, value);
    		ret = true;
    	} catch (JSONException e) {
    	}
    	return ret;
    }

    public static boolean put(JSONObject json, String key, JSONArray value) {
        boolean ret = false;
        try {
            json.put(key, value);
            ret = true;
        } catch (JSONException e) {
        }
        return ret;
    }

}
