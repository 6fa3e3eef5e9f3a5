/*
 * Handles a create-note intent by turning its extras into a new item in the account's inbox,
 * saving it in the background and then closing. Nothing happens unless the account is
 * authenticated, the intent action matches and extras are present. The title falls back to a
 * string resource when no subject is given. The activity closes once the save emits a result or
 * fails.
 */
package com.symezo.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.AppManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.models.ItemViewModel;

import org.joda.time.DateTime;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class VoiceNoteActivity extends BaseActivity {
    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        // Without an authenticated account there is no inbox to save into, so the activity closes
        // at once.
        if (!AppManager.getInstance().getAccount().isAuthenticated()) {
            finish();
            return;
        }

        if ("com.google.android.gms.actions.CREATE_NOTE".equals(getIntent().getAction())) {

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // read the title
                String title = extras.getString(Intent.EXTRA_SUBJECT, getString(2131296805));
                Timber.tag("VoiceNoteActivity").d("Note title - %s", title);
                String content = extras.getString(Intent.EXTRA_TEXT);
                Timber.tag("VoiceNoteActivity").d("Note content - %s", content);

                ItemViewModel model = new ItemViewModel();
                model.setTitle(title);
                model.setContent(content);
                // The name is derived from the model, so title and content must be set on it
                // before this call.
                model.setName(ItemManager.getNewItemTitle(model));
                model.setParentId(AppManager.getInstance().getAccount().getInboxId());
                model.setType(0);
                model.setCreatedAt(DateTime.now().getMillis());

                // The save runs on the IO scheduler and results come back on the main thread,
                // where calling finish() is allowed. onNext and onError both close the screen, so
                // a failed save still ends the activity.
                ItemManager.saveObservable(model, true, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ItemViewModel>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                finish();
                            }

                            @Override
                            public void onNext(ItemViewModel itemViewModel) {
                                finish();
                            }
                        });
            }
        }
    }
}
