/*
 * Holds the wearables measurements for one handed device as LiveData. refreshMeasurements loads
 * them synchronously from the SugarRecord store and then sets the disclaimer: empty when rows
 * exist, otherwise a prompt to pull down to refresh.
 */
package dk.pridenex.mitforloeb.modules.wearables.measurements

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dk.pridenex.model.WearablesMeasurement
import dk.pridenex.sugarcipherlib.SugarRecord

class MeasurementsViewModel : ViewModel() {

    val disclaimer: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
    val measurements: MutableLiveData<ArrayList<WearablesMeasurement>> by lazy {
        MutableLiveData<ArrayList<WearablesMeasurement>>()
    }

    fun refreshMeasurements(handedDeviceId: Long) {
        // Rows with a null measured_at are left out, and the device id is passed as a string bind
        // argument to the query.
        measurements.value = SugarRecord.find(
            WearablesMeasurement::class.java,
            "handed_device_id = ? AND measured_at IS NOT NULL",
            handedDeviceId.toString()
        ) as ArrayList<WearablesMeasurement>

        disclaimer.value =
            if (measurements.value!!.size > 0) "" else "Ingen målinger fundet, træk ned for at opdatere"

    }

}
