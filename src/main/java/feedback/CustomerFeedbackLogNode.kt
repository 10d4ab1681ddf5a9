package feedback

import com.smartadserver.android.library.coresdkdisplay.util.logging.SCSLog
import com.smartadserver.android.library.coresdkdisplay.util.n_2
import logging.LogNode
import org.json.JSONException
import org.json.JSONObject

/**
 * This class describes the data of a SCSCustomerFeedbackLog's item.
 */
class CustomerFeedbackLogNode(private val feedbackId: Int, private val message: String) :
    LogNode() {
    /**
     * The contained data
     */
    private var payload: JSONObject? = null

    init {

        // A LinkedHashMap keeps insertion order, so "id" is added before "message".
        val data: MutableMap<String, Any> = LinkedHashMap()
        data["id"] = feedbackId
        data["message"] = message

        try {
            val metaData = n_2.n(data)
            // An empty object is not kept, so the payload stays null.
            if (metaData.length() > 0) {
                payload = metaData
            }
        } catch (e: JSONException) {
            SCSLog.a().c("SCSCustomerFeedbackLogFeedbackNode", "Error while creating the SCSCustomerFeedbackLogFeedbackNode")
        }
    }

    override fun getType(): String {
        return "feedback"
    }

    override fun getPayload(): JSONObject? {
        return payload
    }
}
