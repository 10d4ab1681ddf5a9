/*
 * Turns a command URL into a map holding the command name under "command" plus its query
 * parameters, or returns null. The first eight characters are cut off, the text before '?' is
 * taken as the command, and each '&'-separated token after it is split at its first '='. The
 * command must be one of ten known names and carry the keys that command requires. The MraidLog
 * call here produces no output.
 */
package app.mraid2

import android.util.Log

object MraidCommandParser {
    fun parseCommand(commandUrl: String): HashMap<String, String>? {
        MraidLog.log("parseCommandUrl $commandUrl")

        // 1. Get command string
        // 2. Get key-value pairs with '=' and '&'
        var commandUrlStriped = commandUrl.substring(8)
        val parametersMap = HashMap<String, String>()
        // Without a '?', everything after the eight-character cut is the command and the parameter
        // map stays empty.
        var commandString = commandUrlStriped
        val separatorIndex = commandUrlStriped.indexOf('?')
        if (separatorIndex != -1) {
            commandString = commandUrlStriped.substring(0, separatorIndex)
            commandUrlStriped = commandUrlStriped.substring(separatorIndex + 1)
            // Trailing empty tokens are dropped, so "a=1&b=2&" yields just "a=1" and "b=2".
            val tokens = commandUrlStriped.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            for (token in tokens) {
                // Only the first '=' splits, so "w=10=x" gives key "w" and value "10=x". Keys and
                // values are kept exactly as written, with no URL decoding.
                val key = token.substring(0, token.indexOf('='))
                val value = token.substring(token.indexOf('=') + 1)
                // A repeated key keeps its last value.
                parametersMap[key] = value
            }
        }
        // An unknown name is rejected here, before any parameter check runs.
        val commands = listOf("close", "createCalendarEvent", "expand", "open", "playVideo", "resize", "setOrientationProperties", "setResizeProperties", "storePicture", "useCustomClose")
        if (!commands.contains(commandString)) {
            Log.w("Gravite-MRAID","command $commandString is unknown")
            return null
        }
        // Each case either falls through or returns null on a missing key. Expand, resize and
        // close need no parameters.
        when (commandString) {
            "expand" -> {}
            "resize" -> {}
            "createCalendarEvent" ->
                if (!parametersMap.containsKey("eventJSON")) {
                    Log.w("Gravite-MRAID","command URL $commandUrl is missing parameters")
                    return null
                }

            "open" ->
                if (!parametersMap.containsKey("url")) {
                    Log.w("Gravite-MRAID","command URL $commandUrl is missing parameters")
                    return null
                }

            "playVideo" ->
                if (!parametersMap.containsKey("url")) {
                    Log.w("Gravite-MRAID",
                        "command URL $commandUrl is missing parameters"
                    )
                    return null
                }

            "storePicture" ->
                if (!parametersMap.containsKey("url")) {
                    Log.w("Gravite-MRAID",
                        "command URL $commandUrl is missing parameters"
                    )
                    return null
                }

            "useCustomClose" ->
                if (!parametersMap.containsKey("useCustomClose")) {
                    Log.w("Gravite-MRAID",
                        "command URL $commandUrl is missing parameters"
                    )
                    return null
                }

            "setOrientationProperties" ->
                if (!(parametersMap.containsKey("allowOrientationChange")
                            && parametersMap.containsKey("forceOrientation"))
                ) {
                    Log.w("Gravite-MRAID","command URL $commandUrl is missing parameters")
                    return null
                }

            "setResizeProperties" ->
                if (!(parametersMap.containsKey("width")
                            && parametersMap.containsKey("height")
                            && parametersMap.containsKey("offsetX")
                            && parametersMap.containsKey("offsetY")
                            && parametersMap.containsKey("customClosePosition")
                            && parametersMap.containsKey("allowOffscreen"))
                ) {
                    // Missing any one of the six resize keys rejects the whole command.
                    Log.w("Gravite-MRAID","command URL $commandUrl is missing parameters")
                    return null
                }

            "close" ->
                null
        }
        // Because putAll runs after "command" is set, a query parameter literally named "command"
        // would replace the command name in the result.
        val result = HashMap<String, String>()
        result["command"] = commandString
        result.putAll(parametersMap)
        return result
    }
}
