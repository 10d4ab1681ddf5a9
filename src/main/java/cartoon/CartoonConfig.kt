/*
 * Remote config for the cartoon tool that exposes the list of styles stored under the items key.
 */
package cartoon

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.RemoteConfig
import com.ixlevia.telmelix.utils.config.cartoon.CartoonToolStyle
import com.google.gson.reflect.TypeToken as TypeReference

class CartoonConfig(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    /**
     * Parsed anew on every read, and empty when parse returns null.
     */
    val styles: List<CartoonToolStyle>
        get() = parse("items", CartoonStyleListType()) ?: emptyList()

    private class CartoonStyleListType : TypeReference<List<CartoonToolStyle>>()
}
