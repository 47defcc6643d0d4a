/*
 * A day cell for a month grid. It sets its text size and colour and measures the day number once,
 * at construction, so that draw() only has to offset the number from the bound's centre. hitTest
 * maps a touch point to the cell.
 */
package com.evronia.cycleccalendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of a month grid: its number, where it stands and which month it belongs to
 * (-1 previous, 0 shown, 1 next). Subclasses paint the background before the number.
 */
public class Cell {
	protected int mDayOfMonth;
	protected Rect mBound;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Half the number's width and half its height, so the number is centred on the bound.
	protected int dx, dy;
	public int monthOffset;

	public Cell(int dayOfMonth, Rect bound, float textSize, int whichMonth) {
		mDayOfMonth = dayOfMonth;
		mBound = bound;
		monthOffset = whichMonth;
		// The size must be set before the two measurements below, because measureText, ascent and
		// descent all depend on it.
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.BLACK);
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
	}

	protected void draw(Canvas canvas) {
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
				mBound.centerY() + dy, mPaint);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getBound() {
		return mBound;
	}

	public boolean hitTest(int x, int y) {
		// Rect.contains counts the left and top edges but not the right and bottom ones, so a
		// point on an edge shared by two neighbouring cells hits only one of them.
		return mBound.contains(x, y);
	}
}
