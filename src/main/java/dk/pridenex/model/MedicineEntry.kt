/*
 * Minimal medicine-entry model with only a cpr value and two timestamps, plus the path and server
 * name that BackendModel asks for.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class MedicineEntry : BackendModel() {

   @SerializedName("cpr")
   var cpr: String = ""

   @SerializedName("deleted_at")
   var deletedAt: Date? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    override fun url_path(): String {
        return "v10/medicine_entries"
    }

    override fun server_name(): String {
        return "medicine_entry"
    }
}
