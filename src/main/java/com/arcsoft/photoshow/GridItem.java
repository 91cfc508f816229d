/*
 * A plain ImageView subclass with only the inflation constructor, so it is created from XML
 * layouts.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail cell of the photo grids (layout sel_image, id im_pic).
 */
public class GridItem extends ImageView {
	public GridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
