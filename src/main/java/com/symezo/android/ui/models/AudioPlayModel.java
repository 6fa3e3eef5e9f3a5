/*
 * Observable state for playing one audio file: playback state, current and maximum progress, name
 * and description. Observer bookkeeping is delegated to an ObservableModelImpl built around this
 * model. setState and setPlayProgress store the new value and then notify observers with
 * EVENT_STATE or EVENT_PLAY_PROGRESS, passing the model itself. The other setters notify no one,
 * so observers see those values only on the next event.
 */
package com.symezo.android.ui.models;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

import java.io.File;

public class AudioPlayModel implements ObservableModel {

    /**
     * These codes are passed as the what argument, letting an observer tell a state change from a
     * progress tick.
     */
    public static final int EVENT_STATE = 0;
    public static final int EVENT_PLAY_PROGRESS = 1;

    /**
     * The delegate is created with this model and holds the registered observers, so every
     * observer method here forwards to it.
     */
    private final ObservableModel mObservableDelegate = new ObservableModelImpl(this);

    private int mState;
    private File mFile;
    private int mPlayProgress;
    private int mMaxPlayProgress;
    private String mDescription;
    private String mName;

    public AudioPlayModel(File f) {
        mFile = f;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        // The value is stored before notifying, so observers that read getState see the new value.
        notifyChange(EVENT_STATE, this);
    }

    public File getFile() {
        return mFile;
    }

    public int getPlayProgress() {
        return mPlayProgress;
    }

    public void setPlayProgress(int playProgress) {
        mPlayProgress = playProgress;
        notifyChange(EVENT_PLAY_PROGRESS, this);
    }

    public int getMaxPlayProgress() {
        return mMaxPlayProgress;
    }

    public void setMaxPlayProgress(int maxPlayProgress) {
        // No event is sent here; set the maximum before progress updates begin so observers can
        // scale the progress against it.
        mMaxPlayProgress = maxPlayProgress;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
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
    public void notifyChange(int what, Object obj) {
        mObservableDelegate.notifyChange(what, obj);
    }

    @Override
    public void notifyChange(int what) {
        mObservableDelegate.notifyChange(what);
    }
}
