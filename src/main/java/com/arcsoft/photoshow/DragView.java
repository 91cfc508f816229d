/*
 * Draws a fixed 90×90-pixel drag image, with an optional check-mark bitmap in its bottom-right
 * corner when mbUseCheck is set. The setters only store values and do not redraw, so callers must
 * trigger the next draw themselves.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class DragView extends ImageView {

	private static final int WIDTH = 90;
	private static final int HEIGHT = 90;
	Bitmap mDragBitmap = null;
	Bitmap mCheckBitmap = null;
	private final Paint mPaint = new Paint();
	
	boolean mbUseCheck;
	
	public DragView( Context context ) {
		super( context );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );		
					
		if(mDragBitmap!=null)
		{
			// Copies only the top-left 90×90 region at 1:1, so a larger bitmap is cropped.
			Rect srcRc = new Rect( 0, 0, WIDTH, HEIGHT );
			Rect dstRc = new Rect( 0, 0, WIDTH, HEIGHT );
			canvas.drawBitmap(mDragBitmap, srcRc, dstRc, mPaint );
		}
		
		if(mCheckBitmap!=null)
		{
			if(mbUseCheck)
			{
				// draw the check mark in the bottom-right corner
				Rect srcRc = new Rect( 0, 0, mCheckBitmap.getWidth(), mCheckBitmap.getHeight() );
				// Anchors the check mark at the corner; a 20×20 mark lands at (70,70)-(90,90).
				Rect dstRc = new Rect( WIDTH-mCheckBitmap.getWidth(), HEIGHT-mCheckBitmap.getHeight(), WIDTH, HEIGHT );
				canvas.drawBitmap(mCheckBitmap, srcRc, dstRc, mPaint );
			}
		}
		
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// Ignores the parent's constraints and always reports 90×90.
		setMeasuredDimension( WIDTH, HEIGHT );
	}

	public void setBitmaps(Bitmap bpDrag, Bitmap bpCheck)
	{
		mDragBitmap = bpDrag;
		mCheckBitmap = bpCheck;
	}

	public void setDragBitmap(Bitmap bpDrag)
	{
		mDragBitmap = bpDrag;
	}
	
	public void setCheckBitmap(Bitmap bpCheck)
	{
		mCheckBitmap = bpCheck;
	}
	
	public void setUseCheck(boolean bCheck)
	{
		mbUseCheck = bCheck;
	}
	
}
