/*
 * Hosts an audio recording screen: once the account-ready creation hook runs, it inflates the
 * layout, binds views and wires an AudioRecordController between a new AudioRecordModel and the
 * AudioRecordView, which both sends user events to the controller and observes it. Menu
 * preparation and the done item are handed to the controller, which reports a saved recording
 * through onResult; that returns the Uri to the caller and closes the screen. Pressing back while
 * the model is not in its initial state asks whether to save first. A flag records when the
 * controller asked for the record-audio permission, so a grant can replay the button click.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.controllers.AudioRecordController;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.models.AudioRecordModel;
import com.symezo.android.ui.views.AudioRecordView;

import rx.functions.Action1;

public class AudioRecordActivity extends BaseActivity implements AudioRecordController.OnResultListener {

    public static final String TAG = AudioRecordActivity.class.getSimpleName();

    Toolbar toolbarView;

    public AudioRecordView audioRecordView;

    private AudioRecordController mController;
    private boolean mHasPendingRequestPermission;

    @Override
    protected void onCreateWithAccount(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_audio_record);
        // Injection must come before setSupportActionBar and the wiring below, because toolbarView
        // and audioRecordView stay null until then.
        ButterKnife.inject(this);
        setSupportActionBar(toolbarView);
        // The subclass marks a pending permission request before delegating, so that
        // onRequestPermissionsResult knows the request came from the controller and can resume its
        // click.
        mController = new AudioRecordController(this) {
            @Override
            protected void requestRecordAudioPermission() {
                mHasPendingRequestPermission = true;
                super.requestRecordAudioPermission();
            }
        };
        mController.setModel(new AudioRecordModel());
        audioRecordView.setViewListener(mController);
        mController.registerObserver(audioRecordView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_message_audio_record, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The controller sets the state of the menu items each time the menu is prepared.
        mController.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only items not recognised here fall through to the base class; home finishes without the
        // save prompt that back gives.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_done:
                mController.onSave(this);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Model is not in its initial state
        if (mController.getModel().getState() != 0) {
            // Prompts user to save
            String content = getString(R.string.message_save_attachment_file);
            // A true answer saves through the controller; a false answer resets the controller and
            // finishes without saving.
            ConfirmDialog.confirm(getActivity(), content, "").subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean result) {
                    if (result) {
                        mController.onSave(AudioRecordActivity.this);
                    } else {
                        mController.resetController();
                        getActivity().finish();
                    }
                }
            });
        } else {
            // A model in its initial state has nothing to save, so the default back handling
            // applies.
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionsManager.REQUEST_CODE_RECORD_AUDIO) {
            if (PermissionsManager.verifyPermissions(grantResults)) {
                // The click is replayed only for a request the controller made, and the flag is
                // cleared first so that a repeated result cannot click a second time.
                if (mHasPendingRequestPermission) {
                    mHasPendingRequestPermission = false;
                    mController.onButtonClick();
                }
            } else {
                // A denial drops the pending request so that a later grant does not replay a stale
                // click.
                mHasPendingRequestPermission = false;
            }
        }
    }

    @Override
    public void onResult(Uri uri) {
        // The recording's Uri goes back to the caller as the data of the result Intent, with
        // RESULT_OK.
        Intent data = new Intent();
        data.setData(uri);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
