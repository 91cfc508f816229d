package com.arcsoft.photoshow.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host stand-in: lets the framework's own TabHost.TabSpec run instead of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
