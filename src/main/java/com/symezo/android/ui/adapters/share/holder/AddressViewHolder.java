/*
 * Shows one invite recipient as a title, an optional email line and a checkbox. It reports the
 * recipient to the adapter listener when the row is tapped or when the box becomes checked. Both
 * listeners read the model stored by bind, so bind must run before any click.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symezo.android.ui.adapters.share.model.AddressViewModel;
import com.symezo.android.utils.Views;

public class AddressViewHolder extends BaseViewHolder<AddressViewModel> {

    public TextView nameView;

    public TextView emailView;

    public CheckBox emailSelectCheckBox;

    public AddressViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(AddressViewModel address) {
        super.bind(address);

        itemView.setOnClickListener(makeAddressListener());
        // The box is cleared before the new listener is attached, so resetting a reused row
        // reports nothing for the new model. Unchecking never reports a selection.
        emailSelectCheckBox.setChecked(false);
        emailSelectCheckBox.setOnCheckedChangeListener(makeAddressCheckboxListener());

        // When the invite has no name, the email stands in as the title, and the check below hides
        // the separate email line so the address is not shown twice.
        String name = !TextUtils.isEmpty(address.getInviteModel().name) ? address.getInviteModel().name : address.getInviteModel().email;

        nameView.setText(name);
        emailView.setText(address.getInviteModel().email);
        Views.setVisible(emailView, !TextUtils.isEmpty(address.getInviteModel().name));
    }

    private View.OnClickListener makeAddressListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapterListener().onSelectRecipient(getModel().getInviteModel());
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener makeAddressCheckboxListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    getAdapterListener().onSelectRecipient(getModel().getInviteModel());
                }
            }
        };
    }
}
