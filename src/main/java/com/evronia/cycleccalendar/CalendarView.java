/*
 * Draws a month calendar as a 6×7 grid of day cells under a strip of weekday labels, starting on
 * Sunday, and reports touched cells to a listener. A MonthDisplayHelper holds the displayed month;
 * initCells turns it into Cell objects with pixel bounds, and onDraw paints the labels, the cells,
 * then the selection decorations on top. Navigation methods (nextMonth, previousMonth, goToday,
 * setTimeInMillis) move the helper, then rebuild the cells and invalidate. onLayout sets the cell
 * size from the view width before the first rebuild, so drawing and hit tests follow that layout.
 * The selected date is held apart from the displayed month and is highlighted only when it falls
 * in the grid.
 */
package com.evronia.cycleccalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Calendar;

public class CalendarView extends ImageView {
    private static final String TAG = "CalendarView";
    /**
     * These pixel sizes start at the literals, are replaced by dimension resources in
     * initCalendarView, and are overwritten again on every onLayout.
     */
    private int WEEK_TOP_MARGIN = 74;
    private int WEEK_LEFT_MARGIN = 40;
    private int CELL_WIDTH = 58;
    private int CELL_HEIGH = 53;
    private int CELL_MARGIN_TOP = 0;
    private int CELL_MARGIN_LEFT = 39;
    private float CELL_TEXT_SIZE;

    private Calendar mRightNow = null;
    /**
     * The cell whose year, month and day equal the selected date, or null when that date is not in
     * the grid.
     */
    private Cell mToday = null;
    /**
     * Always 6 rows by 7 columns, which is the most weeks one month can touch. It is refilled
     * whole by initCells.
     */
    private Cell[][] mCells = new Cell[6][7];
    MonthDisplayHelper mHelper;//辅助类

    /**
     * 上个月
     */
    public static final int PREVIOUS_MONTH = -1;
    /**
     * 当月
     */
    public static final int CURRENT_MONTH = 0;
    /**
     * 下个月
     */
    public static final int NEXT_MONTH = 1;

    private CellInitHandler mCellInitHandler;

    private OnCellTouchListener mOnCellTouchListener = null;

    Drawable mDecoration = null;
    Drawable mDecoraClick = null;//选中日期的样式

    private Context context;

    /**
     * Until setSelectDay is called all three are 0. No grid day is 0, so nothing is selected.
     * selectMonth is compared with MonthDisplayHelper months, so it counts from 0 like
     * Calendar.MONTH.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    public void setDecoration(int decorationID) {
        mDecoration = context.getResources().getDrawable(decorationID);
        invalidate();
    }

    /**
     * 变量选择的时期为全局变量
     */
    public void setSelectDay(int selectYear, int selectMonth, int selectDay) {
        this.selectYear = selectYear;
        this.selectMonth = selectMonth;
        this.selectDay = selectDay;
        initCells();
        invalidate();
    }

