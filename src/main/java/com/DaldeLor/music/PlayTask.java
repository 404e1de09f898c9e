/*
 * An AsyncTask that takes one path in a String array. doInBackground resets the offline screen's
 * shared player, points it at the path, prepares it and returns whether that worked. onPostExecute
 * then either shows an error toast, or starts playback, switches the button to its pause icon and
 * reveals the player bar.
 */
package com.DaldeLor.music;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Prepares the offline screen's own player on a stored file in the background. Playback then
 * starts on the UI thread.
 */
class PlayTask extends AsyncTask {
    final offline activity;

    PlayTask(offline myactivity) {
        activity = myactivity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            activity.player.reset();
            activity.player.setDataSource(((String[]) params)[0]);
            activity.player.prepare();
            return true;
        } catch (Exception e) {
            Log.e("PlayTask", "Couldn't prepare " + ((String[]) params)[0], e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object prepared) {
        // On failure the player is not started and the bar and icon stay as they were.
        if (!(Boolean) prepared) {
            Toast.makeText(activity.getApplicationContext(), "Error: Couldn't play song.", Toast.LENGTH_LONG).show();
            return;
        }
        activity.player.start();
        activity.playPauseButton.setImageResource(R.drawable.pause_color);

        //show the player if it is hidden, with room for it under the list
        View songPlayer = activity.findViewById(R.id.musicPlayer);
        // isShown is also false while any parent is hidden. In practice the margin is set only the
        // first time the bar appears.
        if (!songPlayer.isShown()) {
            songPlayer.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) activity.listView.getLayoutParams()).setMargins(0, 0, 0, activity.thumbnailSize);
        }
    }
}
