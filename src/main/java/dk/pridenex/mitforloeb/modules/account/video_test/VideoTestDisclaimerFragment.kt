/*
 * Shows the video test's information text and a start button that replaces this screen with
 * VideoTestFragment for the same meeting id. The meeting id travels in the arguments bundle that
 * newInstance sets, and the click handler reads it from there, so newInstance is the way to build
 * this fragment. Creating the view also calls Synchronizer.getSynchronizer for VideoTestRun, and
 * creating the fragment closes the navigation drawer.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import bridavo.Synchronizer

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.VideoTestRun

class VideoTestDisclaimerFragment : AbstractFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NavigationDrawerFragment.closeDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = "Test af video"
        sync()
        return inflater.inflate(R.layout.video_test_disclaimer_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The text comes from global data under the key video_test_information_text, not from a
        // string resource.
        this.view!!.findViewById<TextView>(R.id.txt_video_test_disclaimer).text = JSONParser.get().getGlobalDataString("video_test_information_text")

        this.view!!.findViewById<Button>(R.id.btn_start_test).setOnClickListener {
            // Pops the top back-stack entry before the test fragment is shown.
            activity!!.supportFragmentManager.popBackStack()
            FragmentController.get().transactFragments(activity, VideoTestFragment.newInstance(arguments!!.getLong(MEETING_ID, 0)), "video_test_fragment")
        }
    }

    private fun sync() {

        Synchronizer.getSynchronizer(context, VideoTestRun::class.java)
    }

    companion object {
        const val TAG = "video_test_disclaimer_fragment"
        /**
         * Key shared by newInstance and the start button handler. A missing value reads as 0.
         */
        private const val MEETING_ID = "meeting_id"

        fun newInstance(meetingId: Long): VideoTestDisclaimerFragment {
            val args = Bundle()
            args.putLong(MEETING_ID, meetingId)
            val fragment = VideoTestDisclaimerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
