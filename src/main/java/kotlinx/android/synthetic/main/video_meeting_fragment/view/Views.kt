package kotlinx.android.synthetic.main.video_meeting_fragment.view

import android.view.View
import android.webkit.WebView
import android.widget.Button
import dk.pridenex.mitforloeb.R

// View accessors of layout video_meeting_fragment, looked up by id under a view.
val View.video_meeting_webview: WebView get() = findViewById(R.id.video_meeting_webview)
val View.video_meeting_camera_flip: Button get() = findViewById(R.id.video_meeting_camera_flip)
