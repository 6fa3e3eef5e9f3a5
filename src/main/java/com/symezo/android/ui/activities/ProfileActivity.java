package com.symezo.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.symezo.android.R;
import com.symezo.android.ui.controllers.EditProfileController;
import com.symezo.android.ui.models.EditProfileModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.EditProfileView;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Strings;

/**
 * Profile editor: EditProfileView with EditProfileController, filled from the stored profile.
 * Name and avatar edits are saved when the user leaves the screen.
 */
public class ProfileActivity extends BaseActivity {

    public static final String TAG = ProfileActivity.class.getSimpleName();

    private EditProfileController mController;
    /**
     * Kept here because the model holds its observers only weakly.
     */
    private EditProfileView mProfileView;

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        // The app's themes have no action bar, so the screen gets its own toolbar above the view.
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ProfileListsModel profile = ProfileListsModel.getInstance();
        mController = new EditProfileController(this);
        mController.setModel(new EditProfileModel(profile.getName(), profile.getLastName(),
                profile.getProfileAvatar(), profile.getProfileEmail()));

        mProfileView = new EditProfileView(this);
        ((ViewGroup) findViewById(R.id.container)).addView(mProfileView);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mProfileView.setViewListener(mController);
        // Registering fills the view from the model at once.
        mController.registerObserver(mProfileView);
    }

    /**
     * The avatar pick and crop come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mController != null) {
            mController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Up also ends here. The profile is written only when a field differs from the stored one.
     */
    @Override
    public void onBackPressed() {
        if (mController != null && isProfileChanged(mController.getModel())) {
            mController.saveProfile().subscribe(MyObservers.<Void>empty());
        }
        super.onBackPressed();
    }

    private static boolean isProfileChanged(EditProfileModel model) {
        ProfileListsModel profile = ProfileListsModel.getInstance();
        return !TextUtils.equals(Strings.trim(model.getName()), profile.getName())
                || !TextUtils.equals(Strings.trim(model.getSurname()), profile.getLastName())
                || !TextUtils.equals(model.getAvatar(), profile.getProfileAvatar());
    }
}
