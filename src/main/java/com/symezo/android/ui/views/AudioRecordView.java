/*
 * Audio recorder view with a time label, two subtext lines, a main button, a delete button and a
 * timer graphic. Taps go to a ViewListener, and the main button first plays a short shrink
 * animation and reports the tap only when it ends. An AudioRecordModel drives the display through
 * onModelChanged: change type 2 redraws everything for the model's state, while types 0 and 1 only
 * refresh the time text and the timer's playing position. Model updates are accepted only on the
 * main thread.
 */
package com.symezo.android.ui.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.AudioRecordModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Views;

import timber.log.Timber;

public class AudioRecordView extends FrameLayout implements ModelObserver {
    public static final String TAG = AudioRecordView.class.getSimpleName();

    /**
     * Checked when a tap arrives; with none set, taps do nothing.
     */
    private ViewListener mViewListener;

    public TextView timerView;
    public TextView subtextView1;
    public TextView subtextView2;
    public ImageView button;
    public ImageView deleteButton;
    public AudioTimerView timerGroup;


    public AudioRecordView(Context context) {
        super(context);
        init(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    //===================================================================
    // Public methods
    //===================================================================

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }


    //===================================================================
    // Private methods
    //===================================================================

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view__audio_recorder, this, true);
        // Must follow the inflate above, because it finds the views among this view's children.
        ButterKnife.inject(this);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, every tap is ignored, including the main button's animation.
                if( mViewListener != null ) {
                    switch( v.getId() ) {
                        case R.id.audio_recorder__button:
                            // Disable button
                            button.setEnabled(false);

                            // Animate
                            button.animate().scaleX(0.4f).scaleY(0.4f).alpha(0.4f)
                                    .setDuration(130).setInterpolator(new AccelerateDecelerateInterpolator())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The button is re-enabled and the tap reported only
                                            // after the shrink ends; it stays shrunk until a type
                                            // 2 model change restores it.
                                            button.setEnabled(true);
                                            mViewListener.onButtonClick();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    }).start();
                            break;

                        case R.id.audio_recorder__time:
                            mViewListener.onTimeClick();
                            break;

                        case R.id.audio_recorder__delete_button:
                            mViewListener.onDeleteButtonClick();
                            break;
                    }
                }
            }
        };

        // One listener serves all three views and tells them apart by id.
        timerView.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }


    //===================================================================
    // Implement ModelObserver
    //===================================================================

    @Override
    public void onModelChanged(Object newDataObject) {

    }

    @Override
    public void onModelChanged(int DataType, Object newDataObject) {
        // Calls from other threads are logged and ignored, because views must be updated on the
        // main thread.
        if( Looper.myLooper() != Looper.getMainLooper() ) {
            Timber.e("Model observer notifyed changed not in main thread");

            return;
        }

        if( newDataObject instanceof AudioRecordModel ) {
            AudioRecordModel item = (AudioRecordModel)newDataObject;

            switch( DataType ) {
                // State changed
                case 2:
                    // Restore button size and opacity
                    button.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(135).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(null).start();

                    // Each of states 0 to 4 sets the delete button, timer mode, both timer times,
                    // the time label, both subtexts and the button icon, so no value from the
                    // previous state remains; states 0 and 1 reset both times to zero.
                    switch( item.getState() ) {
                        case 0:
                            Views.gone(deleteButton);

                            timerGroup.setInitMode();
                            timerGroup.setRecordingTime(0);
                            timerGroup.setPlayingTime(0);

                            // State 0 shows a fixed 00:00 instead of the model's time string.
                            timerView.setText("00:00");
                            subtextView1.setText("");
                            subtextView2.setText(R.string.audio_recorder__subtext_3);
                            button.setImageResource(R.drawable.ic_record);
                            break;

                        case 1:
                            Views.gone(deleteButton);

                            timerGroup.setRecordMode();
                            timerGroup.setRecordingTime(0);
                            timerGroup.setPlayingTime(0);

                            timerView.setText(item.getTimeString());
                            subtextView1.setText(R.string.audio_recorder__subtext_2);
                            subtextView2.setText("");
                            button.setImageResource(R.drawable.ic_stop);
                            break;

                        case 2:
                            // States 2 and 4 call Views.fadeIn on the delete button and show the
                            // play icon. State 2 resets the playing time to zero, while state 4
                            // keeps the model's playing time.
                            Views.fadeIn(deleteButton);

                            timerGroup.setPlayMode();
                            timerGroup.setRecordingTime(item.getRecordingTime());
                            timerGroup.setPlayingTime(0);

                            timerView.setText(item.getTimeString());
                            subtextView1.setText("");
                            subtextView2.setText("");
                            button.setImageResource(R.drawable.ic_play);
                            break;

                        case 3:
                            // State 3 shows the pause icon with the model's playing time and the
                            // first subtext.
                            Views.gone(deleteButton);

                            timerGroup.setPlayMode();
                            timerGroup.setRecordingTime(item.getRecordingTime());
                            timerGroup.setPlayingTime(item.getPlayingTime());

                            timerView.setText(item.getTimeString());
                            subtextView1.setText(R.string.audio_recorder__subtext_1);
                            subtextView2.setText("");
                            button.setImageResource(R.drawable.ic_pause);
                            break;

                        case 4:
                            Views.fadeIn(deleteButton);

                            timerGroup.setPlayMode();
                            timerGroup.setRecordingTime(item.getRecordingTime());
                            timerGroup.setPlayingTime(item.getPlayingTime());

                            timerView.setText(item.getTimeString());
                            subtextView1.setText("");
                            subtextView2.setText("");
                            button.setImageResource(R.drawable.ic_play);
                            break;

                        // Other states only refresh the time label and playing time, leaving
                        // subtexts, icon and delete button as they were; the restore animation
                        // above still runs.
                        default:
                            timerView.setText(item.getTimeString());
                            timerGroup.setPlayingTime(item.getPlayingTime());
                            break;
                    }
                    break;

                // Types 0 and 1 are handled the same way: only the time label and the timer's
                // playing position change. Any other type code is ignored.
                case 0:
                    timerView.setText(item.getTimeString());
                    timerGroup.setPlayingTime(item.getPlayingTime());
                    break;

                case 1:
                    timerView.setText(item.getTimeString());
                    timerGroup.setPlayingTime(item.getPlayingTime());
                    break;
            } // switch

        } else {
            Timber.e("Model differs(%s) from type(%s)", newDataObject.getClass().getSimpleName(), AudioRecordModel.class.getSimpleName());
        }
    }


    //===================================================================
    // View listener
    //===================================================================

    public static interface ViewListener {
        void onButtonClick();
        void onTimeClick();
        void onDeleteButtonClick();
    }
}
