/*
 * Shows a search box and a list of matching items, reloading the list 800 ms after the user stops
 * typing. Each text change cancels the pending query in sendQuery. When a query fires,
 * ITEMS_ALL_LOADER fetches up to 25 matching rows, readItemsIds turns them into a set of ids in
 * mItemsIds, and ITEMS_IDS_LOADER then loads the rows for that set into mAdapter. A lone result is
 * opened automatically once per query. Clicks go through SearchItemController, which in result
 * mode hands the chosen model to the activity's ResultListener instead of opening it.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.controllers.ContextItemController;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.ObservableRecyclerView;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class SearchItemsFragment extends BaseFragmentWithLoader {

    /**
     * Row cap for ITEMS_ALL_LOADER, also used as the initial capacity of mItemsIds.
     */
    private static final int DEFAULT_LIMIT = 25;
    /**
     * Loader ids that getCursor and onLoadFinished switch on; any other id makes getCursor throw.
     */
    private static final int ITEMS_ALL_LOADER = 1;
    private static final int ITEMS_IDS_LOADER = 2;

    /**
     * Assigned by SearchItemsFragment$$ViewInjector during ButterKnife.inject in onCreateView and
     * cleared by its reset, so they are usable only while the view exists.
     */
    public EditText queryView;
    public ProgressBar progressView;
    public ObservableRecyclerView recyclerView;

    /**
     * Latest query text from the watcher, which ITEMS_ALL_LOADER passes to filter() when it builds
     * its cursor.
     */
    private CharSequence mConstraint;
    /** The query's one match was opened: later loads of the same query (on return here) open nothing. */
    private boolean mAutoOpened;
    private ListItemAdapter mAdapter;
    /**
     * Pending delayed query, which sendQuery unsubscribes before scheduling the next one.
     */
    private Subscription mSubscription;
    /**
     * Null unless the host activity implements ResultListener (see onAttach).
     */
    private ResultListener mResultListener;

    /**
     * Ids that ITEMS_IDS_LOADER loads, filled by readItemsIds from the ITEMS_ALL_LOADER result.
     */
    private final HashSet<String> mItemsIds = new HashSet<>(DEFAULT_LIMIT);
    private final Object LOCK = new Object();
    private SearchItemController mSearchItemController;

    public static SearchItemsFragment newInstance() {
        return new SearchItemsFragment();
    }

    /**
     * Marks the fragment to return a picked item through ResultListener rather than open it; both
     * SearchItemController handlers read this flag from the arguments.
     */
    public static SearchItemsFragment newInstanceWithResult() {
        SearchItemsFragment fragment = new SearchItemsFragment();
        fragment.getArguments().putBoolean("com.symezo.android.Extra.WAIT_RESULT_EXTRA", true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ResultListener is accepted; mResultListener then stays
        // null and result-mode clicks are dropped.
        try {
            mResultListener = (ResultListener) activity;
        } catch (ClassCastException ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968695, container, false);
        ButterKnife.inject(this, rootView);

        // Must exist before the adapter receives it as view listener and before any load can
        // auto-open a result.
        mSearchItemController = new SearchItemController((BaseActivity) getActivity(), this);

        mAdapter = new ListItemAdapter(getActivity(), 2130968723, -1, true);
        mAdapter.setViewListener(mSearchItemController);
        mAdapter.setShowDone(true);
        mAdapter.sortAsSearchResults();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        HeaderDecoration.apply(recyclerView, mAdapter);

        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text, so emptying the field removes it.
                showClearView(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable query) {
                // A new query may auto-open its single result again, so the flag is reset before
                // the load is scheduled.
                mConstraint = query;
                mAutoOpened = false;
                sendQuery(query);
            }
        });
        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The watcher has already sent the query, so the search key only closes the
                // keyboard and consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        queryView.setOnTouchListener(new DrawableTouchListener() {
            @Override
            public void onRightDrawableClick() {
                // Clearing the text runs afterTextChanged, which sends an empty query that empties
                // the list.
                queryView.setText("");
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted with a 100 ms delay rather than called directly, so it runs after onResume has
        // returned.
        queryView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.show(queryView);
            }
        }, 100);
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * ITEMS_ALL_LOADER returns only the id, parent id and type of up to 25 rows matching
     * mConstraint, including done items, in search order and leaving out the company item's id.
     * ITEMS_IDS_LOADER returns the builder's default projection for the ids in mItemsIds, in the
     * same order.
     */
    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        switch (loader) {
            case ITEMS_ALL_LOADER: {
                UIDataProvider.CursorListBuilder listBuilder = AppManager.getInstance().getUIDataProvider().makeListBuilder();
                return listBuilder
                        .projection(new String[]{
                                "_id",
                                "item_parent_id",
                                "item_type"
                        })
                        .showDone(true)
                        .filter(mConstraint)
                        .searchSort()
                        .withoutIds(Collections.singletonList(String.valueOf(ProfileListsModel.getInstance().getCompanyItemId())))
                        .limit(DEFAULT_LIMIT)
                        .build();
            }
            case ITEMS_IDS_LOADER: {
                UIDataProvider.CursorListBuilder listBuilder = AppManager.getInstance().getUIDataProvider().makeListBuilder();
                return listBuilder
                        .showDone(true)
                        .itemIds(mItemsIds)
                        .searchSort()
                        .build();
            }
        }
        // Reached only for a loader id other than the two above.
        throw new IllegalArgumentException("Can't define loader");
    }

    /**
     * Chains the two loaders. The ITEMS_ALL_LOADER result is only read for ids and never shown;
     * ITEMS_IDS_LOADER is then restarted, and its cursor is what the adapter displays.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ITEMS_ALL_LOADER: {
                Timber.d("ITEMS_ALL_LOADER:" + data.getCount());
                readItemsIds(data);
                // restartLoader rather than initLoader, so each new id set produces a fresh load
                // instead of reusing the previous cursor.
                getLoaderManager().restartLoader(ITEMS_IDS_LOADER, null, this);
                break;
            }
            case ITEMS_IDS_LOADER: {
                Timber.d("ITEMS_IDS_LOADER:" + data.getCount());
                mAdapter.swapCursor(data);
                // The progress bar is hidden and the list faded in even when nothing matched; in
                // that case a toast is shown as well.
                Views.gone(progressView);
                Views.fadeIn(recyclerView);
                if (mAdapter.isEmpty())
                    toast(getString(2131296809));
                // Automatic selection of the only element in response to query
                if (mAdapter.getItemCount() == 1)
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so it runs after the RecyclerView has had a chance to bind
                            // position 0. If no holder exists yet, nothing is opened and this load
                            // does not retry.
                            ListItemAdapter.ViewHolder viewHolder = (ListItemAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                            if (viewHolder != null && !mAutoOpened) {
                                mAutoOpened = true;
                                mSearchItemController.onModelAutoClick(mAdapter.getModel(0));
                            }
                        }
                    });
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Rebuilds mItemsIds from a cursor under LOCK. Example: rows (id 10, type 1), (id 11, type 3,
     * parent 10) and (id 12, type 3, parent 20) give {-1, 10, 20}. The HashSet merges parent 10
     * with item 10, so having fewer ids than rows is normal.
     */
    private void readItemsIds(Cursor cursor) {
        synchronized (LOCK) {
            mItemsIds.clear();
            // This also keeps the set non-empty when the query matched nothing.
            mItemsIds.add("-1"); // default value to stay list untouched
            // A null or empty cursor leaves only the -1 entry.
            if (cursor != null && cursor.moveToFirst()) {
                int typeIndex = cursor.getColumnIndex("item_type");
                int idIndex = cursor.getColumnIndex("_id");
                int parentIdIndex = cursor.getColumnIndex("item_parent_id");
                do {
                    // items of type 3 are represented by their parent
                    if (cursor.getInt(typeIndex) == 3)
                        mItemsIds.add(cursor.getString(parentIdIndex));
                    else
                        mItemsIds.add(cursor.getString(idIndex));
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Debounces typing. Each call unsubscribes the previous pending query, and delaySubscription
     * holds the new one for 800 ms, so only text left unchanged that long reaches doOnNext; typing
     * a, ab, abc within 800 ms runs only for abc. Subscription happens on the handler from
     * AppManager.getMainHandler(), which is where restartLoader and swapCursor are then called.
     */
    private void sendQuery(Editable query) {
        if (mSubscription != null)
            mSubscription.unsubscribe();
        mSubscription = Observable
                .just(query.toString())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Blank or whitespace-only text (after Strings.trim) starts no query;
                        // instead it empties the id set and detaches the adapter's cursor.
                        if (!TextUtils.isEmpty(Strings.trim(s))) {
                            getLoaderManager().restartLoader(ITEMS_ALL_LOADER, null, SearchItemsFragment.this);
                        } else {
                            mItemsIds.clear();
                            mAdapter.swapCursor(null);
                        }
                    }
                }).subscribeOn(AndroidSchedulers.handlerThread(AppManager.getInstance().getMainHandler()))
                .delaySubscription(800, TimeUnit.MILLISECONDS)
                .subscribe(MyObservers.<String>empty());
    }

    /**
     * Posts the hide to the field's queue, so it runs after the current callback, for example
     * after onPause returns.
     */
    protected void hideKeyboard() {
        queryView.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.hide(queryView);
            }
        });
    }

    /**
     * Changes the right-hand drawable only when its state differs, so keystrokes that keep the
     * same state do not reset it.
     */
    protected void showClearView(boolean show) {
        if (show) {
            if (!isClearViewShown())
                queryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2130837833, 0);
        } else {
            if (isClearViewShown())
                queryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    protected boolean isClearViewShown() {
        // Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
        // bottom.
        return queryView.getCompoundDrawables()[2] != null;
    }

    /*
        Listeners
     */
    protected class DrawableTouchListener implements View.OnTouchListener {
        /**
         * Treats a finger lift inside the rightmost drawable-width strip of queryView as a tap on
         * the right drawable. For example, with a 400 px wide field and a 48 px icon, ACTION_UP at
         * x >= 352 calls onRightDrawableClick and consumes the event; anything else returns false
         * so the EditText handles it normally.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                final Drawable drawable = queryView.getCompoundDrawables()[2];
                if (drawable != null && event.getX() >= queryView.getWidth() - drawable.getBounds().width()) {
                    onRightDrawableClick();
                    return true;
                }
            }
            return false;
        }

        /**
         * Does nothing by default; onCreateView overrides it to clear the query.
         */
        public void onRightDrawableClick() {
        }
    }


    /**
     * Implemented by a host activity to receive the model picked in result mode.
     */
    public interface ResultListener {
        void onClickModel(ListItemModel model);
    }


    /**
     * Handles clicks on search results
     */
    protected static class SearchItemController extends ContextItemController {

        public SearchItemController(BaseActivity activity, BaseFragment baseFragment) {
            super(activity, baseFragment);
        }

        /**
         * In result mode this hands the model to the fragment's ResultListener, or drops it when
         * the activity has none; otherwise it uses ContextItemController's default handling.
         */
        @Override
        public void onModelClick(ListItemModel model) {
            BaseFragment fragment = getFragment();
            boolean waitForResult = fragment.getArguments().getBoolean("com.symezo.android.Extra.WAIT_RESULT_EXTRA", false);
            if (waitForResult) {
                SearchItemsFragment searchFragment = (SearchItemsFragment) fragment;
                if (searchFragment.mResultListener != null)
                    searchFragment.mResultListener.onClickModel(model);
            } else {
                super.onModelClick(model);
            }
        }

        /**
         * Used for the automatic single-result open. In result mode it does nothing, so a lone
         * result never reaches the listener without a tap; otherwise it acts like
         * super.onModelClick.
         */
        public void onModelAutoClick(ListItemModel model) {
            BaseFragment fragment = getFragment();
            boolean waitForResult = fragment.getArguments().getBoolean("com.symezo.android.Extra.WAIT_RESULT_EXTRA", false);
            if (!waitForResult) {
                super.onModelClick(model);
            }
        }
    }
}
