/*
 * Prepares a song in the background on the activity's shared MediaPlayer, then starts it on the UI
 * thread, with a "Buffering..." dialog shown in between. play resets the player, sets the URL
 * passed to execute as its source, attaches a SongCompletionListener and calls prepare, returning
 * whether all of that worked. On success, onPrepared shows an artist–title toast, fills the player
 * bar's views, reveals the bar and starts playback. On failure, an error toast is posted to the UI
 * thread and only the dialog is closed.
 */
package com.DaldeLor.music;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;

class PlaySongTask extends AsyncTask {
    final MyActivity activity;
    private ProgressDialog progressDialog;
	
	public PlaySongTask(MyActivity myactivity){
		activity = myactivity;
		this.progressDialog = new ProgressDialog(activity);
	}
	
	protected Boolean play(String... params) {
    	Boolean prepared = false;
        try {
            // Reset returns the player to idle, which setDataSource needs; a player that is
            // playing or prepared would otherwise throw IllegalStateException.
            activity.player.reset();
            activity.player.setDataSource(params[0]);
            activity.player.setOnCompletionListener(new SongCompletionListener(this));
            // prepare blocks until the stream is ready, which is why this runs in doInBackground.
            activity.player.prepare();
            prepared = true;
        } catch (IllegalArgumentException e) {
            Log.d("IllegarArgument", String.valueOf(e.getMessage()));
            e.printStackTrace();
           	showError();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	       	showError();
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	       	showError();
	    } catch (IOException e) {
	        e.printStackTrace();
	       	showError();
	    }
        return prepared;
    }

	// play runs in the background, and a toast can only be shown from the UI thread.
	private void showError() {
		activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), "Error: Couldn't play song.", Toast.LENGTH_LONG).show());
	}
	
	/**
	 * This runs whether or not preparation succeeded; after a failure it only closes the dialog.
	 */
	protected void onPrepared(Boolean prepared) {
        super.onPostExecute(prepared);

        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        Log.d("Prepared", "//" + prepared);
        if (!prepared) {
            return;
        }
        
        // The values look like "Artist: Some_Artist". Index 1 is the text after the first colon,
        // so "Artist: Some_Artist" gives " Some_Artist".
        String prefixArtist = activity.songArtist.split(":", 2)[1];
        // The title also needs a colon; without one the split has a single element and index 1
        // throws ArrayIndexOutOfBoundsException.
        String prefixTitle = activity.songTitle.split(":", 2)[1];
        Toast.makeText(activity.getApplicationContext(), prefixArtist + " - " + prefixTitle, Toast.LENGTH_LONG).show();

        activity.playPauseButton.setImageResource(R.drawable.pause_color);

        // For prefixTitle " Some_Artist-My_Song.mp3" there is no slash, so lastIndexOf gives -1
        // and the whole trimmed string is kept; the next line takes "My_Song.mp3" after the dash
        // and gives "My Song".
        String dashPart = prefixTitle.substring(prefixTitle.lastIndexOf("/") + 1).trim();

        String song = dashPart.substring(dashPart.lastIndexOf("-") + 1).trim().replaceAll("_", " ").split("\\.")[0];
        // " Some_Artist" trims to "Some_Artist", keeps the part before any dash and gives "Some
        // Artist".
        String artist = prefixArtist.substring(prefixArtist.lastIndexOf("/") + 1).trim().split("\\-")[0].replaceAll("_", " ");

        activity.songTitleView.setText(song);
        activity.songArtistView.setText(artist);

        //show the player if it is hidden
        View songPlayer = activity.findViewById(R.id.musicPlayer);
        if (!songPlayer.isShown()) {
            songPlayer.setVisibility(View.VISIBLE);
            // The list gets a bottom margin of thumbnailSize pixels, leaving room below it for the
            // now visible player bar.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) activity.listView.getLayoutParams();
            mlp.setMargins(0, 0, 0, activity.thumbnailSize);
        }
        activity.player.start();
        // Stays false while a song plays; SongCompletionListener sets it back to true when the
        // song ends.
        activity.autoPlayEnabled = false;
    }
	
	@Override
	protected Object doInBackground(Object[] params) {
		return play((String[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onPrepared((Boolean) result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        progressDialog.setMessage("Buffering...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
	}
}
