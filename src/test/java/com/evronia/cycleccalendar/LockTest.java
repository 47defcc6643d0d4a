/*
 * Robolectric tests for the four-digit code. SettingActivity's lock switch opens
 * PasswordSetActivity in mode 0, to set a code typed twice. MainActivity opens it in mode 1, as a
 * lock screen, whenever a code is stored. Keys are pressed by view id and the four boxes are read
 * back as text. Each result is handed back to the caller with receiveResult, so every step of the
 * exchange between caller and keypad is driven explicitly.
 */
package com.evronia.cycleccalendar;

import static com.evronia.cycleccalendar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 11 and 12: setting and clearing the code, and the lock screen at start. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Indexed by digit value, KEYS[d] is the key for digit d, so the order must stay zero to nine.
     */
    private static final int[] KEYS = {R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour,
            R.id.tvFive, R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine};

    private static void type(Activity keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character '7' into index 7. Any character that is not a digit
            // would fall outside the array.
            keypad.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /**
     * Joins the four boxes' text. The result is empty after a clear and grows by one "＊" for each
     * digit typed.
     */
    private static String boxes(Activity keypad) {
        String shown = "";
        for (int id : new int[] {R.id.tvPass1, R.id.tvPass2, R.id.tvPass3, R.id.tvPass4}) {
            shown += ((TextView) keypad.findViewById(id)).getText();
        }
        return shown;
    }

    /**
     * Writes the code Base64-encoded under the key "mode". commit() writes synchronously, so the
     * activity built next already sees the code.
     */
    private static void storeCode(String code) {
        config().edit().putString("mode", Base64.encodeToString(code.getBytes(), Base64.DEFAULT)).commit();
    }

    /**
     * Returns the drawable resource the view's background was created from, which shows which
     * image is on screen.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static PasswordSetActivity keypad(Intent intent) {
        return Robolectric.buildActivity(PasswordSetActivity.class, intent).setup().get();
    }

    private static void back(Activity activity) {
        // Calls the activity's own onKeyDown with a back-key down event. This goes through the key
        // handler rather than onBackPressed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void lockSwitchSetsACodeEnteredTwice() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no code stored, the password button starts disabled.
        assertFalse(settings.findViewById(R.id.btnPassword).isEnabled());
        settings.findViewById(R.id.btnSwtichLock).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PasswordSetActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Request 11 with mode 0 means the keypad is to set a new code.
        assertEquals(11, asked.requestCode);
        assertEquals(0, asked.intent.getIntExtra("mode", -1));

        PasswordSetActivity keypad = keypad(asked.intent);
        assertEquals(R.drawable.peroid_title_psw_new, image(keypad, R.id.ivTitle));
        type(keypad, "1209");
        // After the first four digits, the title switches to the confirm image and the boxes
        // clear.
        assertEquals(R.drawable.peroid_title_psw_confirm, image(keypad, R.id.ivTitle));
        assertEquals("", boxes(keypad));
        type(keypad, "1209");
        // getPass returns the saved code as it was typed.
        assertEquals("1209", keypad.getPass(keypad));
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertTrue(keypad.isFinishing());

        // Passing RESULT_OK back turns the switch on and enables the password button.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.peroid_switch_lock_on, image(settings, R.id.btnSwtichLock));
        assertEquals(R.drawable.peroid_btn_password_active, image(settings, R.id.btnPassword));
        assertTrue(settings.findViewById(R.id.btnPassword).isEnabled());
    }

    @Test
    public void mismatchStartsOverAndBackspaceErases() {
        PasswordSetActivity keypad = keypad(new Intent().putExtra("mode", 0));
        type(keypad, "1234");
        type(keypad, "4321");
        assertEquals("两次密码输入不一样！", ShadowToast.getTextOfLatestToast());
        // A mismatch starts over from the first entry, with the input title rather than the
        // new-code title, and the keypad stays open.
        assertEquals(R.drawable.peroid_title_psw_input, image(keypad, R.id.ivTitle));
        assertEquals("", boxes(keypad));
        assertFalse(keypad.isFinishing());

        type(keypad, "56");
        // Traced: 5 and 6 are typed and back erases the 6. Then 7 and 8, back erases the 8, and 8
        // and 9 complete the first entry, 5789. Typing 5789 again confirms it.
        keypad.findViewById(R.id.tvBack).performClick();
        assertEquals("＊", boxes(keypad));
        type(keypad, "78");
        keypad.findViewById(R.id.tvBack).performClick();
        type(keypad, "89");
        type(keypad, "5789");
        assertEquals("5789", keypad.getPass(keypad));
        assertTrue(keypad.isFinishing());
    }

    @Test
    public void lockSwitchOffClearsTheCode() {
        // A stored code makes the switch start on.
        storeCode("2468");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.drawable.peroid_switch_lock_on, image(settings, R.id.btnSwtichLock));
        assertTrue(settings.findViewById(R.id.btnPassword).isEnabled());

        settings.findViewById(R.id.btnSwtichLock).performClick();
        // Switching off clears the code to empty and opens no keypad.
        assertEquals("", settings.getPass(settings));
        assertEquals(R.drawable.peroid_switch_lock_off, image(settings, R.id.btnSwtichLock));
        assertFalse(settings.findViewById(R.id.btnPassword).isEnabled());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    private static ShadowActivity.IntentForResult lockScreenOf(MainActivity main) {
        // MainActivity asks with request 11 and mode 1, the lock screen.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PasswordSetActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(11, asked.requestCode);
        assertEquals(1, asked.intent.getIntExtra("mode", 0));
        return asked;
    }

    /** MainActivity started with settings and the code 3570 stored. */
    private static MainActivity startLocked() {
        // Saved settings stop MainActivity asking for them, so the only request it makes is for
        // the code.
        saveSettings(2026, 10, 1, 28, 5);
        storeCode("3570");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void lockScreenLetsTheRightCodeIn() {
        MainActivity main = startLocked();
        ShadowActivity.IntentForResult asked = lockScreenOf(main);

        PasswordSetActivity keypad = keypad(asked.intent);
        assertEquals(R.drawable.peroid_title_psw_input, image(keypad, R.id.ivTitle));
        // A wrong code toasts, clears the boxes and keeps the keypad open.
        type(keypad, "3571");
        assertEquals("密码输入错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("", boxes(keypad));
        assertFalse(keypad.isFinishing());

        type(keypad, "3570");
        assertEquals("密码输入正确！", ShadowToast.getTextOfLatestToast());
        // The right code does not finish the keypad at once. Finishing waits on a delayed task on
        // the main looper, and advancing the looper's clock by a second runs that task.
        assertFalse(keypad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        Intent result = shadowOf(keypad).getResultIntent();
        // "login" set to true tells MainActivity to stay.
        assertTrue(result.getBooleanExtra("login", false));

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnTheLockScreenClosesTheApp() {
        MainActivity main = startLocked();
        ShadowActivity.IntentForResult asked = lockScreenOf(main);

        PasswordSetActivity keypad = keypad(asked.intent);
        // Back through onKeyDown still returns RESULT_OK, but with "login" false, and MainActivity
        // must finish on it.
        back(keypad);
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        Intent result = shadowOf(keypad).getResultIntent();
        assertFalse(result.getBooleanExtra("login", true));

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockScreenClosedWithoutAnAnswerClosesTheApp() {
        MainActivity main = startLocked();
        ShadowActivity.IntentForResult asked = lockScreenOf(main);

        PasswordSetActivity keypad = keypad(asked.intent);
        // onBackPressed leaves no result set, so the code is RESULT_CANCELED. MainActivity
        // finishes on a cancel as well, whether or not a result intent comes with it.
        keypad.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, shadowOf(keypad).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
