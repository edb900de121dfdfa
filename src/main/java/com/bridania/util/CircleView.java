/*
 * Draws one filled, anti-aliased circle centred in the view, with the radius and colour it was
 * given; each setter redraws.
 */
package com.bridania.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle in the middle of the view: a page dot.
 */
public class CircleView extends View {

	/**
	 * 0 until setRadius, which draws nothing visible.
	 */
	private int radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		super(context);
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centred on the view's middle, e.g. a 40 by 40 view with radius 8 draws a circle of
		// diameter 16 around (20, 20).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
