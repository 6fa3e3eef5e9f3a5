/*
 * Plays an audio file inside a dialog. play() stores the title and file path in the arguments and
 * shows the dialog. onCreate turns those arguments into an AudioPlayModel held by a new
 * AudioPlayController. onCreateView then attaches a fresh AudioPlayView to that controller and
 * starts playback. The controller is told to tear down in onDestroyView.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.controllers.AudioPlayController;
import com.symezo.android.ui.models.AudioPlayModel;
import com.symezo.android.ui.views.AudioPlayView;

import java.io.File;

public class AudioPlayDialog extends BaseDialogFragment {

    private AudioPlayView audioPlayView;
    private AudioPlayController mController;

    public static AudioPlayDialog play(FragmentActivity activity, String title, String filePath) {
        AudioPlayDialog dialog = new AudioPlayDialog();
        // getArguments() is non-null because the BaseDialogFragment constructor installs an empty
        // Bundle. The values must be put in before show().
        dialog.getArguments().putString("TITLE_EXTRA", title);
        dialog.getArguments().putString("FILE_EXTRA", filePath);
        dialog.show(activity.getSupportFragmentManager(), "AudioPlayDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioPlayModel model = new AudioPlayModel(new File(getArguments().getString("FILE_EXTRA")));
        model.setName(getArguments().getString("TITLE_EXTRA"));
        // The host is cast to BaseActivity, so this dialog must be shown from a BaseActivity.
        mController = new AudioPlayController((BaseActivity) getActivity());
        mController.setModel(model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioPlayView = new AudioPlayView(getActivity());
        audioPlayView.setViewListener(mController);
        mController.registerObserver(audioPlayView);
        // Playback starts each time the view is created, after the view has been registered as an
        // observer of the controller.
        mController.play();
        return audioPlayView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mController.onActivityDestroyed(getActivity());
    }

    @Override
    public void onPositive() {
        // Do nothing
    }
}
