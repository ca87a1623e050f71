/*
 * Shows advice for problems found by the video test, with text taken from the global data.
 * onCreateView sets the title and inflates the layout, and onViewCreated fills in the text once
 * the view exists.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.util.AbstractFragment

/**
 * Advice for when the video test finds problems.
 */
class VideoTestProblemsFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title belongs to the activity, so it is set each time this view is created.
        requireActivity().title = "Problemer med video"
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.video_test_problems_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Text comes from global data, not from a string resource.
        requireView().findViewById<TextView>(R.id.txt_video_test_problems).text = JSONParser.get().getGlobalDataString("video_test_problems_text")
    }
}
