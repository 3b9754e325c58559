package de.beldenor.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Special View Object to handle the User-interaction
 */
public class PlayerView extends RelativeLayout {

    //Public Constants for XML definition of Text-Position
    public static int TEXT_POS_LEFT = 0;
    public static int TEXT_POS_RIGHT = 1;
    public static int TEXT_POS_CENTER = 2;

    private int mButtonSize,mTextPos; //Public possible XML Definitions
    private boolean mShowText;        //Public possible XML Definition

    private ROPlayer player;          //Every PlayerView needs a own Player Instance

    private ROTextView infotext;
    private ImageButton btn_pp,btn_stop;

    /**
     * Only the most recently created PlayerView is kept, and the static updateView acts on it.
     */
    private static PlayerView view;   //Only to get a working invalidate without returning "this" everytime new Instance is created

    public PlayerView(Context context) {
        super(context);
        init();
    }

    public PlayerView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * Inflates the layout into this view. The lookups that follow depend on that layout's ids.
     */
    private void init() {
        inflate(getContext(),R.layout.player,this);

        infotext = findViewById(R.id.ro_text_title);
        btn_pp = findViewById(R.id.ro_btn_playpause);
        btn_stop = findViewById(R.id.ro_btn_stop);

        mShowText = false;
        mTextPos = TEXT_POS_LEFT;
        view = this;
    }

    /**
     * Buttons and text already on the player take priority. Otherwise this view's own widgets are
     * given to it.
     */
    public void setPlayer(ROPlayer player) {
        this.player = player;
        if(player.getBtnPP() != null) {
            btn_pp = player.getBtnPP();
        }
        player.setBtnPP(btn_pp);
        if(player.getBtnStop() != null) {
            btn_stop = player.getBtnStop();
        }
        player.setBtnStop(btn_stop);
        if(player.getTextView() != null) {
            infotext = player.getTextView();
        }
        player.setTextView(infotext);

        this.player.setBindedToPlayerView();
    }

    /**
     * init must run first so the widgets exist before the XML attributes are applied.
     */
    private void init(Context context, AttributeSet attrs) {

        //Create a empty Player View which will be filled with attributes from XML
        init();

        //Retrieve Attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.PlayerView,0,0);

        try {
            mShowText = a.getBoolean(R.styleable.PlayerView_ShowInfoText,false); //Default is False
            // Default 0 means text on the left. Values outside 0 to 2 also fall back to the left,
            // in setTextPos.
            mTextPos = a.getInteger(R.styleable.PlayerView_PlayerPosition,TEXT_POS_LEFT); //0 is the TextPos Default -> Left
            mButtonSize = a.getDimensionPixelSize(R.styleable.PlayerView_ButtonSize,100); //Default ButtonSize is 100px
        } finally {
            //Recycle TypedArray
            a.recycle();
        }

        //Update Widget with new Attributes
        setShowText(mShowText);
        setTextPos(mTextPos);
        setButtonSize(mButtonSize);
    }

    //Getter
    public boolean isShowText() {
        return mShowText;
    }

    public int getTextPos() {
        return mTextPos;
    }

    public int getButtonSize() {
        return mButtonSize;
    }

    public ROPlayer getPlayer(){
        return player;
    }
    //End Getter

    /**
     * Set Buttonsize of Buttons (Stop is the size, Playpause is size/4 margin to Stop)
     * @param size
     */
    private void setButtonSize(int size) {
        // Both buttons are size by size. Play/pause gets a left margin of size/4, for example 25px
        // for the 100px default.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        btn_stop.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = size / 4;
        btn_pp.setLayoutParams(lp);
    }

    /**
     * Set Gravity for View, seperated from XML, so playerView can be modifyed in Runtime
     * @param mTextPos
     */
    private void setTextPos(int mTextPos) {
        this.mTextPos = mTextPos;

        // Maps TEXT_POS_LEFT, TEXT_POS_RIGHT and TEXT_POS_CENTER to gravity.
        switch (mTextPos) {
            case 0: //TextPos Left
                setGravity(Gravity.START);
                break;
            case 1: //TextPos Right
                setGravity(Gravity.END);
                break;
            case 2: //TextPos Center
                setGravity(Gravity.CENTER);
                break;
            default: //When anything else -> TextPos Left
                setGravity(Gravity.START);
                break;
        }
        updateView();
    }

    /**
     * Show Text for Metadata in infotext
     * @param showText Activates/Deactivates if theres a zero/not-zero text
     */
    private void setShowText(boolean showText) {
        mShowText = showText;

        if(mShowText) {
            infotext.setVisibility(View.VISIBLE);
        }
        else {
            infotext.setVisibility(View.GONE);
        }
        updateView();
    }

    /**
     * Throws if no PlayerView has been created yet, because view is still null.
     */
    public static void updateView()
    {
        view.invalidate();
        view.requestLayout();
    }

    /**
     * Use only if the constructor has been called without a layouted ExternalPlayer
     * -> meaning only if you have included a PlayerView in your Layout.xml!
     * @param main Activity which initialize the view
     */
    public void setupPlayer(Activity main) {
        // setup must come first, because the new ROPlayer reads Constants.context.
        ROPlayer.setup(main);
        player = new ROPlayer(Constants.context,btn_pp,btn_stop,infotext);
        player.setBindedToPlayerView();
    }

    /**
     * Set Play,Pause and Stop drawable to ImageButtons in ExternalPlayer/PlayerView
     * @param play Drawable ressources for Play State
     * @param pause Drawable ressources for Pause State
     * @param stop Drawable ressources for Stop State
     */
    public void setImageOfButtons(int play,int pause,int stop) {
        player.setImageButtons(play,pause,stop);
    }
}
