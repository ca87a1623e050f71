/*
 * Lets the patient write a message to the doctor record whose server id is passed in the fragment
 * arguments, then stores it in the local repository. newInstance puts the id into the arguments
 * bundle. onCreateView reads the id back, loads the matching PatientResponsibleDoctor, sets the
 * activity title and inflates the layout. onViewCreated connects the send button to onClick.
 * onClick checks the typed text, builds a message from courseId and the loaded course, saves it,
 * hides the keyboard and leaves the screen, so both fields must be set in onCreateView before any
 * click.
 */
package dk.pridenex.mitforloeb.modules.patient_responsible_doctor.messages

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast


import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PatientResponsibleDoctor
import dk.pridenex.model.PatientResponsibleDoctorMessage

import java.util.Date

class PatientResponsibleDoctorMessagesNewMessageFragment : AbstractFragment(), View.OnClickListener {

    /**
     * Doctor record loaded in onCreateView; its doctorName is used in the title and copied onto
     * each message sent.
     */
    private var course: PatientResponsibleDoctor? = null
    /**
     * Server id taken from the arguments; it becomes the courseId of each message saved here.
     */
    private var courseId: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // newInstance stores the id under COURSE_ID_KEY; Bundle.getLong gives 0 if the key is
        // absent.
        courseId = arguments!!.getLong(COURSE_ID_KEY)

        // The id is bound to the server_id placeholder as a string; first() needs at least one
        // matching row and throws on an empty result.
        course = RepositoryFactory.getRepository().find(PatientResponsibleDoctor::class.java, "server_id = ?", arrayOf(courseId.toString())).first() as PatientResponsibleDoctor
        activity?.title = "Meddelelse til ${course?.doctorName}"

        return inflater.inflate(R.layout.patient_responsible_doctor_messages_new_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.newMessageSend).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val content = requireView().findViewById<EditText>(R.id.newMessageContent).text.toString()

        // isBlank also counts whitespace-only text as empty, so nothing is saved and the fragment
        // stays open with the text in place.
        if (content.isBlank()) {
            Toast.makeText(context, "Meddelelsen er tom", Toast.LENGTH_SHORT).show()
        } else {
            val message = PatientResponsibleDoctorMessage()
            message.courseId = courseId
            message.doctorName = course?.doctorName
            message.content = content
            message.fromPatient = true
            // readAt and sentAt each get a new Date taken at the moment of sending.
            message.readAt = Date()
            message.sentAt = Date()
            message.makeDirty()

            RepositoryFactory.getRepository().save(message)

            Toast.makeText(context, "Meddelelsen blev sendt", Toast.LENGTH_LONG).show()

            // Runs before the pop, while the activity still has the focused view whose window
            // token hideKeyboard reads.
            hideKeyboard()

            // Pops the back stack at once, returning to the previous fragment after the save.
            activity!!.supportFragmentManager.popBackStackImmediate()
        }
    }

    private fun hideKeyboard() {
        val manager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with the forced flag.
        manager.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    companion object {

        private const val COURSE_ID_KEY = "course_id"

        /**
         * Use this instead of the bare constructor so onCreateView finds the id in the arguments.
         */
        fun newInstance(courseId: Long): PatientResponsibleDoctorMessagesNewMessageFragment {
            val fragment = PatientResponsibleDoctorMessagesNewMessageFragment()

            val bundle = Bundle()
            bundle.putLong(COURSE_ID_KEY, courseId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
