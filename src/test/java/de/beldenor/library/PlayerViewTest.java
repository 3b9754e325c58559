/*
 * Tests the PlayerView in the example layout. It checks the attributes the layout applies, custom
 * button images following the player's state across a stop and restart of the activity, and a
 * layout request on rotation.
 */
package de.beldenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

public class PlayerViewTest extends ExampleAppTest {

    @Test
    public void layoutAttributesAreApplied() {
        PlayerView view = (PlayerView) activity.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ro_text_title).getVisibility());
        assertEquals(Gravity.CENTER, view.getGravity());
        for (int id : new int[] {R.id.ro_btn_playpause, R.id.ro_btn_stop}) {
            // Both buttons are expected to have layout params of 64 by 64 pixels.
            assertEquals(64, button(id).getLayoutParams().height);
            assertEquals(64, button(id).getLayoutParams().width);
        }
        assertEquals(R.mipmap.play, image(button(R.id.ro_btn_playpause)));
        assertEquals(R.mipmap.stop, image(button(R.id.ro_btn_stop)));
    }

    @Test
    public void ownImagesFollowThePlayersState() throws Exception {
        PlayerView view = (PlayerView) activity.findViewById(R.id.player_view);
        int play = android.R.drawable.ic_media_play, pause = android.R.drawable.ic_media_pause, stop = android.R.drawable.ic_delete;
        view.setImageOfButtons(play, pause, stop);
        ImageButton playPause = button(R.id.ro_btn_playpause);
        assertEquals(stop, image(button(R.id.ro_btn_stop)));
        assertEquals(play, image(playPause));

        play(playPause);
        assertEquals(pause, image(playPause));
        // The custom pause image must survive the activity going to the background and back while
        // playing. After a pause, setting the images again shows the play image.
        controller.pause().stop().restart().resume();
        assertEquals(pause, image(playPause));

        playPause.performClick();
        view.setImageOfButtons(play, pause, stop);
        assertEquals(play, image(playPause));
    }

    @Test
    public void rotationLaysOutTheBoundView() {
        PlayerView view = (PlayerView) activity.findViewById(R.id.player_view);
        // Idling first lets the pending layout pass finish, so the later layout request can only
        // come from the configuration change handed on to ROPlayer.onRotate.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isLayoutRequested());
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(view.isLayoutRequested());
    }
}
