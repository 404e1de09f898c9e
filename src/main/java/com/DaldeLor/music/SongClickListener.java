/*
 * Handles a tap on a row of the offline list. It reads the title, artist and file path from the
 * row's own TextViews, shows the title and artist in the player bar, and starts a PlayTask for
 * that path.
 */
package com.DaldeLor.music;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SongClickListener implements AdapterView.OnItemClickListener{
    final offline activity;
	
	SongClickListener(offline myactivity){
		activity = myactivity;
	}
	
	@Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        TextView songTitleView = (TextView) view.findViewById(R.id.song_title);
        TextView songArtistView = (TextView) view.findViewById(R.id.song_artist);
        // The path is held in a text view of the row, so the row layout must contain song_url.
        TextView songUrlView = (TextView) view.findViewById(R.id.song_url);

        String songTitle = songTitleView.getText().toString();
        String songArtist = songArtistView.getText().toString();
        String songUrl = songUrlView.getText().toString();

        activity.songTitleView.setText(songTitle);
        activity.songArtistView.setText(songArtist);


        // The path is the task's only parameter.
        new PlayTask(activity).execute(new String[]{songUrl});
    }
}
