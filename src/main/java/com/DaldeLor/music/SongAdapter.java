/*
 * Binds each SongItem of the offline list to a song_item row, writing title, artist and path into
 * its three text views. getView reuses a recycled row when the list passes one and otherwise
 * inflates a new one, using parent only for its layout params.
 */
package com.DaldeLor.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the stored songs of the offline screen, a row each; song_url holds the file's path for
 * SongClickListener.
 */
class SongAdapter extends ArrayAdapter<SongItem> {
    final offline activity;

    SongAdapter(Context context, offline myactivity, ArrayList<SongItem> songs) {
        super(context, R.layout.song_item, songs);
        activity = myactivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.song_item, parent, false);
        SongItem item = getItem(position);
        ((TextView) row.findViewById(R.id.song_title)).setText(item.song);
        ((TextView) row.findViewById(R.id.song_artist)).setText(item.artist);
        ((TextView) row.findViewById(R.id.song_url)).setText(item.path);
        return row;
    }
}
