/*
 * Wraps an optional JSON result of a connection test and derives a status from its download and
 * upload numbers and its udp flag. GREEN needs udp true and both speeds above 5.0; anything else
 * is YELLOW. With no JSON object, values fall back to an empty string, 0.0 and false.
 */
package dk.pridenex.model

import org.json.JSONException
import org.json.JSONObject

class VideoTestReport(private val json: JSONObject? = null) {

    val uuid: String
        get() = json?.getString("uuid") ?: ""

    private val download: Double
        get() = json?.getDouble("download") ?: 0.0
    private val upload: Double
        get() = json?.getDouble("upload") ?: 0.0

    val udp: Boolean
        get() {
            return try {
                json?.getBoolean("udp") ?: false
            } catch (e: JSONException) {
                false
            }
        }

    val status: String
        get() {
            return if (udp && videoGreen) "GREEN" else "YELLOW"
        }

    private val videoGreen: Boolean
        get() = download > 5.0 && upload > 5.0

    /**
     * Uses looser, inclusive thresholds than videoGreen: download 2.0 and upload 3.0 pass here but
     * not there.
     */
    val videoYellow: Boolean
        get() = download >= 2.0 && upload >= 2.0

    override fun toString(): String {
        return "down=$download up=$upload"
    }
}
