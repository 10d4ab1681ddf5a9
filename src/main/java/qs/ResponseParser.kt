package qs

import org.json.JSONException
import org.json.JSONObject
import ps.ParsedAd

/** Reads an application/json ad server answer: an object whose "ads" array lists the ads offered. */
object ResponseParser {
    @JvmStatic
    @Throws(JSONException::class)
    fun parse(response: String): ParsedAd {
        val json = JSONObject(response)
        val array = json.optJSONArray("ads")
        val ads = ArrayList<JSONObject>()
        if (array != null) {
            for (i in 0 until array.length()) {
                ads.add(array.getJSONObject(i))
            }
        }
        return ParsedAd(json, ads)
    }
}
