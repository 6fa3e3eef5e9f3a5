/*
 * Holds the state of an audio recording for observers. Setting the recording time, playing time or
 * state updates the field and sends a change with code 0, 1 or 2 respectively, carrying this model
 * as the value. Both time setters rewrite one shared display string, so getTimeString reflects
 * whichever time was set last. Registering and notifying observers is handed to a delegate built
 * around this instance.
 */
package com.symezo.android.ui.models;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

import java.io.File;

import org.joda.time.DateTime;

public class AudioRecordModel implements ObservableModel {

    private final ObservableModel mObservableDelegate;

    private File mFile;
    private int mRecordingTime;
    private int mState;
    private int mPlayingTime;
    /**
     * Shared by both time setters; stays null until one of them runs.
     */
    private String mTimeString;

    public AudioRecordModel() {
        mObservableDelegate = new ObservableModelImpl(this);
    }

    public int getRecordingTime() {
        return mRecordingTime;
    }

    public void setRecordingTime(int recordingTime) {
        mRecordingTime = recordingTime;
        // Treats the int as milliseconds into today and formats minutes and seconds, e.g. 65000
        // gives "01:05"; hours are dropped, so 3665000 also gives "01:05".
        mTimeString = DateTime.now().withMillisOfDay(recordingTime).toString("mm:ss");
        notifyChange(0, this);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        notifyChange(2, this);
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        // Unlike the other setters, this one sends no change notification.
        mFile = file;
    }

    public int getPlayingTime() {
        return mPlayingTime;
    }

    public void setPlayingTime(int playingTime) {
        mPlayingTime = playingTime;
        mTimeString = DateTime.now().withMillisOfDay(playingTime).toString("mm:ss");
        notifyChange(1, this);
    }

    public String getTimeString() {
        return mTimeString;
    }

    @Override
    public void registerObserver(ModelObserver observer) {
        mObservableDelegate.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(ModelObserver observer) {
        mObservableDelegate.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mObservableDelegate.unregisterAll();
    }

    @Override
    public void notifyChange(int what, Object value) {
        mObservableDelegate.notifyChange(what, value);
    }

    @Override
    public void notifyChange(int what) {
        mObservableDelegate.notifyChange(what);
    }
}
