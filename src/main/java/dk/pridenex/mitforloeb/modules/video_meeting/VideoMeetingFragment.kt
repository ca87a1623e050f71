/*
 * Runs a video meeting or a test call inside a WebView once camera and microphone permissions are
 * granted. After the view is created, permissions are checked, and a granted test call loads its
 * room at once. For a real meeting, each onResume registers on the EventBus and starts a
 * VideoMeeting sync. The resulting SyncCompletedEvent either loads the first stored meeting with
 * status "call" or pops the fragment. setUpWebView builds the room URL, configures the WebView,
 * grants media requests only to the configured web origin, and wires touch, camera-flip and
 * console hooks. The running flag marks a loaded meeting, so later syncs only check that the
 * meeting still exists.
 */
package dk.pridenex.mitforloeb.modules.video_meeting

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.core.content.ContextCompat

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.UserActivityUtil
import dk.pridenex.model.VideoMeeting
import dk.pridenex.sugarcipherlib.SugarRecord

import kotlinx.android.synthetic.main.video_meeting_fragment.view.*

class VideoMeetingFragment : AbstractFragment() {

    // Set from the arguments in onCreate. It picks the fixed test room over a synced meeting and
    // keeps sync events from starting or closing the fragment.
    private var isTestCall: Boolean = false
    // Becomes true once setUpWebView has loaded a URL and false again in onDestroyView.
    private var running = false
    private var videoMeeting: VideoMeeting? = null
    private var testCallListener: OnTestCallListener? = null
    // The camera direction passed to the page's flipCamera. It changes only when the page confirms
    // through flipSuccess.
    private var facingMode = "environment"

    // True only when both RECORD_AUDIO and CAMERA are granted, and it is evaluated again on each
    // read.
    private val hasGrantedPermissions: Boolean get() = !(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)

    override fun onCreate(savedInstanceState: Bundle?) {
        // requireArguments throws when no arguments were set, so instances must come from
        // newInstance.
        isTestCall = requireArguments().getBoolean(IS_TEST_CALL)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_meeting_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.getInstance()?.hideNavigation()
        // Keeps this instance and its fields across configuration changes.
        retainInstance = true
        checkPermissions()
    }

