package dk.pridenex.mitforloeb.modules.my_data.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.GlobalData

/**
 * Lists the measurement types the patient group offers; a tap opens that type's entries.
 */
class MenuFragment : AbstractFragment() {
    /**
     * Names of my_data objects in the global data, e.g. "BloodSugar" or "Notes".
     */
    var typesToShow: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialogue_menu_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Types the app cannot show are left out.
        val measurements = typesToShow.map { Measurement(it, GlobalData.myDataObject(it)) }
            .filter { it.type in Measurement.implementedTypes }
        val list = requireView().findViewById<ListView>(R.id.menu_list)
        list.adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, measurements.map { it.title })
        list.setOnItemClickListener { _, _, position, _ -> measurements[position].showEntries(requireActivity()) }
    }
}
