/*
 * Builds the doctor list and handles the call and message actions for it. loadContent stores the
 * Context, reads PatientResponsibleDoctor records from the repository and nests them by hospital,
 * department and course. It then flattens them into one list of hospital headers, department
 * headers and doctor rows and passes it to the view. makeCall keeps the chosen doctor in item and
 * shows a dialog whose dial button hands control to the view's checkPermission, and
 * callPhoneNumber then dials that same item. showMessages and the dialog rely on the Context from
 * loadContent, so loadContent must run before either of them.
 */
package dk.pridenex.mitforloeb.modules.patient_responsible_doctor

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.interfaces.IPatientResponsibleDoctor
import dk.pridenex.mitforloeb.modules.patient_responsible_doctor.messages.PatientResponsibleDoctorMessagesFragment
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.model.PatientResponsibleDoctor

class PatientResponsibleDoctorPresenter : MvpBasePresenter<PatientResponsibleDoctorView>() {
    var item: PatientResponsibleDoctor? = null
    var context: Context? = null

    fun loadContent(context: Context) {
        this.context = context

        // The query uses an empty selection and no arguments, and each result is cast to
        // PatientResponsibleDoctor below.
        val palList = RepositoryFactory.getRepository().find(PatientResponsibleDoctor::class.java, "", arrayOf())
        var hospitals: Map<String, Map<String, Map<String, PatientResponsibleDoctor>>> = HashMap()
        palList.forEach { pal ->
            run {
                hospitals = addIfNotExist(pal as PatientResponsibleDoctor, hospitals)
            }
        }
        // Map.plus copies into a LinkedHashMap, so hospitals, departments and courses come out in
        // the order they were first met in the query result.
        val list = simplifyList(hospitals)

        // The view may have detached while the repository was read, so the list is dropped in that
        // case.
        if (isViewAttached) {
            view?.showContent(list)
        }
    }

    /**
     * Each hospital header is followed by its departments, and each department header by its
     * doctors. For example, hospital H with departments D1 (doctors a, b) and D2 (doctor c)
     * becomes H, D1, a, b, D2, c.
     */
    private fun simplifyList(listOfPals: Map<String, Map<String, Map<String, PatientResponsibleDoctor>>>): ArrayList<IPatientResponsibleDoctor> {
        val list: ArrayList<IPatientResponsibleDoctor> = arrayListOf()
        listOfPals.forEach { (hospitalKey, hospitalValue) ->
            list.add(PatientResponsibleDoctorIndexAdapter.PalHospital(hospitalKey))
            hospitalValue.forEach { (departmentKey, departmentValue) ->
                list.add(PatientResponsibleDoctorIndexAdapter.PalDepartment(departmentKey))
                val listBody = departmentValue.values
                listBody.forEach { list.add(it) }
            }
        }

        return list
    }

    // Adds the missing hospital and department levels one pass at a time until the doctor is placed under its course
    private fun addIfNotExist(pal: PatientResponsibleDoctor, hospitals: Map<String, Map<String, Map<String, PatientResponsibleDoctor>>>): Map<String, Map<String, Map<String, PatientResponsibleDoctor>>> {
        var checkLogic = false
        var hospitalList = hospitals
        // Each pass goes one level deeper, so placing a doctor into an empty map takes three
        // passes. The hospital, department and course names must all be non-null, because the !!
        // on them would throw.
        do {
            if (hospitalList.containsKey(pal.hospitalName)) {
                if (hospitalList[pal.hospitalName]!!.containsKey(pal.departmentName)) {
                    // If a course name already exists under that department, the first doctor
                    // keeps the slot and later ones with the same key are dropped.
                    if (!hospitalList[pal.hospitalName]!![pal.departmentName]!!.containsKey(pal.courseName)) {
                        // Every plus builds new maps, so the map passed in is never changed and
                        // the caller must use the returned one.
                        hospitalList = hospitalList.plus(pal.hospitalName!! to hospitalList[pal.hospitalName]!!.plus(pal.departmentName!! to hospitalList[pal.hospitalName]!![pal.departmentName]!!.plus(pal.courseName!! to pal)))
                    }
                    checkLogic = true
                } else {
                    hospitalList = hospitalList.plus(pal.hospitalName!! to hospitalList[pal.hospitalName]!!.plus(pal.departmentName!! to HashMap()))
                }
            } else {
                hospitalList = hospitalList.plus(pal.hospitalName!! to HashMap())
            }
        } while (!checkLogic)
        return hospitalList
    }

    fun makeCall(item: PatientResponsibleDoctor) {
        // The doctor is stored so that both the dialog and the later callPhoneNumber use the same
        // phone number.
        this.item = item
        showPhoneNumberDialog()
    }

    fun showMessages(item: PatientResponsibleDoctor) {
        val messagesFragment: Fragment = PatientResponsibleDoctorMessagesFragment.newInstance(item.serverID)
        // The cast needs the Context stored by loadContent to be a FragmentActivity.
        FragmentController.get().transactFragments(context as FragmentActivity, messagesFragment, "patient_responsible_doctor_messages")
    }

    private fun showPhoneNumberDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Ring til nr.")
        builder.setMessage(item!!.doctorPhone)
        // The dial button does not dial itself. It asks the view to check permission, and dialing
        // happens only when callPhoneNumber is invoked.
        builder.setPositiveButton(R.string.dial_number) { dialog, _ ->
            view?.checkPermission()
            dialog.dismiss()
        }
        builder.setNeutralButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
        builder.create()
        builder.show()
    }

    /**
     * makeCall must have set item first, or the !! throws. ACTION_CALL places the call directly,
     * which needs the CALL_PHONE permission to be granted.
     */
    fun callPhoneNumber() {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:" + item!!.doctorPhone)

        context?.startActivity(intent)
    }

}
