/*
 * Displays and edits one checklist item inside a list row, and reports user actions back through
 * ItemAdapter.ViewListener. bind stores the model, the owning item, the shared list of sibling
 * check items and the listener, and every callback and resolve method reads these, so bind must
 * run before any of them. Typing a newline splits the text and asks the listener to insert a new
 * item after this one, and the Done editor action does the same with an empty item. Checkbox
 * changes, back-deletes and focus loss each pass this model to the listener. Colors, icons,
 * padding and visibility depend on whether the owning item is enhanced and whether this check item
 * is prioritized or done.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.ItemAdapter;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.views.EditTextView;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Subclasses can change the row through the isEditable, isDragVisible, resolveBackground and
 * resolvePadding hooks.
 */
public class CheckItemVH extends BaseVH {

    public CheckBox checkBox;

    public EditTextView text;

    TextView textDueDate;
    TextView textAssign;

    ImageView attachmentsInfoView;
    ImageView commentsInfoView;
    ImageView dragView;

    ImageView imageViewChecklistInside;

    /**
     * Set only by bind and read later by the listeners, which run after bind returns.
     */
    private CheckItemModel mModel;
    private ItemViewModel mItemModel;
    private ItemAdapter.ViewListener mViewListener;
    /**
     * Used only to find this model's position, so that a new item can be inserted directly after
     * it.
     */
    private List<CheckItemModel> mCheckItems;

    /**
     * These span instances are created once per holder and attached to the row text in makeText
     * and afterTextChanged; the color span is picked by prioritization.
     */
    private final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    private final ForegroundColorSpan LIGHT_COLOR_SPAN = new ForegroundColorSpan(AppManager.getColor(2131689520));
    private final ForegroundColorSpan LIGHT_COLOR_SPAN_PRIORITIZED = new ForegroundColorSpan(AppManager.getColor(2131689525));

    private TextWatcher mTextWatcher;
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener;

    /**
     * The watcher and check listener are created once here and reused, so bind can remove and
     * re-add the same instances on each rebind.
     */
    public CheckItemVH(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        mTextWatcher = makeTextWatcher();
        mCheckChangeListener = makeCheckListener();
    }

    /**
     * Up/down drag and left swipe are combined into ItemTouchHelper flags, and 0 means no
     * movement. For example, an editable item that is done gets dragFlags 0 and swipeFlags LEFT,
     * so it can only be swiped.
     */
    @Override
    public int getMovementFlags(){
        int dragFlags = 0, swipeFlags= 0;
        int flags = 0;
        if(isDragEnabledForClickedView() || isSwipeEnabledForClickedView()) {
        	if(isDragEnabledForClickedView())
        		dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        	if(isSwipeEnabledForClickedView())
        		swipeFlags = ItemTouchHelper.LEFT;
        	flags = ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
        return flags;
	}
	
	@Override
	public boolean isDragEnabledForClickedView(){
		if((mItemModel.isCanEdit() && mItemModel.canEdit()) && !mModel.isDone())
			//is enabled only if is editable and checkitem is not done
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isSwipeEnabledForClickedView(){
		if(mItemModel.isCanEdit() && mItemModel.canEdit())
			//is enabled only if is editable
			return true;
		else
			return false;
	}

    private TextWatcher makeTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
            }

            // Runs for user edits only, because bind detaches the watcher while it sets the text.
            @Override
            public void afterTextChanged(Editable text) {
                // Disables checking off while the text is empty. Unlike isCheckBoxEnabled, this
                // ignores the item's edit flags.
                checkBox.setEnabled(text.length() > 0);

                // check if it was initiated by pressing Enter
                String textString = text.toString();
                // textString was captured before the delete, so it still holds what follows the
                // newline. For example, "milk\nbread" leaves "milk" in this item and asks for a
                // new "bread" item at index + 1. The delete fires this watcher again; that nested
                // call finds no newline and takes the else branch.
                int newlineIndex = textString.indexOf("\n");
                if (newlineIndex >= 0) {
                    text.delete(newlineIndex, text.length());
                    mModel.setText(text);
                    // add new checklist item
                    int index = mCheckItems.indexOf(mModel);
                    // Nothing is inserted when the model is no longer in the list, or when the
                    // text left before the newline is empty, as with Enter at position 0.
                    if (index >= 0 && !TextUtils.isEmpty(mModel.getText())) {
                        if (mViewListener != null) {
                            // Math.min keeps the substring start in range; when the newline is the
                            // last character, the new item gets an empty string.
                            mViewListener.onAddCheckClick(index + 1, new CheckItemModel(textString.substring(Math.min(newlineIndex + 1, textString.length()), textString.length())));
                        }
                    }
                } else {
                    mModel.setText(text);
                    // Reapplies the strike-through over the full length. With an exclusive span,
                    // characters typed at either end would otherwise fall outside it.
                    if (mModel.isDone()) {
                        text.setSpan(STRIKE_THROUGH_SPAN, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        };
    }

    /**
     * Handles the Done action, or an action id equal to KEYCODE_ENTER with a key-up event, by
     * requesting an empty item right after this one. The event is reported as handled even when
     * nothing is inserted.
     */
    private TextView.OnEditorActionListener makeAddNewListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // handle done or enter
                if (EditorInfo.IME_ACTION_DONE == actionId
                        || (KeyEvent.KEYCODE_ENTER == actionId
                        && null != keyEvent && KeyEvent.ACTION_UP == keyEvent.getAction())) {
                    handled = true;
                    int index = mCheckItems.indexOf(mModel);
                    // Same guard as the newline path, so pressing Done on an empty item adds
                    // nothing.
                    if (index >= 0 && !TextUtils.isEmpty(mModel.getText())) {
                        if (mViewListener != null) {
                            mViewListener.onAddCheckClick(index + 1, new CheckItemModel());
                        }
                    }
                }
                return handled;
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener makeCheckListener() {
        // Forwards the new checked state together with this model. bind detaches it while
        // restoring the box, so only user changes are reported.
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mViewListener != null) {
                    mViewListener.onCheckChangedClick(mModel, checked);
                }
            }
        };
    }

