/*
 * Reports the back key to a registered callback even while the soft keyboard is up, since
 * onKeyPreIme sees keys before the input method takes them.
 */
package com.zenmeza.qcst.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 软键盘打开时也能收到返回键的输入框。
 */
public class BackEditText extends EditText {

    public interface PressBackCallBack {
        void callBack();
    }

    private PressBackCallBack callBack;

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(PressBackCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release fires, so one press calls back once, and the key still goes on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callBack != null) {
            callBack.callBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
