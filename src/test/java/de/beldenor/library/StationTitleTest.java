/*
 * Tests that the title view shows the station's current title, read from /7.html on a local
 * StationServer that listens on the stream URL's port. The title must update when it changes, stay
 * when the station stops answering, and be polled only while the view is attached. Titles are set
 * through admin.cgi as a source client sends them.
 */
package de.beldenor.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import shoutcast.StationServer;

public class StationTitleTest extends ExampleAppTest {

    /** Sends the title as a source client does. */
    static void setSong(URL station, String song) throws Exception {
        // The title goes URL-encoded as the song parameter. The server answers 200 only when
        // mode=updinfo and a song pair are both present.
        HttpURLConnection connection = (HttpURLConnection) new URL("http", station.getHost(), station.getPort(),
                "/admin.cgi?mode=updinfo&song=" + URLEncoder.encode(song, StandardCharsets.UTF_8)).openConnection();
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void showsTheStationsTitleAndKeepsItWhileTheStationIsDown() throws Exception {
        URL stream = new URL(Constants.RADIO_URL);
        TextView title = (TextView) activity.findViewById(R.id.ro_text_title);
        HttpServer station = StationServer.start(stream.getPort());
        try {
            // The comma checks that the title field keeps its commas, since Metadata splits the
            // status line into at most ICY_TITLE + 1 parts.
            setSong(stream, "Artist - Song, live");
            waitFor(() -> "Artist - Song, live".equals(title.getText().toString()));
            setSong(stream, "Other - Song");
            waitFor(() -> "Other - Song".equals(title.getText().toString()));
        } finally {
            station.stop(0);
        }
        // Once the server is stopped every read fails, and six seconds of looper runs must still
        // leave the last title in place.
        runLooperFor(6000);
        assertEquals("Other - Song", title.getText().toString());
    }

    @Test
    public void pollingStopsOffTheWindowAndStartsAgainWhenBack() throws Exception {
        URL stream = new URL(Constants.RADIO_URL);
        TextView title = (TextView) activity.findViewById(R.id.ro_text_title);
        ViewGroup parent = (ViewGroup) title.getParent();
        HttpServer station = StationServer.start(stream.getPort());
        try {
            setSong(stream, "Artist - Song");
            waitFor(() -> "Artist - Song".equals(title.getText().toString()));
            // Once detached, the view stops polling: a title set 200 ms later is still not shown
            // after 5.5 seconds. Attaching the view again brings the new title within waitFor's
            // limit.
            parent.removeView(title);
            Thread.sleep(200);
            setSong(stream, "Other - Song");
            Thread.sleep(5500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Artist - Song", title.getText().toString());
            parent.addView(title);
            waitFor(() -> "Other - Song".equals(title.getText().toString()));
        } finally {
            station.stop(0);
        }
    }
}
