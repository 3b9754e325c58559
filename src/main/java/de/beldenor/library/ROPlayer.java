package de.beldenor.library;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Facade over a single Player, GUI and Notification; all state is static, so every instance shares
 * the same buttons, player and text view, and the last constructor or setter call wins.
 */
public class ROPlayer {


    /**
     * Cleared nowhere in this class; onStop only resets it to true, so whatever clears it
     * suppresses exactly one notification.
     */
    private static boolean notiShouldlaunch = true; //On default: onStop should launch notification
    private static ImageButton btn_playpause;
    private static ImageButton btn_stop;
    private static ROTextView tv_info;
    private static Notification noti;
    private static Player player;
    private static GUI gui;
    private static int pic_play, pic_pause, pic_stop;
    public static boolean isInForeground = false;
    /**
     * Reset to false by every init, so building a new ROPlayer drops an earlier binding.
     */
    private static boolean bindedToPlayerView;

    public ROPlayer(Activity c, Class<?> MainClass)
    {   /*!!!! this should be called on:  mediaplayer.onCreate() je nachdem wann auf die seite mit player zugegriffen wird*/
        Constants.context = c;
        Constants.activity = c;
        Constants.MainClass = MainClass;
        setBtnPP(c.findViewById(R.id.ro_btn_playpause));
        setBtnStop(c.findViewById(R.id.ro_btn_stop));
        init();
    }

    public ROPlayer(Activity c)
    {   /*!!!! this should be called on:  mediaplayer.onCreate() je nachdem wann auf die seite mit player zugegriffen wird*/
        Constants.context = c;
        Constants.activity = c;
        Constants.MainClass = null; //if null, then notification will be set to not clickable!
        setBtnPP(c.findViewById(R.id.ro_btn_playpause));
        setBtnStop(c.findViewById(R.id.ro_btn_stop));
        init();
        player.setNotiEnable();
    }

    public ROPlayer(Activity c, Class<?> MainClass, ImageButton btn_playpause, ImageButton btn_stop)
    {   /*!!!! this should be called on:  mediaplayer.onCreate() je nachdem wann auf die seite mit player zugegriffen wird*/
        setBtnPP(btn_playpause);
        setBtnStop(btn_stop);
        Constants.context = c;
        Constants.activity = c;
        Constants.MainClass = MainClass;
        init();
    }

    /**
     * Usable with a plain Context; the Activity cast is attempted and a failure is logged,
     * leaving Constants.activity null.
     */
    public ROPlayer(Context c, ImageButton btn_playpause, ImageButton btn_stop, ROTextView view)
    {   /*!!!! this should be called on:  mediaplayer.onCreate() je nachdem wann auf die seite mit player zugegriffen wird*/
        setBtnPP(btn_playpause);
        setBtnStop(btn_stop);
        setTextView(view);
        Constants.context = c; //set context
        try {
            Constants.activity = (Activity) c;
        }catch(ClassCastException e)
        {
            Constants.LogError(e);
            Constants.activity = null;
        }
        Constants.MainClass = null; //if null, then notification will be set to not clickable!
        init();
    }

    /**
     * Requires btn_playpause to be set beforehand, since its image is chosen from the player
     * state; the constructors without buttons take the activity's ro_btn_playpause and ro_btn_stop.
     */
    private void init()
    {
        bindedToPlayerView = false;
        boolean internet = hasInternetConnection();
        Log.v("MyInfo", "hasinternet: "+ internet);
        Log.v("MyInfo", "[Init]");
        // Replaces any existing static Player, so a new ROPlayer loses the reference to one that
        // may still be playing.
        player= new Player();
        {//set image fitting constants res's
            pic_play = R.mipmap.play;
            pic_pause = R.mipmap.pause;
            pic_stop = R.mipmap.stop;
        }
        // Receives the button fields as they are now, so buttons set after this call are not known
        // to this GUI.
        gui = new GUI(btn_playpause, btn_stop);
        noti = new Notification();
        if(!player.mIsPlaying())
        {
            btn_playpause.setImageResource(pic_play);
        }else
        {
            btn_playpause.setImageResource(pic_pause);
        }
        if(!internet)
        {
            gui.showErrorDialog(Constants.context.getString(R.string.Info_no_Conn_title), Constants.context.getString(R.string.Info_no_Conn));
        }
    }