    private fun checkPermissions() {
        if (hasGrantedPermissions) {
            start()
        } else {
            // The answer arrives in onRequestPermissionsResult. On denial nothing starts here, but
            // for a real meeting the next sync event sees the missing permissions and pops the
            // fragment.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), PERMISSIONS_VIDEO_MEETING)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_VIDEO_MEETING) {
            // Results follow the requested order, audio then camera. An empty array means the
            // request was interrupted, so nothing starts.
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                start()
            }
        }
    }

    override fun onDestroyView() {
        UserActivityUtil.updateUserActivity()
        // Destroying the WebView stops the page and its media. Clearing running means a later
        // event is not treated as an active meeting.
        requireView().video_meeting_webview.destroy()
        running = false
        MainActivity.getInstance()?.showNavigation(false)
        super.onDestroyView()
    }

    private fun sync() {
        // Completes asynchronously and is reported back as a SyncCompletedEvent to onEvent.
        Synchronizer.getSynchronizer(activity, VideoMeeting::class.java).synchronize()
    }

    private fun start() {
        if (isTestCall) {
            makeTestCall()
        } else {
            // For a real meeting this only shows a toast; the call itself loads when the sync
            // started in onResume completes.
            Toast.makeText(activity, "Videomødet starter nu", Toast.LENGTH_SHORT).show()
        }
    }

    // Found by EventBus through its name onEvent, which is why nothing calls it directly. UI work
    // is posted with runOnUiThread because the event arrives on the posting thread.
    @Suppress("unused")
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == VideoMeeting::class.java) {
            // Null when no stored meeting has status "call".
            videoMeeting = SugarRecord.find(VideoMeeting::class.java, "status = ?", "call").firstOrNull()

            // Example: while running, a sync with no "call" row sets running to false and the
            // block below pops the fragment. If the row still exists, running stays true and
            // nothing happens.
            if (running) {
                running = videoMeeting != null
            }

            if (!running && !isTestCall) {
                runOnUiThread {
                    if (hasGrantedPermissions && videoMeeting != null) {
                        startMeeting()
                    } else {
                        endFragment()
                    }
                }
            }
        }
    }

    override fun onPause() {
        (activity as MainActivity).showNavigation(false)
        // Undoes what onResume set up, so events stop arriving while paused.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Registers before starting the sync so its completion event cannot be missed.
        EventBus.getDefault().register(this)
        sync()
        (activity as MainActivity).hideNavigation()
    }

    private fun startMeeting() {
        videoMeeting?.run {
            setUpWebView(videoUri, videoPin)
        } ?: Toast.makeText(activity, "Vi kunne desværre ikke finde videomødet, prøv venligst at genstarte app'en", Toast.LENGTH_SHORT).show()
    }

    private fun makeTestCall() {
        setUpWebView("video-testcall@rooms.example")
    }

    private fun setUpWebView(videoUri: String, videoPin: String = "") {
        // Parsed once and used later to check the origin of page permission requests.
        val videoWebUri = Uri.parse(requireContext().getString(R.string.video_web_url))
        // Example: room "abc" with pin "1234" gives "<video_web_url>?room=abc&pin=1234". A blank
        // pin leaves the pin parameter out.
        var videoUrl =
            "${requireContext().getString(R.string.video_web_url)}?room=$videoUri"
        if (videoPin.isNotBlank()) {
            videoUrl += "&pin=$videoPin"
        }
        requireView().video_meeting_webview.loadUrl(videoUrl)
        running = true
        // Remote debugging of the page is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // Enable Javascript
        requireView().video_meeting_webview.settings.javaScriptEnabled = true
        // Allow loading local files
        requireView().video_meeting_webview.settings.allowFileAccessFromFileURLs = true
        requireView().video_meeting_webview.settings.allowUniversalAccessFromFileURLs = true
        requireView().video_meeting_webview.settings.domStorageEnabled = true
        requireView().video_meeting_webview.settings.useWideViewPort = true
        requireView().video_meeting_webview.settings.loadWithOverviewMode = true
        requireView().video_meeting_webview.settings.mediaPlaybackRequiresUserGesture = false

        // Enable third party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().video_meeting_webview, true)

        // Exposes this fragment's @JavascriptInterface methods to the page as window.android;
        // flipSuccess is the only one.
        requireView().video_meeting_webview.addJavascriptInterface(this, "android")
        // Enable the WebViewClient that will process the links
        requireView().video_meeting_webview.webViewClient = WebViewClient()
        requireView().video_meeting_webview.webChromeClient = object : WebChromeClient() {
            // Handles the page's camera and microphone requests. They are granted only when
            // scheme, host and port match video_web_url and are denied otherwise.
            override fun onPermissionRequest(request: PermissionRequest?) {
                runOnUiThread {
                    if (isSameOrigin(request!!.origin, videoWebUri)) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }
            }

            // During a test call, any console text containing call_disconnected pops the fragment.
            // Real meetings instead close through the sync handler.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                val regex = Regex("call_disconnected")
                if (regex.containsMatchIn(consoleMessage.message()) && isTestCall) {
                    endFragment()
                }

                return super.onConsoleMessage(consoleMessage)
            }
        }
        // Every touch-down asks the page to swap its video sources. The click is still performed,
        // and its result decides whether the touch counts as consumed.
        requireView().video_meeting_webview.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                requireView().video_meeting_webview.loadUrl("javascript:(function() {window.swapSources();})()")
            }
            view.performClick()
        }

        try {
            val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // The flip button works only with more than one camera and is hidden otherwise. If
            // reading the camera list fails, the button is left unchanged.
            if (manager.cameraIdList.count() > 1 && cameraFlipCompatible()) {
                requireView().video_meeting_camera_flip.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        flipCamera()
                    }
                })
            } else {
                requireView().video_meeting_camera_flip.visibility = View.GONE
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }
    
    private fun cameraFlipCompatible(): Boolean {
        return true
    }

    private fun isSameOrigin(origin: Uri?, expected: Uri): Boolean {
        return origin != null
                && origin.scheme.equals(expected.scheme, ignoreCase = true)
                && origin.host.equals(expected.host, ignoreCase = true)
                && origin.port == expected.port
    }

    private fun flipCamera() {
        // Example: facingMode starts as "environment". After the page reports one successful flip,
        // it becomes "user".
        requireView().video_meeting_webview.loadUrl("javascript:(function() { flipCamera('$facingMode') })()")
    }

    private fun endFragment() {
        // Pops the activity's most recent back stack entry synchronously.
        requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    override fun onDestroy() {
        // Notifies any set listener, for test calls and real meetings alike.
        testCallListener?.onTestCallFinished()
        super.onDestroy()
    }

    fun setOnTestCallListener(listener: OnTestCallListener) {
        testCallListener = listener
    }

    // Called from page JavaScript, on a WebView thread rather than the main thread.
    @JavascriptInterface
    fun flipSuccess() {
        facingMode = if (facingMode == "user") "environment" else "user"
    }

    interface OnTestCallListener {
        fun onTestCallFinished()
    }

    companion object {
        private const val IS_TEST_CALL = "is_test_call"
        const val TAG = "video_meeting_fragment"
        /**
         * The request code that onRequestPermissionsResult matches.
         */
        const val PERMISSIONS_VIDEO_MEETING = 222

        /**
         * Supplies the IS_TEST_CALL argument that onCreate requires.
         */
        fun newInstance(isTestCall: Boolean) : VideoMeetingFragment {
            return VideoMeetingFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_TEST_CALL, isTestCall)
                }
            }
        }
    }
}
