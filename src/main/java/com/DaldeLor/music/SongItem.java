/*
 * Holds one stored song's display title, artist and file path, fixed at construction, for
 * SongAdapter's rows.
 */
package com.DaldeLor.music;

import android.content.Context;

/**
 * A stored song on the offline screen: its name, its artist and the file's path.
 */
class SongItem {
    final String song;
    final String artist;
    final String path;

    SongItem(Context context, String song, String artist, String path) {
        this.song = song;
        this.artist = artist;
        this.path = path;
    }
}
