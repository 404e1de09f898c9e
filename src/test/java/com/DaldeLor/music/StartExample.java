/*
 * Starts the stub server on a free port, points the online screen at it and launches MyActivity.
 * It then idles the main looper until the async load sets the list adapter, prints each row's
 * title, artist and album texts, and stops the server.
 */
package com.DaldeLor.music;

import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric, the host here, launches MyActivity against the stubs/ music server and
 * prints the rows of the online screen. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        HttpServer server = MusicServer.start(new File("stubs/songs"), 0);
        MyActivity.newestMusicUrl = "http://localhost:" + server.getAddress().getPort() + "/newest";
        // The host's part: Robolectric's MediaPlayer knows every song as one minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MyActivity activity = Robolectric.setupActivity(MyActivity.class);
        ListView list = activity.findViewById(R.id.song_list);
        OnlineScreenTest.waitFor(() -> list.getAdapter() != null);
        System.out.println("Online screen, songs of " + MyActivity.newestMusicUrl + ":");
        // Each row is built straight from the adapter with no recycled view, so every song prints,
        // including rows not laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.song_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.song_artist)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.song_album)).getText());
        }
        server.stop(0);
    }
}
