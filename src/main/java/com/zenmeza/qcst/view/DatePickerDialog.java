/*
 * An adapter that hides android.app.DatePickerDialog behind its own listener interface, so callers
 * depend only on this class; nothing appears until show is called.
 */
package com.zenmeza.qcst.view;

import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择框，包装系统的 DatePickerDialog；month 从 0 开始。
 */
public class DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    private final android.app.DatePickerDialog mDialog;

    public DatePickerDialog(Context context, int theme, final OnDateSetListener listener, int year, int month, int day) {
        mDialog = new android.app.DatePickerDialog(context, theme, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // Values pass through unchanged, so month stays 0-based: picking March gives 2,
                // and callers add 1 for display.
                listener.onDateSet(view, y, m, d);
            }
        }, year, month, day);
    }

    public void show() {
        mDialog.show();
    }
}
