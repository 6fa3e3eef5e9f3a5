/*
 * Hosts an audio recording screen. On attach it builds a controller tied to the hosting activity
 * and gives it a fresh model. When the view is created, the view and controller are wired both
 * ways: the controller listens to the view, and the view observes the controller. The done menu
 * item and the back-press confirmation both route saving to the controller, passing the activity
 * as result listener, which is held weakly. A record-audio permission request raised by the
 * controller is flagged, so that a later grant replays the button action once; a denial only
 * clears the flag. onAttach must run before onCreateView and the menu callbacks, because they use
 * the controller it creates.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.controllers.AudioRecordController;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.AudioRecordModel;
import com.symezo.android.ui.views.AudioRecordView;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class AudioRecordFragment
        extends BaseFragment
        implements OnPermissionResultListener
{

    @InjectView(R.id.audio_record_view) public AudioRecordView audioRecordView;

    private AudioRecordController mController;
    /**
     * Starts as an empty reference so that mListener.get() yields null, not a null field, when the
     * activity does not implement OnResultListener; onSave then receives null.
     */
    private WeakReference<OnResultListener> mListener = new WeakReference<OnResultListener>(null);
    /**
     * Set only when the controller itself asked for the permission. Grants for requests made
     * elsewhere therefore do not trigger onButtonClick.
     */
    private boolean mHasPendingRequestPermission;


    public static AudioRecordFragment newInstance()
    {
        return new AudioRecordFragment();
    }

    @Override public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(activity instanceof OnResultListener)
            mListener = new WeakReference<OnResultListener>((OnResultListener)activity);

        // Casts the host to BaseActivity, so any other host activity throws ClassCastException
        // here. The anonymous subclass records that a permission request is pending before
        // delegating it.
        mController = new AudioRecordController((BaseActivity)activity)
        {
            @Override
            protected void requestRecordAudioPermission()
            {
                mHasPendingRequestPermission = true;
                super.requestRecordAudioPermission();
            }
        };

        mController.setModel(new AudioRecordModel());
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.list_edit, menu);
    }

    @Override public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Lets the controller adjust the items inflated from list_edit, such as the done item.
        mController.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.menu_done:
                mController.onSave(mListener.get());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.frg_audio_record, container, false);
        ButterKnife.inject(this, v);
        // The controller receives the view's input events, and registering the view as observer
        // lets controller changes flow back to it.
        audioRecordView.setViewListener(mController);
        mController.registerObserver(audioRecordView);
        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean onBackPressed()
    {
        boolean result;
        // A model state other than zero is treated as unsaved work. The dialog lets the user save
        // or discard, and false is returned so the back press is consumed while the dialog
        // decides.
        if (mController.getModel().getState() != 0)
        {
            ConfirmDialog.confirm(getActivity(), getString(R.string.unsaved_changes), "")
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean state) {
                            if (state)
                                mController.onSave(mListener.get());
                            else
                            {
                                // The discard path resets the controller before finishing the
                                // activity, so nothing is saved on the way out.
                                mController.resetController();
                                getActivity().finish();
                            }
                        }
                    });
            result = false;
        }
        else
            result = super.onBackPressed();
        return result;
    }

    @Override
    public void onGrantedPermission(int requestCode)
    {
        // record audio permission request
        if (requestCode == PermissionsManager.REQUEST_CODE_RECORD_AUDIO && mHasPendingRequestPermission)
        {
            mHasPendingRequestPermission = false;
            // Replays the button action that had to wait for the permission; the flag is cleared
            // first so it runs only once per request.
            mController.onButtonClick();
        }
    }

    @Override
    public void onDeniedPermission(int requestCode)
    {
        if (requestCode == PermissionsManager.REQUEST_CODE_RECORD_AUDIO)
            mHasPendingRequestPermission = false;
    }


    public interface OnResultListener extends AudioRecordController.OnResultListener
    {
        void onResult(Uri uri);
    }
}
