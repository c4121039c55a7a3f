/*
 * Keeps open activities on a static stack behind a lazily created singleton, so callers add each
 * activity and later finish one activity, one class, the top one, or all of them. The stack exists
 * only after the first addActivity call, so the other methods expect that call to come first.
 */
package com.zenmeza.qcst.Utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {


    private static Stack<Activity> actStack;


    private static ActivityManager instance;


    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }


    public void addActivity(Activity activity) {
        if (actStack == null) {
            actStack = new Stack<Activity>();

        }

        actStack.add(activity);
    }

    public Activity getCurrentActivity() {
        // Stack.lastElement throws NoSuchElementException when the stack is empty.
        return actStack.lastElement();
    }


    public void finishActivity() {
        finishActivity(actStack.lastElement());
    }


    public void removeActivity(Activity activity) {
        if (activity != null) {
            actStack.removeElement(activity);
        }
    }


    public void finishActivity(Activity activity) {
        if (activity != null) {
            actStack.remove(activity);
            activity.finish();
        }
    }


    public void finishActivity(Class<?> cls) {
        Activity act = null;
        // Matches the exact class only, not subclasses; with no match, act stays null and the call
        // below does nothing.
        for (Activity activity : actStack) {
            if (activity.getClass().equals(cls)) {
                act = activity;
                break;
            }
        }
        finishActivity(act);
    }
    public void finishAllActivity() {

        for (int i = 0, size = actStack.size(); i < size; i++) {
            if (null != actStack.get(i)) {
                actStack.get(i).finish();
            }
        }
        actStack.clear();
    }
}
