/*
 * Draws a month grid in which each day is coloured by where it falls in a repeating cycle counted
 * from mlastMensesDay, with mark and face icons taken from MainActivity.date2MarkitemMap. mHelper
 * holds the displayed month; initCells turns it into the six-by-seven mCells array of positioned
 * cell objects. Every navigation or setting call rebuilds that array and then invalidates.
 * onLayout sizes square cells from the view width and builds the first grid. onDraw paints a
 * header row above the grid, then each cell, then the decorations, and touches are passed to the
 * OnCellTouchListener once for each cell hit.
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

import com.evronia.cycleccalendar.database.MarkItem;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MenstruatCycleCalendarView extends ImageView {
	public static final int PREVIOUS_MONTH = -1;
	public static final int CURRENT_MONTH = 0;
	public static final int NEXT_MONTH = 1;
	/**
	 * Month being shown; navigation moves it and initCells reads it, briefly stepping it to the
	 * neighbouring months and back.
	 */
	MonthDisplayHelper mHelper;
	private CellInitHandler mCellInitHandler;
	/**
	 * Set at construction and by setTimeInMillis only; nextMonth, previousMonth and goToday move
	 * mHelper but leave this alone, so getDate can report a different month than the grid shows.
	 */
	private Calendar mRightNow = null;
	private Cell mToday = null;
	/**
	 * Rows and Sunday-first columns match MonthDisplayHelper's layout; entries stay null until
	 * initCells has run.
	 */
	private Cell mCells[][] = new Cell[6][7];
	private OnCellTouchListener mOnCellTouchListener = null;
	private static final String TAG = "CalendarView";
	/**
	 * Each instance keeps its own sizes, set from its own layout.
	 */
	private float CELL_TEXT_SIZE;
	/**
	 * Placeholder sizes, replaced from dimension resources in initCalendarView and again for the
	 * cell geometry in onLayout.
	 */
	private int WEEK_TOP_MARGIN = 74;
	private int WEEK_LEFT_MARGIN = 40;
	private int CELL_WIDTH = 58;
	private int CELL_HEIGH = 53;
	private int CELL_MARGIN_TOP = 0;
	private int CELL_MARGIN_LEFT = 0;
	Drawable mDecoration = null;
	Drawable mDecoraClick = null;
	/**
	 * Cycle inputs read by initCells: the anchor day, how many days from each cycle start become
	 * MenstruatCells, and the cycle length used as a modulus, so that length must not be zero.
	 */
	private Date mlastMensesDay;
	private int mMenstruationLen;
	private int mMenstruatCycleLen;
	private Context context;
	/**
	 * Loaded once and shared by every cell; because one drawable serves many cells, each draw sets
	 * its bounds immediately before drawing it.
	 */
	private Drawable markDrawable,face01s,face02s,face03s,face04s,face05s,face06s,face07s,face08s;
	private Drawable cal_bg_middle,normalday;

	public MenstruatCycleCalendarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mDecoraClick = context.getResources().getDrawable(
				R.drawable.peroid_typeb_calendar_today);
		initCalendarView();
		// Default anchor and lengths, in effect until initSetting supplies real ones.
		mlastMensesDay = (new GregorianCalendar(2012, 8, 9)).getTime();
		mMenstruationLen = 5;
		mMenstruatCycleLen = 28;
		
		markDrawable = context.getResources().getDrawable(R.drawable.peroid_mark_icon);
		face01s = context.getResources().getDrawable(R.drawable.peroid_face_01);
		face02s = context.getResources().getDrawable(R.drawable.peroid_face_02);
		face03s = context.getResources().getDrawable(R.drawable.peroid_face_03);
		face04s = context.getResources().getDrawable(R.drawable.peroid_face_04);
		face05s = context.getResources().getDrawable(R.drawable.peroid_face_05);
		face06s = context.getResources().getDrawable(R.drawable.peroid_face_06);
		face07s = context.getResources().getDrawable(R.drawable.peroid_face_07);
		face08s = context.getResources().getDrawable(R.drawable.peroid_face_08);
		
		cal_bg_middle = context.getResources().getDrawable(R.drawable.peroid_cal_bg_middle);
		normalday = context.getResources().getDrawable(R.drawable.peroid_normalday);
	}

	public MenstruatCycleCalendarView(Context context) {
		this(context, null);
	}

	public MenstruatCycleCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setDecoration(int id) {
		mDecoration = context.getResources().getDrawable(id);
		invalidate();
	}

	/**
	 * Replaces all three cycle inputs together and rebuilds the grid at once, so the new colouring
	 * appears on the next draw; a zero cycle length makes initCells throw ArithmeticException from
	 * its modulo.
	 */
	public void initSetting(Date lastMensesDay, int menstruationLen,
			int menstruatCycleLen) {
		mlastMensesDay = lastMensesDay;
		mMenstruationLen = menstruationLen;
		mMenstruatCycleLen = menstruatCycleLen;
		initCells();
		invalidate();
	}

	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		Resources resources = getResources();
		WEEK_TOP_MARGIN = (int) resources
				.getDimension(R.dimen.peroid_week_top_margin);
		WEEK_LEFT_MARGIN = (int) resources
				.getDimension(R.dimen.peroid_week_left_margin);
		CELL_WIDTH = (int) resources.getDimension(R.dimen.peroid_cell_width);
		CELL_HEIGH = (int) resources.getDimension(R.dimen.peroid_cell_heigh);
		CELL_MARGIN_TOP = (int) resources
				.getDimension(R.dimen.peroid_cell_margin_top);
		CELL_MARGIN_LEFT = (int) resources
				.getDimension(R.dimen.peroid_cell_margin_left);
		CELL_TEXT_SIZE = resources.getDimension(R.dimen.peroid_cell_text_size);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH), Calendar.SUNDAY);
	}

	private class GridDay {
		public int day;
		public int month;
		public int y;

		public GridDay(int y, int d, int m) {
			day = d;
			month = m;
			this.y = y;
		}
	}

	/**
	 * Rebuilds every cell for the month in mHelper: first records the year and month of each grid
	 * slot, then classifies each day by its cycle position, attaches stored mark data and assigns
	 * its on-screen rectangle.
	 */
	public void initCells() {
		GridDay[][] tmp = new GridDay[6][7];
		int thisYear = mHelper.getYear();
		int thisMonth = mHelper.getMonth();
		// 上一个月
		mHelper.previousMonth();
		int previousYear = mHelper.getYear();
		int previousMonth = mHelper.getMonth();
		mHelper.nextMonth();
		mHelper.nextMonth();
		int nextYear = mHelper.getYear();
		int nextMonth = mHelper.getMonth();
		// Restores the displayed month; without this the loop below would read the next month's
		// rows.
		mHelper.previousMonth();
		for (int row = 0; row < tmp.length; row++) {
			int[] days = mHelper.getDigitsForRow(row);
			for (int col = 0; col < days.length; col++) {
				// MonthDisplayHelper fills row 0 with trailing days of the previous month and the
				// last rows with leading days of the next, so any out-of-month slot in row 0
				// belongs to the previous month and all others to the next.
				if (mHelper.isWithinCurrentMonth(row, col)) {
					tmp[row][col] = new GridDay(thisYear, days[col],
							thisMonth);
				} else if (row == 0) {
					tmp[row][col] = new GridDay(previousYear, days[col],
							previousMonth);
				} else {
					tmp[row][col] = new GridDay(nextYear, days[col],
							nextMonth);
				}
			}
		}
		Calendar today = Calendar.getInstance();
		int thisDay = 0;
		mToday = null;
		// thisDay stays 0 when another month is shown; days run from 1, so no cell is then picked
		// as mToday.
		if ((mHelper.getYear() == today.get(Calendar.YEAR) && mHelper
				.getMonth() == today.get(Calendar.MONTH))) {
			thisDay = today.get(Calendar.DAY_OF_MONTH);
		}
		// One rectangle walks the grid: it moves right one cell per column and is reset to the
		// left edge and moved down one row per row, so each cell gets a copy rather than sharing
		// it.
		Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP,
				CELL_MARGIN_LEFT + CELL_WIDTH, CELL_MARGIN_TOP + CELL_HEIGH);
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				int thismon = CURRENT_MONTH;
				if (mHelper.isWithinCurrentMonth(i, j)) {
					thismon = CURRENT_MONTH;
				} else if (i == 0) {
					thismon = PREVIOUS_MONTH;
				} else {
					thismon = NEXT_MONTH;
				}
				int year = tmp[i][j].y;
				int month = tmp[i][j].month;
				int day = tmp[i][j].day;
				
				// Lookup key built from year, the zero-based Calendar month and the day, so it
				// only matches entries built with the same month numbering.
				String keystr = "" + year + "年" + (month) + "月" + day;
				int isMenstruat = 0;
				int xinqing = 0;
				// Days with no stored entry draw with isMenstruat and xinqing both 0, meaning no
				// mark and no face icon.
				if (MainActivity.date2MarkitemMap.containsKey(keystr)) {
					MarkItem markItem = MainActivity.date2MarkitemMap
							.get(keystr);
					isMenstruat = markItem.isMenstruat;
					xinqing = markItem.xinqing;
				}
				
				Calendar calendar1 = new GregorianCalendar(tmp[i][j].y,
						tmp[i][j].month, tmp[i][j].day);
				boolean bHistory = false;
				// today carries the current time while calendar1 is at midnight, so the current
				// date and every earlier date count as history and get the plain history
				// background.
				if (today.compareTo(calendar1) >= 0) {
					bHistory = true;
				}
				Date thisday = calendar1.getTime();
				// Position of the day within the menstrual cycle decides the cell type
				int whichday = nDaysBetweenTwoDate(mlastMensesDay, thisday);
				// Day offset within the cycle; e.g. with a 28-day cycle, a day 30 days after the
				// anchor gives rest 2 and, with length 5, becomes a MenstruatCell.
				int rest = whichday % mMenstruatCycleLen;
				// Days before the anchor are handled first, so rest is never negative in the
				// branches below.
				if (whichday < 0) {
					mCells[i][j] = new WhiteCell(tmp[i][j].day, new Rect(Bound),
							CELL_TEXT_SIZE, thismon, isMenstruat,
							xinqing, bHistory);
				} else if (rest < mMenstruationLen) {
					mCells[i][j] = new MenstruatCell(tmp[i][j].day, new Rect(
							Bound), CELL_TEXT_SIZE, thismon,
							isMenstruat, xinqing, bHistory);
				} else if (rest == mMenstruatCycleLen - 14) {
					mCells[i][j] = new YellowCell(tmp[i][j].day, new Rect(
							Bound), CELL_TEXT_SIZE, thismon, isMenstruat,
							xinqing, bHistory);
				} else if (rest >= mMenstruatCycleLen - 19
						&& rest <= mMenstruatCycleLen - 10) {
					mCells[i][j] = new YellowCell(tmp[i][j].day, new Rect(
							Bound), CELL_TEXT_SIZE, thismon, isMenstruat,
							xinqing, bHistory);
				} else {
					mCells[i][j] = new WhiteCell(tmp[i][j].day, new Rect(Bound),
							CELL_TEXT_SIZE, thismon, isMenstruat,
							xinqing, bHistory);
				}
				// Moves the rectangle after the copy was taken, so this cell keeps its own
				// position.
				Bound.offset(CELL_WIDTH, 0);

				// Requires CURRENT_MONTH as well, because a spill-over day from a neighbouring
				// month can carry the same day number as today.
				if ((tmp[i][j].day) == thisDay
						&& thismon == CURRENT_MONTH) {
					mToday = mCells[i][j];
					if (mDecoration != null) {
						mDecoration.setBounds(mToday.getBound());
					}
				}
			}
			// After seven offsets the rectangle sits past the last column; resetting left and
			// right puts it back at the first column of the next row.
			Bound.offset(0, CELL_HEIGH);
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	public interface CellInitHandler {
		public void initCells();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, "left=" + left);
		// Square cells from the view width, e.g. 420 pixels wide gives 60 by 60 cells; the grid is
		// rebuilt here because every cell rectangle depends on this width.
		CELL_WIDTH = (right - left) / 7;
		CELL_HEIGH = CELL_WIDTH;
		CELL_MARGIN_LEFT = 0;
		WEEK_LEFT_MARGIN = 0;
		// Leaves a strip at the top for the header row that onDraw paints with height
		// CELL_MARGIN_TOP.
		CELL_MARGIN_TOP = 39;
		// When a CellInitHandler is set it replaces the built-in rebuild; this same choice is
		// repeated in every method that changes the month.
		if (mCellInitHandler != null) {
			mCellInitHandler.initCells();
		} else {
			initCells();
		}
		// Passes the parent a height of eight cell widths and a width of seven, whatever bounds it
		// offered.
		super.onLayout(changed, left, top, left + CELL_WIDTH * 7, top
				+ CELL_WIDTH * 8);
	}

	public void setTimeInMillis(long millis) {
		mRightNow.setTimeInMillis(millis);
		// New helper with Sunday as the first column, matching the header order drawn in onDraw.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH), Calendar.SUNDAY);
		if (mCellInitHandler != null) {
			mCellInitHandler.initCells();
		} else {
			initCells();
		}
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();

	}

	public void nextMonth() {
		long start = System.currentTimeMillis();
		mHelper.nextMonth();
		if (mCellInitHandler != null) {
			mCellInitHandler.initCells();
		} else {
			initCells();
		}
		invalidate();
		long end = System.currentTimeMillis();
		System.out.println("nextmonth time  " + (end - start));
	}

	public void previousMonth() {
		long start = System.currentTimeMillis();
		mHelper.previousMonth();
		if (mCellInitHandler != null) {
			mCellInitHandler.initCells();
		} else {
			initCells();
		}
		invalidate();
		long end = System.currentTimeMillis();
		System.out.println("previousMonth time  " + (end - start));
	}

	public boolean firstDay(int day) {
		return (day == 1);
	}

	public boolean lastDay(int day) {
		return (mHelper.getNumberOfDaysInMonth() == day);
	}

	/**
	 * Jumps the grid to the current month by replacing mHelper, then rebuilds; mRightNow is not
	 * touched.
	 */
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		if (mCellInitHandler != null) {
			mCellInitHandler.initCells();
		} else {
			initCells();
		}
		invalidate();
	}

	public Calendar getDate() {
		return mRightNow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOnCellTouchListener != null) {
			for (Cell[] row : mCells) {
				for (Cell cell : row) {
					// Coordinates are truncated to whole pixels before the hit test; every
					// matching cell is reported, and the event still goes on to ImageView.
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

	public interface OnCellTouchListener {
		public void onTouch(Cell cell);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long start = System.currentTimeMillis();
		super.onDraw(canvas);
		// Paints an opaque background first, so nothing from the previous frame shows between
		// cells.
		canvas.drawARGB(255, 251, 251, 251);
		Rect bound = new Rect(0, 0, CELL_WIDTH,
				CELL_MARGIN_TOP);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(17);
		mPaint.setColor(Color.BLACK);
		// dx is half the label width and dy half the text height (ascent is negative), so drawing
		// at centre minus dx and centre plus dy centres each label in its header cell.
		int dx = (int) mPaint.measureText("周日")
				/ 2, dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周日",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);
		bound.offset(CELL_WIDTH, 0);

		dx = (int) mPaint.measureText("周一")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周一",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);
		bound.offset(CELL_WIDTH, 0);

		dx = (int) mPaint.measureText("周二")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周二",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);
		bound.offset(CELL_WIDTH, 0);

		dx = (int) mPaint.measureText("周三")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周三",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);

		bound.offset(CELL_WIDTH, 0);
		dx = (int) mPaint.measureText("周四")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周四",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);

		bound.offset(CELL_WIDTH, 0);
		dx = (int) mPaint.measureText("周五")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周五",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);

		bound.offset(CELL_WIDTH, 0);
		dx = (int) mPaint.measureText("周六")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周六",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);

		bound.offset(CELL_WIDTH, 0);
		dx = (int) mPaint.measureText("周日")
				/ 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.rgb(239, 240, 242));
		canvas.drawRect(bound, mPaint);
		cal_bg_middle.setBounds(bound);
		cal_bg_middle.draw(canvas);
		mPaint.setColor(Color.BLACK);
		canvas.drawText("周日",
				bound.centerX() - dx, bound.centerY() + dy, mPaint);
		
		// Cells draw in row order after the header, so the header strip above CELL_MARGIN_TOP
		// stays uncovered.
		for (Cell[] row : mCells)
			for (Cell cell : row)
				cell.draw(canvas);
		if (mDecoration != null && mToday != null) {
			mDecoration.setBounds(mToday.getBound());
			mDecoration.draw(canvas);
		}
		// Draws the click decoration at its current bounds, then swaps in a newly loaded drawable
		// whose bounds start empty, so bounds set on it take effect for a single frame.
		if (mDecoraClick.getBounds() != null) {
			mDecoraClick.draw(canvas);
			mDecoraClick = context.getResources().getDrawable(
					R.drawable.peroid_typeb_calendar_today);
		}
		long end = System.currentTimeMillis();
		System.out.println("on draw time  " + (end - start));
	}

	public int nDaysBetweenTwoDate(Date firstDate, Date secondDate) {

		// Whole days as 86,400,000 ms each, truncated toward zero; e.g. from Sept 9 to Sept 12 at
		// midnight gives 3. Each time is taken on the local clock, so a daylight-saving change
		// between the two dates neither adds nor drops an hour.
		TimeZone zone = TimeZone.getDefault();
		// Negative whenever secondDate is earlier than firstDate; initCells relies on that sign to
		// treat days before the anchor separately.
		int nDay = (int) ((secondDate.getTime() + zone.getOffset(secondDate.getTime())
				- firstDate.getTime() - zone.getOffset(firstDate.getTime())) / (24 * 60 * 60 * 1000));
		return nDay;
	}

	private class YellowCell extends BaseCell {
		int isMenstruat;
		int xinqing;
		boolean bHistory;

		public YellowCell(int dayOfMon, Rect rect, float textSize, int monthType, int isMenstruat, int xinqing, boolean bHistory) {
			super(dayOfMon, rect, textSize, monthType);
			this.isMenstruat = isMenstruat;
			this.xinqing = xinqing;
			this.bHistory = bHistory;
		}

		/**
		 * Future days get the phase fill inset one pixel so grid lines show between cells; icons
		 * and the day number are then drawn on top in that order.
		 */
		protected void draw(Canvas canvas) {
			if(bHistory){
				drawHistoryBg(canvas);
			}else{
				mPaint.setColor(Color.rgb(255, 187, 192));
				canvas.drawRect(mBound.left + 1, mBound.top + 1,
						mBound.right - 1, mBound.bottom - 1, mPaint);
			}
			if(isMenstruat == 1){
				drawMark(canvas);
			}
			if(xinqing != 0){
				drawXinqing(canvas, xinqing);
			}
			mPaint.setColor(Color.rgb(0, 0, 0));
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
					mBound.centerY() + dy, mPaint);
		}
	}

	private class MenstruatCell extends BaseCell {
		int isMenstruat;
		int xinqing;
		boolean bHistory;

		public MenstruatCell(int dayOfMon, Rect rect, float textSize,
				int monthType, int isMenstruat, int xinqing, boolean bHistory) {
			super(dayOfMon, rect, textSize, monthType);
			this.isMenstruat = isMenstruat;
			this.xinqing = xinqing;
			this.bHistory = bHistory;
		}

		protected void draw(Canvas canvas) {
			
			if(bHistory){
				drawHistoryBg(canvas);
			}else{
				mPaint.setColor(Color.rgb(64, 126, 49));
				canvas.drawRect(mBound.left + 1, mBound.top + 1,
						mBound.right - 1, mBound.bottom - 1, mPaint);
			}
			
			if(isMenstruat == 1){
				drawMark(canvas);
			}
			if(xinqing != 0){
				drawXinqing(canvas, xinqing);
			}
					
			mPaint.setColor(Color.rgb(0, 0, 0));
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
					mBound.centerY() + dy, mPaint);
		}
	}

	private class WhiteCell extends BaseCell {
		int isMenstruat;
		int xinqing;
		boolean bHistory;

		public WhiteCell(int dayOfMon, Rect rect, float textSize,
				int monthType, int isMenstruat, int xinqing, boolean bHistory) {
			super(dayOfMon, rect, textSize, monthType);
			this.isMenstruat = isMenstruat;
			this.xinqing = xinqing;
			this.bHistory = bHistory;

		}

		protected void draw(Canvas canvas) {
			if(bHistory){
				drawHistoryBg(canvas);
			}else{
				mPaint.setColor(Color.rgb(186, 225, 224));
				canvas.drawRect(mBound.left + 1, mBound.top + 1,
						mBound.right - 1, mBound.bottom - 1, mPaint);
				mPaint.setColor(Color.rgb(0, 0, 0));
			}
			
			if(isMenstruat == 1){
				drawMark(canvas);
			}
			if(xinqing != 0){
				drawXinqing(canvas, xinqing);
			}
			
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
					mBound.centerY() + dy, mPaint);
		}
	}
	
	private class BaseCell extends Cell {

		public BaseCell(int dayOfMon, Rect rect, float textSize, int monthType) {
			super(dayOfMon, rect, textSize, monthType);
		}
		
		public void drawMark(Canvas canvas) {
			int markIconWidth = markDrawable.getIntrinsicWidth();
			int markIconHeight = markDrawable.getIntrinsicHeight();
			// Places the mark at its intrinsic size in the cell's top-left corner, one pixel
			// inside the border.
			Rect markRect = new Rect(mBound.left + 1, mBound.top + 1, mBound.left + 1 + markIconWidth, mBound.top + 1 + markIconHeight);
			markDrawable.setBounds(markRect);
			markDrawable.draw(canvas);
		}
		
		public void drawXinqing(Canvas canvas, int xinqing) {
			Drawable drawable = null;
			// Selects one of the shared face drawables by xinqing value; callers only invoke this
			// for non-zero values.
			switch(xinqing){
				case 1:
					drawable = face01s;
					break;
				case 2:
					drawable = face02s;
					break;
				case 3:
					drawable = face03s;
					break;
				case 4:
					drawable = face04s;
					break;
				case 5:
					drawable = face05s;
					break;
				case 6:
					drawable = face06s;
					break;
				case 7:
					drawable = face07s;
					break;
				case 8:
					drawable = face08s;
					break;
			}
			// Draws the face at half its intrinsic size, shifted so its right and bottom edges
			// meet the cell's; e.g. a 40 by 40 icon becomes 20 by 20 in the bottom-right corner.
			Rect drawablebound = new Rect(0, 0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
			drawablebound.offset(mBound.right - drawablebound.right, mBound.bottom - drawablebound.bottom);
			drawable.setBounds(drawablebound);
			drawable.draw(canvas);
		}
		
		public void drawHistoryBg(Canvas canvas){
			// Same one-pixel inset as the coloured fills, so history cells line up with future
			// cells.
			normalday.setBounds(mBound.left+1, mBound.top+1, mBound.right-1, mBound.bottom-1);
			normalday.draw(canvas);
		}
		
	}

}