    /**
     * EditTextView calls this on a back-delete, and this model is passed to
     * onCheckItemBackDeleted.
     */
    private EditTextView.OnDeleteViewListener makeOnDeleteViewListener(){
    	return new EditTextView.OnDeleteViewListener() {
			
			@Override
			public void onDeleteView() {
				if (mViewListener != null) {
                    mViewListener.onCheckItemBackDeleted(mModel);
                }
			}
		};
    }

    /**
     * HTML is stripped from the stored text in both cases. Done items also get a strike-through
     * and a light color over the whole text, using the prioritized shade when the model is
     * prioritized.
     */
    private CharSequence makeText() {
        CharSequence textTxt;
        if (mModel.isDone()) {
            SpannableString spanText = new SpannableString(Strings.trimHtml(mModel.getText()));
            spanText.setSpan(STRIKE_THROUGH_SPAN, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(mModel.isPrioritized() ? LIGHT_COLOR_SPAN_PRIORITIZED : LIGHT_COLOR_SPAN, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textTxt = spanText;
        } else {
            textTxt = Strings.trimHtml(mModel.getText());
        }
        return textTxt;
    }

    /**
     * Rebuilds every view's state and listener, because a recycled holder can still carry the
     * previous item's spans, colors, listeners and visibility.
     */
    public void bind(CheckItemModel model, ItemViewModel itemModel, List<CheckItemModel> checkItems, ItemAdapter.ViewListener viewListener) {
        mModel = model;
        mItemModel = itemModel;
        mCheckItems = checkItems;
        mViewListener = viewListener;

        // Open card details
        itemView.setOnClickListener(mItemModel.isEnhanced() ? makeOpenDetailsOnClickListener(model) : null);
        
        // Add view listener
        text.removeTextChangedListener(mTextWatcher);  
        // The watcher is off during setText, so showing the model's text is not treated as an edit
        // and written back to the model.
        text.setText(makeText());
        text.addTextChangedListener(mTextWatcher);
        text.setTextColor(resolvePrimaryColor());
        // The editor action and delete listeners are created anew on each bind, while the watcher
        // and check listener are reused.
        text.setOnEditorActionListener(makeAddNewListener());
        text.setOnDeleteViewListener(makeOnDeleteViewListener());
        // Editing needs the subclass hook and both edit flags of the owning item.
        text.setIsEditable(isEditable() && (mItemModel.isCanEdit() && mItemModel.canEdit()));

        // Check change listener
        checkBox.setOnCheckedChangeListener(null);
        // Detaching the listener first keeps the restored checked state from being reported as a
        // user change.
        checkBox.setChecked(model.isDone());
        checkBox.setOnCheckedChangeListener(mCheckChangeListener);
        checkBox.setEnabled(isCheckBoxEnabled(model));
        checkBox.setButtonDrawable(mItemModel.isEnhanced() && mModel.isPrioritized() ? 2130837978 : 2130837641);

        textAssign.setTextColor(resolveSecondaryColor());

        if (model.isDone()) {
            // Done items show who completed them. Open items show the assignee, or a fixed
            // placeholder string when the name is empty.
            textAssign.setText(AppManager.getString(2131296744, model.getCompletedByFullName()));
        } else {
            String assignedName = model.getAssignFullName();
            if (!TextUtils.isEmpty(assignedName)) {
                textAssign.setText(AppManager.getString(2131296739, assignedName));
            } else {
                textAssign.setText(AppManager.getString(2131296572));
            }
        }

        if (model.isDone()) {
            // A non-positive archive timestamp falls back to the current time, so an item that was
            // just completed shows "now".
            long completedAt = model.getArchiveAt() > 0 ? model.getArchiveAt() : DateTime.now().getMillis();
            textDueDate.setText(AppManager.getString(2131296740, DateTimeUtils.toCompletedDateFormat(itemView.getContext(), completedAt)));
            textDueDate.setTextColor(resolveSecondaryColor());
        } else {
            long dueDate = model.getDueDate();
            // A due date of 0 or less means none. Otherwise the color comes from two choices, past
            // or not and prioritized or not, giving four colors.
            if (dueDate > 0) {
                textDueDate.setText(AppManager.getString(2131296741, DateTimeUtils.toDueDateFormat(itemView.getContext(), dueDate)));
                boolean overdue = dueDate < DateTime.now().getMillis();
                int textColorId = overdue ? model.isPrioritized() ? 2131689527 : 2131689522
                        : model.isPrioritized() ? 2131689529 : 2131689533;
                textDueDate.setTextColor(AppManager.getColor(textColorId));
            } else {
                textDueDate.setText(2131296571);
                textDueDate.setTextColor(resolveSecondaryColor());
            }
        }

        Views.setVisible(textDueDate, mItemModel.isEnhanced());
        Views.setVisible(textAssign, mItemModel.isEnhanced());

        text.setOnFocusChangeListener(null);
        // The focus listener is cleared while a pending focus request is served, so focus moving
        // here does not trigger onCheckItemFocusLost. The flag is then reset so the request is
        // served on this bind only.
        if (model.requestFocus) {
            // Puts the cursor at the end of the text.
            text.setSelection(text.length());
            text.requestFocus(-1, null);
            model.requestFocus = false;
        }
        text.setOnFocusChangeListener(makeOnFocusChangeListener());

        int tintColorId = resolveTintColor();
        attachmentsInfoView.setImageResource(resolveAttachmentsResId());
        commentsInfoView.setImageResource(resolveCommentsResId());
        // Unread icons keep their own colors; only the read attachment and comment icons are
        // tinted.
        if (!mModel.hasUnreadAttachments()) {
            Views.setImageTint(attachmentsInfoView, tintColorId);
        }
        if (!mModel.hasUnreadComments()) {
            Views.setImageTint(commentsInfoView, tintColorId);
        }
        // Recurring items show a trailing icon on the due date, and 0 clears an icon left over
        // from an earlier bind.
        textDueDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, model.isRecurring() ? 2130837921 : 0, 0);
        Views.setCompoundDrawablesTint(textDueDate, tintColorId);

        // The attachment, comment and checklist-inside indicators appear only in enhanced mode. By
        // default the drag handle appears only outside it.
        Views.setVisible(attachmentsInfoView, mItemModel.isEnhanced() && (model.hasUnreadAttachments() || model.hasAttachments()));
        Views.setVisible(commentsInfoView, mItemModel.isEnhanced() && (model.hasUnreadComments() || model.hasComments()));
        Views.setVisible(dragView, isDragVisible());

        View itemViewFromHolder = getItemViewFromHolder();
        itemViewFromHolder.setBackgroundResource(resolveBackground());
        resolvePadding();
        Views.setImageTint(dragView, AppManager.getColor(2131689687));

        Views.setVisible(imageViewChecklistInside, mItemModel.isEnhanced() && mModel.hasChecklistInside());
        Views.setImageTint(imageViewChecklistInside, tintColorId);
    }

    private boolean isCheckBoxEnabled(CheckItemModel model) {
        return (mItemModel.isCanEdit() && mItemModel.canEdit()) && !TextUtils.isEmpty(model.getText());
    }
    
    /**
     * Subclass hook; here it always returns true, so editability rests on the item's edit flags
     * alone.
     */
    protected boolean isEditable(){
    	return true;
    }

    protected boolean isDragVisible() {
        return !mItemModel.isEnhanced();
    }

    /**
     * The prioritized tint is used only in enhanced mode.
     */
    private int resolveTintColor() {
        return AppManager.getColor(mItemModel.isEnhanced() && mModel.isPrioritized() ? 2131689690 : 2131689689);
    }

    /**
     * Unread attachments get either a prioritized or a normal unread icon. Read attachments get
     * one icon whatever the prioritization.
     */
    private int resolveAttachmentsResId() {
        return mModel.hasUnreadAttachments() ? mModel.isPrioritized() ? 2130837805 : 2130837804 : 2130837874;
    }

    /**
     * Same three-way choice as resolveAttachmentsResId, applied to comments.
     */
    private int resolveCommentsResId() {
        return mModel.hasUnreadComments() ? mModel.isPrioritized() ? 2130837835 : 2130837834 : 2130837878;
    }

    /**
     * Three backgrounds: enhanced and prioritized, enhanced and normal, and one for every
     * non-enhanced row.
     */
    protected int resolveBackground() {
        return mItemModel.isEnhanced() ? mModel.isPrioritized() ? 2130837611 : 2130837610 : 2130837609;
    }

    private int resolvePrimaryColor() {
        return AppManager.getColor(mItemModel.isEnhanced() && mModel.isPrioritized() ? 2131689528 : 2131689523);
    }

    /**
     * Unlike the other resolvers, prioritization applies here even outside enhanced mode. The
     * choice is prioritized or not by done or not, giving four colors.
     */
    private int resolveSecondaryColor() {
        int date_text = mModel.isPrioritized()
                ? mModel.isDone() ? 2131689526 : 2131689529
                : mModel.isDone() ? 2131689521 : 2131689524;
        return AppManager.getColor(date_text);
    }

    /**
     * Left and right padding are always equal. Enhanced rows vary top and bottom by
     * prioritization, and non-enhanced rows use a single set.
     */
    protected void resolvePadding() {
        int paddingTop, paddingBottom, paddingLeft, paddingRight;
        if (mItemModel.isEnhanced()) {
            if (mModel.isPrioritized()) {
                paddingTop = AppManager.getRes().getDimensionPixelSize(2131362007);
                paddingBottom = AppManager.getRes().getDimensionPixelSize(2131362004);
                paddingLeft = AppManager.getRes().getDimensionPixelSize(2131361827);
                paddingRight = AppManager.getRes().getDimensionPixelSize(2131361827);
            } else {
                paddingTop = AppManager.getRes().getDimensionPixelSize(2131362008);
                paddingBottom = AppManager.getRes().getDimensionPixelSize(2131361999);
                paddingLeft = AppManager.getRes().getDimensionPixelSize(2131361827);
                paddingRight = AppManager.getRes().getDimensionPixelSize(2131361827);
            }
        } else {
            paddingTop = AppManager.getRes().getDimensionPixelSize(2131361998);
            paddingBottom = AppManager.getRes().getDimensionPixelSize(2131361994);
            paddingLeft = AppManager.getRes().getDimensionPixelSize(2131361828);
            paddingRight = AppManager.getRes().getDimensionPixelSize(2131361828);
        }
        getItemViewFromHolder().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Keeps the model passed to bind. bind installs this only in enhanced mode and sets null
     * otherwise, so a plain row has no click handler.
     */
    private View.OnClickListener makeOpenDetailsOnClickListener(final CheckItemModel model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewListener != null) {
                    mViewListener.onOpenDetails(model);
                }
            }
        };
    }

    /**
     * On focus loss the callback is posted to the view's queue instead of being called directly,
     * so it runs after the current focus change has been handled. It reads mModel at run time,
     * which is whatever bind set last.
     */
    private View.OnFocusChangeListener makeOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (!hasFocus) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewListener != null) {
                                mViewListener.onCheckItemFocusLost(mModel);
                            }
                        }
                    });
                }
            }
        };
    }

}
