/*
 * Records a voice clip from the microphone into the disk cache, plays it back, and hands the file
 * out as a Uri on save. Each click on the main button moves through a five-state cycle kept in the
 * model: 0 idle, 1 recording, 2 recorded, 3 playing, 4 playback stopped. States 2 and 4 both lead
 * to 3. Recording starts on a computation thread and a one-second ticker fills in the recording
 * time; playback uses the same kind of ticker for the playing time. The save menu item's
 * visibility follows the state, so each state change that affects it is followed by a menu refresh
 * on the main thread.
 */
package com.symezo.android.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.AudioRecordModel;
import com.symezo.android.ui.views.AudioRecordView;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.symezo.android.utils.attachments.diskcache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AudioRecordController extends BaseController implements AudioRecordView.ViewListener {

    public static final String TAG = AudioRecordController.class.getSimpleName();

    /**
     * Source of the output files for new recordings.
     */
    private DiskCache mDiskCache = AppManager.getInstance().getDiskCacheFactory().getDiskCache();
    /**
     * Non-null only between a successful prepare and stopRecording; set and cleared only inside
     * the synchronized start and stop methods.
     */
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * Holds whichever ticker is active, for recording or for playback; each state handler cancels
     * it before the next one starts.
     */
    private Subscription mTimerSubscription;
    /**
     * The last menu passed to onPrepareOptionsMenu, kept so that background paths can refresh the
     * save item later.
     */
    private Menu mMenu;

    public AudioRecordController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public AudioRecordModel getModel() {
        return (AudioRecordModel) super.getModel();
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    @Override
    public void resetController() {
        stopPlaying();
        stopRecording();
    }

    @Override
    public void onButtonClick() {
        // The base class holds the activity weakly; once it is gone, the click is ignored.
        BaseActivity activity = getActivity();
        if (activity == null)
            return;

        // Without the permission the click only asks for it and changes no state, so the user must
        // click again after granting it.
        if (!PermissionsManager.canRecordAudio()) {
            requestRecordAudioPermission();
            return;
        }

        switch (getModel().getState()) {
            case 0: // idle: start a new recording
                // Each recording gets a new file named after the current time in Joda's default
                // string form.
                getModel().setFile(mDiskCache.makeFile(DateTime.now().toString() + ".m4a"));
                getModel().setRecordingTime(0);
                // Set before the background work starts, because startRecording returns without
                // recording unless the state is still 1.
                getModel().setState(1);
                mTimerSubscription = activity.bind(Observable
                        .create(new Observable.OnSubscribe<Void>() {
                            @Override
                            public void call(Subscriber<? super Void> subscriber) {
                                // If prepare fails, the exception thrown here is delivered as an
                                // error, and doOnError turns it back into state 0.
                                startRecording();
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        })
                        .subscribeOn(Schedulers.computation())
                        .flatMap(new Func1<Void, Observable<Long>>() {
                            @Override
                            public Observable<Long> call(Void aVoid) {
                                // Emits 0, 1, 2 and so on, one second apart and starting at once;
                                // the third tick (value 2) shows 2000 ms.
                                return Observable
                                        .timer(0, 1000, TimeUnit.MILLISECONDS);
                            }
                        }))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                getModel().setState(0);
                                // Refreshed after the state change so the save item becomes
                                // visible again.
                                onPrepareOptionsMenu(mMenu);
                            }
                        })
                        .doOnNext(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                getModel().setRecordingTime(aLong.intValue() * 1000);
                            }
                        })
                        .subscribe(MyObservers.<Long>empty());
                break;
            case 1: // recording: stop it
                // Cancelling the ticker first freezes the displayed time at the last whole second.
                if (mTimerSubscription != null) {
                    mTimerSubscription.unsubscribe();
                    mTimerSubscription = null;
                }
                // Set before stopRecording, so that its menu refresh reads state 2 and shows the
                // save item.
                getModel().setState(2);
                stopRecording();
                break;
            case 2: // recorded: play it back
                // Set to 3 before starting because startPlaying's failure path moves the state
                // back to 2; if no player results, no ticker is started.
                getModel().setState(3);
                startPlaying();
                if (mPlayer == null)
                    break;
                mTimerSubscription = activity.bind(Observable
                        .timer(0, 1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                getModel().setPlayingTime(aLong.intValue() * 1000);
                            }
                        });
                break;
            case 3: // playing: stop playback
                if (mTimerSubscription != null) {
                    mTimerSubscription.unsubscribe();
                    mTimerSubscription = null;
                }
                getModel().setState(4);
                stopPlaying();
                break;
            // Same as state 2: replays the recording from the start with a fresh player.
            case 4: // playback stopped: play again
                getModel().setState(3);
                startPlaying();
                if (mPlayer == null)
                    break;
                mTimerSubscription = activity.bind(Observable
                        .timer(0, 1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                getModel().setPlayingTime(aLong.intValue() * 1000);
                            }
                        });
                break;
        }
    }

    /**
     * Runs on a computation thread and is synchronized with stopRecording, so a stop cannot
     * release the recorder while it is being set up.
     */
    private synchronized void startRecording() {
        File output = getModel().getFile();
        if (output == null)
            throw new IllegalStateException("Output file is null");
        // A stop or delete that ran before this thread got here has already moved the state on, so
        // no recorder is created.
        if (getModel().getState() != 1)
            return;

        // The menu is touched on the main thread; with state 1 already set, this hides the save
        // item.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                onPrepareOptionsMenu(mMenu);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(MyObservers.<Void>empty());

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(output.getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Caps a recording at 100 minutes (6,000,000 ms).
        mRecorder.setMaxDuration(100 * 60 * 1000);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            mRecorder.release();
            mRecorder = null;
            // Rethrown so the caller's stream ends in an error instead of ticking with no
            // recorder.
            throw new IllegalStateException(e);
        }

        mRecorder.start();
    }

    /**
     * Called from the click handler, from reset and from save; with no recorder it does nothing,
     * so repeated calls have no effect.
     */
    private synchronized void stopRecording() {
        if (mRecorder != null) {
            Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    onPrepareOptionsMenu(mMenu);
                    subscriber.onCompleted();
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(MyObservers.<Void>empty());
            // The menu refresh above is only queued to the main thread; stop then finishes the
            // file before the recorder is released.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startPlaying() {
        File input = getModel().getFile();
        if (input == null)
            throw new IllegalStateException("Input file is null");

        // Each playback builds a new player from the file's path.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(input.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The time is reset first so the stopped state shows zero; onButtonClick then
                    // moves state 3 to 4, cancels the ticker and releases the player.
                    getModel().setPlayingTime(0);
                    onButtonClick();
                }
            });
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            mPlayer.release();
            mPlayer = null;
            // Goes back to recorded so the next click tries playback again; the caller sees the
            // null player and starts no ticker.
            getModel().setState(2);
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDeleteButtonClick() {
        // Removes the recording from disk and returns to idle, so the next click records into a
        // new file.
        File file = getModel().getFile();
        if (file != null && file.exists()) {
            file.delete();
        }
        getModel().setFile(null);
        getModel().setState(0);
    }

    @Override
    public void onTimeClick() {

    }

    public interface OnResultListener {
        void onResult(Uri uri);
    }

    public void onSave(final OnResultListener listener) {
        // Stops any running recording first so the file is complete before its Uri is handed out.
        // Nothing is reported if there is no file, the file is missing, or no listener was given.
        stopRecording();
        File file = getModel().getFile();
        if (file != null && file.exists() && listener != null) {
            listener.onResult(AttachmentHelper.makeAudioRecordUri(file));
        }
    }

    /**
     * May be called with null; the null is stored, and later refreshes do nothing until a menu is
     * supplied.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        if (mMenu != null) {
            MenuItem item = menu.findItem(R.id.action_save);
            if (item != null) {
                // hidden while recording
                item.setVisible(getModel().getState() != 1);
            }
        }
    }

    /**
     * Sends the permission request; subclasses can override how it is requested.
     */
    protected void requestRecordAudioPermission() {
        PermissionsManager.sendRequestRecordAudioPermission();
    }
}
