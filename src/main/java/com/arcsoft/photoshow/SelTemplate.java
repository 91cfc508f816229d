/*
 * Shows the templates of native category 2 one at a time and lets the user step through them with
 * the prev and next arrows or a horizontal drag on the template image. onCreate copies every
 * template's info from PhotoJournalNativeBridge into mTemplates once. It then shows the template
 * whose id is stored in SelPhotosConfig. Every move goes through getTemplate, which clamps the
 * index, writes the shown template's id back to SelPhotosConfig and refreshes the image and texts.
 * Each interaction shows the arrows that fit the current position and restarts a 1500 ms Handler
 * timer that hides them again.
 */
package com.arcsoft.photoshow;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class SelTemplate extends ExtendActivitys.ExtendActivity
{
    /**
     * Direction codes passed to getTemplate; DEFAULT does not move but restores the stored
     * selection.
     */
    private static final int PREV = -1;
    private static final int DEFAULT = 0;
	private static final int NEXT = 1;
    private static final String TAG = "SelTemplate";

    /**
     * Minimum horizontal drag, in raw screen pixels, before the template switches; a touch down at
     * x=100 switches once a move reaches x=130.
     */
    private static final int MOVE_PRECISITION = 30;

    ImageView mivTemplate;                                               // image view of template
    TextView mtvName;
    TextView mtvCategory;
    TextView mtvDesc;
    View.OnTouchListener mivTouchListener;
    Runnable mDismissOnScreenControlsRunnable;
    /**
     * Filled once in onCreate and indexed by miSelIndex; every view update reads from this array.
     */
    AlbumConfig.TemplateInfo[] mTemplates;                                   // temperal templates
    private View mNextImageView;
    private View mPrevImageView;

    private Animation mHideNextImageViewAnimation = new AlphaAnimation(1F, 0F);
    private Animation mHidePrevImageViewAnimation = new AlphaAnimation(1F, 0F);
    private Animation mShowNextImageViewAnimation = new AlphaAnimation(0F, 1F);
    private Animation mShowPrevImageViewAnimation = new AlphaAnimation(0F, 1F);
    /**
     * Set once from the native count; it bounds miSelIndex to 0..miCount-1 when stepping.
     */
    int miCount;                                                       // template count
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };

    /**
     * Index into mTemplates of the template on screen.
     */
    int miSelIndex = DEFAULT;                                          // slected index of template array

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.sel_template);
        ((TextView)findViewById(R.id.left_text)).setText(R.string.s_tit_select_template);
        mivTemplate = (ImageView)findViewById(R.id.im_template);
        mtvName = (TextView)findViewById(R.id.tv_name);
        mtvCategory = (TextView)findViewById(R.id.tv_category);
        mtvDesc = (TextView)findViewById(R.id.tv_desc);
        Button btnDone = (Button)findViewById(R.id.btn_done);
        btnDone.setOnClickListener(mbtnDoneListener);
        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(mbtnCancelListener);
        mPrevImageView = findViewById(R.id.prev_image);
        mNextImageView = findViewById(R.id.next_image);
        mPrevImageView.setOnClickListener(mibtnPrevListener);
        mNextImageView.setOnClickListener(mibtnNextListener);
        // Starts hidden; onResume then sets both arrows from the real index through
        // updateNextPrevControls.
        mPrevImageView.setVisibility(View.INVISIBLE);
        // The same category argument 2 is used for the count and for each fetch, so indexes
        // 0..miCount-1 read from the list that was counted.
        miCount = PhotoJournalNativeBridge.Instance().GetTemplateCount(2);
        mTemplates = new AlbumConfig.TemplateInfo[miCount];
        for(int i=0;i<miCount;i++)
        {
            AlbumConfig.TemplateInfo info = new AlbumConfig.TemplateInfo();
            PhotoJournalNativeBridge.Instance().GetTemplateByIndex(2,i,info);
            mTemplates[i] = info;
        }
        // Must run after mTemplates is filled, because it searches the array for the stored
        // template id.
        getTemplate(DEFAULT);
        mivTouchListener = new View.OnTouchListener()
        {
            // xy holds the raw position of the gesture's current anchor, and bSwitch limits each
            // gesture to a single switch.
            int[] xy = new int[2];
            boolean bSwitch = false;

            public boolean onTouch(View v, MotionEvent event)
            {
                final int eventaction = event.getAction();

                final int x = (int)event.getRawX();
                final int y = (int)event.getRawY();
                switch(eventaction)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        xy[0 ] = x;
                        xy[1] = y;
                        // Cleared on every new touch so the next drag may switch again; the arrows
                        // are shown and their hide timer restarted.
                        bSwitch = false;
                        showOnScreenControls();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if((x - xy[0]) >= MOVE_PRECISITION && !bSwitch) // move from left to right
                        {
                            getTemplate(NEXT);
                            showOnScreenControls();
                            mPrevImageView.setPressed(false);
                            mNextImageView.setPressed(true);
                            // The anchor moves to the switch point, but bSwitch now blocks further
                            // switches, so even a 90 px drag moves only one template.
                            xy[0] = x;
                            xy[1] = y;
                            bSwitch = true;
                        }
                        else if((xy[0] - x) >= MOVE_PRECISITION && !bSwitch) // move from right to left
                        {
                            getTemplate(PREV);
                            showOnScreenControls();
                            mPrevImageView.setPressed(true);
                            mNextImageView.setPressed(false);
                            xy[0] = x;
                            xy[1] = y;
                            bSwitch = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // Drops the pressed highlight set during the drag; the arrows stay visible
                        // until the dismiss runnable hides them.
                        mPrevImageView.setPressed(false);
                        mNextImageView.setPressed(false);
                        break;
                    }
                    default:
                        // Other actions, such as a cancel, are reported as not handled.
                        return false;
                }
                return true;
            }
        };
        mivTemplate.setOnTouchListener(mivTouchListener);

        // Hides whichever arrows are visible; scheduleDismissOnScreenControls posts it after the
        // delay.
        mDismissOnScreenControlsRunnable = new Runnable()
        {
            public void run()
            {
                if(mNextImageView.getVisibility() == View.VISIBLE)
                {
                    mNextImageView.setVisibility(View.INVISIBLE);
                }
                if(mPrevImageView.getVisibility() == View.VISIBLE)
                {
                    mPrevImageView.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows the arrows that fit the current index; no dismissal is scheduled here, so they
        // stay until a touch or click schedules one.
        updateNextPrevControls();
    }

    private void scheduleDismissOnScreenControls()
    {
        // Removing the pending run first makes the 1500 ms count start from the latest interaction
        // rather than the first one.
        mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
        int delay = 1500;
        mHandler.postDelayed(mDismissOnScreenControlsRunnable, delay);
    }

    private void updateNextPrevControls()
    {
        // Make sure the controls are visible or invisible strictly by what they should be.
        boolean showPrev = miSelIndex > 0;
        // With miCount 3 and miSelIndex 2, showPrev is true and showNext false, so only the prev
        // arrow appears; with one template both stay hidden.
        boolean showNext = miSelIndex < miCount - 1;
        boolean prevIsVisible = mPrevImageView.getVisibility() == View.VISIBLE;
        boolean nextIsVisible = mNextImageView.getVisibility() == View.VISIBLE;
        // Visibility is written only when it differs from the current state.
        if(showPrev && !prevIsVisible)
        {
            mPrevImageView.setVisibility(View.VISIBLE);
        }
        else if(!showPrev && prevIsVisible)
        {
            mPrevImageView.setVisibility(View.INVISIBLE);
        }
        if(showNext && !nextIsVisible)
        {
            mNextImageView.setVisibility(View.VISIBLE);
        }
        else if(!showNext && nextIsVisible)
        {
            mNextImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void showOnScreenControls()
    {
        updateNextPrevControls();
        scheduleDismissOnScreenControls();
    }

    private View.OnClickListener mibtnPrevListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // At index 0 getTemplate(PREV) keeps the index but still refreshes the views and the
            // stored id.
            getTemplate(PREV);
            showOnScreenControls();
            mPrevImageView.setPressed(true);
            mNextImageView.setPressed(false);
        }
    };

    private View.OnClickListener mibtnNextListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            getTemplate(NEXT);
            showOnScreenControls();
            mPrevImageView.setPressed(false);
            mNextImageView.setPressed(true);
        }
    };

    private View.OnClickListener mbtnDoneListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Done and Cancel only set the result code; getTemplate has already written the shown
            // template's id to SelPhotosConfig.
            setResult(RESULT_OK);
            finish();
        }
    };

    private View.OnClickListener mbtnCancelListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /*
     *  Function:  Get the template by the direction
     */
    private void getTemplate(int iDir)
    {
        // Changes miSelIndex by direction, then stores the id and shows the image, name, category
        // and description. Steps stop at both ends instead of wrapping around.
        switch (iDir)
        {
            case PREV:
            {
                if(miSelIndex > 0)
                {
                    miSelIndex -= 1;
                }
                break;
            }
            case DEFAULT:
            {
                /*
                 * Display the default or the last selected template.
                 */
                if(SelPhotosConfig.Instance().miSelTemplateId <= 0)
                {
                    miSelIndex = 0;
                }
                else
                {
                    // The scan keeps the last matching index; if no id matches, miSelIndex keeps
                    // its current value, which is 0 on the first call.
                    for(int i=0;i<miCount;i++)
                    {
                        if(SelPhotosConfig.Instance().miSelTemplateId == mTemplates[i].miId)
                        {
                            miSelIndex = i;
                        }
                    }
                }
                break;
            }
            case NEXT:
            {
                if(miSelIndex < miCount-1)
                {
                    miSelIndex += 1;
                }
                break;
            }
        }
        // Written on every call, DEFAULT included, so the stored id always equals the template on
        // screen.
        SelPhotosConfig.Instance().miSelTemplateId = mTemplates[miSelIndex].miId;
        // The template's path string becomes the path of a Uri with no scheme.
        mivTemplate.setImageURI(new Uri.Builder().path(mTemplates[miSelIndex].mstrTemplatePath).build());
        if(miSelIndex > 0)
        {

        }
        mtvName.setText(mTemplates[miSelIndex].mstrName);
        mtvCategory.setText(mTemplates[miSelIndex].mstrCatogery);
        mtvDesc.setText(mTemplates[miSelIndex].mstrDesc);

    }
}
