/*
 * Holds the player's play/pause and stop buttons and offers small UI helpers: fade animations, an
 * info dialog with an OK button, and a non-cancelable "connecting" spinner. The buttons come
 * either from the activity stored in Constants or from views the caller passes in. Every helper
 * reads Constants.context, so it must be set before any helper runs, and the spinner must be shown
 * before it is dismissed.
 */
package de.beldenor.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

class GUI {
    private ImageButton control_button_playpause;
    private ImageButton control_button_stop;
    ImageButton btn_menu;
    Point sizes;
    private ProgressDialog progress;

    public GUI()
    {
        // Constants.activity must already be set, otherwise the constructor throws at once instead
        // of failing later on a null lookup.
        if (Constants.activity != null)
        {
            View v = Constants.activity.findViewById(R.id.rootOfPlayerView);
            Log.i(Constants.LOG_TAG, "View = " + v.toString());
            control_button_playpause = Constants.activity.findViewById(R.id.ro_btn_playpause);
            control_button_stop = Constants.activity.findViewById(R.id.ro_btn_stop);
        } else
            throw new NullPointerException("you have to call ROPlayer.setup() before using the GUI");
    }

    //use this constructor if you want to use your customized UI
    public GUI(View ro_btn_playpause,View ro_btn_stop)
    {
        // Both views must really be ImageButtons; anything else makes the cast throw
        // ClassCastException.
        control_button_playpause=(ImageButton)ro_btn_playpause;
        control_button_stop=(ImageButton)ro_btn_stop;
    }

    void fadeIn(ImageButton btn)
    {
        btn.startAnimation(AnimationUtils.loadAnimation(Constants.context.getApplicationContext(), R.anim.fade_in));
    }

    void fadeOut(ImageButton btn)
    {
        try{
            // Exceptions from loading or starting the animation are caught and logged here, so
            // they do not reach the caller.
            btn.startAnimation(AnimationUtils.loadAnimation(Constants.context.getApplicationContext(), R.anim.fade_out));}
        catch (Exception e) {
            Constants.LogError(e);
        }
    }

    void showErrorDialog(String title, String msg)
    {
        AlertDialog.Builder dialog= new AlertDialog.Builder(Constants.context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        // The listener does nothing; pressing OK only closes the dialog.
        dialog.setPositiveButton(Constants.context.getString(R.string.Button_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    void startRotateProgressBar()
    {
        progress = new ProgressDialog(Constants.context);
        progress.setMessage("Verbinden...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays on screen until stopRotateProgressBar is called.
        progress.setCancelable(false);
        progress.show();
    }

    void stopRotateProgressBar()
    {
        // progress is only assigned in startRotateProgressBar; calling this first throws
        // NullPointerException.
        progress.dismiss();
    }
}
