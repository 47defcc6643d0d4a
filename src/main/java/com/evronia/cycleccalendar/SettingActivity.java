/*
 * Lets the user edit cycle settings (the last period's start date, the cycle length and the period
 * length), plus a lock password and a forecast switch, all kept in the private "config"
 * SharedPreferences. onCreate loads the stored values into fields and views and wires the buttons.
 * Some buttons open the date chooser (request 10) or the password screen (request 11), and
 * onActivityResult copies their results back. Others open wheel-picker dialogs that write straight
 * into the two text views. The forecast switch turns on only when reCalc finds at least three
 * period starts among the marked days in the database. Preferences are written only when
 * saveSetting succeeds, except the password, which setPass writes at once.
 */
package com.evronia.cycleccalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evronia.cycleccalendar.database.CoreDBManager;
import com.evronia.cycleccalendar.database.MarkItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

public class SettingActivity extends Activity {
    private TextView tvLastdate;
    private TextView tvAverage;
    private TextView etCycleDay;
    private TextView etCycleSpan;
    private Button btnSwtichLock;
    private Button btnSwtichForecast;
    private Button btnPassword;
    private Button btnSave;
    /**
     * Chosen last-period date, with the month zero-based as in Calendar; year 0, month -1 and day
     * 0 together mean nothing has been chosen, and saveSetting refuses to save while any part
     * still holds its sentinel.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;
    /**
     * Shared by both picker methods; each call replaces it, so the sure and cancel listeners
     * dismiss whichever dialog was opened last.
     */
    Dialog pickerDialog;
    /**
     * Boxed Boolean, unboxed in the forecast click handler; onCreate assigns it from preferences
     * before any click can run.
     */
    Boolean bForecast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.peroid_newsetting);
        // Must run before any of the views below are touched, since every view field starts as
        // null.
        findViewByIds();
       
        // The lock counts as on when the decoded stored password is non-empty; the password button
        // is usable only in that state.
        if (getPass(getApplicationContext()).length() > 0) {
        	btnSwtichLock.setBackgroundResource(R.drawable.peroid_switch_lock_on);
        	btnPassword.setBackgroundResource(R.drawable.peroid_btn_password_active);
        } else {
        	btnSwtichLock.setBackgroundResource(R.drawable.peroid_switch_lock_off);
        	btnPassword.setBackgroundResource(R.drawable.peroid_btn_password_inactive);
        	btnPassword.setEnabled(false);
        }
        
        btnSwtichLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning the lock off stores an empty password at once. Turning it on changes
				// nothing here: the switch shows on only after PasswordSetActivity returns
				// RESULT_OK for request 11.
				if (getPass(getApplicationContext()).length() > 0) {
					btnSwtichLock.setBackgroundResource(R.drawable.peroid_switch_lock_off);
		        	btnPassword.setBackgroundResource(R.drawable.peroid_btn_password_inactive);
					setPass(getApplicationContext(), "");
					btnPassword.setEnabled(false);
				} else {
					Intent intent = new Intent();
					intent.putExtra("mode", 0);
					intent.setClass(SettingActivity.this, PasswordSetActivity.class);
					startActivityForResult(intent, 11);
				}
			}
		});
        
        btnPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mode", 0);
				intent.setClass(SettingActivity.this, PasswordSetActivity.class);
				startActivityForResult(intent, 11);
			}
		});
        
        btnSwtichForecast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enabling needs a successful reCalc, which also fills tvAverage; disabling always
				// succeeds and clears the shown average.
				if (!bForecast) {
					boolean bRet = reCalc();
					if (bRet) {
						bForecast = !bForecast;
					}
				} else {
					bForecast = !bForecast;
				}
				
				if (bForecast) {
					btnSwtichForecast.setBackgroundResource(R.drawable.peroid_switch_on);
				} else {
					btnSwtichForecast.setBackgroundResource(R.drawable.peroid_switch_off);
					tvAverage.setText("");					
				}
			}
		});
        
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On success the caller gets RESULT_OK; on failure the screen stays open with
				// whatever was entered.
				boolean bRet = saveSetting();
				if (bRet) {
					Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(SettingActivity.this, "请完善设置信息", Toast.LENGTH_LONG).show();
				}
			}
		});

        etCycleDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCycleDayPicker();
			}
		});

        etCycleSpan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCycleSpanPicker();
            }
        });
        // The defaults here match the unset sentinels used by the date fields and by saveSetting.
        SharedPreferences share = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        selectYear = share.getInt("year", 0);
        selectMonth = share.getInt("month", -1);
        selectDay = share.getInt("day", 0);
        bForecast = share.getBoolean("forecast", false);
        // A stored "on" flag is checked again against the current marks; if reCalc fails, the
        // switch shows off, but that change reaches preferences only on a later save.
        if (bForecast) {
	        boolean bRet = reCalc();
	        if (!bRet) {
	        	bForecast = !bForecast;
	        }
        }
        
        if (bForecast) {
			btnSwtichForecast.setBackgroundResource(R.drawable.peroid_switch_on);
		} else {
			btnSwtichForecast.setBackgroundResource(R.drawable.peroid_switch_off);
			tvAverage.setText("");					
		}
        
        int cycleDay = share.getInt("cycleday", 0);
        int cycleSpan = share.getInt("cyclespan", 0);
        
        // The label is filled if any part of the date was stored; the month is shown one-based, so
        // a stored month 0 appears as 1.
        if (selectYear != 0 || selectMonth != -1 || selectDay != 0) {
        	String date = selectYear + "年" + (selectMonth + 1) + "月" + selectDay + "日";
        	tvLastdate.setText(date);
        }
        
        // Zero means unset and is shown as empty text, which makes the pickers fall back to their
        // own defaults.
        if (cycleDay == 0) {
        	etCycleDay.setText("");
        } else {
        	etCycleDay.setText(String.valueOf(cycleDay));
		}
        if (cycleSpan == 0) {
        	etCycleSpan.setText("");
		} else {
			etCycleSpan.setText(String.valueOf(cycleSpan));
		}
        
        tvLastdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, SelectDate.class);
				// Reads the saved date from preferences, not the fields, so a date picked but not
				// yet saved is not the one the chooser opens on; with nothing saved it opens on
				// today.
				SharedPreferences share = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		        int selectYear = share.getInt("year", 0);
		        int selectMonth = share.getInt("month", -1);
		        int selectDay = share.getInt("day", 0);
		        Calendar selectDate = Calendar.getInstance();
		        if (selectYear == 0 && selectMonth == -1 && selectDay == 0) {
		        	intent.putExtra("year", selectDate.get(Calendar.YEAR));
					intent.putExtra("month", selectDate.get(Calendar.MONTH));
					intent.putExtra("day", selectDate.get(Calendar.DATE));
		        } else {
		        	intent.putExtra("year", selectYear);
					intent.putExtra("month", selectMonth);
					intent.putExtra("day", selectDay);
				}
				startActivityForResult(intent, 10);
			}
		});
    }
    
    public void findViewByIds(){
    	tvLastdate = findViewById(R.id.tvLastdate);
    	tvAverage = findViewById(R.id.tvAverage);
    	etCycleDay = findViewById(R.id.etCycleDay);
        etCycleSpan = findViewById(R.id.etCycleSpan);

        btnSwtichLock = findViewById(R.id.btnSwtichLock);
        btnPassword = findViewById(R.id.btnPassword);
        btnSave = findViewById(R.id.btnOk);
        btnSwtichForecast = findViewById(R.id.btnSwtichForecast);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A picked date only updates the fields and the label; it reaches preferences when Save
    	// succeeds.
    	if (resultCode == RESULT_OK && requestCode == 10) {
    		selectYear = data.getIntExtra("year", 0);
    		selectMonth = data.getIntExtra("month", -1);
    		selectDay = data.getIntExtra("day", 0);            
            String date = data.getIntExtra("year", 0) + "年"
                    + (data.getIntExtra("month", -1) + 1) + "月"
                    + data.getIntExtra("day", 0) + "日";
            tvLastdate.setText(date);
		} else if (resultCode == RESULT_OK && requestCode == 11) {
			btnSwtichLock.setBackgroundResource(R.drawable.peroid_switch_lock_on);
        	btnPassword.setBackgroundResource(R.drawable.peroid_btn_password_active);
        	btnPassword.setEnabled(true);
		}
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes with RESULT_CANCELED, dropping unsaved changes; the event is still passed
    	// on to super.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		setResult(RESULT_CANCELED);
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    /**
     * Empty or non-numeric text leaves its value at 0, which then fails the check below, so the
     * method returns false and writes nothing.
     */
    public boolean saveSetting() {
    	boolean saved = true;
    	int cycleDay = 0;
    	int cycleSpan = 0;
    	try {
            cycleSpan = Integer.valueOf(etCycleSpan.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    	try {
			cycleDay = Integer.valueOf(etCycleDay.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    	// Any unset date part or a zero cycle value makes the save fail; nothing is written in
    	// that case.
    	if (selectYear == 0 || selectMonth == -1 || selectDay == 0
				|| cycleDay == 0 || cycleSpan == 0) {
			saved = false;
		} else {
			SharedPreferences share = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putInt("cycleday", cycleDay);
			editor.putInt("cyclespan", cycleSpan);
			editor.putInt("year", selectYear);
			editor.putInt("month", selectMonth);
			editor.putInt("day", selectDay);
			editor.putBoolean("forecast", bForecast);
			editor.commit();
			// If this commit reports failure, only the two cycle values are put and committed
			// again; the method still returns true.
			boolean bRet = editor.commit();
			if (!bRet) {
				Toast.makeText(this, "commit failed", Toast.LENGTH_LONG).show();
				editor.putInt("cycleday", cycleDay);
				editor.putInt("cyclespan", cycleSpan);
				editor.commit();
			}
		}
    	return saved;
    }
    /**
     * Reads the "mode" key and Base64-decodes it with the platform default charset; a missing or
     * empty value is returned as the empty string.
     */
    public String getPass(Context context) {
    	SharedPreferences share = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String encodePass = share.getString("mode", "");
        if (encodePass.length() > 0) {
        	byte[] passbytes = Base64.decode(encodePass, Base64.DEFAULT);
        	encodePass = new String(passbytes);
        }
        return encodePass;
    }
    /**
     * Stores the Base64 form of the password's default-charset bytes under "mode"; it returns true
     * whatever commit reports.
     */
    public boolean setPass(Context context, String pass) {
		SharedPreferences share = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		String encodePass = Base64.encodeToString(pass.getBytes(), Base64.DEFAULT);
		editor.putString("mode", encodePass);
		editor.commit();
		return true;
	}
    /**
     * Cycle length comes from two wheels, tens 1 to 6 and units 0 to 9, so values run from 10 to
     * 69. It starts from the current text, or from 28 when that text does not parse.
     */
    public void showCycleDayPicker() {
        pickerDialog = new Dialog(SettingActivity.this, R.style.peroid_MyDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.peroid_cycledaypicker, null);
        int iValue = 28;

        String cycleDayText = etCycleDay.getText().toString();

        
		try {
			iValue = Integer.valueOf(cycleDayText);
		} catch (Exception e) {
		}
		
        final WheelView wv_shiw = view.findViewById(R.id.shiW);
        wv_shiw.setAdapter(new NumericWheelAdapter(1, 6));
        wv_shiw.setCyclic(true);
        // Wheel index is the tens digit minus one: 28 gives 28 % 100 / 10 - 1 = 1, which shows 2,
        // and the units wheel gets 28 % 10 = 8.
        wv_shiw.setCurrentItem(iValue % 100 / 10 - 1);

        final WheelView wv_gew = view.findViewById(R.id.geW);
        wv_gew.setAdapter(new NumericWheelAdapter(0, 9));
        wv_gew.setCyclic(true);
        wv_gew.setCurrentItem(iValue % 10);
        
        wv_shiw.TEXT_SIZE = 18;
        wv_gew.TEXT_SIZE = 18;

        TextView tvTitle = view.findViewById(R.id.weight_title);
        tvTitle.setText("请选择月经周期：单位(天)");

        Button btn_sure = view.findViewById(R.id.btn_weight_sure);
        Button btn_cancel = view.findViewById(R.id.btn_weight_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                	// The empty string makes this a text join, not a sum: tens index 1 and units
                	// index 8 give "2" + "8" = "28".
                	etCycleDay.setText((wv_shiw.getCurrentItem() + 1)  + "" + wv_gew.getCurrentItem());

                pickerDialog.dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();

            }
        });
        pickerDialog.setContentView(view);
        pickerDialog.show();
    }

    /**
     * Period length uses a single wheel from 1 to 9 and starts from the current text, or from 5
     * when that text does not parse.
     */
    public void showCycleSpanPicker() {
        pickerDialog = new Dialog(SettingActivity.this, R.style.peroid_MyDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.peroid_cyclespanpicker, null);
        int iValue = 5;

        String cycleSpanText = etCycleSpan.getText().toString();

        try {
            iValue = Integer.valueOf(cycleSpanText);
        } catch (Exception e) {
        }

        final WheelView wv_gew = view.findViewById(R.id.geW);
        wv_gew.setAdapter(new NumericWheelAdapter(1, 9));
        wv_gew.setCyclic(true);
        // Index is the units digit minus one, so 5 selects index 4, which displays 5; confirming
        // adds the one back.
        wv_gew.setCurrentItem(iValue % 10 - 1);

        wv_gew.TEXT_SIZE = 18;

        TextView tvTitle = view.findViewById(R.id.weight_title);
        tvTitle.setText("请选择行经天数：单位(天)");

        Button btn_sure = view.findViewById(R.id.btn_weight_sure);
        Button btn_cancel = view.findViewById(R.id.btn_weight_cancel);

        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etCycleSpan.setText((wv_gew.getCurrentItem() + 1) + "");

                pickerDialog.dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();

            }
        });
        pickerDialog.setContentView(view);
        pickerDialog.show();
    }
    
    /**
     * Works out the average cycle length from the marked period days in the database. It shows the
     * average in tvAverage and returns true only when at least three period starts, and so two
     * whole cycles, exist; otherwise it shows a toast and returns false.
     */
    public boolean reCalc() {
    	CoreDBManager dbManager = new CoreDBManager(this);
    	List<MarkItem> markItemList = dbManager.queryAllMarkItems();
    	List<Long> menstruatDateList = new ArrayList<Long>();
    	// Only marks with isMenstruat equal to 1 count; other marks are skipped.
    	for (MarkItem mark : markItemList) {
			if (mark.isMenstruat == 1) {
				// GregorianCalendar takes a zero-based month, so mark.month is used in that form. The
				// daylight-saving offset is added, so neighbouring days are exactly one day apart.
				Calendar day = new GregorianCalendar(mark.year, mark.month, mark.day);
				menstruatDateList.add(day.getTimeInMillis() + day.get(Calendar.DST_OFFSET));
			}
		}
    	
    	// Sorting by time lets the loop below compare each day only with the one before it.
    	Collections.sort(menstruatDateList);
    	// a gap of more than one day between marked days starts a new period
    	List<Long> menstruatStartDateList = new ArrayList<Long>();
    	for (int i = 0; i < menstruatDateList.size(); i++) {
    		if (i == 0) {
    			menstruatStartDateList.add(menstruatDateList.get(i));
    		} else {
    			long previous = menstruatDateList.get(i - 1);
    			long cur = menstruatDateList.get(i);
    			// Consecutive marked days differ by exactly one day and so stay in the same
    			// period. A repeated day gives a gap of 0 and adds no start; any unmarked day in
    			// between makes the gap at least two days.
    			if (cur - previous > 24 * 60 * 60 * 1000) {
    				menstruatStartDateList.add(cur);
    			}
    		}
    	}
    	
    	if (menstruatStartDateList.size() >= 3) {
			long avgCycle = 0;
			for (int i = 0; i < menstruatStartDateList.size() - 1; i++) {
				// Each gap is truncated to whole days, and the sum is then divided by the number
				// of gaps with integer division. Starts at day 0, 28 and 58 give gaps of 28 and
				// 30, and (28 + 30) / 2 = 29.
				long cycleDay = (menstruatStartDateList.get(i + 1) - menstruatStartDateList.get(i)) / (24 * 60 * 60 * 1000);
				avgCycle += cycleDay;
			}
			avgCycle = avgCycle / (menstruatStartDateList.size() - 1);
			tvAverage.setText(String.valueOf(avgCycle));
			return true;
		} else {
			Toast.makeText(this, "还没两个生理周期", Toast.LENGTH_LONG).show();
		}
		return false;
    }
}
