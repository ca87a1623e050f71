/*
 * Holds one mandatory-article record as Gson-mapped JSON fields and gives BackendModel its
 * versioned path and server name.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class MandatoryArticle : BackendModel(), Serializable {
    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("article_id")
    var articleID: Long = 0

    @SerializedName("cpr")
    var cpr: String? = null

    /**
     * Links to an informed consent by numeric id, and stays 0 when the key is absent from the
     * JSON.
     */
    @SerializedName("informed_concent_id")
    var informedConcentID: Long = 0

    @SerializedName("read_at")
    var readAt: Date? = null

    @SerializedName("title")
    var title: String? = null

    override fun url_path(): String {
        return "v5/mandatory_articles"
    }

    override fun server_name(): String {
        return "mandatory_article"
    }
}
