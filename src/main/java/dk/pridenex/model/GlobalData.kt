/*
 * Reads and parses the global_data.json file under the app's files directory on every call, with
 * no caching. It then walks the my_data map down to named objects and the symptom code table.
 */
package dk.pridenex.model

import com.google.gson.Gson

import dk.pridenex.MyApp

import java.io.BufferedReader
import java.io.FileReader

object GlobalData {

    private fun root(): Map<*, *> = BufferedReader(FileReader("${MyApp.context!!.filesDir.absolutePath}/patient_groups/global_data.json")).use { Gson().fromJson(it, Map::class.java) }
    fun myData(): Map<*, *> = root().get("my_data") as Map<*, *>
    fun myDataObject(name: String): Map<*, *> = myData().get(name) as Map<*, *>

    fun symptoms(): Map<String, String> = myData().get("Symptom")
            .let { it as Map<*, *> }
            .get("codes")
            .let { it as Map<String, String> }

    // Symptom names mapped to their codes
    fun symptomsFlipped(): Map<String, String> = symptoms().entries.associateBy({ it.value }, { it.key })

    fun symptomCode(name: String): String? = symptomsFlipped()[name]
}
