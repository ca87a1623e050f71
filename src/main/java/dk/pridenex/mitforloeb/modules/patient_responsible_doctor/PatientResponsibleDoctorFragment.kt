/*
 * Shows the responsible doctors through a RecyclerView adapter that is also given the presenter.
 * The adapter is created once the view exists. Content is reloaded on each resume and pushed back
 * through showContent. A call goes through checkPermission: the presenter places it at once if
 * CALL_PHONE is granted, or after the user grants it in the permission dialog.
 */
package dk.pridenex.mitforloeb.modules.patient_responsible_doctor

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.interfaces.IPatientResponsibleDoctor
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

/**
 * The patient's responsible doctors grouped by hospital and department, with call and message
 * buttons.
 */
class PatientResponsibleDoctorFragment : AbstractMvpFragment<PatientResponsibleDoctorView, PatientResponsibleDoctorPresenter>(), PatientResponsibleDoctorView {

    /**
     * Null until onViewCreated, so a showContent that comes earlier changes nothing.
     */
    private var adapter: PatientResponsibleDoctorIndexAdapter? = null

    override fun createPresenter(): PatientResponsibleDoctorPresenter = PatientResponsibleDoctorPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().title = "Patientansvarlig Læge"
        return inflater.inflate(R.layout.patient_responsible_doctor_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is given the presenter so that actions on a row can reach it.
        adapter = PatientResponsibleDoctorIndexAdapter(requireActivity(), presenter)
        requireView().findViewById<RecyclerView>(R.id.patient_responsible_doctor_rcv).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.patient_responsible_doctor_rcv).layoutManager = LinearLayoutManager(activity)
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so badges follow messages read meanwhile.
        presenter.loadContent(requireActivity())
    }

    override fun showContent(pals: List<out IPatientResponsibleDoctor>) {
        // Replaces the whole list and redraws every row.
        adapter?.items = pals
        adapter?.notifyDataSetChanged()
    }

    override fun checkPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PERMISSION_REQUEST_PHONE)
        } else {
            // No number is passed; the presenter works out which one to call.
            presenter.callPhoneNumber()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result means the request was cancelled. A cancel or a denial places no call.
        if (requestCode == PERMISSION_REQUEST_PHONE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.callPhoneNumber()
        }
    }

    companion object {
        /**
         * This is the only request made here, so one code is enough to match the reply.
         */
        private const val PERMISSION_REQUEST_PHONE = 1
    }
}
