package com.arcsoft.photoshow.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host stand-in: lets the framework's own TabActivity run instead of Robolectric's fake. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
