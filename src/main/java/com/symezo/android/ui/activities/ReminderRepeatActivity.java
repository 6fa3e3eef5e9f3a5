package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.ReminderCustomRepeatAdapter;
import com.symezo.android.ui.adapters.ReminderRepeatAdapter;
import com.symezo.android.ui.decorators.SettingsItemDecoration;
import com.symezo.android.ui.dialogs.PickerBottomSheetDialog;
import com.symezo.android.ui.models.RecurringViewModel;

/**
 * Picks the repeat rule of a reminder. The first list offers the preset repeats and a custom row;
 * choosing a preset returns it at once. The custom row opens the custom rule editor on the same
 * list, which Done returns. The chosen RecurringViewModel goes back under RESULT_EXTRA.
 */
public class ReminderRepeatActivity extends BaseActivity implements
        ReminderRepeatAdapter.OnReminderRepeatAdapterEventListener,
        ReminderCustomRepeatAdapter.OnReminderCustomRepeatAdapterListener {

    public static final String TAG = ReminderRepeatActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;

    private RecurringViewModel mModel;
    private ReminderRepeatAdapter mRepeatAdapter;
    private ReminderCustomRepeatAdapter mCustomRepeatAdapter;

    public static Intent getIntent(Context context, RecurringViewModel model) {
        return new Intent(context, ReminderRepeatActivity.class)
                .putExtra("EXTRA_RECURRING", model);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler_view);
        mRecyclerView = ButterKnife.findById(this, R.id.recycler_view);

        Toolbar topToolbar = ButterKnife.findById(this, R.id.toolbar_top);
        setSupportActionBar(topToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Edits made before a recreation win over the caller's model.
        if (savedInstanceState == null) {
            mModel = getIntent().getParcelableExtra("EXTRA_RECURRING");
        } else {
            mModel = savedInstanceState.getParcelable("EXTRA_RECURRING");
        }
        if (mModel == null) {
            mModel = new RecurringViewModel(0, null);
        }

        mRepeatAdapter = new ReminderRepeatAdapter(this, mModel);
        mRepeatAdapter.setListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SettingsItemDecoration());

        if (savedInstanceState != null && savedInstanceState.getBoolean("EXTRA_CUSTOM")) {
            showCustomRepeat();
        } else {
            mRecyclerView.setAdapter(mRepeatAdapter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_RECURRING", mModel);
        outState.putBoolean("EXTRA_CUSTOM", isCustomRepeatShown());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reminder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            onDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from the custom editor returns to the preset list; back from the list returns nothing.
     */
    @Override
    public void onBackPressed() {
        if (isCustomRepeatShown()) {
            mRecyclerView.setAdapter(mRepeatAdapter);
            mRepeatAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged() {
        onDone();
    }

    @Override
    public void onCustomClick() {
        // Type 6 is the custom repeat.
        mModel.setRecurringType(6);
        showCustomRepeat();
    }

    @Override
    public void onEveryItemClick(int every) {
        PickerBottomSheetDialog dialog = PickerBottomSheetDialog.newInstance(every);
        dialog.setListener(new PickerBottomSheetDialog.OnPickerBottomSheetDialogListener() {
            @Override
            public void onValueSelected(int value) {
                mModel.setInterval(value);
                mCustomRepeatAdapter.update();
            }
        });
        dialog.show(getSupportFragmentManager(), PickerBottomSheetDialog.TAG);
    }

    private void showCustomRepeat() {
        if (mCustomRepeatAdapter == null) {
            mCustomRepeatAdapter = new ReminderCustomRepeatAdapter(this, mModel);
            mCustomRepeatAdapter.setListener(this);
        } else {
            mCustomRepeatAdapter.update();
        }
        mRecyclerView.setAdapter(mCustomRepeatAdapter);
    }

    private boolean isCustomRepeatShown() {
        return mRecyclerView != null && mCustomRepeatAdapter != null
                && mRecyclerView.getAdapter() == mCustomRepeatAdapter;
    }

    private void onDone() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.symezo.android.Extra.RESULT_EXTRA", mModel));
        finish();
    }
}
