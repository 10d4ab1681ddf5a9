/*
 * Pulls single values out of an ad server's JSON reply, building a fresh JSONObject from the
 * string each call receives. Every parse method catches JSONException, logs it at verbose level
 * and returns a default (empty string, Size(0, 0) or 0.0), so a missing key or a malformed part
 * never throws to the caller. isValidJson is checked first on the whole response; the size and ext
 * helpers expect the ext object's text, and parsePrice takes the ext object itself.
 */
package api.response

import android.util.Log
import android.util.Size
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * [ApiResponseParser] class to parse [String] type server response into single elements
 */
object ApiResponseParser {

    /**
     * Accepts text that parses either as a JSON object or as a JSON array, so a top-level array
     * passes here even though the key lookups elsewhere in this object need an object and then
     * fall back to their defaults.
     */
    fun isValidJson(validationString: String): Boolean {

        try {
            JSONObject(validationString)
        } catch (ex: JSONException) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray(validationString)
            } catch (ex1: JSONException) {
                return false
            }

        }
        Log.i("APIResponseParser", "VALID JSON String: $validationString")
        return true
    }


    /**
     * Returns "" when the text is not a JSON object or has no such key.
     */
    fun parseString(json: String, key: String): String {
        var value = ""

        try {
            value = JSONObject(json).getString(key) ?: ""
            Log.i("APIResponseParser", "APIResponse: Key: $key Parsed JSON String Value: $value")
        } catch (je: JSONException) {
            Log.v(
                "APIResponseParser",
                "APIResponse: Parsing JSON Fail: ${je.message}"
            )
        }
        return value
    }


    /**
     * Both dimensions must parse, or the result stays 0 by 0; for example
     * {"size":{"width":300,"height":250}} gives Size(300, 250), while a missing height gives
     * Size(0, 0).
     */
    fun parseSize(jsonExtString: String): Size {
        var size = Size(0, 0)
        try {
            size = Size(
                JSONObject(jsonExtString).getJSONObject("size")
                    .getInt("width"),
                JSONObject(jsonExtString).getJSONObject("size")
                    .getInt("height")
            )
        } catch (je: JSONException) {
            Log.v(
                "APIResponseParser",
                "APIResponse: Parsing JSON Fail: ${je.message}"
            )
        }

        return size
    }


    /**
     * Only the four keys listed below are read; any other key is logged and gives "".
     */
    fun getExtValue(jsonExtString: String, key: String): String {
        var value = ""
        try {
            val jsonExt = JSONObject(jsonExtString)
            value = when (key) {
                "effect" -> jsonExt.getString("effect") ?: ""
                "currency" -> jsonExt.getString("currency") ?: ""
                "messageAbove" -> jsonExt.getString("messageAbove") ?: ""
                "messageBelow" -> jsonExt.getString("messageBelow") ?: ""
                else -> {
                    Log.i(
                        "VISX_SDK --->",
                        "API Response Extend JSON Object not containing received key for mapping its value"
                    )
                    // Returns from the function, leaving value as "".
                    return value
                }
            }
        } catch (je: JSONException) {
            Log.v(
                "APIResponseParser",
                "APIResponse: Parsing JSON Fail: ${je.message}"
            )
        }
        return value
    }


    /**
     * A missing or non-numeric price gives 0.0.
     */
    fun parsePrice(jsonExt: JSONObject): Double {
        var value: Double = 0.0
        try {
            value = jsonExt.getDouble("price")
        } catch (je: JSONException) {
            Log.v("APIResponseParser", "APIResponse: Parsing JSON Fail: ${je.message}")
        }
        return value

    }


    /**
     * Only logs the show_ad flag; nothing is returned or stored, so the flag does not affect what
     * callers do.
     */
    fun logShowAd(json: String) {
        try {
            val value = JSONObject(json).getBoolean("show_ad")
            Log.i(
                "APIResponseParser",
                "APIResponse: Key: show_ad Parsed JSON String Value: $value"
            )
        } catch (je: JSONException) {
            Log.v("APIResponseParser", "APIResponse: Parsing JSON Fail: ${je.message}")
        }
    }
}
