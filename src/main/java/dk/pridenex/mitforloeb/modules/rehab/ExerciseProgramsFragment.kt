/*
 * Lists the current user's exercise programs and hands a tapped program to a separate app on the
 * device. When the view is created, it builds the RecyclerView and adapter, asks the presenter for
 * the locally stored programs, and then starts a sync. While the fragment is resumed, a
 * SyncCompletedEvent for ExerciseProgram makes the presenter reload, which ends in showContent. A
 * tap checks whether the target package is installed. If it is, the fragment asks the server for a
 * token over OkHttp and launches the app with the CPR, the token and the server ID as extras. If
 * it is not, the fragment offers to open the store page.
 */
package dk.pridenex.mitforloeb.modules.rehab

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.ExerciseProgram
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.util.ContextUtil

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class ExerciseProgramsFragment : AbstractMvpFragment<ExerciseProgramsView, ExerciseProgramsPresenter> (), ExerciseProgramsView{

    /**
     * Stays null until initRecyclerView runs, and showContent uses safe calls, so results that
     * arrive before then are dropped.
     */
    var adapter: ExerciseProgramsRCVAdapter? = null
    /**
     * Used for the install check, the launch intent lookup and both store URIs.
     */
    private val appPackageName = "dk.pridenex.genoptraendk"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.exercise_programs_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.requireActivity().title = "Genoptræn"
        super.onViewCreated(view, savedInstanceState)
        // Must run before loadContent, because loadContent calls showContent straight away when
        // the view is attached, and that needs the adapter to exist.
        this.initRecyclerView()
        this.presenter.loadContent()
        // Runs after the local load, so stored data shows first and synced data arrives later
        // through onEvent.
        Synchronizer.getSynchronizer(activity, ExerciseProgram::class.java).synchronize()
    }

    override fun createPresenter(): ExerciseProgramsPresenter {
        return ExerciseProgramsPresenter()
    }

    override fun showContent(exerciseProgram: List<ExerciseProgram>) {
        // Replaces the whole list and redraws every row, so an empty result clears the screen.
        this.adapter?.items = exerciseProgram
        this.adapter?.notifyDataSetChanged();
    }

    private fun initRecyclerView() {
        adapter = ExerciseProgramsRCVAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.exercise_programs_rcv).setAdapter(adapter);
        requireView().findViewById<RecyclerView>(R.id.exercise_programs_rcv).setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView>(R.id.exercise_programs_rcv).addOnItemTouchListener(RecyclerTouchListener(activity, requireView().findViewById(R.id.exercise_programs_rcv), object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // The position indexes the adapter's current items, so the tap resolves to the
                // program shown in that row at that moment.
                openRehabDialog(adapter!!.items.get(position).serverID)
            }

            override fun onLongClick(view: View?, position: Int) {}
        }))
    }

    fun openRehabDialog(serverID: Long) {
        // Being installed is the only condition that separates launching the app from prompting
        // the user to install it.
        if(isAppAvailable(appPackageName) ){
            try {
                openRehab(User.getCurrent().currentCpr, serverID)
            } catch (e: PackageManager.NameNotFoundException) {}
        } else {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage("Du har ikke installeret Genoptræn|DK, vil du gøre dette nu?")
            builder.setPositiveButton("Hent nu") { dialog, which ->
                try {
                    // Tries the market scheme first, and if no activity can handle it, falls back
                    // to the web address of the same listing.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (ex: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
            builder.setNegativeButton("Fortryd") { dialog, which ->
                dialog.dismiss()
            }
            builder.create()
            builder.show()
        }
    }

    fun openRehab(cpr: String, serverID: Long){
        val baseURL = getString(R.string.base_url)
        // The CPR and the credentials travel in the query string, and base_url is joined directly,
        // so it has to end with a slash for the path to form correctly.
        val endpoint = "v18/rehab/generate_token?cpr=${cpr}&devce_token=${User.getCurrent().gcmToken}&session_key=${User.getCurrent().sessionKey}"
        // Log only the path; the query carries the CPR number and session credentials
        Log.d("generate_token", baseURL + endpoint.substringBefore('?'))
        val request = Request.Builder()
                .url(baseURL + endpoint)
                .build()

        // enqueue returns at once, and OkHttp runs these callbacks on a background thread, not on
        // the main thread.
        HttpClientSingleton.client.newCall(request).enqueue(object: Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    // Expects a JSON object with a string field named token, and a body that is
                    // not JSON or lacks the key goes to the JSONException branch below, so nothing
                    // is launched.
                    val rehabSessionKey = JSONObject(response.body()?.string()).getString("token")
                    val launchIntent: Intent = ContextUtil.getPackageManager().getLaunchIntentForPackage(appPackageName)!!
                    launchIntent.putExtra("cpr", cpr)
                    launchIntent.putExtra("session_key_for_rehab", rehabSessionKey.toString())
                    launchIntent.putExtra("serverID", serverID)
                    // NEW_TASK together with MULTIPLE_TASK starts the other app in its own new
                    // task, apart from this app's back stack.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    response?.body()?.close()
                    // activity is null if the fragment detached while the request was in flight,
                    // and in that case nothing is launched.
                    activity?.startActivity(launchIntent)
                } catch (e: JSONException) {
                    Log.e("error", e.message.toString())
                }
            }
            override fun onFailure(call: Call, e: IOException) {
                // A network failure is only logged, with no retry and no message to the user.
                Log.e("error", e.message.toString())
            }
        })

    }

    fun isAppAvailable(packageName: String): Boolean {
        return try {
            // Throws NameNotFoundException for a package that is not installed, and that becomes
            // false below.
            ContextUtil.getPackageManager().getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * greenrobot EventBus calls this method by its name, and only between the register in onResume
     * and the unregister in onPause, and the check drops sync events for other classes.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == ExerciseProgram::class.java) {
            runOnUiThread(this) { presenter.loadContent() }
        }
    }

    override fun onPause() {
        // Paired with the register in onResume, so events are not delivered while the fragment is
        // paused.
        EventBus.getDefault().unregister(this)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
