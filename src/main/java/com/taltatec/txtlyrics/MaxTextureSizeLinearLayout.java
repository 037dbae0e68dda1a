/*
 * A LinearLayout that draws once in order to read the canvas's largest allowed bitmap size into
 * TextureLimits. The constructors switch drawing on, and the first onDraw records the limits when
 * the canvas is hardware accelerated, then switches drawing off so later frames skip the check.
 */
package com.taltatec.txtlyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		// LinearLayout normally skips onDraw when it has nothing to draw; clearing this flag makes
		// sure the first onDraw is called.
		setWillNotDraw(false);
	}
	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Record the maximum bitmap size once, then stop drawing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }

        // Drawing is switched off even when nothing was recorded, such as on a software canvas, so
        // the limits are never read on a later frame.
        setWillNotDraw(true);
    }
}
