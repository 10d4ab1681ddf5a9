/*
 * Reports the facial-recognition style in one parameter map, using the text of its style type's
 * name rather than a numeric id.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.FacialRecognitionCookies

class FacialRecognitionParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie() as? FacialRecognitionCookies ?: return emptyList()
        return listOf(mapOf("id" to cookies.style.type.name))
    }
}
