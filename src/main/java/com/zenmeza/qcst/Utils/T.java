/*
 * Shows toasts and returns the Toast it showed. The Object overloads convert values with toString,
 * the String overloads choose short or long duration, and all of them end in showMsg.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类.
 */
public class T {

    public static Toast showMsgS(Context context, Object object) {
        if (object==null){
            // The cast selects the String overload, so a null argument does not recurse back into
            // this method.
            return showMsgS(context, (String) null);
        }
        return showMsgS(context, object.toString());
    }
    public static Toast showMsgL(Context context, Object object) {
        if (object==null){
            return showMsgL(context, (String) null);
        }
        return showMsgL(context, object.toString());
    }



    public static Toast showMsgS(Context context, String msg) {
        return showMsg(context,msg,Toast.LENGTH_SHORT);
    }
    public static Toast showMsgL(Context context, String msg) {
        return showMsg(context,msg,Toast.LENGTH_LONG);
    }
    public static Toast showMsg(Context context, String msg,int duration) {

        Toast toast = Toast.makeText(context,msg, duration);
        toast.show();
        return toast;
    }


}
