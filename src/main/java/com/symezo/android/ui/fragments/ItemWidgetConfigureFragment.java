/*
 * Shows a card list of items so that a host activity implementing ModelListener can pick one;
 * lists, protected items and items whose parent is the account's trash are left out of it. Loader
 * 0 fills the adapter after a short delay, and the sort popup and show-done toggle change
 * mSortOrder and mShowDone, which getCursor reads on the next query. Choosing search opens
 * SearchItemsActivity for a result, and a returned item id runs loader 1. The single row from
 * loader 1 reaches the listener the same way a tapped card does. The context menu, collaboration
 * and tip callbacks do nothing here.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.ui.activities.SearchItemsActivity;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.SortMenuView;
import com.symezo.android.ui.views.TipView;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class ItemWidgetConfigureFragment extends BaseFragmentWithLoader implements
		ListItemAdapter.ViewListener, SortMenuView.ViewListener {
	public Toolbar toolbarView;
	public RecyclerView recyclerView;

	/**
	 * When non-empty, onLoadFinished reorders the loaded models by each id's position in this
	 * list.
	 */
	private ArrayList<String> mItemIds = new ArrayList<>();

	private ListItemAdapter mAdapter;
	/**
	 * Sort code shared by the adapter and loader 0's query: 0 for the date action, 1 for the
	 * alphabetical action, 4 for action_sort_mdate.
	 */
	private int mSortOrder = 0;
	/**
	 * Whether done items are included in loader 0's query; the show-done menu item flips it.
	 */
	private boolean mShowDone = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the activity does not implement ModelListener, mListener keeps its previous value,
		// and every call site checks it for null.
		try {
			mListener = (ModelListener) activity;
		} catch (ClassCastException e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_widget_configure, container, false);
		ButterKnife.inject(this, rootView);

		// A new adapter is made on a fresh start or when none exists; on a restore with a retained
		// adapter, the old one is reattached to the new RecyclerView.
		if (savedInstanceState == null || mAdapter == null) {
			mAdapter = new WidgetItemsAdapter(getActivity(), R.layout.list_item_card,
					mSortOrder, AppManager.getPreferenceManager().isListsShowDone());
			mAdapter.setViewListener(this);
		}

		recyclerView.setLayoutManager(
				new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(mAdapter);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loader 0 starts 300 ms after the view is created rather than at once; the timer goes
		// through bind before it is subscribed.
		bind(Observable.timer(300, TimeUnit.MILLISECONDS))
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						getLoaderManager().initLoader(0, null, ItemWidgetConfigureFragment.this);
					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates into the toolbar's own menu rather than the menu passed in, because the actions
		// live on the fragment's toolbar.
		inflater.inflate(R.menu.menu_items, toolbarView.getMenu());
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Item actions such as show, hide, protect, edit, mail and share are hidden, since this
		// screen only picks an item; only sort and search stay visible.
		MenuItem show = menu.findItem(R.id.action_show);
		MenuItem hide = menu.findItem(R.id.action_hide);
		MenuItem protect = menu.findItem(R.id.action_protect);
		MenuItem unprotect = menu.findItem(R.id.action_unprotect);
		MenuItem edit = menu.findItem(R.id.action_edit);
		MenuItem mail = menu.findItem(R.id.action_mail);
		MenuItem share = menu.findItem(R.id.action_share);
		MenuItem sort = menu.findItem(R.id.action_sort);
		MenuItem search = menu.findItem(R.id.action_search);
		MenuItem empty = menu.findItem(R.id.action_empty);

		if (show != null)
			show.setVisible(false);
		if (hide != null)
			hide.setVisible(false);
		if (protect != null)
			protect.setVisible(false);
		if (unprotect != null)
			unprotect.setVisible(false);
		if (edit != null)
			edit.setVisible(false);
		if (mail != null)
			mail.setVisible(false);
		if (share != null)
			share.setVisible(false);
		if (sort != null) {
			sort.setVisible(true);
			// The sort action view opens a popup with this fragment as its listener, so the choice
			// comes back through onMenuItemClick.
			MenuItemCompat.getActionView(sort).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SortMenuView) v).showPopup(ItemWidgetConfigureFragment.this, v);
				}
			});
		}
		if (search != null)
			search.setVisible(true);
		if (empty != null)
			empty.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == R.id.action_search) {
			Intent intent = new Intent(getActivity(), SearchItemsActivity.class);
			// Asks the search screen to return the chosen item; request code 1011 is matched in
			// onActivityResult.
			intent.putExtra("com.symezo.android.Extra.WAIT_RESULT_EXTRA", true);
			startActivityForResult(intent, 1011);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1011) {
				long itemId = data.getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
				// The extra defaults to -1 when no id came back, so only a real id runs loader 1;
				// restartLoader rather than initLoader makes a second search rerun with the new
				// bundle.
				if (itemId > -1) {
					Bundle bundle = new Bundle();
					bundle.putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
					getLoaderManager().restartLoader(1, bundle, this);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Only loader 0 is destroyed here; loader 1 is left as it is.
		getLoaderManager().destroyLoader(0);

		super.onDestroyView();
	}

	@Override
	protected Cursor getCursor(int loader, Bundle args) {
		switch (loader) {
			case 0:
				// Loader 0 query: excludes children of the trash id, lists and protected items,
				// applies mSortOrder, and includes done items only when mShowDone is set.
				return AppManager.getInstance().getUIDataProvider().makeListBuilder()
						.withoutParentIds(Arrays.asList(
								String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
						.appendSort(mSortOrder)
						.showDone(mShowDone)
						.withoutLists(true)
						.withoutProtected(true)
						.build();
			case 1:
				// Loader 1 fetches just the one item whose id the search returned in args.
				return AppManager.getInstance().getUIDataProvider().makeListBuilder()
						.itemIds(Arrays.asList(String.valueOf(args.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA"))))
						.build();
		}
		// Any other loader id gets no cursor.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
		switch (loader.getId()) {
			case 0:
				mAdapter.swapCursor(data);
				if (!mItemIds.isEmpty()) {
					ArrayList<ListItemModel> items = new ArrayList<>(mAdapter.getModels());
					// Sorts by descending index in mItemIds; absent ids give -1 and go last. With
					// mItemIds ["5","9"], items 5, 7 and 9 end up ordered 9, 5, 7.
					Collections.sort(items, new Comparator<ListItemModel>() {
						@Override
						public int compare(ListItemModel lhs, ListItemModel rhs) {
							return -Ints.compare(mItemIds.indexOf(String.valueOf(lhs.id)),
									mItemIds.indexOf(String.valueOf(rhs.id)));
						}
					});
					mAdapter.setModel(items);
				}
				break;
			case 1:
				// An empty cursor selects nothing; otherwise the first row is read into a model.
				if (data.moveToFirst()) {
					ListItemModel model = new ListItemModel();
					model.read(data);
					if (mListener != null)
						mListener.onSelect(model);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onModelClick(ListItemModel model) {
		if (mListener != null)
			mListener.onSelect(model);
	}

	@Override
	public void onContextClick(ContextMenuView contextMenu, ListItemModel model) {

	}

	@Override
	public void onAcceptCollaboration(ListItemModel model) {

	}

	@Override
	public void onRejectCollaboration(ListItemModel model) {

	}

	@Override
	public void onShowTip(TipView tipView) {

	}

	@Override
	public void onCloseTip(TipModel tipModel) {

	}

	/**
	 * Same card adapter, but with the context menu turned off, which matches the empty
	 * onContextClick.
	 */
	private class WidgetItemsAdapter extends ListItemAdapter {
		public WidgetItemsAdapter(Context context, int itemLayoutRes, int sortOrder, boolean showAcceptReject) {
			super(context, itemLayoutRes, sortOrder, showAcceptReject);
		}

		@Override
		public boolean isDisableContextMenu() {
			return true;
		}
	}

	@Override
	public boolean onMenuItemClick(Menu menu, MenuItem menuItem) {
		boolean handled = true;
		prepareMenu(menu);
		switch (menuItem.getItemId()) {
			case R.id.action_sort_date: {
				mSortOrder = 0;
				mAdapter.setSortOrder(mSortOrder);
				// getCursor reads mSortOrder, so signalling a change on the items URI lets a
				// requery apply the new order.
				AppManager.getInstance().getUIDataProvider()
						.notifyChange(Contract.Items.CONTENT_URI);
				break;
			}
			case R.id.action_sort_alph: {
				mSortOrder = 1;
				mAdapter.setSortOrder(mSortOrder);
				AppManager.getInstance().getUIDataProvider()
						.notifyChange(Contract.Items.CONTENT_URI);
				break;
			}
			case R.id.action_sort_mdate: {
				mSortOrder = 4;
				mAdapter.setSortOrder(mSortOrder);
				AppManager.getInstance().getUIDataProvider()
						.notifyChange(Contract.Items.CONTENT_URI);
				break;
			}
			case R.id.action_show_done: {
				menuItem.setChecked(!menuItem.isChecked());
				mShowDone = menuItem.isChecked();
				// Items cannot be selected while done items are shown.
				mAdapter.setSelectable(!mShowDone);
				mAdapter.setShowDone(mShowDone);
				ProfileListsModel.getInstance().queryCount();
				AppManager.getInstance().getUIDataProvider()
						.notifyChange(Contract.Items.CONTENT_URI);
				break;
			}
			default:
				handled = false;
		}

		return handled;
	}

	@Override
	public void prepareMenu(Menu menu) {
		// Checks the sort item matching mSortOrder; any code other than 0, 1 or 4 leaves all three
		// unchecked. The lists-first option is hidden because lists are excluded from the query.
		if (menu != null) {
			MenuItem sortAlpha = menu.findItem(R.id.action_sort_alph);
			MenuItem sortDate = menu.findItem(R.id.action_sort_date);
			MenuItem sortMDate = menu.findItem(R.id.action_sort_mdate);
			switch (mSortOrder) {
				case 1: {
					if (sortAlpha != null)
						sortAlpha.setChecked(true);
					break;
				}
				case 0: {
					if (sortDate != null)
						sortDate.setChecked(true);
					break;
				}
				case 4: {
					if (sortMDate != null)
						sortMDate.setChecked(true);
					break;
				}
			}

			MenuItem listsFirst = menu.findItem(R.id.action_lists_first);
			if (listsFirst != null)
				listsFirst.setVisible(false);

			MenuItem showDone = menu.findItem(R.id.action_show_done);
			if (showDone != null)
				showDone.setChecked(mShowDone);
		}
	}

	private ModelListener mListener;

	/**
	 * The host activity gets the chosen item from a card tap or from a search result.
	 */
	public interface ModelListener {
		public void onSelect(ListItemModel model);
	}
}
