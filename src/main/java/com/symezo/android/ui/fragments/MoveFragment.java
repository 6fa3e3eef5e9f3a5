/*
 * Lets the user browse the hierarchy of lists and pick one as the destination for an item,
 * returning the chosen list id as the activity result. mCurrentId holds the list being browsed (0
 * is the top level) and changes through row taps and the up button. Either action clears the
 * search box, and that clearing is what reloads the list through the text watcher. Text typed into
 * the search box is debounced through an Rx observable and restarts either the children loader or
 * the search loader. After each list load, a third loader looks up the names of every id that
 * appears in the rows' paths and hands them to the adapter as a path map.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.adapters.MoveListItemAdapter;
import com.symezo.android.ui.dialogs.TextInputDialog;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.TipView;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MoveFragment extends BaseFragmentWithLoader {

    public static final String TAG               = MoveFragment.class.getSimpleName();
    private static final String ARG_QUERY        = "ARG_QUERY";
    private static final String ARG_PARENT_IDS   = "ARG_PARENT_IDS";
    /**
     * Loader ids select the branch in both getCursor and onLoadFinished. LOADER_PARENT_NAMES is
     * started only after one of the other two finishes.
     */
    private static final int LOADER_TOP_LEVEL    = 0;
    private static final int LOADER_QUERY        = 1;
    private static final int LOADER_PARENT_NAMES = 2;
    // views, injected by MoveFragment$$ViewInjector
    public ProgressBar progressView;
    public TextView titleView;
    public RecyclerView recyclerView;
    public View okView;
    public View upView;
    public ImageView upIcon;
    public ImageView newListView;
    public EditText queryView;
    public View clearSearchView;
    /**
     * The list being browsed, starting at the parent id from the arguments. At 0 the toolbar shows
     * the default title and the up button is hidden.
     */
    private long mCurrentId = 0;
    /**
     * Set by the first tap or up press. The OK button stays hidden until this is true.
     */
    private boolean mIsChanged;
    /**
     * The item being moved. It is excluded from every list query in getCursor.
     */
    private long mItemId;
    /**
     * The pending delayed query. It is unsubscribed before each replacement, so only the latest
     * text reaches SendQueryObserver.
     */
    private Subscription mSubscription;
    private MoveListItemAdapter mAdapter;

    /**
     * Writes both ids into the fragment's argument bundle, which onCreate reads back.
     */
    public static MoveFragment newInstance(long parentId, long itemId) {
        final MoveFragment fragment = new MoveFragment();
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", parentId);
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0, which opens the browser at the top level.
        mCurrentId = getArguments().getLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA");
        mItemId = getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater activityInflater = LayoutInflater.from(getActivity());
        final View result = activityInflater.inflate(R.layout.move_layout, container, false);
        // Injection must come before any field below is touched.
        ButterKnife.inject(this, result);
        upIcon.setColorFilter(Views.resolveColor(getActivity(), android.R.attr.textColorSecondary));

        mAdapter = new MoveListItemAdapter(getActivity(), R.layout.item_row_view_simple, 1, false);
        mAdapter.setShowDone(AppManager.getPreferenceManager().isListsShowDone());
        mAdapter.setViewListener(makeViewListener());
        mAdapter.setDisableContextMenu(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        recyclerView.setAdapter(mAdapter);

        // Confirms the list currently shown as the destination.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final Intent intent = new Intent();
                intent.putExtra("com.symezo.android.Extra.RESULT_EXTRA", mCurrentId);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        // Steps to the parent of the current list and titles the toolbar with the parent's name.
        // For example, current 42 with parent 7 becomes current 7. Clearing the query then reloads
        // the children of 7 through the text watcher with no delay.
        upView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mIsChanged = true;
                final ItemRow currentRow = getRowByLocalId(mCurrentId);
                mCurrentId = currentRow.getParentId();
                final ItemRow row = getRowByLocalId(mCurrentId);
                queryView.setText("");
                refreshToolbar(mCurrentId, row.getName());
            }
        });
        newListView.setColorFilter(AppManager.getColor(android.R.color.white));
        newListView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The typed name becomes a new list created under the list currently shown.
                Observable<String> observable = TextInputDialog.inputTextObservable(getActivity(),
                        getString(R.string.item_create_dialog_hint), "", "",
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                observable.subscribe(new Observer<String>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) {

                    }

                    @Override public void onNext(String s) {
                        ItemManager.createNewListObservable(s, mCurrentId)
                                .subscribe(MyObservers.empty());
                    }
                });
            }
        });
        // At the top level no row is read and the title falls back to the default string.
        if (mCurrentId != 0) {
            final ItemRow row = getRowByLocalId(mCurrentId);
            refreshToolbar(mCurrentId, row.getName());
        } else {
            refreshToolbar(mCurrentId, null);
        }
        Views.setVisible(upView, mCurrentId > 0);
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                queryView.setText("");
            }
        });
        queryView.setCompoundDrawablesWithIntrinsicBounds(
                AppManager.getDrawable(R.drawable.ic_search_24dp,
                        AppManager.getColor(R.color.colorTintedPrimaryShade1)), null, null, null);
        queryView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Each edit cancels the previous pending query and schedules a new one for the full
            // current text.
            @Override public void afterTextChanged(Editable s) {
                if (mSubscription != null) {
                    mSubscription.unsubscribe();
                }
                mSubscription = sendQueryObservable(s).subscribe(new SendQueryObserver());
            }
        });
        // The search key reschedules the query, which still waits one second if the text is not
        // blank, and hides the keyboard. Returning true consumes the action.
        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSubscription != null) {
                        mSubscription.unsubscribe();
                    }
                    mSubscription = sendQueryObservable(v.getText()).subscribe(new SendQueryObserver());
                    KeyboardUtil.hide(v);
                    return true;
                }
                return false;
            }
        });
        return result;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        // The home button leaves with RESULT_CANCELED, so no destination is returned.
        case android.R.id.home:
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    /**
     * Reads the first row of the item with this local id through the app's reader factory.
     */
    private ItemRow getRowByLocalId(long parentId) {
        final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        final Cursor cursor = dataProvider.getItemByLocalId(parentId);
        return AppManager.getInstance().getReaderFactory().reader(ItemRow.class).first(cursor);
    }

    private ListItemAdapter.ViewListener makeViewListener() {
        return new ListItemAdapter.ViewListener() {

            // Descends into the tapped list. Clearing the query reloads that list's children
            // through the text watcher.
            @Override public void onModelClick(ListItemModel model) {
                mIsChanged = true;
                mCurrentId = model.id;
                queryView.setText("");
                refreshToolbar(mCurrentId, model.name);
            }

            @Override
            public void onContextClick(ContextMenuView contextMenu, ListItemModel model) {
            }

            @Override public void onAcceptCollaboration(ListItemModel model) { }

            @Override public void onRejectCollaboration(ListItemModel model) {

            }

            @Override public void onShowTip(TipView tipView) { }

            @Override public void onCloseTip(TipModel tip) {

            }
        };
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load shows the children of the starting list.
        getLoaderManager().initLoader(LOADER_TOP_LEVEL, null, this);
    }

    /**
     * The parent-names loader returns the names for the ids passed in its arguments. Both list
     * loaders share one builder, which removes the moved item and the trash, removes the trash's
     * children, keeps only lists, and applies the show-done preference and sort 1.
     */
    @Override protected Cursor getCursor(int id, Bundle args) {
        switch (id) {
        case LOADER_PARENT_NAMES:
            final ArrayList<String> params = args.getStringArrayList(ARG_PARENT_IDS);
            return AppManager.getInstance().getUIDataProvider().getItemNames(params);
        default:
            final UIDataProvider.CursorListBuilder builder
                    = AppManager.getInstance().getUIDataProvider().makeListBuilder()
                                .withoutIds(Arrays.asList(
                                        String.valueOf(mItemId),
                                        String.valueOf(AppManager.getInstance().getAccount().getTrashId())
                                ))
                                .showDone(AppManager.getPreferenceManager().isListsShowDone())
                                .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance()
                                                                                                      .getAccount()
                                                                                                      .getTrashId())))
                                .onlyLists(true)
                                .appendSort(1);
            // The search filter is not restricted to a parent, so its results can come from any
            // list. Only the top-level loader is scoped to mCurrentId.
            switch (id) {
            case LOADER_QUERY:
                builder.filter(args.getString(ARG_QUERY));
                break;
            case LOADER_TOP_LEVEL:
                builder.parentId(mCurrentId);
                break;
            default:
                break;
            }
            return builder.build();
        }
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case LOADER_TOP_LEVEL:
        // Search results are treated as the top level (parentId 0), which hides the new-list, up
        // and OK controls. The title shown is kept as it is.
        case LOADER_QUERY: {
            final long parentId;
            if (loader.getId() == LOADER_QUERY) {
                parentId = 0;
            } else {
                parentId = mCurrentId;
            }
            refreshToolbar(parentId, titleView.getText());
            Views.gone(progressView);
            // The old path map is cleared before the swap, so new rows never show names from the
            // previous result.
            mAdapter.setPathMap(null);
            mAdapter.swapCursor(cursor);
            Views.fadeIn(recyclerView);
            Views.setVisible(upView, parentId > 0);

            // Collects every id in each row's slash-separated path. For example, paths "3/8" and
            // "3/9" give {3, 8, 9}. Without any ids, an empty map is set directly and no lookup
            // runs.
            final Set<String> parentIds = new HashSet<>();
            for (ListItemModel model : mAdapter.getModels()) {
                parentIds.addAll(Strings.subStrings(model.getPath(), "/"));
            }
            if (parentIds.isEmpty()) {
                mAdapter.setPathMap(new HashMap<String, String>());
            } else {
                final Bundle args = new Bundle();
                args.putStringArrayList(ARG_PARENT_IDS, new ArrayList<>(parentIds));
                getLoaderManager().initLoader(LOADER_PARENT_NAMES, args, this);
            }
            break;
        }
        case LOADER_PARENT_NAMES: {
            final Map<String, String> map = new HashMap<>();
            // A null cursor leaves the map empty, but it is still handed to the adapter.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                    final String name = cursor.getString(cursor.getColumnIndex("item_name"));
                    map.put(id, name);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            mAdapter.setPathMap(map);
            // The loader is destroyed so that the next initLoader call builds a fresh one with the
            // new ids, instead of returning this finished loader.
            getLoaderManager().destroyLoader(loader.getId());
            break;
        }
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) { }

    /**
     * Blank text (after trimming) is emitted at once, and anything else after one second.
     * delaySubscription starts that wait only on subscribe, so an unsubscribe within the second
     * drops it. Typing "a" then "ab" quickly lets only "ab" through. The result is delivered on
     * the main thread, where the loader restarts run.
     */
    private Observable<CharSequence> sendQueryObservable(CharSequence s) {
        long delay = TextUtils.isEmpty(Strings.trim(s)) ? 0 : 1000;
        return Observable.just(s)
                               .delaySubscription(delay, TimeUnit.MILLISECONDS)
                               .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An empty title falls back to the default location prompt. The new-list button and the up
     * button's enabled state need a list above 0. OK also needs mIsChanged.
     */
    private void refreshToolbar(long parentId, CharSequence title) {
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.select_location)
                : title);
        final boolean isParent = parentId > 0;
        Views.setVisible(newListView, isParent);
        Views.setVisible(okView, isParent && mIsChanged);
        upView.setEnabled(isParent);
    }

    /**
     * Blank text restarts the children loader for mCurrentId. Otherwise the search loader restarts
     * with the trimmed text, and the restart discards any earlier query's load.
     */
    private class SendQueryObserver implements Observer<CharSequence> {
        @Override public void onCompleted() { }

        @Override public void onError(Throwable e) { }

        @Override public void onNext(CharSequence query) {
            if (TextUtils.isEmpty(Strings.trim(query))) {
                getLoaderManager().restartLoader(LOADER_TOP_LEVEL, null, MoveFragment.this);
            } else {
                final Bundle args = new Bundle();
                args.putString(ARG_QUERY, Strings.trim(query));
                getLoaderManager().restartLoader(LOADER_QUERY, args, MoveFragment.this);
            }
        }
    }
}