    /**
     * The connect call blocks, so it runs on a worker thread while progress-bar changes and the
     * follow-up play are posted to the main looper; only the Context is needed, not an Activity.
     */
    private void openStream(final View v)
    {   /*use looper instead of    Constants.activity.runOnUiThread(new Runnable(){...}) (requires activity!)*/
        final Looper mainLooper = Constants.context.getMainLooper();
        Thread t = new Thread(new Runnable() { public void run() {
            Handler mainHandler = new Handler(mainLooper);
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    gui.startRotateProgressBar();
                }
            };
            mainHandler.post(myRunnable);

            //todo: if time out warning(cant connect)->recreate player
            Looper.prepare();
            if (!player.connect()) {
                Log.v("MyInfo", "[openstream] unable to connect player");
            }

            myRunnable = new Runnable() {
                @Override
                public void run() {
                    gui.stopRotateProgressBar();
                    // Calls play again only once connected; a failed connect waits for the next press.
                    if (player != null && player.isPrepared()) {
                        play(v);
                    }
                }
            };
            mainHandler.post(myRunnable);
        }});

        // The thread is created either way but only started when a network is reported, so offline
        // this does nothing.
        if(hasInternetConnection())
        {
            t.start();
        }
    }

    private void playPause(final View v)
    {
        if (player == null)
        {
            player = new Player();
        }

        Log.v("MyInfo", "player is playing? - "+player.mIsPlaying());
        if (player.mIsPlaying()) {
            pause(v);
        }
        else if(hasInternetConnection())
        {
            play(v); //play will open stream automaticly if player is not prepared
        }
    }

    private void stop(final View v)
    {
        noti.cancel();
        if(player != null)
        {
            if(player.mIsPlaying()) //pause if still playing
            {
                // Pauses via the stored play/pause button, not the stop button that was
                // clicked, so the icon change lands on the correct view.
                pause(btn_playpause);
            }
            if(player.isPrepared()) //destroy player
            {
                player.mStop(Constants.context);
                // Nulled only when the player was prepared; playPause recreates it on the next
                // press.
                player=null;
            }
        }
    }

    /**
     * The View must be an ImageButton; a cast failure or a null player is logged and swallowed.
     */
    private void play(View v)
    {
        if (Constants.activity != null) {
            Constants.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        try
        {
            if (player.isPrepared()) //if player is ready (already connected to stream)
            {
                if (player.mStart()) //play
                {
                    gui.fadeOut((ImageButton) v);
                    ((ImageButton) v).setImageResource(pic_pause);
                    gui.fadeIn((ImageButton) v);
                }
            } else {
                openStream(v);
            }
        }catch (NullPointerException|ClassCastException e) {
            Constants.LogError(e);
        }catch (IllegalStateException e)
        {
            gui.startRotateProgressBar();
            openStream(v);
        }
    }

    public static void setup(Activity activity)
    {
        Constants.context = activity;
        Constants.activity = activity;
    }

    private void pause(View v)
    {
        if (player.mPause()) {
            gui.fadeOut((ImageButton) v);
            ((ImageButton) v).setImageResource(pic_play);
            gui.fadeIn((ImageButton) v);
        }
    }

    /**
     * A null active network counts as offline.
     */
    private boolean hasInternetConnection() { //todo update zu v >=24
        ConnectivityManager connectivityManager = (ConnectivityManager) Constants.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean b= activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if(!b)
        {
            Log.v("MyInfo", "[hasInternetConnection] No Internet Connection!");
        }
        return b;
    }

    /**
     * The update runs off the UI thread with its own Looper; a missing or uninitialised text view
     * falls back to a fixed title.
     */
    private static void showNoti(final Notification noti)
    { /*use looper instead of    Constants.activity.runOnUiThread(new Runnable(){...})  */
        Thread t = new Thread(new Runnable() { public void run() {
            Looper.prepare();
            try {
                noti.setPlayingState(player.mIsPlaying());
                noti.updateNoti();

                try {
                    noti.updateText(tv_info.getText().toString());
                } catch (NullPointerException e) {
                    //if TextView (or interaction) wasnt initialized correctly -> set text to beldenor (na)
                    noti.updateText("Radio Oldtimer (na)");
                }
            } catch (NullPointerException e) {
                Log.v("MyInfo", "[Error] " + e + ": " + e.getMessage());
            }

        }});
        t.start();
    }

    public static Player getPlayer()
    {
        return player;
    }

    public static Notification getNoti()
    {
        return noti;
    }


    /* LIFECYCLE */
    public static void onResume()
    {
        Log.v("MyInfo", "[onResume]");
        // Leaving the app showed a notification; coming back removes it.
        if(Notification.isLaunched)
        {
            Log.v("MyInfo", "Notification was launched");
            noti.cancel();
        }
        if (player != null && player.mIsPlaying())
        {
            btn_playpause.setImageResource(pic_pause);
            Log.v("MyInfo", "Player is playing setttet PP Button res to pause");
        }else {
            // A null player leaves the button image untouched.
            if (player != null) {
                btn_playpause.setImageResource(pic_play);
                Log.v("MyInfo", "Player is paused setttet PP Button res to play");
            }
        }
        isInForeground=true;
    }

    public static void onPause()
    {
        Log.v("MyInfo", "[onPause]");
        isInForeground = false;
    }

    public static void onDestroy()
    {
        Log.v("MyInfo", "[onDestroy]");
        if(Notification.isLaunched)
        {
            Log.v("MyInfo", "Notification was launched");
            noti.cancel();
        }
    }

    public static void onStart()
    {
        Log.v("MyInfo", "[onStart]");
        if(player != null && !player.mIsPlaying())
        {
            if (btn_playpause != null)
            {
                Log.v("MyInfo", "Notification was launched");
            }
        }
        try {
            assert btn_playpause != null;
            // Always resets the icon to play regardless of player state; onResume, which follows
            // onStart, corrects it.
            btn_playpause.setImageResource(pic_play);
        }catch (NullPointerException e)
        {
            Constants.LogError(e);
            Log.v("MyInfo", "btn_playpause is null! cant set image resource");
        }
    }

    /**
     * Shows the notification only while playing; one stop after the flag was cleared is skipped
     * and the flag is re-armed.
     */
    public static void onStop() //Important: If player==null, noti wont launch
    {
        //can be triggert by volume buttons
        Log.v("MyInfo", "[onStop]");
        if(player != null)
        {
            if (player.mIsPlaying() && notiShouldlaunch)
            {
                showNoti(noti);
                Log.v("MyInfo", "[onStop] noti launched");
            } else if (!notiShouldlaunch) //put except from firnig noti one times!! (if Volume Buttons pressed -> Player goes onStop() and onStart() - this would launch notification.)
            {
                notiShouldlaunch = true;
                Log.v("MyInfo", "[onStop] noti should launch next time");
            }
        }else
        {
            Log.v("MyInfo", "[onStop] player is null");
        }
    }

    public static void onRotate()
    {
        Log.v("MyInfo", "[ROPlayer]onRotate");
        if(gui != null)
        {
            Log.v("MyInfo", "[ROPlayer] Gui != null");
            // Only views that registered via setBindedToPlayerView are refreshed on rotation.
            if(bindedToPlayerView)
            {
                Log.v("MyInfo", "[ROPlayer] Playerview is binded to ROPlayer - updating view");
                PlayerView.updateView();
            }
        }
    }

    /*Setter&Getter*/
    private boolean isBindedToPlayerView()
    {
        return bindedToPlayerView;
    }
    void setBindedToPlayerView()
    {
        this.bindedToPlayerView = true;
    }
    public ImageButton getBtnPP()
    {
        return btn_playpause;
    }
    public void setBtnPP(ImageButton btn)
    {
        btn_playpause = btn;
        // The click handler ignores the clicked view and always acts on the static button, so
        // rebinding a new button redirects earlier listeners too.
        btn_playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("MyInfo", "btn pp clicked v=" + v + ", vpp=" + btn_playpause);
                playPause(btn_playpause);
            }
        });
    }
    public void setBtnStop(ImageButton btn)
    {
        btn_stop = btn;
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("MyInfo", "btn stop clicked v=" + v + ", vs=" + btn_stop);
                stop(btn_stop);
            }
        });
    }
    public void setTextView(ROTextView view)
    {
        tv_info = view;
    }
    public ROTextView getTextView()
    {
        return tv_info;
    }
    public static TextView getStaticTextView()
    {
        return tv_info;
    }
    public ImageButton getBtnStop()
    {
        return btn_stop;
    }
    /**
     * Requires both buttons and the player to be non-null; the play/pause icon follows the current
     * player state.
     */
    public void setImageButtons(int resPlay, int resPause, int resStop)
    {
        pic_play = resPlay;
        pic_pause = resPause;
        pic_stop = resStop;

        //set button states depending on players state
        btn_stop.setImageResource(pic_stop);
        if(player.mIsPlaying())
        {
            btn_playpause.setImageResource(pic_pause);
        }else
        {
            btn_playpause.setImageResource(pic_play);
        }
    }
    public void setOpenupClass(Class<?> MainClass)
    {
        Constants.MainClass = MainClass;
    }
}
