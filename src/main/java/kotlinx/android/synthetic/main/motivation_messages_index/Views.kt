/*
 * Extension properties that give a fragment the views of the motivation-messages layout, looked up
 * by id on every read; requireView throws if the fragment's view does not exist yet or any more.
 */
package kotlinx.android.synthetic.main.motivation_messages_index

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R

// View accessors of layout motivation_messages_index, looked up by id.
val Fragment.motivation_messages_rcv: RecyclerView get() = requireView().findViewById(R.id.motivation_messages_rcv)
val Fragment.motivation_message_text_new: EditText get() = requireView().findViewById(R.id.motivation_message_text_new)
val Fragment.motivation_message_bttn_new: Button get() = requireView().findViewById(R.id.motivation_message_bttn_new)
