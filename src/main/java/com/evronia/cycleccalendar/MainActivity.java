/*
 * Shows a period calendar for one month at a time, lets the user mark a past day as a period day
 * or give it one of eight moods, and locks the screen behind a saved password. On create it sizes
 * the calendar view and wires the month buttons and a fling gesture. It then builds the cycle from
 * the "config" preferences, opening the setting screen (request 12) when a value is missing and
 * the password screen (request 11) when a password is stored. Each resume opens a fresh
 * CoreDBManager and loads every MarkItem into date2MarkitemMap. A tapped day is kept in
 * selectYear, selectMonth and selectDay for the popup's mark button and mood faces, which write
 * the day to the database, rebuild the map and redraw the grid.
 */
package com.evronia.cycleccalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviro.eval.ActivityTracker;
import com.evronia.cycleccalendar.database.CoreDBManager;
import com.evronia.cycleccalendar.database.MarkItem;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements View.OnTouchListener,
        MenstruatCycleCalendarView.OnCellTouchListener, View.OnClickListener {
    /**
     * Calendar grid; its year and month are the ones shown in tv_rili_time and the ones the prev,
     * next and fling handlers move.
     */
    private MenstruatCycleCalendarView mView = null;

    private TextView tv_rili_time;
    private Button btnHome;
    private Button btnSetting;
    private Button btnCommonsense;
    GestureDetector gd;
    Dialog dialog1;
    /**
     * Date of the last accepted cell tap, with a 0-based month, set in onTouch(Cell) before the
     * popup opens; the mark button and the mood handler read these rather than the popup's own
     * arguments.
     */
    int selectYear;
    int selectMonth;
    int selectDay;
    /**
     * Replaced on every onResume and closed in onDestroy; all reads and writes of marks go through
     * the current instance.
     */
    private CoreDBManager dbManager;
    List<MarkItem> markItemList;

    /**
     * Maps a "year年month月day" key to its MarkItem; marks added here store the 0-based month, so
     * month 0 with day 7 gives a key ending in "0月7". It is rebuilt from the database after every
     * write rather than patched in place.
     */
    public static HashMap<String, MarkItem> date2MarkitemMap = new HashMap<String,
            MarkItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.peroid_activity_main);

        mView = this.findViewById(R.id.calendar);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The calendar is sized in pixels: 414 on a screen of density 1.5, 580 on any other
        // density.
        int viewWidth = 580;
        if (dm.density == 1.5) {
            viewWidth = 414;
        }

        // EXACTLY specs ask the view to take this width, and a height 20 pixels less.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(viewWidth - 20,
                View.MeasureSpec.EXACTLY);
        mView.measure(widthSpec, heightSpec);
        int w = mView.getMeasuredWidth();

        // The layout uses the measured width, and again 20 pixels less for the height, so a width
        // of 580 gives a 580 by 560 calendar.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, w - 20);
        mView.setLayoutParams(llp);

        mView.setOnCellTouchListener(this);
        // The view that holds the calendar feeds the gesture detector: a tap still reaches the
        // cells, while a fling over the calendar changes the month.
        ((View) mView.getParent()).setOnTouchListener(this);

        btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结束该Activity
                finish();
            }
        });

        // 设置入口
        btnSetting = findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                // Request 12 makes onActivityResult rebuild the calendar from the saved settings,
                // or finish the activity if they are still incomplete.
                startActivityForResult(intent, 12);
            }
        });

        // 常识链接
        btnCommonsense = findViewById(R.id.btnCommonsense);
        btnCommonsense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CommonSense.class);
                startActivity(intent);
            }
        });

        // 日历顶激的年 月
        tv_rili_time = this.findViewById(R.id.tv_rili_time);
        // Calendar months run from 0 to 11, so 1 is added for display; the same text is rebuilt
        // after every month change.
        tv_rili_time.setText(mView.getYear() + "年" + (mView.getMonth() + 1) + "月");

        Button btPrev = this.findViewById(R.id.iv_rili_pre);
        Button btNext = this.findViewById(R.id.iv_rili_next);
        // 监听左  右 切换月历
        btPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.previousMonth();
                tv_rili_time.setText(mView.getYear() + "年"
                        + (mView.getMonth() + 1) + "月");
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.nextMonth();
                tv_rili_time.setText(mView.getYear() + "年"
                        + (mView.getMonth() + 1) + "月");
            }
        });

        // Fed from onTouch(View, MotionEvent); only onFling acts, moving the month.
        gd = new GestureDetector(this, gestureListener);
        gd.setIsLongpressEnabled(true);

        // 从保存的信息生成日历，如果有日期信息等
        SharedPreferences share = getApplicationContext().getSharedPreferences(
                "config", Activity.MODE_PRIVATE);
        // Unset values read as 0, except month, which reads as -1 because 0 is a valid month.
        int selectYear = share.getInt("year", 0);
        int selectMonth = share.getInt("month", -1);
        int selectDay = share.getInt("day", 0);
        int cycleDay = share.getInt("cycleday", 0);
        int cycleSpan = share.getInt("cyclespan", 0);

        // The calendar is built only when every value is set; otherwise the setting screen opens
        // with mode 1 and the grid keeps its default state until that screen returns.
        if (selectYear != 0 && selectMonth != -1 && selectDay != 0
                && cycleDay != 0 && cycleSpan != 0) {
            // 初始化日历
            mView.initSetting(
                    (new GregorianCalendar(selectYear, selectMonth, selectDay))
                            .getTime(), cycleSpan, cycleDay);
        } else {

            //弹出输入
            Intent intent = new Intent();
            intent.putExtra("mode", 1);
            intent.setClass(this, SettingActivity.class);
            startActivityForResult(intent, 12);
        }

        // A non-empty decoded password opens the password screen, which is started after the
        // setting screen when both are needed; its answer arrives as request 11.
        String pass = getPass(this.getApplicationContext());
        if(pass.length() > 0 ){
            Intent intent = new Intent();
            intent.putExtra("mode", 1);
            intent.setClass(this, PasswordSetActivity.class);
            startActivityForResult(intent, 11);
        }
    }

    /**
     * 析构
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the manager opened by the latest onResume.
        dbManager.close();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned, so the down event is consumed because onDown returns
        // true, and the rest of the gesture, including a fling, reaches this listener.
        return gd.onTouchEvent(event);
    }

    @Override
    /**
     * 当Activity在在前台显示时，触发重画
     */
    protected void onResume() {
        super.onResume();

        // A new manager is opened and the map is reloaded on every resume, so marks saved while
        // another screen was in front are shown. The manager of the last resume is closed first.
        if (dbManager != null) {
            dbManager.close();
        }
        dbManager = new CoreDBManager(this);

        // The list and map are rebuilt whole, and invalidate redraws the grid from them.
        markItemList = dbManager.queryAllMarkItems();
        date2MarkitemMap = new HashMap<String, MarkItem>();
        for (MarkItem markItem : markItemList) {
            // Same key format as in showPopupDialog and the click handlers; all must stay in step
            // for lookups to match.
            String key = new StringBuilder().append(markItem.year).append("年")
                    .append(markItem.month).append("月").append(markItem.day)
                    .toString();
            date2MarkitemMap.put(key, markItem);
        }
        mView.invalidate();
    }

    /**
     * 处理设置页面和密码页面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 rereads the settings written by SettingActivity; any value still unset ends
        // the activity rather than showing a calendar without a cycle.
        if (requestCode == 12) {
            // 从保存的信息生成日历
            SharedPreferences share = getApplicationContext()
                    .getSharedPreferences("config", Activity.MODE_PRIVATE);
            int selectYear = share.getInt("year", 0);
            int selectMonth = share.getInt("month", -1);
            int selectDay = share.getInt("day", 0);
            int cycleDay = share.getInt("cycleday", 0);
            int cycleSpan = share.getInt("cyclespan", 0);

            // 是设置才进入，否则退！！！！
            if (selectYear != 0 && selectMonth != -1 && selectDay != 0
                    && cycleDay != 0 && cycleSpan != 0) {
                // 重新生成日历
                mView.initSetting(
                        (new GregorianCalendar(selectYear, selectMonth,
                                selectDay)).getTime(), cycleSpan, cycleDay);
            } else {
                //逻辑错误，退出
                finish();
            }
        }else if(requestCode == 11){
            // 密码设置，的一码成功与否
            if(resultCode == RESULT_OK) {
                // RESULT_OK alone is not enough: the "login" extra must also be true, or the
                // activity finishes.
                boolean bSucc = data.getBooleanExtra("login", false);
                if( !bSucc){
                    //密码错误，直接退出了
                    finish();
                }
            } else {
                // Closed without an answer: the calendar stays locked.
                finish();
            }
        }
    }

    /**
     * 得到密码
     */
    public String getPass(Context context) {

        // The password is kept Base64-encoded under the preference key "mode"; an empty or missing
        // value means no password and is returned as the empty string.
        SharedPreferences share = getApplicationContext()
                .getSharedPreferences("config", Activity.MODE_PRIVATE);
        String encodePass = share.getString("mode", "");

        if(encodePass.length()>0){
            // The bytes are turned back into text with the platform's default charset, matching
            // the encoding in setPass.
            byte[] passbytes = Base64.decode(encodePass, Base64.DEFAULT);
            return new String(passbytes);
        }
        return encodePass;
    }

    /**
     * Writes the password in the same "config" file and "mode" key that getPass reads, so onCreate
     * will ask for it on the next start.
     */
    public boolean setPass(Context context, String pass) {
        SharedPreferences share = getApplicationContext()
                .getSharedPreferences("config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // DEFAULT flags let the encoder add line breaks; decoding in getPass with the same flags
        // reads them back.
        String encodePass = Base64.encodeToString(pass.getBytes(),Base64.DEFAULT);
        editor.putString("mode", encodePass);
        // commit writes synchronously before returning; the method returns true whatever the
        // outcome.
        editor.commit();

        return true;
    }

    /**
     * 监听切换日期的手势
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        // Returning true here is what makes the detector report a down as handled, so later move
        // and up events arrive and a fling can be detected.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // A horizontal move of more than 100 pixels at more than 200 pixels per second changes the
        // month; for example, from x 400 to x 250 is a left swipe of 150, so the next month is
        // shown.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // 根据触屏坐标，判断手势方向
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
                // 下一月
                mView.nextMonth();
                tv_rili_time
                        .setText(mView.getYear() + "年" + (mView.getMonth() + 1)
                                + "月");
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
                // 上一月
                mView.previousMonth();
                tv_rili_time
                        .setText(mView.getYear() + "年" + (mView.getMonth() + 1)
                                + "月");
            }
            // The fling counts as handled even when it is too short or too slow to change the
            // month.
            return true;
        }

    };

    /**
     * 日历点击事件的处理
     */
    @Override
    public void onTouch(Cell cell) {

        // The logged month is the view's 0-based month, before any adjustment for cells of a
        // neighbouring month.
        System.out.println("当前日期：" + mView.getYear() + "-" + mView.getMonth() + "-"
                + cell.getDayOfMonth());
        // Cells showing days of the previous or next month carry a monthOffset, so the month is
        // adjusted before the date is built.
        int year = mView.getYear();
        int month = mView.getMonth();
        int day = cell.getDayOfMonth();

		/*
         * 根据当天的月偏移判断，该天的月份, 如果当天不是当前日期的月份
		 */
        if (cell.monthOffset == MenstruatCycleCalendarView.PREVIOUS_MONTH) {
            // 属于前一个月
            month = month - 1;
        } else if (cell.monthOffset == MenstruatCycleCalendarView.NEXT_MONTH) {
            // 属于后一个月
            month = month + 1;
        }

        // Wraps the month into 0..11; for example, month 0 with a PREVIOUS_MONTH cell gives -1,
        // which becomes 11 of the year before.
        if (month < 0) {
            // 回溯到上一年去
            year -= 1;
            month = month + 12;
        } else if (month > 11) {
            // 跳转到下一年
            year += 1;
            month = month - 12;
        }

        // 不能比当前日子大
        Calendar today = Calendar.getInstance();
        // today holds the current time of day while selDate is at midnight, so today itself still
        // passes and only later days are ignored.
        Calendar selDate = new GregorianCalendar(year, month, day);
        // Later days return here, so neither the selected date nor the popup changes.
        if (selDate.compareTo(today) > 0) {
            return;
        } else {
            selectYear = year;
            selectMonth = month;
            selectDay = day;
        }

        // 弹出小窗口
        showPopupDialog(year, month, day);
    }

    /**
     * 显示要编辑的东东
     *
     * @param year
     * @param month
     * @param day
     */
    public void showPopupDialog(int year, int month, int day) {
        // Builds a new dialog on each call and keeps it in dialog1 so the mark and mood handlers
        // can dismiss it.
        dialog1 = new Dialog(this, R.style.peroid_popupdialog);
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.peroid_addinfo, null);
        // 日期
        TextView tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(year + "年" + (month + 1) + "月" + day + "日");
        // 标记
        Button btnMark = view.findViewById(R.id.btnMark);

        // Uses the 0-based month, like the keys built from the database.
        String key = new StringBuilder().append(year).append("年")
                .append(month).append("月").append(day).toString();
        // 数据库中获得当前日期的状态，初始化编辑框
        if (date2MarkitemMap.containsKey(key)) {
            // 根据数据库的信息，是否着色
            MarkItem markItem = date2MarkitemMap.get(key);
            // isMenstruat 0 shows the mark background, any other value the unmark one; a day with
            // no item also shows the mark background.
            if (markItem.isMenstruat == 0) {
                // 选为经期
                btnMark.setBackgroundResource(R.drawable.peroid_mark);
            } else {
                btnMark.setBackgroundResource(R.drawable.peroid_unmark);
            }

        } else {
            // 默认为选中
            btnMark.setBackgroundResource(R.drawable.peroid_mark);
        }

        // Tapping the mark button flips the stored flag, or creates an item for a day with none;
        // it reads the select fields, which onTouch(Cell) set to this popup's date.
        btnMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String key = new StringBuilder().append(selectYear).append("年")
                        .append(selectMonth).append("月").append(selectDay)
                        .toString();

                // 选中或者取消
                if (date2MarkitemMap.containsKey(key)) {
                    MarkItem markItem = date2MarkitemMap.get(key);

                    // Toggles between 0 and 1; any other stored value also becomes 0.
                    if (markItem.isMenstruat == 0) {
                        // 选为经期
                        markItem.isMenstruat = 1;
                    } else {
                        markItem.isMenstruat = 0;
                    }

                    // 数据库同步
                    dbManager.updateMark(markItem);
                    // The map is rebuilt from a fresh query so it matches what the database now
                    // holds.
                    markItemList = dbManager.queryAllMarkItems();
                    date2MarkitemMap = new HashMap<String, MarkItem>();
                    for (MarkItem mark : markItemList) {
                        String markkey = new StringBuilder().append(mark.year)
                                .append("年").append(mark.month).append("月")
                                .append(mark.day).toString();
                        date2MarkitemMap.put(markkey, mark);
                    }

                } else {// 从未选中到选中
                    // A new item starts marked as a period day, with isMenstruat 1.
                    MarkItem mark = new MarkItem();
                    mark.year = selectYear;
                    mark.month = selectMonth;
                    mark.day = selectDay;
                    mark.isMenstruat = 1;

                    // 数据库同步
                    dbManager.addMark(mark);
                    markItemList = dbManager.queryAllMarkItems();
                    date2MarkitemMap = new HashMap<String, MarkItem>();
                    for (MarkItem markItem : markItemList) {
                        String markkey = new StringBuilder().append(markItem.year)
                                .append("年").append(markItem.month).append("月")
                                .append(markItem.day).toString();
                        date2MarkitemMap.put(markkey, markItem);
                    }
                }

                // 重新初始化网格
                mView.initCells();
                mView.invalidate();
                // The grid is rebuilt and redrawn before the dialog closes, so the change shows at
                // once.
                dialog1.dismiss();
            }
        });
        // 心情
        ImageView imageFace01 = view.findViewById(R.id.imageFace01);
        ImageView imageFace02 = view.findViewById(R.id.imageFace02);
        ImageView imageFace03 = view.findViewById(R.id.imageFace03);
        ImageView imageFace04 = view.findViewById(R.id.imageFace04);
        ImageView imageFace05 = view.findViewById(R.id.imageFace05);
        ImageView imageFace06 = view.findViewById(R.id.imageFace06);
        ImageView imageFace07 = view.findViewById(R.id.imageFace07);
        ImageView imageFace08 = view.findViewById(R.id.imageFace08);
        // All eight faces share the activity's onClick, which tells them apart by view id.
        imageFace01.setOnClickListener(this);
        imageFace02.setOnClickListener(this);
        imageFace03.setOnClickListener(this);
        imageFace04.setOnClickListener(this);
        imageFace05.setOnClickListener(this);
        imageFace06.setOnClickListener(this);
        imageFace07.setOnClickListener(this);
        imageFace08.setOnClickListener(this);

        dialog1.setContentView(view);
        dialog1.show();
    }

    @Override
    public void onClick(View v) {
        // Faces 01 to 08 map to moods 1 to 8; any other view id leaves 0.
        int xinqing = 0;
        switch (v.getId()) {
            case R.id.imageFace01: {
                xinqing = 1;
                break;
            }
            case R.id.imageFace02: {
                xinqing = 2;
                break;
            }
            case R.id.imageFace03: {
                xinqing = 3;
                break;
            }
            case R.id.imageFace04: {
                xinqing = 4;
                break;
            }
            case R.id.imageFace05: {
                xinqing = 5;
                break;
            }
            case R.id.imageFace06: {
                xinqing = 6;
                break;
            }
            case R.id.imageFace07: {
                xinqing = 7;
                break;
            }
            case R.id.imageFace08: {
                xinqing = 8;
                break;
            }
        }
        // The mood is saved for the date chosen in onTouch(Cell), which is also the date this
        // popup shows.
        String key = new StringBuilder().append(selectYear).append("年")
                .append(selectMonth).append("月").append(selectDay).toString();
        if (date2MarkitemMap.containsKey(key)) {
            MarkItem markItem = date2MarkitemMap.get(key);

            markItem.xinqing = xinqing;

            // 数据库同步
            dbManager.updateMark(markItem);
            markItemList = dbManager.queryAllMarkItems();
            date2MarkitemMap = new HashMap<String, MarkItem>();
            for (MarkItem mark : markItemList) {
                String mkey = new StringBuilder().append(mark.year).append("年")
                        .append(mark.month).append("月").append(mark.day)
                        .toString();
                date2MarkitemMap.put(mkey, mark);
            }

        } else {// 从未选中到选中
            // A day with no item gets one holding only the mood; isMenstruat is not set here.
            MarkItem mark = new MarkItem();
            mark.year = selectYear;
            mark.month = selectMonth;
            mark.day = selectDay;
            // 未标记的情况
            mark.xinqing = xinqing;

            // 数据库同步
            dbManager.addMark(mark);
            markItemList = dbManager.queryAllMarkItems();
            date2MarkitemMap = new HashMap<String, MarkItem>();
            for (MarkItem markItem : markItemList) {
                String mkey = new StringBuilder().append(markItem.year)
                        .append("年").append(markItem.month).append("月")
                        .append(markItem.day).toString();
                date2MarkitemMap.put(mkey, markItem);
            }
        }
        // 重新初始化网格
        mView.initCells();
        mView.invalidate();
        dialog1.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including each return from the setting or password screen.
        ActivityTracker.getInstance(this).recordActivityOpen();
    }
}
