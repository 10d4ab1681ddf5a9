package ps

import org.json.JSONObject

/**
 * An ad server answer of type application/json (the mediation fallback): the ads it offers, in
 * the server's order, and the whole answer.
 */
class ParsedAd(val json: JSONObject, val ads: List<JSONObject>)
