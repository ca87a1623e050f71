/*
 * Loads the current user's wearable devices and publishes them, with a disclaimer text, through
 * LiveData. refreshDevices sets both values together.
 */
package dk.pridenex.mitforloeb.modules.wearables.devices

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dk.pridenex.model.User
import dk.pridenex.model.WearablesDevice
import dk.pridenex.sugarcipherlib.SugarRecord

class DevicesViewModel : ViewModel() {
    val disclaimer: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val devices: MutableLiveData<ArrayList<WearablesDevice>> by lazy { MutableLiveData<ArrayList<WearablesDevice>>() }

    /**
     * Uses setValue, so it must be called on the main thread; the fragment calls it from lifecycle
     * code and from runOnUiThread.
     */
    fun refreshDevices() {
        val user = User.Factory.getCurrent()
        // Filters by the user's current cpr and patient group id, oldest return first.
        this.devices.value = SugarRecord.find(WearablesDevice::class.java,
                "cpr = ? AND patient_group_id = ?",
                Array<String>(2) { "" }.apply {
                    this[0] = user.currentCpr
                    this[1] = user.currentPatientGroupId.toString()
                }, null, "returned_at asc", null) as ArrayList<WearablesDevice>
        // Zero devices gives the pull-to-refresh hint; one or more gives an empty text, which
        // hides the disclaimer.
        this.disclaimer.value = if(devices.value!!.size>0) "" else "Ingen enheder fundet, træk ned for at opdatere"
    }
}
