/*
 * Lays out one check item's detail screen as a list: an optional RTA row, the content row, the
 * checklist row and its check items, assign, due date, reminder and recurring task rows, the links
 * with an add-link row when editing is allowed, previews and attachments through the base class,
 * then a comments header and the comments. getItemViewType walks a position through these sections
 * in that order, and getItemCount and the position helpers subtract the same section sizes, so
 * they must change together. Bind methods read the shared mItemModel and forward clicks to
 * mItemAdapterListener; onModelChanged reloads mCheckItems when the checklist changes.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.adapters.viewholders.CheckItemVH;
import com.symezo.android.ui.fragments.CheckItemFragment;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.ItemCommentViewModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.views.ContentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.RecurringUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CheckItemAdapter
		extends BaseAttachmentAdapter<CheckItemViewModel, CheckItemFragment.CheckItemAdapterListener> {

	// View types of the fixed rows: content, checklist, assign, due date, reminder, recurring task
	private static final int[] TOP_GROUP_PROPERTIES =
			{
					3,
					14,
					4,
					5,
					6,
					12
			};

	/**
	 * Copy of the linked checklist item's check list; its size sets how many check item rows sit
	 * between the checklist row and the assign row, and it stays empty when the model has no
	 * checklist item.
	 */
	private final List<CheckItemModel> mCheckItems = new ArrayList<>();

	public CheckItemAdapter(CheckItemViewModel itemModel) {
		super(itemModel);
		// The checklist is loaded before any count is asked for, because getItemCount and every
		// position helper read mCheckItems.
		updateChecklist();
	}

	/**
	 * Rebuilds mCheckItems from the model's checklist item and registers this adapter as that
	 * item's observer, which is how onModelChanged hears of checklist changes; with no checklist
	 * item the list is left empty.
	 */
	private void updateChecklist() {
		mCheckItems.clear();
		ItemViewModel item = mItemModel.getCheckListItem();
		if (item != null) {
			item.registerObserver(this);
			mCheckItems.addAll(item.getCheckList());
		}
	}

	static class DescriptionHolder extends BaseVH {
		@InjectView(R.id.imageView) public ImageView imageView;
		@InjectView(R.id.contentView) public ContentView contentView;

		protected DescriptionHolder() {
			super(null);
		}
	}

	static class RtaHolder extends BaseVH {
		@InjectView(R.id.textViewRta) TextView mTextViewRta;
		@InjectView(R.id.button_history) View mButtonHistory;
		RtaHolder(View itemView) {
			super(itemView);
		}
	}

	static class ContentHolder extends BaseVH {
		@InjectView(R.id.contentView) public ContentView contentView;

		ContentHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	}

	static class AddChecklistHolder extends BaseVH {
		@InjectView(R.id.imageView)    public ImageView imageView;
		@InjectView(R.id.propertyView) public TextView  propertyView;
		@InjectView(R.id.deleteView)   public View      deleteView;

		AddChecklistHolder(View itemView) {
			super(itemView);
		}
	}

	static class AssignHolder extends BaseVH {
		@InjectView(R.id.imageView)    public ImageView imageView;
		@InjectView(R.id.propertyView) public TextView  propertyView;
		@InjectView(R.id.deleteView)   public View      deleteView;

		AssignHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			this.itemView = itemView;
		}

		public View itemView;
	}

	static class RecurringTaskHolder extends BaseVH {
		@InjectView(R.id.imageView)    public ImageView imageView;
		@InjectView(R.id.propertyView) public TextView  propertyView;
		@InjectView(R.id.deleteView)   public View      deleteView;

		RecurringTaskHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	};

	static class DueDateHolder extends BaseVH {
		@InjectView(R.id.imageView)    public ImageView imageView;
		@InjectView(R.id.propertyView) public TextView  propertyView;
		@InjectView(R.id.deleteView)   public View      deleteView;

		DueDateHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	};

	static class ReminderHolder extends BaseVH {
		@InjectView(R.id.imageView)    public ImageView imageView;
		@InjectView(R.id.propertyView) public TextView  propertyView;
		@InjectView(R.id.deleteView)   public View      deleteView;

		ReminderHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	};

	static class AddFirstLinkHolder extends BaseVH {
		@InjectView(R.id.imageView)    public ImageView imageView;
		@InjectView(R.id.propertyView) public TextView  propertyView;

		/**
		 * Set from the adapter's listener on each bind and null until then.
		 */
		private CheckItemFragment.CheckItemAdapterListener mListener;

		AddFirstLinkHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			// Only the top padding is replaced by a dimension resource; the other three sides keep
			// the layout's padding.
			int paddingTop = AppManager.getDimensionPixelSize(2131362013);
			itemView.setPadding(itemView.getPaddingLeft(), paddingTop,
					itemView.getPaddingRight(), itemView.getPaddingBottom());
			// The click reads mListener when it happens, so it reaches whatever listener
			// onBindAddFirstLink set last and does nothing before the first bind.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onAddLink();
				}
			});
		}
	};

	static class LinkHolder extends BaseVH {
		@InjectView(R.id.dataView)     public View        dataView;
		@InjectView(R.id.imageView)    public ImageView   imageView;
		@InjectView(R.id.propertyView) public TextView    propertyView;
		@InjectView(R.id.contextView)  public ContextMenuView contextView  ;

		LinkHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	};

	static class AddLinkHolder extends BaseVH {
		@InjectView(R.id.dataView)     public View     dataView;
		@InjectView(R.id.imageView)    public View     imageView;
		@InjectView(R.id.propertyView) public TextView propertyView;

		private CheckItemFragment.CheckItemAdapterListener mListener;

		AddLinkHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			// The data, image and property views all start adding a link, so a tap on any of them
			// calls onAddLink once a listener has been bound.
			dataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onAddLink();
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onAddLink();
				}
			});
			propertyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onAddLink();
				}
			});
		}
	};

	public static class CommentHolder extends BaseVH {
		@InjectView(R.id.avatarView)  ImageView avatarView;
		@InjectView(R.id.nameView)    TextView  nameView;
		@InjectView(R.id.dateView)    TextView  dateView;
		@InjectView(R.id.commentView) TextView  commentView;
		@InjectView(R.id.dividerView) View      dividerView;

		CommentHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	}

	static class CommentsHeaderHolder extends BaseVH {
		@InjectView(R.id.titleView)   TextView titleView;
		CommentsHeaderHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	}

	/**
	 * Check item row for this screen: the drag handle is hidden and dragging from clicked views is
	 * off, editing is off, and the background and padding come from fixed resources rather than
	 * the base holder's.
	 */
	static class CheckItemExtendedVH extends CheckItemVH {

		CheckItemExtendedVH(View v) {
			super(v);
		}

		@Override protected boolean isDragVisible() {
			return false;
		}
		@Override public boolean isDragEnabledForClickedView() {
			return false;
		}
		@Override protected int resolveBackground() {
			return 2130837612;
		}

		/**
		 * All four padding sides are read from separate dimension resources and applied to the
		 * holder's item view.
		 */
		@Override protected void resolvePadding() {
			int top = AppManager.getRes().getDimensionPixelSize(2131361998);
			int bottom = AppManager.getRes().getDimensionPixelSize(2131361994);
			int left = AppManager.getRes().getDimensionPixelSize(2131362014);
			int right = AppManager.getRes().getDimensionPixelSize(2131362011);
			getItemViewFromHolder().setPadding(left, top, right, bottom);
		}

		@Override protected boolean isEditable() {
			return false;
		}
		@Override
		public void bind(CheckItemModel item, ItemViewModel itemModel,
		                 List<CheckItemModel> checkItems, ItemAdapter.ViewListener viewListener) {
			super.bind(item, itemModel, checkItems, viewListener);
			// After the base bind, the checkbox is enabled only when the parent item is not done
			// and both edit flags hold, overriding whatever the base bind set.
			checkBox.setEnabled(!itemModel.isDone() && itemModel.canEdit() && itemModel.isCanEdit());
		}
	}

	/**
	 * Peels one section at a time off the position and returns the type of the section the
	 * remainder lands in. Example with an RTA row, two check items, one link and editing allowed:
	 * 0 is RTA (13), 1 content (3), 2 checklist (14), 3 and 4 check items (15), 5 assign, 6 due
	 * date, 7 reminder, 8 recurring task, 9 the link (8), 10 the add-link row (9), then previews,
	 * attachments and comments.
	 */
	@Override public int getItemViewType(int position) {
		int itemViewType;
		if (position < getRtaCount()) {
			itemViewType = 13;
		} else {
			position -= getRtaCount();
			if (position == 0) {
				itemViewType = 3;
			} else {
				position -= 1;
				if (position == 0) {
					itemViewType = 14;
				} else {
					position -= 1;
					if (position < getCheckItemCount()) {
						itemViewType = 15;
					} else {
						position -= getCheckItemCount();
						if (position == 0) {
							itemViewType = 4;
						} else {
							position -= 1;
							if (position == 0) {
								itemViewType = 5;
							} else {
								position -= 1;
								if (position == 0) {
									itemViewType = 6;
								} else {
									position -= 1;
									if (position == 0) {
										itemViewType = 12;
									} else {
										position -= 1;
										if (position < mItemModel.getLinks().size()) {
											itemViewType = 8;
										} else {
											position -= mItemModel.getLinks().size();
											// The add-link row exists only when editing is
											// allowed: type 7 while there are no links yet, type 9
											// after existing links.
											if (position == 0 && mItemModel.isCanEdit()) {
												itemViewType = mItemModel.hasLinks() ? 9 : 7;
											} else {
												// The add-link slot is skipped only if it was
												// counted, so previews start right after the links
												// when editing is off.
												if (mItemModel.isCanEdit()) {
													position -= 1;
												}
												if (position < mItemModel.getWithPreview().size()) {
													itemViewType = super.getImageViewType(position);
												} else {
													position -= mItemModel.getWithPreview().size();
													if (position < mAttachments.size()) {
														itemViewType = 101;
													} else {
														position -= mAttachments.size();
														// The comments header follows the attachments;
														// getItemCount adds it only when at least one
														// comment exists.
														if (position == 0) {
															itemViewType = 10;
														} else {
															itemViewType = 11;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return itemViewType;
	}

	/**
	 * Turns an adapter position into an index in the model's preview list by removing every row
	 * before the previews, in the same order as getItemViewType. Example: no RTA, no check items,
	 * one link, editing allowed: the first preview sits at 0 + 6 + 0 + 1 + 1 = 8 and maps to 0.
	 */
	@Override
	protected int getImagePosition(int position) {
		position -= getRtaCount();
		position -= TOP_GROUP_PROPERTIES.length;
		position -= getCheckItemCount();
		position -= mItemModel.getLinks().size();
		position -= mItemModel.isCanEdit() ? 1 : 0;
		return position;
	}

	/**
	 * Same offset as getImagePosition plus the preview count, giving an index into mAttachments.
	 */
	@Override
	protected int getAttachmentPosition(int position) {
		position -= getRtaCount();
		position -= TOP_GROUP_PROPERTIES.length;
		position -= getCheckItemCount();
		position -= mItemModel.getLinks().size();
		position -= mItemModel.isCanEdit() ? 1 : 0;
		position -= mItemModel.getWithPreview().size();
		return position;
	}

	/**
	 * Index into the model's links; the first link row sits right after the six fixed rows and the
	 * check items. Example: an RTA row and three check items put link 0 at position 1 + 6 + 3 =
	 * 10.
	 */
	private int getLinkPosition(int position) {
		position -= getRtaCount();
		position -= TOP_GROUP_PROPERTIES.length;
		position -= getCheckItemCount();
		return position;
	}

	/**
	 * Attachment index minus the attachment count and the one header row gives the comment index.
	 * Example: with two attachments, attachment-relative 2 is the header (-1) and 3 is comment 0.
	 */
	private int getCommentPosition(int position) {
		position = getAttachmentPosition(position);
		position = position - mAttachments.size() - 1;
		return position;
	}

	/**
	 * Check item rows start after the optional RTA row, the content row and the checklist row,
	 * hence the 2.
	 */
	private int getCheckItemPosition(int position) {
		position -= getRtaCount();
		position -= 2;
		return position;
	}

	/**
	 * Inverse of getCheckItemPosition: turns a check item index back into an adapter position.
	 */
	private int getCheckItemUnTypedPosition(int position) {
		position += 2;
		position += getRtaCount();
		return position;
	}

	/**
	 * The assign row's offset in TOP_GROUP_PROPERTIES (2) already covers the content and checklist
	 * rows, and adding the check item count accounts for the check items between the checklist row
	 * and it. Example: an RTA row and two check items give 1 + 2 + 2 = 5. The due date, reminder
	 * and recurring task helpers use the same sum with offsets 3, 4 and 5.
	 */
	private int getAssignPosition() {
		int position = 0;
		position += getRtaCount();
		position += getCheckItemCount();
		position += Ints.indexOf(TOP_GROUP_PROPERTIES, 4);
		return position;
	}

	private int getDueDatePosition() {
		int position = 0;
		position += getRtaCount();
		position += getCheckItemCount();
		position += Ints.indexOf(TOP_GROUP_PROPERTIES, 5);
		return position;
	}

	private int getReminderPosition() {
		int position = 0;
		position += getRtaCount();
		position += getCheckItemCount();
		position += Ints.indexOf(TOP_GROUP_PROPERTIES, 6);
		return position;
	}

	private int getRecurringTaskPosition() {
		int position = 0;
		position += getRtaCount();
		position += getCheckItemCount();
		position += Ints.indexOf(TOP_GROUP_PROPERTIES, 12);
		return position;
	}

	private int getCheckItemCount() {
		return mCheckItems.size();
	}

	/**
	 * The RTA row appears only when the model has RTA data, and when present it shifts every other
	 * row down by one.
	 */
	private int getRtaCount() {
		return mItemModel.hasRta() ? 1 : 0;
	}

	/**
	 * Sum of every section in getItemViewType's order, plus the base class's count. Example: no
	 * RTA, one check item, two links, editing allowed and three comments give 0 + 6 + 1 + 2 + 1 +
	 * 1 + 3 = 14 before the base class's part.
	 */
	@Override public int getItemCount() {
		int count = 0;
		count += getRtaCount();
		count += TOP_GROUP_PROPERTIES.length;
		count += getCheckItemCount();
		count += mItemModel.getLinks().size();
		count += mItemModel.isCanEdit() ? 1 : 0;
		count += mItemModel.getItemComments().isEmpty() ? 0 : 1; // Just for single header
		count += mItemModel.getItemComments().size();
		return count + super.getItemCount();
	}

	/**
	 * Several property rows inflate the same layout and differ only in the holder class, which
	 * fixes the fields the bind step uses; check item rows are wrapped by wrapWithFrameLayout, and
	 * types not listed here, including 101, go to the base class.
	 */
	@Override public BaseVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		BaseVH viewHolder;
		final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		switch (viewType) {
			case 13:
				viewHolder = new RtaHolder(inflater.inflate(2130968773, viewGroup, false));
				break;
			case 15:
				viewHolder = new CheckItemExtendedVH(wrapWithFrameLayout(inflater.inflate(2130968772, viewGroup, false)));
				break;
			case 3:
				viewHolder = new ContentHolder(inflater.inflate(2130968764, viewGroup, false));
				break;
			case 14:
				viewHolder = new AddChecklistHolder(inflater.inflate(2130968765, viewGroup, false));
				break;
			case 4:
				viewHolder = new AssignHolder(inflater.inflate(2130968765, viewGroup, false));
				break;
			case 5:
				viewHolder = new DueDateHolder(inflater.inflate(2130968765, viewGroup, false));
				break;
			case 6:
				viewHolder = new ReminderHolder(inflater.inflate(2130968765, viewGroup, false));
				break;
			case 12:
				viewHolder = new RecurringTaskHolder(inflater.inflate(2130968765, viewGroup, false));
				break;
			case 7:
				viewHolder = new AddFirstLinkHolder(inflater.inflate(2130968767, viewGroup, false));
				break;
			case 9:
				viewHolder = new AddLinkHolder(inflater.inflate(2130968762, viewGroup, false));
				break;
			case 8:
				viewHolder = new LinkHolder(inflater.inflate(2130968766, viewGroup, false));
				break;
			case 10:
				viewHolder = new CommentsHeaderHolder(inflater.inflate(2130968768, viewGroup, false));
				break;
			case 11:
				viewHolder = new CommentHolder(inflater.inflate(2130968763, viewGroup, false));
				break;
			default:
				viewHolder = super.onCreateViewHolder(viewGroup, viewType);
				break;
		}
		return viewHolder;
	}

	@Override public void onBindViewHolder(BaseVH viewHolder, int position) {
		// The type is recomputed from the position, so each cast relies on getItemViewType giving
		// the same type the holder was created for.
		switch (getItemViewType(position)) {
			case 13:
				onBindRta((RtaHolder) viewHolder);
				break;
			// The adapter position is mapped to an index in mCheckItems, and the whole list, the
			// item model and the listener go along to the holder.
			case 15:
				((CheckItemExtendedVH) viewHolder).bind(mCheckItems.get(getCheckItemPosition(position)), mItemModel, mCheckItems, mItemAdapterListener);
				break;
			case 3:
				onBindContent((ContentHolder) viewHolder, mItemModel);
				break;
			case 14:
				onBindAddCheckList((AddChecklistHolder) viewHolder, mItemModel);
				break;
			case 4:
				onBindAssign((AssignHolder) viewHolder, mItemModel);
				break;
			case 5:
				onBindDueDate((DueDateHolder) viewHolder, mItemModel);
				break;
			case 6:
				onBindReminder((ReminderHolder) viewHolder, mItemModel);
				break;
			case 12:
				onBindRecurringTask((RecurringTaskHolder) viewHolder, mItemModel);
				break;
			case 7:
				onBindAddFirstLink((AddFirstLinkHolder) viewHolder, mItemModel);
				break;
			case 8:
				onBindLink((LinkHolder) viewHolder, mItemModel, position);
				break;
			case 9:
				onBindAddLink((AddLinkHolder) viewHolder, mItemModel);
				break;
			case 11:
				onBindComment((CommentHolder) viewHolder, mItemModel, position);
				break;
			case 10:
				// Empty as no binding no interaction
				break;
			default:
				super.onBindViewHolder(viewHolder, position);
				break;
		}
	}

	/**
	 * Feeds the whole item model into the content view. Editing text needs both edit flags while
	 * enabling follows isCanEdit alone; focusability, cursor and a focus request are applied only
	 * when the model asks for focus.
	 */
	private void onBindContent(ContentHolder holder, CheckItemViewModel itemModel) {
		holder.contentView.onModelChanged(0, itemModel);
		holder.contentView.setIsEditable(mItemModel.isCanEdit() && mItemModel.canEdit());
		holder.contentView.setViewListener(mItemAdapterListener);
		if (itemModel.isRequestFocus()) {
			holder.contentView.setFocusable(true);
			holder.contentView.setFocusableInTouchMode(true);
			holder.contentView.setCursorVisible(true);
			holder.contentView.requestFocus(-1, null);
		}
		holder.contentView.setEnabled(mItemModel.isCanEdit());
	}

	/**
	 * The icon depends on whether a checklist item is linked. Delete visibility reads the property
	 * text, so it must come after setText; a done item hides delete and, like missing edit rights,
	 * disables the row and delete.
	 */
	private void onBindAddCheckList(AddChecklistHolder holder, final CheckItemViewModel model) {
		holder.imageView.setImageResource(model.getCheckListItem() == null ? 2130837875 : 2130837876);
		holder.propertyView.setHint(2131296558);
		holder.propertyView.setText(model.getCheckListItemName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mItemAdapterListener != null)
					mItemAdapterListener.onEditCheckList(model.getCheckListItem());
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mItemAdapterListener != null)
					mItemAdapterListener.onDeleteChecklist();
			}
		});
		Views.setVisible(holder.deleteView, !model.isDone() && !TextUtils.isEmpty(holder.propertyView.getText()));
		Views.setEnabled(!model.isDone() && model.isCanEdit(), holder.itemView, holder.deleteView);
	}

	/**
	 * Delete is shown only with edit rights and a non-empty assignee name, read back from the view
	 * after setText. The last call settles the enabled state: row and delete need both edit flags
	 * and an item that is not done.
	 */
	private void onBindAssign(AssignHolder holder, CheckItemViewModel itemModel) {
		holder.imageView.setImageResource(2130837877);
		holder.propertyView.setHint(2131296572);
		String assignName = itemModel.getAssignName();
		holder.propertyView.setText(assignName);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null)
					mItemAdapterListener.onAssign();
			}
		});
		holder.itemView.setEnabled(mItemModel.isCanEdit());
		Views.setVisible(holder.deleteView, mItemModel.isCanEdit() && !TextUtils.isEmpty(holder.propertyView.getText()));
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null)
					mItemAdapterListener.onDeleteAssign();
			}
		});
		holder.itemView.setEnabled(mItemModel.isCanEdit());
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit() && !mItemModel.isDone(),
				holder.itemView, holder.deleteView);
	}

	/**
	 * A value of -1 or below means no recurrence: the text is cleared so the hint shows and delete
	 * stays hidden. Otherwise the recurrence description is shown with its first letter
	 * capitalized.
	 */
	private void onBindRecurringTask(RecurringTaskHolder holder, CheckItemViewModel itemModel) {
		holder.imageView.setImageResource(2130837920);
		holder.propertyView.setHint(2131296573);
		long millis = itemModel.getRecurringTaskMillis();
		holder.propertyView.setText(millis > -1 ? Strings.capitalizeFirstLetter(RecurringUtils.makeDescription(itemModel.getRecurringTask())) : null);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onRecurringTask();
			}
		});
		Views.setVisible(holder.deleteView, millis > -1 && mItemModel.isCanEdit());
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onDeleteRecurringTask();
			}
		});
		holder.itemView.setEnabled(mItemModel.isCanEdit());
		// The final enabled state of row and delete needs both edit flags.
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit(), holder.itemView, holder.deleteView);
	}

	/**
	 * A due date above -1 is formatted with the row's context; otherwise the hint shows and delete
	 * stays hidden. Row and delete end up enabled only with both edit flags.
	 */
	private void onBindDueDate(DueDateHolder holder, CheckItemViewModel itemModel) {
		holder.imageView.setImageResource(2130837879);
		holder.propertyView.setHint(2131296559);
		long dueDate = itemModel.getDueDateMillis();
		holder.propertyView.setText(dueDate > -1 ? DateTimeUtils.toDueDateFormat(holder.itemView.getContext(), dueDate) : null);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onDueDate();
			}
		});
		Views.setVisible(holder.deleteView, dueDate > -1 && mItemModel.isCanEdit());
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onDeleteDueDate();
			}
		});
		holder.itemView.setEnabled(mItemModel.isCanEdit());
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit(), holder.itemView, holder.deleteView);
	}

	/**
	 * A reminder time above -1 is formatted for display; otherwise the text is cleared so the hint
	 * shows and delete is hidden. Row and delete end up enabled only with both edit flags.
	 */
	private void onBindReminder(ReminderHolder holder, CheckItemViewModel itemModel) {
		holder.imageView.setImageResource(2130837882);
		holder.propertyView.setHint(2131296561);
		long reminderMillis = itemModel.getReminderMillis();
		holder.propertyView.setText(reminderMillis > -1 ? DateTimeUtils.toRemindTime(reminderMillis) : null);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onReminder();
			}
		});
		Views.setVisible(holder.deleteView, reminderMillis > -1 && mItemModel.isCanEdit());
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onDeleteReminder();
			}
		});
		holder.itemView.setEnabled(mItemModel.isCanEdit());
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit(), holder.itemView, holder.deleteView);
	}

	/**
	 * The click handler lives in the holder and reads mListener at click time, so storing the
	 * current listener here is what lets taps reach it.
	 */
	private void onBindAddFirstLink(AddFirstLinkHolder holder, CheckItemViewModel itemModel) {
		holder.imageView.setImageResource(2130837880);
		holder.propertyView.setHint(2131296560);
		holder.mListener = mItemAdapterListener;
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit(), holder.itemView);
	}

	/**
	 * Only the first link row gets the top margin and the icon; later rows reset both, because
	 * recycled holders may still carry them from an earlier first-row bind.
	 */
	private void onBindLink(final LinkHolder holder, CheckItemViewModel itemModel, final int position) {
		int linkPosition = getLinkPosition(position);
		int dimensionPixelSize = AppManager.getDimensionPixelSize(2131362012);
		((FrameLayout.LayoutParams) holder.dataView.getLayoutParams()).topMargin = linkPosition == 0 ? dimensionPixelSize : 0;
		if (linkPosition == 0) Views.show(holder.imageView);
		else Views.hide(holder.imageView);
		// Link data is read as LinkData, and the title falls back to its URL when the link's name
		// is empty.
		final AttachModel attachModel = itemModel.getLinks().get(linkPosition);
		final String url = attachModel.data(AttachmentModel.LinkData.class).link.url;
		holder.propertyView.setText(!TextUtils.isEmpty(attachModel.getName()) ? attachModel.getName() : url);
		holder.propertyView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onAttachClick(attachModel);
			}
		});
		holder.contextView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				holder.contextView.showPopup(new PopupMenuView.ViewListener() {
					// Only the edit and remove items count as handled; any other id returns false.
					@Override public boolean onMenuItemClick(MenuItem menuItem) {
						boolean handled = false;
						switch (menuItem.getItemId()) {
							case R.id.menu_edit:
								handled = true;
								if (mItemAdapterListener != null)
									mItemAdapterListener.onEditLink(attachModel);
								break;
							case R.id.menu_remove:
								handled = true;
								if (mItemAdapterListener != null)
									mItemAdapterListener.onDeleteLink(attachModel);
								break;
						}
						return handled;
					}
					@Override public void prepareMenu(Menu menu) {
						// Nothing
					}
				}, v);
			}
		});
		// The menu button is shown, and title and menu enabled, only with both edit flags.
		Views.setVisible(holder.contextView, mItemModel.isCanEdit() && mItemModel.canEdit());
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit(), holder.propertyView, holder.contextView);
	}

	/**
	 * The holder's click handlers read mListener, so it is refreshed on each bind; all four views
	 * follow both edit flags.
	 */
	private void onBindAddLink(AddLinkHolder holder, CheckItemViewModel itemModel) {
		holder.mListener = mItemAdapterListener;
		Views.setEnabled(mItemModel.canEdit() && mItemModel.isCanEdit(),
				holder.itemView, holder.dataView, holder.imageView, holder.propertyView);
	}

	/**
	 * The comment index comes from getCommentPosition. The divider is hidden only on the adapter's
	 * last row, which is the last comment because comments close the list.
	 */
	private void onBindComment(CommentHolder holder, CheckItemViewModel model, int position) {
		final ItemCommentViewModel itemCommentViewModel = model.getItemComments().get(getCommentPosition(position));
		Images.displayAvatar(holder.avatarView, itemCommentViewModel.getOwnerAvatar(), 2130837968);
		holder.nameView.setText(itemCommentViewModel.getOwnerName());
		holder.dateView.setText(DateTimeUtils.formatCommentDate(itemCommentViewModel.getCreatedAt()));
		holder.commentView.setText(itemCommentViewModel.getComment());
		Views.setVisible(holder.dividerView, position != getItemCount() - 1);
	}

	/**
	 * Returns the comment at an adapter position, or null when the position maps outside the
	 * comment list, as every row above the comments does since their index comes out negative.
	 */
	public ItemCommentViewModel getModel(int position) {
		ItemCommentViewModel itemCommentViewModel = null;
		int commentPosition = getCommentPosition(position);
		if (commentPosition >= 0 && commentPosition < mItemModel.getItemComments().size()) {
			itemCommentViewModel = mItemModel.getItemComments().get(commentPosition);
		}
		return itemCommentViewModel;
	}

	/**
	 * The formatted logged RTA value is inserted into a string resource; on API levels above 15
	 * the first three characters get a medium sans-serif typeface. setSpan needs the text to be at
	 * least three characters long.
	 */
	private void onBindRta(RtaHolder holder) {
		final int rta = mItemModel.getRtaLogged();
		String rtaText = AppManager.getString(2131296911, DateTimeUtils.formatRtoTime(rta));
		SpannableString spannableStringRta = new SpannableString(rtaText);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			spannableStringRta.setSpan(new TypefaceSpan("sans-serif-medium"), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		holder.mTextViewRta.setText(spannableStringRta);
		holder.mButtonHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemAdapterListener != null) mItemAdapterListener.onRtaHistory();
			}
		});
	}

	/**
	 * Rows of type 7 and 10 get a drawable resolved from the context as background; other types
	 * use the base class's header binding.
	 */
	@Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final Context context = viewHolder.itemView.getContext();
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 3:
				// With an RTA row the content row takes the base binding; without one, control
				// falls through to the background branch below.
				if (getRtaCount() > 0) {
					super.onBindHeaderViewHolder(viewHolder, position);
					break;
				}
			case 7:
			case 10:
				viewHolder.itemView.setBackgroundDrawable(Views.resolveDrawable(context, 2130771979));
				break;
			default:
				super.onBindHeaderViewHolder(viewHolder, position);
				break;
		}
	}

	/**
	 * Content gets header id 3 only when it is the first row, otherwise 0. Attachment rows get 101
	 * only when there are no previews, otherwise 0. Types 7 and 10 use their type as the id, and
	 * the rest go to the base class.
	 */
	@Override public int getHeaderId(int position) {
		int viewType = getItemViewType(position);
		int headerId = 0;
		switch (viewType) {
			case 3:
				headerId = getRtaCount() > 0 ? 0 : 3;
				break;
			case 7:
				headerId = 7;
				break;
			case 10:
				headerId = 10;
				break;
			case 101:
				if (mItemModel.getWithPreview().isEmpty()) {
					headerId = 101;
				}
				break;
			default:
				headerId = super.getHeaderId(position);
				break;
		}
		return headerId;
	}

	/**
	 * Notifications off the main thread are logged and dropped, since RecyclerView change
	 * notifications belong on the main thread. Id 11 reloads the checklist and refreshes just the
	 * check item rows, or everything when none remain; id 110 reloads and refreshes the whole
	 * list.
	 */
	@Override public void onModelChanged(int dataId, Object value) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Timber.e("Model observer notified changed not in main thread");
			return;
		}
		switch (dataId) {
			case 11:
				updateChecklist();
				if (!mCheckItems.isEmpty()) {
					// The range starts at the first check item row; with an RTA row that is
					// position 3.
					notifyItemRangeChanged(getCheckItemUnTypedPosition(0), mCheckItems.size());
				} else {
					notifyDataSetChanged();
				}
				break;
			case 110:
				updateChecklist();
				notifyAddChecklistChanged();
				break;
			default:
				super.onModelChanged(dataId, value);
				break;
		}
	}

	/**
	 * Replaces the adapter's attachment copy with the model's list and redraws everything, since
	 * attachment rows shift the comment rows after them.
	 */
	public void updateAttachment() {
		mAttachments.clear();
		mAttachments.addAll(mItemModel.getAttachments());
		notifyDataSetChanged();
	}

	/**
	 * Click handlers in this adapter check this listener for null, so taps do nothing until it is
	 * set.
	 */
	@Override public void setItemAdapterListener(CheckItemFragment.CheckItemAdapterListener itemAdapterListener) {
		mItemAdapterListener = itemAdapterListener;
	}

	/**
	 * Full refresh, because linking or unlinking a checklist changes how many check item rows
	 * exist.
	 */
	public void notifyAddChecklistChanged() {
		notifyDataSetChanged();
	}
	/**
	 * The single-row notifiers compute positions from the current counts, so the RTA state and
	 * mCheckItems must already be up to date.
	 */
	public void notifyAssignChanged() {
		notifyItemChanged(getAssignPosition());
	}
	public void notifyDueDateChanged() {
		notifyItemChanged(getDueDatePosition());
	}
	public void notifyRecurringTaskChanged() {
		notifyItemChanged(getRecurringTaskPosition());
	}
	public void notifyReminderChanged() {
		notifyItemChanged(getReminderPosition());
	}
	/**
	 * The link must already be in the model's list. Example: no RTA, no check items, first link
	 * added with editing allowed: position 6 was the add-first-link row, so it is rebound as the
	 * link and the add-link row is inserted at 7.
	 */
	public void notifyLinkAdded(AttachModel linkModel) {
		int index = mItemModel.getLinks().indexOf(linkModel);
		int position = TOP_GROUP_PROPERTIES.length + getRtaCount() + getCheckItemCount() + index;
		// At index 0 with editing allowed the row already existed as the add-first-link row, so it
		// is rebound and the add-link row that now follows it is inserted.
		if (index == 0 && mItemModel.isCanEdit()) {
			notifyItemChanged(position);
			notifyItemInserted(position + 1);
		} else notifyItemInserted(position);
	}
	/**
	 * Same position arithmetic as notifyLinkAdded: fixed rows, RTA row and check items, then the
	 * link's index.
	 */
	public void notifyLinkUpdated(AttachModel linkModel) {
		int index = mItemModel.getLinks().indexOf(linkModel);
		int position = TOP_GROUP_PROPERTIES.length + getRtaCount() + getCheckItemCount() + index;
		notifyItemChanged(position);
	}
	/**
	 * Removal redraws everything, since removing the last link also turns the add-link row back
	 * into the add-first-link row.
	 */
	public void notifyLinkRemoved() {
		notifyDataSetChanged();
	}
}
