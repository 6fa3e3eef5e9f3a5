/*
 * Compact audio player view with a name, description, play/pause button and seek bar. It observes
 * an AudioPlayModel, redrawing the name and button icon for change type 0 and the description and
 * progress for type 1. Button taps and user seeks go to a ViewListener set by the owner. Model
 * updates are accepted only on the main thread.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.AudioPlayModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;

import timber.log.Timber;

public class AudioPlayView extends FrameLayout implements ModelObserver {
    /**
     * May be null, and taps and seeks are then dropped.
     */
    private ViewListener mViewListener;

    public TextView nameView;
    public TextView descriptionView;
    public ImageView button;
    public SeekBar seekBarProgress;


    public AudioPlayView(Context context) {
        super(context);
        init(context, null);
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }


    //===================================================================
    // Private methods
    //===================================================================

    private void init(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // inject(this) can find them.
        LayoutInflater.from(context).inflate(R.layout.view__audio_player, this, true);
        ButterKnife.inject(this);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mViewListener != null ) mViewListener.onButtonClick();
            }
        });

        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True while a finger drags the thumb, so positions along the way are not reported;
            // onStopTrackingTouch clears it and reports the final position once.
            private boolean mSelfChange;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out setProgress calls made by onModelChanged, so model updates
                // do not come back as seeks.
                if( mViewListener != null && fromUser && !mSelfChange ) mViewListener.onSeek(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSelfChange = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSelfChange = false;
                // Passes true so the fromUser check lets the position where the drag ended
                // through.
                onProgressChanged(seekBar, seekBar.getProgress(), true);
            }
        });
    }


    //===================================================================
    // Implement ModelObserver
    //===================================================================

    @Override
    public void onModelChanged(int DataType, Object newDataObject) {
        // Updates from other threads are logged and dropped, because the views may only be touched
        // on the main thread.
        if( Looper.myLooper() != Looper.getMainLooper() ) {
            Timber.e("Model observer notifyed changed not in main thread");
            return;
        }

        if( newDataObject instanceof AudioPlayModel ) {
            AudioPlayModel item;

            item = (AudioPlayModel)newDataObject;

            // Any other type code is ignored.
            switch (DataType) {
                // Name and play state
                case 0:
                    nameView.setText(item.getName());

                    // States other than 0 and 1 leave the icon unchanged.
                    if( item.getState() == 0 ) {
                        button.setImageResource(R.drawable.ic_play);
                    } else if( item.getState() == 1 ) {
                        button.setImageResource(R.drawable.ic_pause);
                    }
                    break;

                // Description and progress
                case 1:
                    descriptionView.setText(item.getDescription());

                    // Max is set before progress so that a new position beyond the old max is not
                    // clamped to it.
                    seekBarProgress.setMax(item.getMaxPlayProgress());
                    seekBarProgress.setProgress(item.getPlayProgress());
                    break;
            } // switch

        } else {
            Timber.e("Model differs(%s) from type(%s)", newDataObject.getClass().getSimpleName(), AudioPlayModel.class.getSimpleName());
        }
    }

    @Override
    public void onModelChanged(Object newDataObject) {

    }


    //===================================================================
    // View listener
    //===================================================================

    public static interface ViewListener {
        void onButtonClick();
        void onSeek(SeekBar seekBar, int progress);
    }
}
