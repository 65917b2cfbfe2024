/*
 * A lazily created single instance owns at most one MediaPlayer, together with its URL and a
 * prepared flag. play either toggles the current player when the URL matches, or releases it
 * through onStop and prepares a new one asynchronously; the audio then starts from the prepared
 * callback. onStop releases the player and clears all three fields, so the next play starts fresh.
 */
package com.xh.common.manager

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log

/**
 * Plays the listening audio of a question from its URL; playing the same URL again pauses or
 * resumes it.
 */
class PlayListenerManager private constructor() {

    private var player: MediaPlayer? = null
    private var url: String? = null
    private var prepared = false

    fun play(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        val current = player
        // Until preparation ends, a repeat call with the same URL does nothing, because pause and
        // start are not valid in that state.
        if (current != null && url == this.url) {
            if (prepared) {
                if (current.isPlaying) current.pause() else current.start()
            }
            return
        }
        onStop()
        val newPlayer = MediaPlayer()
        try {
            newPlayer.setDataSource(context, Uri.parse(url))
            newPlayer.setOnPreparedListener {
                prepared = true
                it.start()
            }
            // Only an error from the current player clears the state; an error from an older,
            // replaced player is ignored.
            newPlayer.setOnErrorListener { mp, _, _ ->
                if (player === mp) {
                    prepared = false
                    onStop()
                }
                // Returning true keeps the completion callback from firing after the error.
                true
            }
            newPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.w("PlayListenerManager", "cannot play $url", e)
            // A player that failed to set up is released and not kept, so the fields stay as
            // onStop left them.
            newPlayer.release()
            return
        }
        player = newPlayer
        this.url = url
    }

    fun onStop() {
        player?.run {
            // stop is called only when the player is prepared and playing, where it is valid;
            // release runs in either case.
            if (prepared && isPlaying) stop()
            release()
        }
        player = null
        url = null
        prepared = false
    }

    companion object {
        private val holder by lazy { PlayListenerManager() }

        fun getInstance(): PlayListenerManager = holder
    }
}
