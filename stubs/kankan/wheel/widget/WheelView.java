/*
 * Stand-in for the wheel widget library's WheelView, which no registry serves: it draws the
 * current item in TEXT_SIZE, and a vertical drag moves it item by item (up for the next item),
 * wrapping around the ends when cyclic.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {
    /** Text size of the current item, in dp. */
    public int TEXT_SIZE = 24;

    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index past either end wraps round when cyclic, else stops at that end. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0) {
            // Without cyclic, an index past an end is clamped here, while the library's WheelView
            // returns and leaves the current item unchanged.
            currentItem = cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(index, count - 1));
        }
        invalidate();
    }

    private float itemHeight() {
        return TEXT_SIZE * 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float step = itemHeight();
                // Drags step whole items at once with no scrolling, fling or easing, unlike the
                // library's scroller-driven wheel.
                while (lastY - event.getY() >= step) {
                    setCurrentItem(currentItem + 1);
                    lastY -= step;
                }
                while (event.getY() - lastY >= step) {
                    setCurrentItem(currentItem - 1);
                    lastY += step;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        paint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().density);
        float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        // Only the current item is drawn here, while the library also draws the neighbouring items
        // and shading.
        canvas.drawText(adapter.getItem(currentItem), getWidth() / 2f, y, paint);
    }
}
