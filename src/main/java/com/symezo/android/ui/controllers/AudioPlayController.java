/*
 * Plays a single audio file from the model with a start/pause toggle and keeps the model's
 * description and progress fields in step with the player. A click in state 0 opens the file on an
 * io thread, seeks to the stored progress and starts a 200 ms ticker that copies position,
 * duration and size into the model. A click in state 1 stops that ticker and pauses. Resuming
 * always builds a fresh player and seeks to the progress the ticker last wrote, so the model, not
 * the player, holds the position between clicks. While playing, seek bar moves are debounced
 * through a background handler.
 */
package com.symezo.android.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import com.symezo.android.AppManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.AudioPlayModel;
import com.symezo.android.ui.views.AudioPlayView;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AudioPlayController extends BaseController implements AudioPlayView.ViewListener {

    /**
     * Seeks made during playback are posted to this handler instead of running on the caller's
     * thread.
     */
    private Handler mAsyncHandler = AppManager.getInstance().getAsyncHandler();
    /**
     * Null whenever nothing is loaded; every use of it checks for null first.
     */
    private MediaPlayer mPlayer;
    /**
     * A single shared runnable, so removeCallbacks can cancel a pending seek before a newer one is
     * posted.
     */
    private SeekToRunnable mSeekToRunnable = new SeekToRunnable();
    /**
     * Size text and duration in ms of the loaded file, set by startPlaying and added by each tick
     * to the description.
     */
    private String mSize;
    private int mDuration;
    private Subscription mTimerSubscription;

    public AudioPlayController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public AudioPlayModel getModel() {
        return (AudioPlayModel) super.getModel();
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    @Override
    public void resetController() {
        stopPlaying();
    }

    @Override
    public void onButtonClick() {
        // state 0: not playing, state 1: playing
        if (getModel().getState() == 0) {
            getModel().setState(1);
            // startPlaying runs on an io thread. If it leaves no player, the state returns to 0.
            // Otherwise a 200 ms ticker starts at once
            // (delay 0) and updates the description and progress on the main thread. The chain is
            // bound to the activity through bind().
            mTimerSubscription = bind(Observable
                    .create(new Observable.OnSubscribe<Void>() {
                        @Override
                        public void call(Subscriber<? super Void> subscriber) {
                            startPlaying();
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Void, Observable<Long>>() {
                        @Override
                        public Observable<Long> call(Void aVoid) {
                            if (mPlayer == null) {
                                return Observable.<Long>empty();
                            }
                            // The interval never completes by itself; it ends only when a pause
                            // click or the completion listener cancels the subscription.
                            return Observable
                                    .timer(0, 200, TimeUnit.MILLISECONDS);
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (mPlayer != null) {
                                // Each time is shown by placing its milliseconds on today's clock
                                // and printing minutes and seconds. For example, a position of
                                // 75000 ms and a duration of 200000 ms give "01:15/03:20",
                                // followed by the size text.
                                String desc = DateTime.now()
                                        .withMillisOfDay(mPlayer.getCurrentPosition())
                                        .toString("mm:ss")
                                        + "/"
                                        + DateTime.now()
                                        .withMillisOfDay(mDuration)
                                        .toString("mm:ss")
                                        + ", "
                                        + mSize;
                                getModel().setDescription(desc);
                                getModel().setMaxPlayProgress(mDuration);
                                getModel().setPlayProgress(mPlayer.getCurrentPosition());
                            }
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // Runs only when the upstream completes, which here means the empty
                            // stream from a failed start; unsubscribing on pause does not trigger
                            // it.
                            getModel().setState(0);
                        }
                    })
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Clears the field so a later pause click does not unsubscribe a
                            // finished chain.
                            mTimerSubscription = null;
                        }
                    }))
                    .subscribe(MyObservers.<Long>empty());
        } else if (getModel().getState() == 1) {
            // The ticker is cancelled first so it stops writing play progress; the value left in
            // the model is where the next start seeks to.
            if (mTimerSubscription != null) {
                mTimerSubscription.unsubscribe();
            }
            getModel().setState(0);
            pausePlaying();
        }
    }

    private void startPlaying() {
        File file = getModel().getFile();
        if (file == null)
            throw new IllegalStateException("Input file is null");

        // Releases any earlier player before a new one opens the file.
        stopPlaying();
        mPlayer = new MediaPlayer();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            mPlayer.setDataSource(fis.getFD());
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.prepare();
            // Starts from the model's progress, which is the last ticker value or a seek made
            // while paused. A fresh model gives 0, so playback begins at the start.
            mPlayer.seekTo(getModel().getPlayProgress());
            mPlayer.start();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // In state 1 this cancels the ticker, sets state 0 and pauses. Progress is
                    // reset after that call, so no later tick overwrites the 0 and the next play
                    // starts from the beginning.
                    onButtonClick();
                    getModel().setPlayProgress(0);
                }
            });

            mDuration = mPlayer.getDuration();
            mSize = AttachmentHelper.makeSizeDescription(this.getModel().getFile().length());
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            stopPlaying();
        } finally {
            // The stream is closed on both the success path and the failure path.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void pausePlaying() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onSeek(SeekBar seekBar, int progress) {
        // Written before posting; the runnable reads the field when it runs, so it always uses the
        // latest value.
        mSeekToRunnable.progress = progress;
        // While playing, each call drops the pending seek and reposts it 50 ms later. Drag events
        // at 0, 20 and 40 ms therefore give a single seek at 90 ms to the last progress. When
        // paused or stopped, the value is only stored in the model and applied by the next
        // startPlaying.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mAsyncHandler.removeCallbacks(mSeekToRunnable);
            mAsyncHandler.postDelayed(mSeekToRunnable, 50);
        } else {
            getModel().setPlayProgress(progress);
        }
    }

    public void play() {
        onButtonClick();
    }

    /**
     * Runs on the async handler's thread and restarts the player at the stored position; it does
     * nothing if the player was released in the meantime.
     */
    private class SeekToRunnable implements Runnable {

        public int progress;

        @Override
        public void run() {
            if (mPlayer != null) {
                mPlayer.pause();
                mPlayer.seekTo(progress);
                mPlayer.start();
            }
        }
    }
}
