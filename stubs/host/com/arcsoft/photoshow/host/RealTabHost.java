package com.arcsoft.photoshow.host;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in: Robolectric fakes TabHost; this shadow lets the framework's own TabHost run, so the
 * main screen's tabs get their indicator views and content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@RealObject TabHost host;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		Shadow.invokeConstructor(TabHost.class, host, ClassParameter.from(Context.class, context),
				ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
				ClassParameter.from(int.class, defStyleRes));
	}
}
