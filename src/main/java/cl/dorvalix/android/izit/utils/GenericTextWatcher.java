/*
 * Moves focus along a row of one-character code fields as each one is filled. Each watcher is
 * bound to one field and the view after it. afterTextChanged identifies its field by resource id
 * and, once that field holds exactly one character, focuses the next view. For OTP6 the next view
 * is hidden instead, and only if it is visible.
 */
package cl.dorvalix.android.izit.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cl.dorvalix.android.izit.R;

/**
 * Generic TextWatcher for OTP fields
 */

public class GenericTextWatcher implements TextWatcher {
    private final View currentView;
    private final View nextView;

    public GenericTextWatcher(View currentView, View nextView) {
        this.currentView = currentView;
        this.nextView = nextView;
    }

    /**
     * Typing a second character or deleting down to zero leaves focus where it is, since every
     * branch needs a length of exactly 1.
     */
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        int id = currentView.getId();
        if (id == R.id.OTP1 && text.length() == 1) {
            nextView.requestFocus();
        } else if (id == R.id.OTP2 && text.length() == 1) {
            nextView.requestFocus();
        } else if (id == R.id.OTP3 && text.length() == 1) {
            nextView.requestFocus();
        } else if (id == R.id.OTP4 && text.length() == 1) {
            nextView.requestFocus();
        } else if (id == R.id.OTP5 && text.length() == 1) {
            nextView.requestFocus();
        } else if (id == R.id.OTP6 && text.length() == 1 && nextView.getVisibility() == View.VISIBLE) {
            nextView.setVisibility(View.GONE);
        }
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {

    }
}
