/*
 * Shows a list of release changes in a dialog with only an OK button. show copies the models into
 * the arguments and displays the dialog. onCreate reads them back into a WhatsNewAdapter, and
 * onViewCreated attaches that adapter to the injected list. onDismiss calls
 * ReleasesManager.updateAppVersionName once the dialog closes.
 */
package com.symezo.android.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.managers.ReleasesManager;
import com.symezo.android.ui.adapters.WhatsNewAdapter;
import com.symezo.android.ui.models.ReleaseChangeViewModel;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewDialog extends BaseDialogFragmentNew {

    private WhatsNewAdapter mAdapter;

    @InjectView(R.id.dialogReleaseChangeRecyclerView) RecyclerView recyclerView;

    public static void show(FragmentActivity activity, List<ReleaseChangeViewModel> models) {
        WhatsNewDialog dialog = new WhatsNewDialog();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type.
        args.putParcelableArrayList("com.symezo.android.EXTRA_DATA", new ArrayList<>(models));
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_TAG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ReleaseChangeViewModel> models;
        // Without arguments the adapter gets an empty list.
        if(getArguments() != null) {
            models = getArguments().getParcelableArrayList("com.symezo.android.EXTRA_DATA");
        } else {
            models = new ArrayList<>();
        }
        mAdapter = new WhatsNewAdapter(getActivity(), models);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the side padding of the inherited container is removed, so the list spans the full
        // width while top and bottom keep their values.
        container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Left empty; the OK button has nothing to report.
     */
    @Override
    protected void onPositive() {
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.whats_new);
    }

    @Override
    protected String getPositiveText() {
        return getString(R.string.ok);
    }

    @Override
    protected String getNegativeText() {
        // Null text leaves out the negative button.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_whats_new;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after the base dismissal handling, on every path that reaches onDismiss.
        ReleasesManager.updateAppVersionName();
    }
}
