/*
 * Decides when to ask the user to rate the app, keeping its state in the app's shared preferences.
 * Each opened fragment that is not of an ignored class bumps a transition count that stops at 15.
 * Once the count is 15 and the stored show time has come, a local broadcast asks for the prompt.
 * showLater moves the show time five days ahead, doNotShowAgain stores -1 and turns the flow off,
 * and nothing has effect before init.
 */
package com.symezo.android.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RateAppManager {
    private static RateAppManager sInstance;
    private List<Class> mIgnore = new ArrayList<>();
    private Context mContext;
    private SharedPreferences mPrefs;

    private RateAppManager() {
    }

    public static RateAppManager getInstance() {
        if (sInstance == null)
            sInstance = new RateAppManager();

        return sInstance;
    }

    public boolean isInit() {
        return mContext != null && mPrefs != null;
    }

    public RateAppManager init(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_MULTI_PROCESS);

        return this;
    }

    public void ignoreScreens(List<Class> ignore) {
        mIgnore.clear();
        mIgnore.addAll(ignore);
    }

    public void onOpenFragment(Fragment fragment) {
        if (isInit() && isNeedShowAgain() && !containsInIgnore(fragment)) {
            addTransition();
            tryShowRateApp();
        }
    }

    public void showLater() {
        if (isNeedShowAgain()) {
            Calendar calendar = Calendar.getInstance();
            // Example: called on day 100, the show time becomes day 105; after doNotShowAgain the
            // check above leaves -1 stored.
            calendar.add(Calendar.DAY_OF_YEAR, 5);
            setShowTime(calendar.getTimeInMillis());
        }
    }

    public void doNotShowAgain() {
        setShowTime(-1);
    }

    public boolean isNeedShowAgain() {
        return getShowTime() > -1;
    }

    private void addTransition() {
        if (isInit()) {
            int count = getTransitionsCount();

            // Stops at 15, the threshold tryShowRateApp needs.
            if (count < 15) {
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                prefsEditor.putInt(PreferenceManager.Keys.RATE_APP_TRANSITIONS_COUNT.name(), ++count);
                prefsEditor.commit();
            }
        }
    }

    private int getTransitionsCount() {
        // Without init it reports 15, and an unset count reads as 0.
        return !isInit() ? 15 : mPrefs.getInt(PreferenceManager.Keys.RATE_APP_TRANSITIONS_COUNT.name(), 0);
    }

    private void setShowTime(long time) {
        if (isInit()) {
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putLong(PreferenceManager.Keys.RATE_APP_SHOW_TIME.name(), time);
            prefsEditor.commit();
        }
    }

    private long getShowTime() {
        if (!isInit())
            return -1;

        Calendar calendar = Calendar.getInstance();
        // An unset value reads as now, so a fresh install is due at once and waits only on the
        // transition count.
        return mPrefs.getLong(PreferenceManager.Keys.RATE_APP_SHOW_TIME.name(), calendar.getTimeInMillis());
    }

    private void tryShowRateApp() {
        if (isInit() && isNeedShowAgain() &&
                getTransitionsCount() >= 15 &&
                isNeedShowAgain() &&
                itsShowTime(getShowTime())) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.symezo.android.Actions.SHOW_RATE_APP"));
        }
    }

    /**
     * Compares calendar days, not instants: it is due when today is on or after the show day in
     * the same year, or in any later year; e.g. show day 360 and today day 2 of the next year
     * gives true.
     */
    private boolean itsShowTime(long showTime) {
        Calendar showTimeCalendar = Calendar.getInstance();
        showTimeCalendar.setTimeInMillis(showTime);

        Calendar currentCalendar = Calendar.getInstance();

        return currentCalendar.get(Calendar.YEAR) == showTimeCalendar.get(Calendar.YEAR) &&
                currentCalendar.get(Calendar.DAY_OF_YEAR) >= showTimeCalendar.get(Calendar.DAY_OF_YEAR) ||
                currentCalendar.get(Calendar.YEAR) > showTimeCalendar.get(Calendar.YEAR);
    }

    /**
     * Matches by isInstance, so subclasses of a listed class are ignored too.
     */
    private boolean containsInIgnore(Object obj) {
        for (Class item : mIgnore) {
            if (item.isInstance(obj)) {
                return true;
            }
        }
        return false;
    }

}
