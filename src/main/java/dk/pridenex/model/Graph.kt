/*
 * Carries a graph's type and HTML body, tied to a cpr value, for the BackendModel base. toString
 * leaves out html.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

class Graph : BackendModel() {

    override fun server_name(): String = "graph"
    override fun url_path(): String = "v13/graphs"

    @SerializedName("graph_type")
    var graphType: String = ""

    @SerializedName("html")
    var html: String = ""

    @SerializedName("cpr")
    var cpr: String = ""

    override fun toString(): String {
        return "Graph(cpr='$cpr', graphType='$graphType')"
    }
}
