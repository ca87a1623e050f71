package dk.pridenex.mitforloeb.modules.patient_responsible_doctor.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.PatientResponsibleDoctorMessage
import java.util.Calendar

/**
 * The fragment replaces messages and then calls notifyDataSetChanged.
 */
class PatientResponsibleDoctorMessageAdapter(var messages: List<PatientResponsibleDoctorMessage>) : RecyclerView.Adapter<PatientResponsibleDoctorMessageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.patient_responsible_doctor_messages_row_message, parent, false))

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]

        holder.senderName.text = message.author()
        holder.content.text = message.content
        val cal = Calendar.getInstance()
        // sentAt must be set; a null date throws here.
        cal.time = message.sentAt!!
        // Unpadded day plus the locale's short month name, e.g. 5 March gives "5. Mar" in an
        // English locale.
        holder.sentDate.text = String.format("${cal.get(Calendar.DATE)}. %tb", cal) // d. MMM format
        if (message.unread()) {
            holder.unreadStatus.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val senderName: TextView
        val content: TextView
        val sentDate: TextView
        val unreadStatus: View

        /**
         * The row layout must contain all four ids.
         */
        init {
            senderName = view.findViewById(R.id.row_message_sender)
            content = view.findViewById(R.id.row_message_content)
            sentDate = view.findViewById(R.id.row_message_date)
            unreadStatus = view.findViewById(R.id.status_unread)
        }
    }
}
