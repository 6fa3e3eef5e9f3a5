/*
 * Holds editable profile fields (name, surname, avatar and email), seeded once through the
 * constructor, with email read-only afterwards. Only avatar changes are broadcast: setAvatar sends
 * message 0 with this model as payload. Name and surname updates are silent and must be read back.
 * Observer handling is forwarded to an ObservableModelImpl.
 */
package com.symezo.android.ui.models;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

public class EditProfileModel implements ObservableModel {
    private CharSequence mName;
    private CharSequence mSurname;
    private String mAvatar;
    private String mEmail;

    public EditProfileModel(CharSequence name, CharSequence surname, String avatar, String email) {
        mName = name;
        mSurname = surname;
        mAvatar = avatar;
        mEmail = email;
    }

    public CharSequence getName() {
        return mName;
    }

    /**
     * Does not notify observers, so anything showing the name must read it again itself.
     */
    public void setName(CharSequence name) {
        mName = name;
    }

    public CharSequence getSurname() {
        return mSurname;
    }

    public void setSurname(CharSequence surname) {
        mSurname = surname;
    }

    public String getAvatar() {
        return mAvatar;
    }

    /**
     * Passing this as the payload lets an observer read the new avatar straight from the model it
     * receives.
     */
    public void setAvatar(String avatar) {
        mAvatar = avatar;
        notifyChange(0, this);
    }

    public String getEmail() {
        return mEmail;
    }

    /*
     * Observable pattern
     */

    private ObservableModelImpl mObservableDelegate = new ObservableModelImpl(this);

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
    public void notifyChange(int message, Object payload) {
        mObservableDelegate.notifyChange(message, payload);
    }

    @Override
    public void notifyChange(int message) {
        mObservableDelegate.notifyChange(message);
    }
}
