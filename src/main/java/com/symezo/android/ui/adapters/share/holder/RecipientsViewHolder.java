/*
 * Hosts the recipient input row of the share list and keeps the adapter listener in step with it.
 * bind wires the input and the contacts button to listener callbacks, applies the can-share rules,
 * seeds any initial recipients and hands the input to the adapter listener. While the user types,
 * search mode is turned on and the adapter gets the sorted matches whenever they differ from its
 * current list; the view listener gets the selected addresses. Finishing input turns search mode
 * off and clears the match list.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import com.symezo.android.ui.adapters.share.ShareAdapter;
import com.symezo.android.ui.adapters.share.model.RecipientsViewModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.views.RecipientsView;
import com.symezo.android.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RecipientsViewHolder extends BaseViewHolder<RecipientsViewModel> {

  public View contactsBtn;

  public RecipientsView addressView;

  /**
   * Starts true, so a first onTextChanged(true) is not reported. Only switches between empty and
   * non-empty reach the adapter listener.
   */
  private boolean mIsRecipientsViewEmpty = true;

  public RecipientsViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(RecipientsViewModel model) {
    super.bind(model);

    addressView.setListener(makeViewListener());
    addressView.addOnFocusChangeListener(makeFocusListener());
    addressView.setCompanyEnabled(getAdapterListener().isShareToCompanyEnabled());
    contactsBtn.setOnClickListener(makeContactsListener());

    addressView.setEnabled(getAdapterListener().isCanShare());
    addressView.setAlpha(getAdapterListener().isCanShare() ? 1f : 0.5f);

    // Initial recipients are pushed only when there are some, so an empty list leaves the input
    // untouched.
    if (!getAdapterListener().getInitialRecipients().isEmpty()) {
      addressView.setInitialRecipients(getAdapterListener().getInitialRecipients());
    }

    if (getAdapterListener().isSearchContacts()) {
      // The adapter is already in search mode here, so the focus listener added above makes no
      // further call.
      addressView.requestFocus();
    }

    // Called last, so the adapter listener receives the input with its listeners, enabled state
    // and initial recipients already applied.
    getAdapterListener().onCreateRecipientsView(addressView);
  }

  private View.OnClickListener makeContactsListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Leaves search mode before the contacts screen is requested.
        getAdapterListener().updateSearchContacts(false);
        if (getViewListener() != null) {
          getViewListener().onOpenContacts();
        }
      }
    };
  }

  private RecipientsView.ViewListener makeViewListener() {
    return new RecipientsView.ViewListener() {
      @Override public void onSearchContacts(Collection <InviteModel> models) {
        // The flag is updated only when it changes, so repeated searches do not call
        // updateSearchContacts again.
        if (!getAdapterListener().isSearchContacts()) {
          getAdapterListener().updateSearchContacts(true);
        }

        List <InviteModel> recipients = getAdapterListener().getRecipients();
        List<InviteModel> newRecipients = new ArrayList<>(models);

        // Sorting with the adapter's comparator makes the equality check below ignore the order in
        // which the view returned the matches, as long as the current recipients list is kept in
        // that same order.
        Collections.sort(newRecipients, ShareAdapter.INVITE_MODEL_COMPARATOR);

        // List.equals compares element by element, so a search that yields the same three contacts
        // in the same sorted order skips onNewRecipients.
        if (!recipients.equals(newRecipients)) {
          getAdapterListener().onNewRecipients(newRecipients);
        }

        if (getViewListener() != null) {
          getViewListener().onSelectAddresses(addressView.getModels());
        }
      }

      @Override public void onInputComplete() {
        if (getAdapterListener().isSearchContacts()) {
          getAdapterListener().updateSearchContacts(false);
        }
        // An empty list clears the current matches. Unlike onSearchContacts, this call is made on
        // every completion, even when nothing changed.
        getAdapterListener().onNewRecipients(new ArrayList <InviteModel>());
        addressView.clearFocus();
        // Focus is cleared before the keyboard is hidden. The focus listener ignores loss of
        // focus, so search mode stays as set above.
        KeyboardUtil.hide(addressView);

        if (getViewListener() != null) {
          getViewListener().onSelectAddresses(addressView.getModels());
        }
      }

      @Override public void onTextChanged(boolean isEmpty) {
        // Example: typing "a" and then "ab" reports false once; clearing the text afterwards
        // reports true once.
        if (mIsRecipientsViewEmpty != isEmpty) {
          mIsRecipientsViewEmpty = isEmpty;
          getAdapterListener().onRecipientsViewEmpty(isEmpty);
        }
      }
    };
  }

  private View.OnFocusChangeListener makeFocusListener() {
    return new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus enters search mode. Losing focus leaves the flag alone, so search
        // mode ends only through onInputComplete or the contacts button.
        if (!getAdapterListener().isSearchContacts() && hasFocus) {
          getAdapterListener().updateSearchContacts(true);
        }
      }
    };
  }
}
