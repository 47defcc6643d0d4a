/*
 * A calendar page for picking a recent day. onCreate seeds the CalendarView from the year, month
 * and day extras and sizes it as a square. The previous/next buttons and taps on gray cells change
 * the shown month and refresh the header text. A tap on a day of the shown month is measured
 * against today with nDaysBetweenTwoDate: a future day or one more than 35 days back shows a tip,
 * and any other day is returned.
 */
package com.evronia.cycleccalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Lets the user pick a day from 35 days ago up to today. Returns year, 0-based month and day with
 * RESULT_OK.
 */
public class SelectDate extends Activity implements CalendarView.OnCellTouchListener{

	/**
	 * Holds the shown month and the selection highlight. The header always reads its getYear and
	 * getMonth.
	 */
	CalendarView mView;
	private TextView tvSelectDateTip; 
	private TextView tv_rili_time;
	/**
	 * Starts from the extras with month 0-based. When an extra is missing, the defaults are year
	 * 0, month -1 and day 0, and these go to setSelectDay as they are.
	 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	private Rect selectedBounds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.peroid_selectdate);
		findViewByIds();
		Intent intent = getIntent();
		if (intent != null) {
			selectYear = intent.getIntExtra("year", 0);
			selectMonth = intent.getIntExtra("month", -1);
			selectDay = intent.getIntExtra("day", 0);
		}
		mView.setSelectDay(selectYear, selectMonth, selectDay);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// widthPixels / 7 * 7 rounds the width down to a multiple of 7 so the seven columns share
		// it evenly. For example, 1080 gives 154 * 7 = 1078 pixels on each side.
		mView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 7
				* 7, dm.widthPixels / 7 * 7));
		mView.setOnCellTouchListener(this);
		tv_rili_time = findViewById(R.id.tv_rili_time);
		// The month is 0-based inside the view, so 1 is added for display.
		tv_rili_time.setText(mView.getYear() + "年" + (mView.getMonth() + 1)
				+ "月");
		Button btPrev = this.findViewById(R.id.iv_rili_pre);
		Button btNext = this.findViewById(R.id.iv_rili_next);
		btPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.previousMonth();
				tv_rili_time.setText(mView.getYear() + "年" + (mView.getMonth() + 1)
						+ "月");
			}
		});
		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.nextMonth();
				tv_rili_time.setText(mView.getYear() + "年" + (mView.getMonth() + 1)
						+ "月");
			}
		});
		tvSelectDateTip = findViewById(R.id.selectDateTip);
	}
	
	@Override
	public void onTouch(Cell cell) {
		// Gray cells hold days of the neighbouring months and only change the shown month. They
		// never select a day.
		if (cell instanceof CalendarView.GrayCell) {
			// A gray cell of the previous month steps back a month; any other gray cell steps
			// forward.
			if (cell.monthOffset == CalendarView.PREVIOUS_MONTH) {
				mView.previousMonth();
			}else {
				mView.nextMonth();
			}
			tv_rili_time.setText(mView.getYear() + "年" + (mView.getMonth() + 1)
					+ "月");
		}else {
			selectYear = mView.getYear();
			selectMonth = mView.getMonth();
			selectDay = cell.getDayOfMonth();
			System.out.println("当前日期：" + mView.getYear() + "-" + mView.getMonth() + "-" + cell.getDayOfMonth());
			// The highlight moves to the tapped cell before the range check, so it also marks a
			// day that is then rejected.
			selectedBounds = cell.getBound();
			mView.mDecoraClick.setBounds(selectedBounds);
			mView.setSelectDay(selectYear, selectMonth, selectDay);
			// selectDate is already at midnight. Today is truncated to midnight too, so the time
			// of day cannot shift the day count.
			Calendar selectDate = new GregorianCalendar(selectYear, selectMonth, selectDay);   
			Calendar today = Calendar.getInstance();
	        today.set(Calendar.HOUR_OF_DAY, 0);  
	        today.set(Calendar.MINUTE, 0);  
	        today.set(Calendar.SECOND, 0);  
	        today.set(Calendar.MILLISECOND, 0); 
			// This is the selected day minus today: 0 for today and negative for past days. For
			// example, -35 is accepted and -36 shows the 35-day tip.
			int betweenDays = nDaysBetweenTwoDate(today.getTime(), selectDate.getTime()); 
			if (betweenDays > 0) {
				tvSelectDateTip.setText("不能选择今天之后的日期");
			}else if (betweenDays < -35) {
				tvSelectDateTip.setText("不能选择35天之前的日期");
			}else{
				Intent ret = new Intent();
				ret.putExtra("year", selectYear);
				ret.putExtra("month", selectMonth);
				ret.putExtra("day",selectDay);
				setResult(RESULT_OK, ret);
				finish();
			}
		}
	}
	
	/** 
     * 计算两个日期之间相差的天数 
     */  	
	public int nDaysBetweenTwoDate(Date firstDate, Date secondDate){  
        // Integer division truncates toward zero. For example, a date 3 days back gives -259200000
        // / 86400000 = -3. Each time is taken on the local clock, so a daylight-saving change
        // between the two dates neither adds nor drops an hour.
        TimeZone zone = TimeZone.getDefault();
        int nDay = (int) ((secondDate.getTime() + zone.getOffset(secondDate.getTime())
                - firstDate.getTime() - zone.getOffset(firstDate.getTime())) / (24 * 60 * 60 * 1000));   
        return nDay;  
    }
	
	public void findViewByIds() {
		mView = findViewById(R.id.calendar);
	}
}
