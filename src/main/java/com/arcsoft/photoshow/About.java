package com.arcsoft.photoshow;

import android.os.Bundle;

/**
 * Static information screen that only inflates the about layout.
 */
public class About extends ExtendActivitys.ExtendActivity
{

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.about);
    }
}
