/*
 * Keeps a process-wide stack of Activity instances: callers push each screen as it opens, and the
 * most recently pushed entry counts as the current one. A single lazily created instance owns the
 * stack. The static getActivityStack returns that same live Stack, so changes made through it are
 * seen by every other method. The pop and clear methods both drop entries and call finish() on
 * them, while lookups scan either from the bottom (index 0, oldest) or from the top, depending on
 * the method. isAppAlive does not use the stack; it asks the system for running processes by name.
 */
package com.telnovel.palmplay.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.telnovel.util.log.LogUtils;

import java.util.List;
import java.util.Stack;

public class AtyManager {
    /**
     * Index 0 holds the oldest pushed activity and lastElement() the newest; the methods below
     * rely on this order to decide which instance is "current", "oldest" or "latest".
     */
    private Stack<Activity> activityStack = new Stack<>();
    private static AtyManager instance;

    private AtyManager() {
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards; there is
     * no locking around creation.
     */
    public static AtyManager getAtyManager() {
        if (instance == null) {
            instance = new AtyManager();
        }

        return instance;
    }


    public static Stack<Activity> getActivityStack() {
        return getAtyManager().activityStack;
    }

    /**
     * Collects every instance of exactly cls in stack order and records the stack index of the
     * last one found. If that index is above 10, it finishes the earliest collected instances,
     * positions 0 through templocation-10. Example: a stack holding only 13 instances of cls gives
     * templocation 12, so i = 0, 1, 2 pass 12-10 >= i and the three oldest are finished, leaving
     * ten.
     */
    public void activityControlAmount(Class<?> cls) {
        Stack<Activity> tempActivityStack = new Stack<>();
        int templocation = 0;
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (cls.equals(activity.getClass())) {
                tempActivityStack.add(activity);
                templocation = i;
            }

        }
        int limitAmount = 10;
        if (templocation > limitAmount) {
            for (int i = 0; i < tempActivityStack.size(); i++) {
                if (templocation - limitAmount >= i) {
                    popActivity(tempActivityStack.get(i));
                }
            }
        }
    }

    /**
     * Empties the stack from the top down. Non-matching activities are removed and finished;
     * instances of cls are removed but not finished. Because the scan runs top-down, the instance
     * kept in clazz is the bottom-most one, and it is put back alone at index 0. Any other
     * instances of cls leave the stack without being finished.
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        Activity clazz = null;
        while (true) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                // Taking the match off the stack is what lets the loop move on; otherwise
                // getCurrentActivity would return it forever.
                activityStack.remove(activity);
                clazz = activity;
                continue;
            }
            popActivity(activity);
        }
        if (clazz != null) {
            activityStack.add(0, clazz);
        }
    }

    public void pushActivity(Activity activity) {

        activityStack.add(activity);

    }

    /**
     * Returns null on an empty stack rather than throwing, so callers must null-check.
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        if (!activityStack.empty()) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /**
     * Stack.remove uses equals and removes only the first occurrence. The activity is finished
     * even if it was not on the stack; a null argument does nothing.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * Scans from the top, so only the most recently pushed instance of exactly cls is finished. A
     * null entry ends the scan early.
     */
    public void popActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                popActivity(activity);
                break;
            }
        }
    }

    /**
     * Returns the oldest (lowest-index) instance of exactly cls, or null if none is present.
     */
    public Activity getActivity(Class<?> cls) {
        Activity activity = null;
        for (int i = 0; i < activityStack.size(); i++) {
            activity = activityStack.get(i);
            if (cls.equals(activity.getClass())) {
                return activity;
            }
        }
        activity = null;
        return activity;
    }

    /**
     * Finishes every activity from bottom to top, then empties the stack in one step so the
     * indices do not shift during the loop.
     */
    public void clear() {
        if (activityStack != null) {
            for (int i = 0; i < activityStack.size(); i++) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Returns true as soon as any entry's class differs from cls. It returns false for an empty
     * stack or when every entry is an instance of cls.
     */
    public boolean isExistsOtherActivity(Class<?> cls) {
        boolean exists = false;
        for (int i = 0; i < activityStack.size(); i++) {
            if (!cls.equals(activityStack.get(i).getClass())) {
                return true;
            }
        }
        return exists;
    }

    /**
     * Compares with getClass(), so an instance of a subclass of cls does not count as a match.
     */
    public boolean isExistsActivity(Class<?> cls) {
        boolean exists = false;
        for (int i = 0; i < activityStack.size(); i++) {
            if (cls.equals(activityStack.get(i).getClass())) {
                return true;
            }
        }
        return exists;
    }

    public int getActivitySize() {
        return activityStack.size();
    }

    /**
     * Compares each running process name with processName and returns true on the first match. It
     * logs the result under the "NotificationLaunch" tag, and returns false when the system gives
     * a null list or no process matches.
     */
    public static boolean isAppAlive(Context context, String processName) {
        //get ActivityManager 
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // get RunningAppProcessInfo
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
                .getRunningAppProcesses();
        if (processInfos != null) {
            // look for a process with the given name
            for (int i = 0; i < processInfos.size(); i++) {
                if (processInfos.get(i).processName.equals(processName)) {
                    LogUtils.i("NotificationLaunch", String.format("the %s is running, isAppAlive return true" ,processName));
                    return true;
                }
            }
            LogUtils.i("NotificationLaunch", String.format("the %s is not running, isAppAlive return false" ,processName));
        }
        return false;
    }
}
