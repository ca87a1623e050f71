/*
 * Maps an exercise entry with created and deleted dates and a non-null cpr that defaults to empty,
 * and gives the base model its server name and URL path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class ExerciseEntry : BackendModel() {

  @SerializedName("created_at") var createdAt: Date? = null
  @SerializedName("deleted_at") var deletedAt: Date? = null
  @SerializedName("cpr") var cpr: String = ""

  override fun server_name(): String {
    return "exercise_entry"
  }

  override fun url_path(): String {
    return "v10/exercise_entries"
  }
}
