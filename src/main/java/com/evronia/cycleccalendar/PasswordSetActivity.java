/*
 * A four-digit code screen with two modes, chosen by the "mode" int extra: mode 0 sets a new code,
 * which must be typed twice, and mode 1 checks a typed code against the stored one. Each digit key
 * goes through onClick, which masks the next slot in tvArray, appends the digit from getKeyValue
 * to firstPass, secondPass or inputPass, and acts on the tap that fills the fourth slot. The code
 * is kept Base64-encoded in the "config" SharedPreferences under the key "mode": setPass writes it
 * and getPass reads it. Results go back through setResult, both from onClick and from the handler
 * and onKeyDown.
 */
package com.evronia.cycleccalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordSetActivity extends Activity implements
		View.OnClickListener {
	private static final int MSG_SETSUCCESS = 1;
	private static final int MSG_INPUTSUCCESS = 2;
	private TextView tvPass1;
	private TextView tvPass2;
	private TextView tvPass3;
	private TextView tvPass4;
	private TextView tvOne;
	private TextView tvTwo;
	private TextView tvThree;
	private TextView tvFour;
	private TextView tvFive;
	private TextView tvSix;
	private TextView tvSeven;
	private TextView tvEight;
	private TextView tvNine;
	private TextView tvZero;
	private TextView tvBack;
	private TextView[] tvArray;
	private ImageView ivTitle;

	/**
	 * 0 selects setting a code and 1 selects checking one. onCreate reads it from the intent and
	 * falls back to 0.
	 */
	private int mode;
	/**
	 * Counts the digits typed in the current round, from 0 to 4. It is also the index of the next
	 * tvArray slot to mask.
	 */
	private int inputIndex;
	/**
	 * Used only in set mode: 0 during the first entry and 1 during the confirming entry. It
	 * reaches 2 only for the moment the two entries are compared.
	 */
	private int inputTime;
	/**
	 * Set once the check succeeds, so a back press during the one-second delay still reports
	 * login=true.
	 */
	private boolean bLoginSucc;
	private String firstPass;
	private String secondPass;
	private String inputPass;

	/**
	 * Runs on the main thread. MSG_INPUTSUCCESS arrives 1000 ms after a correct code, so the toast
	 * is shown before the activity returns login=true.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SETSUCCESS:
				Toast.makeText(PasswordSetActivity.this, "密码设置成功", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_INPUTSUCCESS:
				Intent intent1 = new Intent();
				intent1.putExtra("login", true);
				setResult(RESULT_OK, intent1);
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.peroid_passwordset);
		findViewByIds();
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		inputIndex = 0;
		inputTime = 0;
		bLoginSucc = false;
		firstPass = "";
		secondPass = "";
		inputPass = "";
		// The slot order must match inputIndex, which both masking and backspace use as an index.
		tvArray = new TextView[] { tvPass1, tvPass2, tvPass3, tvPass4 };
		tvOne.setOnClickListener(this);
		tvTwo.setOnClickListener(this);
		tvThree.setOnClickListener(this);
		tvFour.setOnClickListener(this);
		tvFive.setOnClickListener(this);
		tvSix.setOnClickListener(this);
		tvSeven.setOnClickListener(this);
		tvEight.setOnClickListener(this);
		tvNine.setOnClickListener(this);
		tvZero.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		if (mode == 0)
			ivTitle.setBackgroundResource(R.drawable.peroid_title_psw_new);
		else
			ivTitle.setBackgroundResource(R.drawable.peroid_title_psw_input);
	}

	public void findViewByIds() {
		tvPass1 = findViewById(R.id.tvPass1);
		tvPass2 = findViewById(R.id.tvPass2);
		tvPass3 = findViewById(R.id.tvPass3);
		tvPass4 = findViewById(R.id.tvPass4);
		tvOne = findViewById(R.id.tvOne);
		tvTwo = findViewById(R.id.tvTwo);
		tvThree = findViewById(R.id.tvThree);
		tvFour = findViewById(R.id.tvFour);
		tvFive = findViewById(R.id.tvFive);
		tvSix = findViewById(R.id.tvSix);
		tvSeven = findViewById(R.id.tvSeven);
		tvEight = findViewById(R.id.tvEight);
		tvNine = findViewById(R.id.tvNine);
		tvZero = findViewById(R.id.tvZero);
		tvBack = findViewById(R.id.tvBack);
		ivTitle = findViewById(R.id.ivTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvOne:
		case R.id.tvTwo:
		case R.id.tvThree:
		case R.id.tvFour:
		case R.id.tvFive:
		case R.id.tvSix:
		case R.id.tvSeven:
		case R.id.tvEight:
		case R.id.tvNine:
		case R.id.tvZero:
			// Caps the buffers at four digits, so a tap after the fourth digit stores nothing.
			if (inputIndex < 4) {
				tvArray[inputIndex].setText("＊");
				if (mode == 0) {
					if (inputTime == 0)
						firstPass += getKeyValue(v.getId());
					else
						secondPass += getKeyValue(v.getId());
				} else {
					inputPass += getKeyValue(v.getId());
				}
				++inputIndex;
			}
			// The code is evaluated once all four slots are filled. For example, in set mode
			// "1234" moves to the confirm round and clears the slots. A second "1234" saves the
			// code and finishes, while "1235" resets both buffers and starts over.
			if (inputIndex == 4) {
				if (mode == 1) {
					String savePass = getPass(getApplicationContext());
					// compareTo returning 0 means the strings are exactly equal. When no code is
					// stored, savePass is "", so a four-digit entry never matches.
					if (inputPass.compareTo(savePass) == 0) {
						Toast.makeText(this, "密码输入正确！", Toast.LENGTH_LONG).show();
						bLoginSucc = true;
						handler.sendMessageDelayed(
								handler.obtainMessage(MSG_INPUTSUCCESS), 1000);
					} else {
						Toast.makeText(this, "密码输入错误！", Toast.LENGTH_LONG).show();
						// On a wrong code, the buffer and all four slots are cleared so the user
						// can retry straight away.
						inputIndex = 0;
						inputPass = "";
						tvPass1.setText("");
						tvPass2.setText("");
						tvPass3.setText("");
						tvPass4.setText("");
					}
				} else {
					inputTime++;
					if (inputTime == 1) {
						Toast.makeText(this, "请再输一次密码！", Toast.LENGTH_LONG).show();
						ivTitle.setBackgroundResource(R.drawable.peroid_title_psw_confirm);
						inputIndex = 0;
						tvPass1.setText("");
						tvPass2.setText("");
						tvPass3.setText("");
						tvPass4.setText("");
					} else if (inputTime == 2) {
						if (firstPass.compareTo(secondPass) == 0) {
							// setPass commits synchronously, so the code is already stored when
							// the caller gets RESULT_OK.
							setPass(getApplicationContext(), firstPass);
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(this, "两次密码输入不一样！", Toast.LENGTH_LONG).show();
							ivTitle.setBackgroundResource(R.drawable.peroid_title_psw_input);
							inputTime = 0;
							inputIndex = 0;
							tvPass1.setText("");
							tvPass2.setText("");
							tvPass3.setText("");
							tvPass4.setText("");
							firstPass = "";
							secondPass = "";
						}
					}
				}
			}
			break;
		// Removes the last digit from whichever buffer is active and blanks its slot. The length
		// check keeps inputIndex - 1 at 0 or above, because each buffer's length moves in step
		// with inputIndex.
		case R.id.tvBack:
			if (mode == 0) {
				if (inputTime == 0) {
					if (firstPass.length() > 0) {
						int len = firstPass.length();
						firstPass = firstPass.substring(0, len - 1);
						tvArray[inputIndex - 1].setText("");
						inputIndex--;
					}
				} else if (inputTime == 1) {
					if (secondPass.length() > 0) {
						int len = secondPass.length();
						secondPass = secondPass.substring(0, len - 1);
						tvArray[inputIndex - 1].setText("");
						inputIndex--;
					}
				}
			} else {
				if (inputPass.length() > 0) {
					int len = inputPass.length();
					inputPass = inputPass.substring(0, len - 1);
					tvArray[inputIndex - 1].setText("");
					inputIndex--;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps a key's view id to its digit. Any other id gives "", which leaves the buffer unchanged.
	 */
	String getKeyValue(int id) {
		String value = "";
		switch (id) {
		case R.id.tvOne:
			value = "1";
			break;
		case R.id.tvTwo:
			value = "2";
			break;
		case R.id.tvThree:
			value = "3";
			break;
		case R.id.tvFour:
			value = "4";
			break;
		case R.id.tvFive:
			value = "5";
			break;
		case R.id.tvSix:
			value = "6";
			break;
		case R.id.tvSeven:
			value = "7";
			break;
		case R.id.tvEight:
			value = "8";
			break;
		case R.id.tvNine:
			value = "9";
			break;
		case R.id.tvZero:
			value = "0";
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In check mode, the back key always returns RESULT_OK with the login flag and
			// consumes the event by returning true.
			if (mode == 1) {
				Intent data = new Intent();
				if (bLoginSucc) {
					data.putExtra("login", true);
				} else {
					data.putExtra("login", false);
				}
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
			// RESULT_OK when a code is stored, RESULT_CANCELED otherwise, so the caller can tell
			// whether a code exists.
			if (getPass(getApplicationContext()).length() > 0) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads from the application context and ignores the context argument. When nothing is stored
	 * it returns "" without decoding, and it rebuilds the text with the platform default charset.
	 */
	public String getPass(Context context) {
		SharedPreferences shared = getApplicationContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		String encodePass = shared.getString("mode", "");
		if (encodePass.length() > 0) {
			byte[] passbytes = Base64.decode(encodePass, Base64.DEFAULT);
			encodePass = new String(passbytes);
		}
		return encodePass;
	}

	/**
	 * Encodes the bytes with the platform default charset. commit() writes synchronously, and the
	 * method returns true whatever the outcome.
	 */
	public boolean setPass(Context context, String pass) {
		SharedPreferences share = getApplicationContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		String encodePass = Base64.encodeToString(pass.getBytes(),
				Base64.DEFAULT);
		editor.putString("mode", encodePass);
		editor.commit();
		return true;
	}
}
