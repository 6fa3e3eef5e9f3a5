/*
 * Shows a what's-new list once per app version. On an io thread it compares the stored version
 * name with the hard-coded 2.15. If they differ, it loads releases from the API, gathers the
 * changes listed under 2.15 and broadcasts them locally. After updateAppVersionName stores 2.15,
 * checkReleases finds a match and sends nothing.
 */
package com.symezo.android.managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.ReleaseModel;
import com.symezo.android.ui.models.ReleaseChangeViewModel;
import com.symezo.android.utils.MyObservers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

@SuppressWarnings("ConstantConditions")
public class ReleasesManager {
    @SuppressWarnings("all")
    public static void checkReleases() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                String oldVersionName = AppManager.getPreferenceManager().getAppVersionName();
                String versionName = "2.15";

                // A null stored name also differs, so a first run fetches too.
                if(!versionName.equals(oldVersionName)){
                    List<ReleaseModel> models = AppManager.getInstance().getApi().getReleases();

                    if (models != null && !models.isEmpty()) {
                        // A HashSet, so changes equal under ReleaseChangeViewModel's own equality
                        // collapse into one, and the list order is not kept.
                        Set<ReleaseChangeViewModel> viewModels = new HashSet<>();

                        for (ReleaseModel model : models) {
                            if (model.version.equals("2.15")) {
                                for (ReleaseModel.ReleaseChange releaseChange : model.changes) {
                                    viewModels.add(new ReleaseChangeViewModel(releaseChange.id, releaseChange.description, releaseChange.image));
                                }
                            }
                        }

                        // Sent whenever the release list is non-empty, even when no release
                        // matched 2.15 and the list is empty.
                        LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(new Intent("com.symezo.android.Actions.SHOW_WHATS_NEW")
                                .putParcelableArrayListExtra("com.symezo.android.EXTRA_DATA", new ArrayList<>(viewModels)));
                    }
                }

                // Emits one null and then completes; the work lives in the body above, not in what
                // subscribers receive.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(MyObservers.empty());
    }

    public static void updateAppVersionName() {
        AppManager.getPreferenceManager().setAppVersionName("2.15");
    }
}
