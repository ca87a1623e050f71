/*
 * Maps an exercise program and derives display data from viewedAt: a red or white colour for one
 * program and, through unseen(), a count of stored programs never viewed.
 */
package dk.pridenex.model

import bridavo.BackendModel

import androidx.core.content.ContextCompat

import com.google.gson.annotations.SerializedName

import dk.pridenex.MyApp
import dk.pridenex.mitforloeb.R
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class ExerciseProgram : BackendModel() {

    @SerializedName("started_at") var startedAt: Date? = null
    @SerializedName("viewed_at") var viewedAt: Date? = null
    @SerializedName("cpr") var cpr: String = ""
    @SerializedName("title") var title: String = ""

    /**
     * Red while viewedAt is null, white once set; MyApp.context is read on each access and must be
     * non-null or !! throws.
     */
    val statusColor: Int get() {
        return if (viewedAt == null) ContextCompat.getColor(MyApp.context!!, R.color.colorRed) else ContextCompat.getColor(MyApp.context!!, android.R.color.white)
    }

    override fun server_name(): String {
        return "exercise_programs"
    }

    override fun url_path(): String {
        return "v18/exercise_programs"
    }

    /**
     * Queries every stored program regardless of this instance's cpr, so badgeCount returns the
     * same number on any instance.
     */
    fun unseen(): List<ExerciseProgram> {
        return SugarRecord.find(ExerciseProgram::class.java, "viewed_at IS NULL")
    }

    fun badgeCount(): Int {
        return unseen().size
    }
}
