/*
 * Plays back one recorded session and shows its date and clinician. onViewCreated wires the
 * controls and asks the presenter to load the id passed through newInstance, and the presenter
 * answers through showDate, showClinician and setUpMediaPlayer. The player prepares
 * asynchronously, and a handler loop polls every 500 ms to move the seek bar and swap the play or
 * pause icon until onDestroyView stops it and releases the player.
 */
package dk.pridenex.mitforloeb.modules.audio_sessions.show

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

class AudioSessionFragment : AbstractMvpFragment<AudioSessionView, AudioSessionPresenter>(), AudioSessionView, SeekBar.OnSeekBarChangeListener, View.OnClickListener  {
    /**
     * Stays null until setUpMediaPlayer gets a non-null URL, and is reset to null when the view is
     * destroyed.
     */
    private var mediaPlayer: MediaPlayer? = null
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.audio_sessions_fragment_audio_session, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.btnPlayPause).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnBookmark).setOnClickListener(this)
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)

        // Requires arguments set by newInstance; a fragment created any other way fails here, and
        // a missing key reads as 0.
        presenter.loadContent(arguments!!.getLong("session_id"))
    }

    override fun createPresenter(): AudioSessionPresenter {
        return AudioSessionPresenter()
    }

    override fun onDestroyView() {
        // Cancels the polling loop first so no pending tick touches the view or the player after
        // they are gone.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroyView()
    }

    override fun showDate(date: String) {
        requireView().findViewById<TextView>(R.id.session_title).text = date
    }

    override fun showClinician(clinician: String) {
        requireView().findViewById<TextView>(R.id.session_clinician).text = clinician
    }

    override fun setUpMediaPlayer(dataUrl: String?) {
        if (dataUrl != null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(dataUrl)
            mediaPlayer?.prepareAsync()

            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    requireView().findViewById<ImageView>(R.id.btnPlayPause).visibility = View.VISIBLE

                    // Duration is in milliseconds, so the bar counts whole seconds: 125400 ms
                    // gives max 125 and the label "125 sekunder".
                    requireView().findViewById<SeekBar>(R.id.seekBar).max = mediaPlayer!!.duration / 1000

                    requireView().findViewById<TextView>(R.id.session_duration).text = "${mediaPlayer!!.duration / 1000} sekunder"
                }
            })

            // Runs once right away, then reschedules itself every 500 ms to track playback
            object : Runnable {
                override fun run() {
                    if (requireView().findViewById<SeekBar>(R.id.seekBar) != null)
                        // Position is also turned into seconds to match max; this update reaches
                        // onProgressChanged with fromUser false, so it triggers no seek.
                        requireView().findViewById<SeekBar>(R.id.seekBar).progress = mediaPlayer!!.currentPosition / 1000

                    updatePlayPauseIcon()

                    // Reposting this same runnable keeps the loop alive until onDestroyView clears
                    // the handler.
                    handler.postDelayed(this, 500)
                }
            }.run()
        }
    }

    private fun updatePlayPauseIcon() {
        // Polled every tick, so the icon also follows playback that stops without a button press.
        if (mediaPlayer!!.isPlaying) {
            requireView().findViewById<ImageView>(R.id.btnPlayPause)?.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp)
        } else {
            requireView().findViewById<ImageView>(R.id.btnPlayPause)?.setImageResource(R.drawable.ic_play_circle_outline_black_36dp)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags seek, converting back to milliseconds: progress 42 seeks to 42000.
        if (mediaPlayer != null && fromUser)
            mediaPlayer!!.seekTo(progress * 1000)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<ImageView>(R.id.btnPlayPause).id -> togglePlayPause()
            requireView().findViewById<Button>(R.id.btnBookmark).id -> {
                // Jumps to a fixed offset; does nothing while no player exists.
                mediaPlayer?.seekTo(8500)
            }
        }
    }

    private fun togglePlayPause() {
        if (mediaPlayer!!.isPlaying)
            mediaPlayer!!.pause()
        else
            mediaPlayer!!.start()
    }

    companion object {
        /**
         * Stores the id under the same key that onViewCreated reads back.
         */
        fun newInstance(sessionId: Long): AudioSessionFragment {
            val fragment = AudioSessionFragment()
            val args = Bundle()

            args.putLong("session_id", sessionId)
            fragment.arguments = args

            return fragment
        }
    }
}
