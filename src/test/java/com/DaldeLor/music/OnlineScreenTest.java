/*
 * Checks the online screen, MyActivity, against the stub music server, which is started once on a
 * free port for the whole class. setUp points newestMusicUrl at it, clears HttpClientHelper's kept
 * response, and gives every media source a one-second length so that preparing succeeds. launch
 * then builds the activity and waits for the async song list. Tests cover rows and pictures, load
 * failure, playing and pausing, prepare errors, saving and removing offline copies, switching
 * offline, and the StreamUtils and HttpClientHelper helpers.
 */
package com.DaldeLor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OnlineScreenTest {
    static HttpServer server;
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Modification times rise by 1000 ms from the first entry, so the newest list runs Late
        // Train, City Lights, Sunrise Walk. That makes position 0 Late Train, position 1 City
        // Lights, and row 2 Sunrise Walk in the tests below.
        String[] oldestFirst = {"Morning_Light/Anna_Bell-Sunrise_Walk", "Night_Drive/Max_Roe-City_Lights", "Night_Drive/Max_Roe-Late_Train"};
        for (int i = 0; i < oldestFirst.length; i++) {
            new File("stubs/songs/" + oldestFirst[i] + ".mp3").setLastModified(1500000000000L + i * 1000);
        }
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = MusicServer.start(new File("stubs/songs"), 0);
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition first and fails the test once the deadline passes. It
        // then idles the main looper so posted work such as onPostExecute and runOnUiThread bodies
        // runs, and sleeps 10 ms to give background threads time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int drawableOf(View button) {
        // Compares buttons by the drawable resource the image was created from.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * Expects the first click to pause and show the play icon, and the second click to resume and
     * show the pause icon.
     */
    static void pausesAndResumes(MediaPlayer player, View button) {
        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_color, drawableOf(button));
        button.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause_color, drawableOf(button));
    }

    ActivityController<MyActivity> controller;
    MyActivity activity;
    ListView list;

    @Before
    public void setUp() {
        MyActivity.newestMusicUrl = base + "/newest";
        // Cleared so that a body kept from an earlier test is not returned when a request fails.
        HttpClientHelper.lastResponse = null;
        // Reset each time because some tests install a provider that returns null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.song_list);
        // The song list loads asynchronously; the adapter appears once loadSongList has run.
        waitFor(() -> list.getAdapter() != null);
    }

    void play(int position) throws InterruptedException {
        list.performItemClick(null, position, position);
        waitFor(() -> activity.player.isPlaying());
    }

    @Test
    public void listsNewestSongsWithPictures() throws Exception {
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Thumbnails arrive on their own threads, so the test waits until three rows are laid out
        // and the last row's picture is set.
        waitFor(() -> list.getChildCount() == 3 && ((ImageView) list.getChildAt(2).findViewById(R.id.song_thumbnail)).getDrawable() != null);
        View row = list.getChildAt(2);
        // The picture is the album's 64x64 cover, copied whole from the server.
        assertEquals(64, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.song_thumbnail)).getDrawable()).getBitmap().getHeight());
        assertEquals("Song: Sunrise Walk", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Artist: Anna Bell", ((TextView) row.findViewById(R.id.song_artist)).getText().toString());
        assertEquals("Album: Morning Light", ((TextView) row.findViewById(R.id.song_album)).getText().toString());
    }

    @Test
    public void serverDownOrBadJsonGivesEmptyList() throws Exception {
        // Two failures: nothing listens on port 1, and cover.png is served but is not JSON.
        for (String url : Arrays.asList("http://localhost:1/newest", base + "/Night_Drive/cover.png")) {
            MyActivity.newestMusicUrl = url;
            launch();
            // Either way the list is empty, yet the splash is still hidden.
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.splashScreen).getVisibility());
        }
    }

    @Test
    public void playsPausesAndFinishesSongOnline() throws Exception {
        launch();
        play(1);
        assertEquals(DataSource.toDataSource(base + "/Night_Drive/Max_Roe-City_Lights.mp3"), shadowOf(activity.player).getDataSource());
        // The toast text is artist, dash and title, with any whitespace around the dash.
        assertTrue(ShadowToast.getTextOfLatestToast().trim().matches("Max Roe -\\s+City Lights"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicPlayer).getVisibility());
        assertEquals("City Lights", activity.songTitleView.getText().toString());
        assertEquals("Max Roe", activity.songArtistView.getText().toString());
        assertEquals(R.drawable.pause_color, drawableOf(activity.playPauseButton));

        pausesAndResumes(activity.player, activity.playPauseButton);
        // autoPlayEnabled is expected to be false after pausing and resuming.
        assertFalse(activity.autoPlayEnabled);

        // Simulates the song ending. After completion, autoPlayEnabled is expected to be true
        // again and the player is expected to be reset to IDLE.
        shadowOf(activity.player).invokeCompletionListener();
        assertTrue(activity.autoPlayEnabled);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.player).getState());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
    }

    @Test
    public void songThatCannotBePreparedGivesError() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        launch();
        // As on a device, starting a player that has no song is an error, not an exception.
        shadowOf(activity.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        list.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.showedToast("Error: Couldn't play song."));
        // A failed prepare leaves the player bar hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.musicPlayer).getVisibility());
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void starSavesThenRemovesOfflineCopy() throws Exception {
        launch();
        play(0);
        // The stored copy is named after the file name in the song's URL.
        File stored = new File(Environment.getExternalStorageDirectory(), "CopyrightFreeMusic/Max_Roe-Late_Train.mp3");
        // A download that fails, here of a song the server no longer has, leaves an empty star.
        String songUrl = activity.songUrl;
        activity.songUrl = base + "/Night_Drive/Max_Roe-Gone.mp3";
        activity.addOfflineButton.performClick();
        // The first toast came from playing, so a count of 2 means the failed download has
        // reported.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(R.drawable.star_color, drawableOf(activity.addOfflineButton));

        activity.songUrl = songUrl;
        activity.addOfflineButton.performClick();
        waitFor(() -> ShadowToast.showedToast("Song added to offline."));
        // The offline copy has the same byte length as the server's file.
        assertEquals(new File("stubs/songs/Night_Drive/Max_Roe-Late_Train.mp3").length(), stored.length());
        assertEquals(R.drawable.star_color_fill, drawableOf(activity.addOfflineButton));

        activity.addOfflineButton.performClick();
        // The third toast was the added message, so the fourth is the answer to tapping the filled
        // star again.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Song removed from offline.", ShadowToast.getTextOfLatestToast());
        assertFalse(stored.exists());
        assertEquals(R.drawable.star_color, drawableOf(activity.addOfflineButton));
    }

    @Test
    public void goOfflineStopsPlayerAndStartsOfflineScreen() throws Exception {
        launch();
        play(0);
        activity.findViewById(R.id.goOffline).performClick();
        // Going offline resets the player, which leaves it IDLE rather than released.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.player).getState());
        assertEquals(offline.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test(expected = IOException.class)
    public void copyStreamPassesOnAnError() throws IOException {
        // Fails on the very first read, so copyStream must pass the IOException on rather than
        // swallow it.
        InputStream dropped = new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection dropped");
            }
        };
        StreamUtils.copyStream(dropped, new ByteArrayOutputStream());
    }

    @Test
    public void httpClientHelperSendsParamsAndKeepsLastBody() {
        HttpClientHelper http = new HttpClientHelper();
        java.util.List<org.apache.http.NameValuePair> params = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
        // With nothing kept yet, a request that cannot connect gives null.
        assertNull(http.request("http://localhost:1/newest", HttpClientHelper.GET));
        String newest = http.request(base + "/newest", HttpClientHelper.GET, params);
        // For GET, the params are appended as a query with the space encoded as '+', and the body
        // is empty, hence the trailing space.
        assertEquals("GET /newest?a=1&b=x+y ", MusicServer.lastRequest);
        assertTrue(newest.startsWith("{\"newest\":[{\"id\":\"1\",\"name\":\"Late Train\",\"artist\":\"Max Roe\""));
        http.request(base + "/newest", HttpClientHelper.POST, params);
        // For POST, the same params travel as the request body instead of the query.
        assertEquals("POST /newest a=1&b=x+y", MusicServer.lastRequest);
        // After one success, a failed request returns the last body kept.
        assertEquals(newest, http.request("http://localhost:1/newest", HttpClientHelper.GET));
    }
}
