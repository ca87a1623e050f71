package dk.pridenex.mitforloeb.modules.my_data.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import dk.pridenex.mitforloeb.modules.my_data.Measurement

class MeasurementsEntriesViewModel : ViewModel() {

    private val entries: MutableLiveData<Map<String, List<IMeasurement>>> by lazy {
        MutableLiveData<Map<String, List<IMeasurement>>>()
    }

    fun getEntriesGroupedByMonth(): LiveData<Map<String, List<IMeasurement>>> = entries

    /**
     * Loads the measurement's entries grouped by month, newest first; must run on the UI thread.
     */
    fun loadEntries(measurement: Measurement) {
        entries.value = measurement.loadEntries()
    }
}
