/*
 * Shows the stream's current title and refreshes it on a fixed period. Each constructor runs init,
 * which outside the layout editor creates a Metadata and starts a Timer. Each timer tick fetches
 * metadata off the main thread and posts the title update to the main looper. The timer is
 * cancelled on detach from the window and recreated on reattach.
 */
package de.beldenor.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ROTextView extends TextView{

    /**
     * Static, so every instance reads one shared Metadata, and each new instance replaces it.
     */
    private static Metadata metadata;
    private final Context context;
    private Timer metaupdatetimer; // metadata update timer

    public ROTextView(Context context) {
        super(context, null);
        this.context = context;
        init();
    }

    public ROTextView (Context context, AttributeSet attrs)
    {
        super(context, attrs, android.R.attr.textViewStyle);
        this.context = context;
        init();
    }

    public ROTextView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init()
    {
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The layout editor gets fixed sample text and never starts the network timer.
        if (!isInEditMode()) {
            metadata = new Metadata();
            getMeta();
        }else
        {
            setText("example news");
        }
    }

    private void getMeta()
    {
        // Reuses an existing timer so a repeated call adds one more task to it rather than a
        // second thread.
        if (metaupdatetimer == null) {
            metaupdatetimer = new Timer();
        }
        //runOnUiThread  problem  - use looper instead
        final Looper mainLooper = context.getMainLooper();
        // First run is immediate (delay 0). The fetch runs on the timer thread and only the text
        // update is posted to the main looper, because views may be touched only there. The timer
        // is cancelled when the view leaves its window and started again when it comes back.
        metaupdatetimer.schedule(new TimerTask() {
            @Override

            public void run() {
                // Blocks this timer thread, not the UI; the period below is META_DELAY times 1000
                // milliseconds, so META_DELAY counts seconds.
                metadata.updateMeta();
                Handler mainHandler = new Handler(mainLooper);
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null title makes setInfoText throw, which is caught here so the
                            // tick only logs and the old text stays.
                            ROTextView.this.setInfoText(metadata.get(Constants.ICY_TITLE));
                        } catch (NullPointerException e) {
                            Log.v("MyInfo", "[" + getClass().getName() + "]No Metadata found - " + e.getMessage());
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        }, 0, Constants.META_DELAY * 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already started a timer on construction, so the null check keeps the first
        // attach from starting a second one.
        if (metaupdatetimer == null && !isInEditMode()) {
            getMeta();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (metaupdatetimer != null) {
            metaupdatetimer.cancel();
            metaupdatetimer = null;
        }
    }

    private void setInfoText(String title)
        {
            // Prefixing "$" turns a null title into "$null", so both null and the literal text
            // "null" take the throwing branch.
            if(!(("$"+title).equals("$null"))) //if not null
            {
                // Skips setText when the title is unchanged, so an unchanged tick does not reset
                // the view's text.
                if (!title.equals(this.getText())) {
                    Log.v("MyInfo", "[" + this.getClass().getName() + "] Update Gui Infotext");
                    onUpdateText();
                    this.setText(title);
                }
            } else
            {
                throw new NullPointerException("Stream Title is null ("+title+")");
            }
        }

    private void onUpdateText()
    {
        //todo: setOnUpdateTextListener //for AnimatedTextView
    }


}
