/*
 * Reports the uncrop ratio in one map, plus the custom width and height when the ratio is custom;
 * other cookies give an empty list.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.UncropCookies

class UncropParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookie = operation.cookie()
        if (cookie is UncropCookies) {
            return listOf(mutableMapOf<String, String>().apply {
                put("ratioW", cookie.ratioW.toString())
                put("ratioH", cookie.ratioH.toString())
                // isCustomRatio is written in both cases, while the custom dimensions appear only
                // when it is true.
                if (cookie.isCustomRatio) {
                    put("customWidth", cookie.customWidth.toString())
                    put("customHeight", cookie.customHeight.toString())
                }
                put("isCustomRatio", cookie.isCustomRatio.toString())
            })
        } else {
            return emptyList()
        }
    }
}
