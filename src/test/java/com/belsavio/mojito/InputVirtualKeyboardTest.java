/*
 * Checks under Robolectric that the virtual keyboard's edit field passes each text change to the
 * engine as character and backspace calls, that only the Done action or hideSoftKeyboard closes
 * the keyboard, and that in full-screen editing changes are held back until the editor action.
 * Each test starts from showSoftKeyboard with "hello" on a freshly launched Loader and reads the
 * engine calls from log lines under the "Engine" tag.
 */
package com.belsavio.mojito;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.belsavio.softskillers.Loader;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InputVirtualKeyboardTest {
    private Loader loader;
    private InputMethodManager keyboard;

    @Before
    public void showKeyboard() throws Exception {
        // A new process: the field belongs to this test's activity.
        InputVirtualKeyboard.EditTextField = null;
        loader = Start.launch().get();
        keyboard = (InputMethodManager) loader.getSystemService(Context.INPUT_METHOD_SERVICE);

        InputVirtualKeyboard.showSoftKeyboard(loader, "hello");
        // Runs whatever showSoftKeyboard posted to the main looper, so the field and keyboard
        // state are settled before each test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that the engine stand-in reported. */
    private static List<String> engine() {
        List<String> calls = new ArrayList<String>();
        // ShadowLog keeps every line since the last clear, so each step clears it first to see
        // only its own calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void editsAndKeysReachTheEngine() {
        assertEquals("hello", InputVirtualKeyboard.EditTextField.getText().toString());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(asList("EnterCharacter h", "EnterCharacter e", "EnterCharacter l", "EnterCharacter l", "EnterCharacter o"), engine());

        ShadowLog.clear();
        InputVirtualKeyboard.EditTextField.setText("help");
        // Going from "hello" to "help" keeps the common start "hel", so the two trailing
        // characters "lo" are erased and one "p" is entered.
        assertEquals(asList("EnterBackspace", "EnterBackspace", "EnterCharacter p"), engine());

        ShadowLog.clear();
        InputConnection connection = InputVirtualKeyboard.EditTextField.onCreateInputConnection(new EditorInfo());
        // Through the input connection, DEL sends one backspace to the engine yet leaves the field
        // text at "help", and ENTER reports focus loss instead of adding a newline.
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(asList("EnterBackspace", "FocusLost"), engine());
        assertEquals("help", InputVirtualKeyboard.EditTextField.getText().toString());
    }

    @Test
    public void onlyDoneAndHideSoftKeyboardHideTheKeyboard() {
        // GO leaves the keyboard up; only DONE hides it.
        InputVirtualKeyboard.EditTextField.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        InputVirtualKeyboard.EditTextField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Shown again because DONE has just hidden it, so hideSoftKeyboard has something to close.
        InputVirtualKeyboard.showSoftKeyboard(loader, "hello");
        shadowOf(Looper.getMainLooper()).idle();
        InputVirtualKeyboard.hideSoftKeyboard(loader);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** An input method that edits in full screen. */
    @Implements(InputMethodManager.class)
    public static class ShadowFullScreenInputMethodManager extends ShadowInputMethodManager {
        /**
         * Making the input method report full-screen mode puts the field on its held-back path.
         */
        @Implementation
        @Override
        protected boolean isFullscreenMode() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowFullScreenInputMethodManager.class)
    public void fullScreenEditResendsTheWholeTextOnTheAction() {
        ShadowLog.clear();

        // In full-screen mode the edit is not passed on as it happens, so nothing is logged yet.
        InputVirtualKeyboard.EditTextField.setText("hi");
        assertEquals(asList(), engine());

        InputVirtualKeyboard.EditTextField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // On the action the whole text is resent: five backspaces clear the "hello" the engine
        // already has, then "hi" is entered character by character.
        assertEquals(asList("EnterBackspace", "EnterBackspace", "EnterBackspace", "EnterBackspace", "EnterBackspace",
                "EnterCharacter h", "EnterCharacter i"), engine());
    }
}
