/*
 * A FrameLayout that inflates the edit-profile layout, binds its children with ButterKnife and
 * links them to outside code in two directions. Taps on the avatar, change-password, sign-out and
 * delete-account views, and every edit of the name or surname, are sent to one optional
 * `ViewListener`. Model updates arrive through `ModelObserver` and are written back into the
 * fields on the main thread. Because the text watchers stay attached, writing the model's name and
 * surname also reports them back to the listener as changes.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.EditProfileModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Images;

import timber.log.Timber;

public class EditProfileView extends FrameLayout implements ModelObserver {

    public static final String TAG = EditProfileView.class.getSimpleName();
    /**
     * Stays null until `setViewListener` is called; while it is null, clicks and text edits are
     * dropped without error.
     */
    private ViewListener mViewListener;

    /**
     * Public so the generated injector can assign it; all seven view fields are non-null once
     * `init` has run `ButterKnife.inject`.
     */
    public EditText nameView;
    public EditText surnameView;
    public TextView emailView;
    public View signOutView;
    public View deleteAccountView;
    public ImageView avatarView;
    public View changePasswordView;

    public EditProfileView(Context context) {
        super(context);
        init(context, null);
    }

    public EditProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public EditProfileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here. The layout must be inflated into this view before `inject`,
     * because the injector finds the children inside it, and the listeners below need those fields
     * already set.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_edit_profile, this, true);
        ButterKnife.inject(this);
        // One listener serves all four clickable views and chooses the callback by view id; a
        // click from any other id does nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mViewListener != null) {
                    switch (v.getId()) {
                        case R.id.imageview_photo:
                            mViewListener.onEditAvatarClick();
                            break;

                        case R.id.field_change_password:
                            mViewListener.onChangePasswordClick();
                            break;

                        case R.id.field_sign_out:
                            mViewListener.onSignOutClick();
                            break;

                        case R.id.field_delete_account:
                            mViewListener.onDeleteAccountClick();
                            break;

                    }
                }
            }
        };
        avatarView.setOnClickListener(clickListener);
        changePasswordView.setOnClickListener(clickListener);
        signOutView.setOnClickListener(clickListener);
        deleteAccountView.setOnClickListener(clickListener);
        // `afterTextChanged` passes the whole current `Editable` after each change, whether it
        // comes from typing or from `setText` in `onModelChanged`.
        nameView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (mViewListener != null) {
                    mViewListener.onNameChanged(s);
                }
            }
        });
        surnameView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (mViewListener != null) {
                    mViewListener.onSurnameChanged(s);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops all outgoing events.
     */
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    /**
     * The `mode` argument is not used; both observer entry points share the single-argument
     * handling.
     */
    @Override
    public void onModelChanged(int mode, Object object) {
        onModelChanged(object);
    }

    @Override
    public void onModelChanged(Object object) {
        // Views may only be touched on the main thread, so a notification from any other thread is
        // logged and the update is skipped rather than applied.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
            return;
        }
        // Any object that is not an `EditProfileModel` is logged with both class names and
        // ignored, leaving the fields unchanged.
        if (!(object instanceof EditProfileModel)) {
            Timber.e("Model differs(%s) from type(%s)", object.getClass().getSimpleName(),
                     EditProfileModel.class.getSimpleName());
            return;
        }
        EditProfileModel model = (EditProfileModel)object;
        // These `setText` calls fire the text watchers, so the listener receives `onNameChanged`
        // and `onSurnameChanged` carrying the model's own values.
        nameView.setText(model.getName());
        surnameView.setText(model.getSurname());
        emailView.setText(model.getEmail());
        // The default profile drawable is passed as the last argument, next to the model's avatar
        // value.
        Images.displayAvatar(avatarView, model.getAvatar(), R.drawable.img_default_profile);
    }

    /**
     * Callbacks for the four tap actions and for name and surname edits; the text callbacks
     * receive the live `Editable` as a `CharSequence`.
     */
    public interface ViewListener {
        void onEditAvatarClick();

        void onDeleteAccountClick();

        void onSignOutClick();

        void onChangePasswordClick();

        void onNameChanged(CharSequence text);

        void onSurnameChanged(CharSequence text);
    }
}
