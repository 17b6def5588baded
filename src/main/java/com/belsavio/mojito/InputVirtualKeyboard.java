/*
 * Keeps a single hidden, zero-sized EditText in a native activity so the soft keyboard can be used
 * for text entry. The field, its listener and the activity are held in static fields shared across
 * calls. showSoftKeyboard stores the activity and, on the UI thread, creates the field through
 * setupKeyboardForEditText, loads the starting text, focuses the field and forces the keyboard up.
 * Delete and Enter key events go straight to native calls, while other edits reach the listener as
 * text changes. hideSoftKeyboard only dismisses the keyboard and expects the field to exist
 * already.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class InputVirtualKeyboard {
    public static EditText EditTextField = null;
    public static InputVirtualKeyboardListener Listener = null;
    public static NativeActivity Instance = null;

    /**
     * Builds the field only on the first call and reuses it afterwards, so the listener and
     * content view are attached once. Instance must be set first, and the call must run on the UI
     * thread because it creates and adds a view.
     */
    public static void setupKeyboardForEditText () {
        if (EditTextField == null) {
            EditTextField = new EditText(Instance) {
                public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                    // Wraps the editor's connection so key events sent by the input method can be
                    // caught before they reach the field.
                    return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
                        @Override
                        public boolean sendKeyEvent(KeyEvent event) {
                            // Only key-down events for these two keys are consumed; key-up events
                            // and all other keys fall through to the normal connection.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (event.getKeyCode()) {
                                    case KeyEvent.KEYCODE_DEL:
                                        // Returning true without calling super keeps the field's
                                        // text unchanged, and the erase is handled by the native
                                        // call.
                                        InputVirtualKeyboardListener.EnterBackspace();
                                        return true;

                                    case KeyEvent.KEYCODE_ENTER:
                                        // Enter ends editing on the native side instead of
                                        // inserting a newline into the field.
                                        InputVirtualKeyboardListener.FocusLost();
                                        return true;
                                }
                            }
                            return super.sendKeyEvent(event);
                        }
                    };
                }

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // A zero-sized measure means the field is hidden: drop the keyboard and focus.
                    if (widthMeasureSpec == 0 || heightMeasureSpec == 0) {
                        class Runner implements Runnable {
                            public void run () {
                                InputMethodManager imm = (InputMethodManager)Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(EditTextField.getWindowToken(), 0);

                                EditTextField.clearFocus();
                            }
                        }

                        Instance.runOnUiThread(new Runner ());
                    }

                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            };

            // One listener object watches text changes and editor actions; showSoftKeyboard later
            // gives it the starting text.
            Listener = new InputVirtualKeyboardListener (Instance, EditTextField);

            EditTextField.addTextChangedListener(Listener);
            EditTextField.setOnEditorActionListener(Listener);

            // The 0x0 layout lets the field take input without showing over the activity's
            // content.
            Instance.getWindow().addContentView(EditTextField, new ViewGroup.LayoutParams(0, 0));
        }
    }

    public static void hideSoftKeyboard(final Object instance) {
        NativeActivity activity = (NativeActivity)instance;

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(EditTextField.getWindowToken(), 0);
    }

    /**
     * text_to_display must not be null, because its length sets the cursor position.
     */
    public static void showSoftKeyboard(final Object instance, final String text_to_display) {
        Instance = (NativeActivity)instance;

        Instance.runOnUiThread(
            new Runnable () {
                public void run () {
                    setupKeyboardForEditText();
                    // Outside fullscreen editing, both the clear and the new text reach the
                    // listener, which forwards them to native code as backspaces and characters.
                    // For example, old "abc" followed by new "hi" gives three backspaces and then
                    // two characters.
                    EditTextField.getText().clear();
                    EditTextField.setText(text_to_display, TextView.BufferType.EDITABLE);
                    EditTextField.setSelected(true);
                    // Places the cursor after the last character; for "hello" that is index 5.
                    EditTextField.setSelection(text_to_display.length());

                    // Records the starting text so that a fullscreen editor action knows how many
                    // characters to erase before it replays the final text.
                    Listener.SetOriginText(text_to_display);

                    EditTextField.requestFocus();

                    InputMethodManager imm = (InputMethodManager)Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
                    imm.showSoftInput(EditTextField, InputMethodManager.SHOW_FORCED);
                }
            });
    }
}