    private Drawable cal_bg_middle;
    private Drawable normalday;

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The context must already be stored and this drawable loaded, because initCalendarView
        // and initCells use them.
        this.mDecoraClick = context.getResources().getDrawable(
                R.drawable.peroid_typeb_calendar_today);
        initCalendarView();
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initCalendarView() {

        mRightNow = Calendar.getInstance();

        Resources res = getResources();
        WEEK_TOP_MARGIN = (int) res.getDimension(R.dimen.peroid_week_top_margin);
        WEEK_LEFT_MARGIN = (int) res.getDimension(R.dimen.peroid_week_left_margin);
        CELL_WIDTH = (int) res.getDimension(R.dimen.peroid_cell_width);
        CELL_HEIGH = (int) res.getDimension(R.dimen.peroid_cell_heigh);
        CELL_MARGIN_TOP = (int) res.getDimension(R.dimen.peroid_cell_margin_top);
        CELL_MARGIN_LEFT = (int) res.getDimension(R.dimen.peroid_cell_margin_left);
        CELL_TEXT_SIZE = res.getDimension(R.dimen.peroid_cell_text_size);

        cal_bg_middle = context.getResources().getDrawable(
                R.drawable.peroid_cal_bg_middle);
        normalday = context.getResources().getDrawable(
                R.drawable.peroid_normalday);

        // Sunday as the first column matches the header order in onDraw, where 周日 is drawn first.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
                mRightNow.get(Calendar.MONTH), Calendar.SUNDAY);
    }

    /**
     * 初始化日历元素
     */
    private void initCells() {

        // Records, for one grid slot, the day number together with the year and month it belongs
        // to. These fields are what the selected date is matched against.
        class GridDay {
            int year;
            public int day;
            int month;
            /**
             * The three-argument constructor sets this to PREVIOUS_MONTH.
             */
            public int whichMonth;

            public GridDay(int y, int m, int d, int wM) {
                this.year = y;
                this.day = d;
                this.whichMonth = wM;
                this.month = m;
            }

            public GridDay(int year, int month, int day) {
                this(year, month, day, PREVIOUS_MONTH);
            }
        }

        // Parallel to mCells. It is filled first so the month of each slot is known before any
        // Cell is built.
        GridDay[][] tmp = new GridDay[6][7];

        //返回当前显示的年月
        int thisY = mHelper.getYear();
        int thisM = mHelper.getMonth();

        //日历得到上月
        mHelper.previousMonth();
        //以上函数返回的都是位移一个月的时间
        int preY = mHelper.getYear();
        // Stepping back one month gives the neighbouring month across a year boundary. For January
        // 2024 (thisM 0), this yields preY 2023 and preM 11, and the two steps forward give nextY
        // 2024 and nextM 1.
        int preM = mHelper.getMonth();

        //日历得到下月
        mHelper.nextMonth();
        mHelper.nextMonth();
        int nextY = mHelper.getYear();
        int nextM = mHelper.getMonth();

        // This step returns the helper to the displayed month. getDigitsForRow and
        // isWithinCurrentMonth below read the helper's current month, and callers such as getMonth
        // expect it unchanged.
        mHelper.previousMonth();

        //循环赋值日历的
        for (int row = 0; row < tmp.length; row++) {
            //得到每个星期那一整行的7个元素
            int[] days = mHelper.getDigitsForRow(row);

            //将得到的日历数组按列赋值
            for (int col = 0; col < days.length; col++) {
                //该句判断是当前月则赋值
                if (mHelper.isWithinCurrentMonth(row, col)) {
                    // Slots outside the month can only lead the first row (previous month) or
                    // trail the last rows (next month). So row 0 alone decides between the two.
                    tmp[row][col] = new GridDay(thisY, thisM, days[col],
                            CURRENT_MONTH);
                } else {
                    //如果不是当前月，再看是否是第一行
                    if (row == 0) {
                        //第一行说明是上个月的
                        tmp[row][col] = new GridDay(preY, preM, days[col]);
                    } else {
                        //后面的行则是下一月的
                        tmp[row][col] = new GridDay(nextY, nextM, days[col],
                                NEXT_MONTH);
                    }
                }
            }
        }

        Calendar selectDate = Calendar.getInstance();
        selectDate.set(Calendar.YEAR, selectYear);
        selectDate.set(Calendar.MONTH, selectMonth);
        selectDate.set(Calendar.DATE, selectDay);

        // Reset so that a month without the selected date leaves no stale selection.
        mToday = null;

        // Bound walks the grid left to right, then top to bottom. Each cell gets its own copy,
        // because Bound keeps moving. With CELL_WIDTH 60, CELL_HEIGH 60, CELL_MARGIN_LEFT 0 and
        // CELL_MARGIN_TOP 39, cell [1][2] gets left 120, top 99, right 180, bottom 159.
        Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP,
                CELL_WIDTH + CELL_MARGIN_LEFT,
                CELL_MARGIN_TOP + CELL_HEIGH);
        // 循环赋值每个cell日历每个元素
        for (int i = 0; i < mCells.length; i++) {
            //这里的length在每种情况下值都是7
            for (int j = 0; j < mCells[i].length; j++) {
                //这里是当前月的情况
                if (tmp[i][j].whichMonth == CURRENT_MONTH) {
                    mCells[i][j] = new RedCell(tmp[i][j].day,
                            new Rect(Bound), CELL_TEXT_SIZE, CURRENT_MONTH);
                } else if (tmp[i][j].whichMonth == PREVIOUS_MONTH) {
                    //这里就是上月和下月的情况了
                    mCells[i][j] = new GrayCell(tmp[i][j].day,
                            new Rect(Bound), CELL_TEXT_SIZE, PREVIOUS_MONTH);
                } else {
                    mCells[i][j] = new GrayCell(tmp[i][j].day, new Rect(
                            Bound), CELL_TEXT_SIZE, NEXT_MONTH);
                }
                Bound.offset(CELL_WIDTH, 0);

                //上面已经将所有日历元素赋值，这里看到底选择哪个时间点
                if (tmp[i][j].day == selectDay && tmp[i][j].month == selectMonth
                        && tmp[i][j].year == selectYear) {
                    // Gray cells are matched too, so a selected date in the adjacent month's
                    // overflow is highlighted. The three consecutive months in one grid differ, so
                    // at most one slot matches.
                    mToday = mCells[i][j];
                    if (mDecoraClick != null) {
                        mDecoraClick.setBounds(mToday.getBound());
                    }
                }

            }
            // This moves to the next row and puts the horizontal edges back at the first column.
            Bound.offset(0, CELL_HEIGH);
            Bound.left = CELL_MARGIN_LEFT;
            Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
        }
    }

    @Override
    public void onLayout(boolean changes, int left, int top, int right,
                         int bottom) {
        Log.d(TAG, "left=" + left);

        // Cells become square with a seventh of the width, found by integer division. A width of
        // 423 gives 60, leaving 3 pixels unused at the right. CELL_MARGIN_TOP also sets the height
        // of the weekday strip in onDraw.
        CELL_WIDTH = (right - left) / 7;
        CELL_HEIGH = CELL_WIDTH;
        CELL_MARGIN_LEFT = 0;
        WEEK_LEFT_MARGIN = 0;
        CELL_MARGIN_TOP = 39;
        // When a handler is set, it replaces the view's own initCells, here and in every
        // navigation method.
        if (mCellInitHandler != null)
            mCellInitHandler.initCells();
        else
            initCells();

        super.onLayout(changes, left, top, right, bottom);
    }

    public void setTimeInMillis(long timeMills) {
        // The grid moves to the month of the new time, which getDate returns.
        mRightNow.setTimeInMillis(timeMills);
        // The helper is rebuilt rather than moved, so any year and month can be reached in one
        // step.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
                mRightNow.get(Calendar.MONTH), Calendar.SUNDAY);
        if (mCellInitHandler != null)
            mCellInitHandler.initCells();
        else
            initCells();
        invalidate();
    }

    /**
     * 日历当前显示的年份
     */
    public int getYear() {
        return mHelper.getYear();
    }

    /**
     * 日历当前显示的月份
     */
    public int getMonth() {
        return mHelper.getMonth();
    }

    /**
     * 日历加一个月
     */
    public void nextMonth() {
        mHelper.nextMonth();
        if (mCellInitHandler != null)
            mCellInitHandler.initCells();
        else
            initCells();
        invalidate();
    }

    /**
     * 日历减一个月
     */
    public void previousMonth() {
        mHelper.previousMonth();
        if (mCellInitHandler != null)
            mCellInitHandler.initCells();
        else
            initCells();
        invalidate();
    }

    /**
     * 是否是第一天
     */
    public boolean firstDay(int day) {
        return (day == 1);
    }

    /**
     * 是否是最后一天
     */
    public boolean lastDay(int day) {
        // This uses the displayed month's length, so lastDay(31) is false while a 30-day month is
        // shown.
        return (mHelper.getNumberOfDaysInMonth() == day);
    }

    public void goToday() {
        Calendar cal = Calendar.getInstance();
        // mRightNow is not changed here, so getDate still returns the time last given to
        // setTimeInMillis.
        mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH));
        if (mCellInitHandler != null)
            mCellInitHandler.initCells();
        else
            initCells();
        invalidate();
    }

    /**
     * 获取当前的Calendar
     */
    public Calendar getDate() {
        // The live field is returned, so a caller that changes it changes the view's stored time.
        return mRightNow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnCellTouchListener != null) {
            for (Cell[] row : mCells) {
                for (Cell cell : row) {
                    // Every cell is tested, and the listener is called once per cell that contains
                    // the point. super's result, not the hit, decides whether later events in the
                    // gesture arrive.
                    if (cell.hitTest((int) event.getX(), (int) event.getY())) {
                        mOnCellTouchListener.onTouch(cell);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnCellTouchListener(OnCellTouchListener p) {
        mOnCellTouchListener = p;
    }

    /**
     * When set, an implementation takes over rebuilding the cells on layout and on each month
     * change.
     */
    public interface CellInitHandler {
        void initCells();
    }

    public interface OnCellTouchListener {
        void onTouch(Cell cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is filled opaque, drawn over whatever the ImageView's super.onDraw
        // painted.
        canvas.drawARGB(255, 251, 251, 251);

        Paint mPaint;
        // Header blocks are one cell wide and CELL_MARGIN_TOP high, in the strip above the grid.
        Rect bound = new Rect(0, 0, CELL_WIDTH, CELL_MARGIN_TOP);
        // 星期日 一 二 三四五六的绘制星期
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(17);
        mPaint.setColor(Color.BLACK);
        // dx is half the label width. dy is half the text height from ascent to descent. Putting
        // the baseline at centerX − dx, centerY + dy centres each label in its block.
        int dx = (int) mPaint.measureText("周日") / 2;
        int dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        //将星期字的背景块绘制出来
        canvas.drawRect(bound, mPaint);
        // One drawable serves every block, so its bounds must be set right before each draw.
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        //将头部的星期画上去
        canvas.drawText("周日", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周一") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周一", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周二") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周二", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周三") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周三", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周四") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周四", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周五") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周五", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周六") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周六", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        bound.offset(CELL_WIDTH, 0);
        dx = (int) mPaint.measureText("周日") / 2;
        dy = (int) ((-mPaint.ascent() + mPaint.descent()) / 2);
        mPaint.setColor(Color.rgb(239, 240, 242));
        canvas.drawRect(bound, mPaint);
        cal_bg_middle.setBounds(bound);
        cal_bg_middle.draw(canvas);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("周日", bound.centerX() - dx, bound.centerY() + dy,
                mPaint);

        // Cells are drawn before the decorations, so the selection marks lie on top of the day
        // numbers.
        for (Cell[] row : mCells) {
            for (Cell cell : row) {
                cell.draw(canvas);
            }
        }

        // Decorations appear only while the selected date is in the grid, on its cell. The bounds
        // of mDecoraClick are set in initCells.
        if (mDecoration != null && mToday != null) {
            mDecoration.setBounds(mToday.getBound());
            mDecoration.draw(canvas);
        }

        if (mDecoraClick.getBounds() != null && mToday != null) {
            mDecoraClick.draw(canvas);
        }
    }

    /**
     * 灰色
     */
    public class GrayCell extends Cell {

        public GrayCell(int dayOfMon, Rect rect, float textSize,
                        int whichMonth) {
            super(dayOfMon, rect, textSize, whichMonth);
        }

        @Override
        protected void draw(Canvas canvas) {

            // The rectangle is inset by one pixel per side, which leaves a gap between
            // neighbouring cells.
            mPaint.setColor(Color.rgb(170, 170, 170));
            canvas.drawRect(mBound.left + 1, mBound.top + 1, mBound.right - 1,
                    mBound.bottom - 1, mPaint);

            mPaint.setColor(Color.rgb(96, 96, 94));
            canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
                    mBound.centerY() + dy, mPaint);
        }
    }

    /**
     * 当月的日期
     */
    private class RedCell extends Cell {

        public RedCell(int dayOfMon, Rect rect, float textSize,
                       int whichMonth) {
            super(dayOfMon, rect, textSize, whichMonth);
            mPaint.setColor(0xDDDD0000);
        }

        @Override
        protected void draw(Canvas canvas) {
            // normalday is shared by all current-month cells, so each draw sets its bounds first.
            // It is stretched over the cell, inset by one pixel, before the day number is drawn on
            // it.
            normalday.setBounds(mBound.left + 1, mBound.top + 1,
                    mBound.right - 1, mBound.bottom - 1);
            normalday.draw(canvas);
            mPaint.setColor(Color.rgb(140, 117, 86));// 设置日历字体颜色
            canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
                    mBound.centerY() + dy, mPaint);
        }
    }
}
