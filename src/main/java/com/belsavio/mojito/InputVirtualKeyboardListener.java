/*
 * Turns edits in the hidden text field into native calls, with one backspace for each removed
 * character and one character call for each added character. Outside fullscreen editing,
 * beforeTextChanged takes a snapshot of the old text, and afterTextChanged compares it with the
 * new text on every change. In fullscreen editing that per-change replay is skipped. Instead,
 * onEditorAction erases the starting text and types the whole final text.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class InputVirtualKeyboardListener implements TextWatcher, TextView.OnEditorActionListener {
    private NativeActivity Instance;
    private EditText TextField;
    /**
     * Snapshot of the field's text taken before the current change; it is the old side of the
     * comparison.
     */
    private String Text;
    /**
     * Text set by showSoftKeyboard; its length decides how many backspaces the fullscreen path
     * sends.
     */
    private String OriginText;

    InputVirtualKeyboardListener (NativeActivity instance, EditText text_field) {
        Instance = instance;
        TextField = text_field;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replays the difference between the previous and the new text as backspaces and characters.
        if (isFullScreenEdit() == false) {
            int common_character_count = (s.length() > Text.length() ? Text.length() : s.length());
            int character_index;

            // Counts the shared prefix. Old "cart" and new "cars" share 3 characters, which gives
            // one backspace and then "s".
            for (character_index = 0 ;
                 character_index < common_character_count &&
                         s.charAt(character_index) == Text.charAt(character_index) ;
                 character_index++);

            // Everything after the prefix counts as replaced, even if later characters match. Old
            // "abc" to new "xbc" deletes 3 and adds 3.
            int character_to_delete = Text.length() - character_index;
            int character_to_add = s.length() - character_index;

            for (; character_to_delete > 0; character_to_delete--) {
                EnterBackspace();
            }

            if (character_to_add > 0 && s.length() > 0) {
                // The added tail is the last character_to_add characters of s, which begin right
                // after the shared prefix.
                CharSequence inserted_text = s.subSequence(s.length() - character_to_add, s.length());

                for (int i=0;i<inserted_text.length();i++) {
                    EnterCharacter(inserted_text.charAt(i));
                }
            }

            // Keeps the snapshot current after the replay; beforeTextChanged also resets it before
            // the next change.
            Text = s.toString();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the text is captured here; start, count and after are not used, because the diff is
        // recomputed from whole strings.
        Text = s.toString();
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // In fullscreen mode the native text is rebuilt from scratch: one backspace per character
        // of the starting text, then every character now in the field.
        if (isFullScreenEdit()) {
            if (OriginText != null) {
                for (int i=OriginText.length(); i>0 ;i--) {
                    EnterBackspace();
                }
            }

            String text = v.getText().toString();

            for (int i=0;i<text.length();i++) {
                EnterCharacter(text.charAt(i));
            }
        }

        // Only the Done action hides the keyboard and reports the event as handled. Other actions
        // return false, so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Instance.runOnUiThread(new Runnable () {
                public void run () {
                    InputMethodManager imm = (InputMethodManager)Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            handled = true;
        }

        return handled;
    }

    public void SetOriginText (String text) {
        OriginText = text;
    }

    /**
     * Asks the input method manager whether the keyboard is showing its own fullscreen editor,
     * which decides which replay path runs.
     */
    private boolean isFullScreenEdit () {
        InputMethodManager imm = (InputMethodManager)TextField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isFullscreenMode();
    }

    /**
     * Implemented in native code; the keyboard wrapper also calls these statically.
     */
    public static native void EnterBackspace();
    public static native void FocusLost();
    public static native void EnterCharacter(char character);
}
