/*
 * Embeds the library's player in an activity. onCreate inflates the layout, binds the PlayerView
 * to this activity and names this class as the one the player opens. Each lifecycle callback is
 * then handed on to ROPlayer's static hooks.
 */
package de.beldenor.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import de.beldenor.library.PlayerView;
import de.beldenor.library.R;
import de.beldenor.library.ROPlayer;

/** What an app does to embed the player: the layout, set-up, and its lifecycle handed on. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example);
        PlayerView playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setupPlayer(this);
        // NotificationTest checks that the class given here is the one the notification's content
        // intent starts.
        playerView.getPlayer().setOpenupClass(ExampleActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ROPlayer.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ROPlayer.onResume();
    }

    @Override
    protected void onPause() {
        ROPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ROPlayer.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ROPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handed on so that the bound view is laid out again, which PlayerViewTest
        // checks as a layout request.
        ROPlayer.onRotate();
    }
}
