/*
 * Plays one audio source in a bottom PopupWindow over the activity found from a context, with
 * play/pause, a seek bar, elapsed/total time and close. The state lives in player, prepared and
 * playWhenPrepared. setParams prepares asynchronously, and a play request made before preparation
 * is remembered and started in the prepared callback. releasePlayer clears all three together.
 * progressTask refreshes the UI on the main looper every 500 ms while playing.
 */
package com.xh.common.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.xh.common.R
import java.util.Locale

/**
 * Audio player bar shown at the bottom of an activity, playing one file (or URL) with the platform's
 * MediaPlayer. Use: reset().initView(context).setParams(path).show(), then playOrPause().
 */
class AccessoryPlayer {

    private var activity: Activity? = null
    private var popup: PopupWindow? = null
    private var playView: TextView? = null
    private var timeView: TextView? = null
    private var seekBar: SeekBar? = null

    private var player: MediaPlayer? = null
    /**
     * True once prepareAsync has finished; only then are duration, position, seek and start used.
     */
    private var prepared = false
    /**
     * Set by a play tap that arrives while preparing; the prepared callback consumes and clears
     * it.
     */
    private var playWhenPrepared = false
    private val handler = Handler(Looper.getMainLooper())
    private val progressTask = object : Runnable {
        override fun run() {
            updateUi()
            // Rescheduling stops once isPlaying is false, so a pause, completion or release ends
            // the loop.
            if (isPlaying) handler.postDelayed(this, 500)
        }
    }

    /** True while playing, or while preparing with a play request pending. */
    val isPlaying: Boolean
        get() = player != null && (if (prepared) player!!.isPlaying else playWhenPrepared)

    /** Releases the current audio; the bar stays. */
    fun reset(): AccessoryPlayer {
        releasePlayer()
        updateUi()
        return this
    }

    fun initView(context: Context?): AccessoryPlayer {
        val act = findActivity(context) ?: return this
        // The same activity with an existing popup keeps the current bar and its listeners.
        if (act === activity && popup != null) return this
        // Switching to another activity dismisses the old popup before a new one is built.
        popup?.dismiss()
        activity = act
        val view = LayoutInflater.from(act).inflate(R.layout.common_accessory_player, null)
        playView = view.findViewById(R.id.common_player_play)
        timeView = view.findViewById(R.id.common_player_time)
        seekBar = view.findViewById(R.id.common_player_seek)
        playView?.setOnClickListener { playOrPause() }
        view.findViewById<View>(R.id.common_player_close)!!.setOnClickListener { closePlayer() }
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek, and only once prepared; updateUi's own progress updates
                // arrive with fromUser false.
                if (fromUser && prepared) player?.seekTo(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return this
    }

    /** Loads the audio at path (a local file or a URL). */
    fun setParams(path: String): AccessoryPlayer {
        // Earlier audio is released first, so at most one MediaPlayer exists at a time.
        releasePlayer()
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            prepared = true
            if (playWhenPrepared) it.start()
            playWhenPrepared = false
            // This draws the duration once prepared even when not playing, because the task runs
            // once before it checks isPlaying.
            startProgress()
        }
        mp.setOnCompletionListener { updateUi() }
        mp.setOnErrorListener { _, _, _ ->
            onPlayError()
            // Returning true marks the error handled, so the completion listener is not also
            // called.
            true
        }
        try {
            mp.setDataSource(path)
            mp.prepareAsync()
        } catch (e: Exception) {
            // A bad path or URL fails here synchronously and gets the same release and toast as an
            // asynchronous error.
            onPlayError()
        }
        updateUi()
        return this
    }

    fun show() {
        val act = activity ?: return
        val window = popup ?: return
        if (!window.isShowing && !act.isFinishing) {
            window.showAtLocation(act.window.decorView, Gravity.BOTTOM, 0, 0)
        }
        updateUi()
    }

    fun playOrPause() {
        val mp = player ?: return
        if (!prepared) {
            // Before preparation a tap toggles the pending request, so two quick taps cancel it.
            playWhenPrepared = !playWhenPrepared
        } else if (mp.isPlaying) {
            mp.pause()
        } else {
            mp.start()
        }
        // Restarts the refresh loop, which repaints the button once and continues only if playback
        // is now running.
        startProgress()
    }

    /** Stops playback and rewinds; the audio stays loaded. */
    fun stop() {
        playWhenPrepared = false
        if (prepared) {
            player?.pause()
            player?.seekTo(0)
        }
        updateUi()
    }

    /** Releases the audio and hides the bar. */
    fun closePlayer() {
        releasePlayer()
        popup?.dismiss()
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progressTask)
        player?.release()
        player = null
        prepared = false
        playWhenPrepared = false
    }

    private fun onPlayError() {
        releasePlayer()
        updateUi()
        activity?.let { Toast.makeText(it, R.string.common_player_error, Toast.LENGTH_SHORT).show() }
    }

    private fun startProgress() {
        handler.removeCallbacks(progressTask)
        progressTask.run()
    }

    private fun updateUi() {
        playView?.setText(if (isPlaying) R.string.common_player_pause else R.string.common_player_play)
        val mp = player
        // coerceAtLeast(0) keeps a negative duration or position off the seek bar.
        val duration = if (prepared && mp != null) mp.duration.coerceAtLeast(0) else 0
        val position = if (prepared && mp != null) mp.currentPosition.coerceAtLeast(0) else 0
        seekBar?.max = duration
        seekBar?.progress = position
        timeView?.text = "${format(position)}/${format(duration)}"
    }

    private fun format(ms: Int): String {
        // Example: 125000 ms is 125 s, shown as 02:05; minutes do not wrap at an hour, so 3725 s
        // shows as 62:05.
        val seconds = ms / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        // Unwraps ContextWrapper layers until an Activity appears; an application or null context
        // gives null, and initView then does nothing.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
