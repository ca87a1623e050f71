/*
 * Saves, shares or soft-deletes the record held in a Measurement's instance. Each action marks the
 * record dirty, synchronizes its model class found through clazzName, and pops the back stack if
 * asked. Share stamps signedAt first. Delete asks for confirmation and then sets deletedAt, and
 * loadEntries skips such rows.
 */
package dk.pridenex.mitforloeb.modules.my_data

import bridavo.BackendModel
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

import java.util.Date

class MeasurementViewModel: ViewModel() {
    fun save(measurement: Measurement, context: FragmentActivity) {
        persist(measurement, context, true)
    }

    fun share(measurement: Measurement, context: FragmentActivity) {
        // Throws if no record is loaded, so share only works on a screen that holds an instance.
        measurement.instance!!.signedAt = Date()
        persist(measurement, context, true)
    }

    fun delete(measurement: Measurement, context: FragmentActivity, popBackStack: Boolean = true) {
        AlertDialog.Builder(context).apply {
            setTitle("Slet")
            setMessage("Er du sikker på du vil slette data?")
            // Deletion runs only from the confirming button; dismissing the dialog changes
            // nothing.
            setPositiveButton("Ja") { _, _ -> deleteMeasurement(measurement, context, popBackStack) }
            setNegativeButton("Nej") { dialog, _ -> dialog.dismiss() }
            create()
            show()
        }
    }

    private fun deleteMeasurement(measurement: Measurement, context: FragmentActivity, popBackStack: Boolean) {
        val instance = measurement.instance
        // With no record, such as an entry that was never saved, there is nothing to delete, so
        // the screen is only closed.
        if (instance == null) {
            if (popBackStack)
                context.supportFragmentManager.popBackStackImmediate()
            return
        }
        // This is a soft delete: the row stays stored, but the deleted_at filter in defaultScope
        // hides it.
        instance.deletedAt = Date()
        persist(measurement, context, popBackStack)
    }

    /**
     * The cast fails if instance is null or is not a BackendModel, so every measurement model must
     * extend it.
     */
    private fun persist(measurement: Measurement, context: FragmentActivity, popBackStack: Boolean = true) {
        (measurement.instance as BackendModel).makeDirty()
        syncAndPop(measurement, context, popBackStack)
    }

    private fun syncAndPop(measurement: Measurement, context: FragmentActivity, popBackStack: Boolean) {
        // The synchronizer is chosen by the model class and runs before the screen closes.
        Synchronizer.getSynchronizer(context, Class.forName(measurement.clazzName())).synchronize()

        if (popBackStack)
            context.supportFragmentManager.popBackStackImmediate()
    }
}
