/*
 * Hides the soft keyboard as soon as a touch begins. Presenters that extend this class give their
 * screens the same behaviour.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonPresenter {
    public void closeInputMethod(MotionEvent event, InputMethodManager imm,View view) {
        switch (event.getAction()) {
            // Only ACTION_DOWN acts. The keyboard is hidden only when the view exists and is
            // attached to a window, since that window token is what gets passed to the input
            // manager.
            case MotionEvent.ACTION_DOWN: {
                if (view != null) {
                    if (view.getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    }
}
