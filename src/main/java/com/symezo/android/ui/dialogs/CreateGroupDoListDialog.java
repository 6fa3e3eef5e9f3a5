/*
 * Collects a name, a colour and an optional location for a new ItemViewModel and emits that model
 * through an rx Observable. show writes the title, text, hint, input type and starting colour into
 * the arguments, and displays the dialog only when subscribed. onCreateView builds its own root,
 * with the input layout at index 1 and a four-column colour grid at index 2. The location button
 * and the preview both open PickLocationActivity with request code 1106. The result adds or
 * removes the model's location, and the model's change callback switches which of the two views is
 * visible. onPositive copies the name and colour into the model and emits it, and onDismiss
 * completes the stream.
 */
package com.symezo.android.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.activities.PickLocationActivity;
import com.symezo.android.ui.adapters.ColorAdapter;
import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.LocationPreviewGlideModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.Views;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.facebook.stetho.R;

import rx.Observable;
import rx.Subscriber;

public class CreateGroupDoListDialog extends TextInputDialog implements ColorAdapter.MenuListener, ModelObserver {

    private static final String COLOR_EXTRA = "COLOR_EXTRA";

    View btnLocation;
    ImageView imageLocation;

    GdlColorAdapter mAdapter;
    private int mColor;
    private Subscriber<? super ItemViewModel> mSubscriber;

    /**
     * One model per dialog. It gathers the location through onActivityResult and the name and
     * colour in onPositive, and the same instance is emitted on each positive press.
     */
    private ItemViewModel mModel = new ItemViewModel();

    public static Observable<ItemViewModel> show(final FragmentActivity activity, String title, String text, String hint, int color) {
        final CreateGroupDoListDialog dialog= new CreateGroupDoListDialog();
        dialog.getArguments().putString("TextInputDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("TextInputDialog.TEXT_EXTRA", text);
        dialog.getArguments().putString("TextInputDialog.HINT_EXTRA", hint);
        dialog.getArguments().putInt("TextInputDialog.INPUT_TYPE_EXTRA", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        dialog.getArguments().putInt(COLOR_EXTRA, color);
        return Observable.create(new Observable.OnSubscribe<ItemViewModel>() {
            @Override
            public void call(Subscriber<? super ItemViewModel> subscriber) {
                // As in the other create dialog, showing is deferred to subscription, and the
                // subscriber is stored for onPositive and onDismiss.
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated here instead of being taken from super.onCreateView, so the input
        // and colour layouts are placed into this layout.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(2130968645, container, false);

        View inputView = inflater.inflate(2130968655, rootView, false);
        if (rootView != null) {
            rootView.addView(inputView, 1);
        }

        View colorView = inflater.inflate(2130968654, rootView, false);
        RecyclerView recyclerView = ButterKnife.findById(colorView, 2131820751);
        mAdapter = new GdlColorAdapter();
        mAdapter.setMenuListener(this);
        mAdapter.setEnabled(true);
        // The starting colour is read once; Bundle.getInt returns 0 when it is missing. It is
        // given to the adapter and kept in mColor, which onPositive writes into the model.
        mColor = getArguments().getInt(COLOR_EXTRA);
        mAdapter.setColor(mColor);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(mAdapter);
        if (rootView != null) {
            rootView.addView(colorView, 2);
        }

        // Injection comes after both layouts are added, because the required location views must
        // be inside rootView.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button opens the picker without a location, while the preview opens it with the
        // model's current location so it can be changed.
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(PickLocationActivity.getIntent(getContext())), 1106);
            }
        });

        imageLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(PickLocationActivity.getIntent(getContext(), mModel.getLocation())), 1106);
            }
        });

        // Registered here and unregistered in onDestroyView, so model changes update the location
        // views only while those views exist.
        mModel.registerObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for 1106 is handled, and a cancel leaves the location unchanged. An OK
        // result without an AddressModel extra, or with null data, removes the location.
        if (requestCode == 1106 && resultCode == Activity.RESULT_OK) {
            AddressModel addressModel = null;
            if (data != null)
                addressModel = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
            if (addressModel != null) {
                // The attachment is built from the address, the model's id and whether the model
                // has no attachments yet.
                mModel.addLocation(AttachmentHelper.makeLocation(addressModel, mModel.getId(), mModel.isAttachesEmpty()));
            } else {
                mModel.removeLocation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mModel.unregisterObserver(this);
        mSubscriber = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Completes after the parent's dismissal handling, whether or not a value was emitted.
        if (mSubscriber != null) {
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onPositive() {
        super.onPositive();
        // With no subscriber, nothing is written into the model and nothing is emitted.
        if (mSubscriber != null) {
            KeyboardUtil.hide(contentView);
            mModel.setName(contentView.getText().toString());
            mModel.setColor(mColor);
            mSubscriber.onNext(mModel);
        }
    }

    @Override
    public String getPositiveText() {
        return getString(2131296386);
    }

    @Override
    protected boolean hasDeleteBtn() {
        return true;
    }

    @Override
    public void onColorResSelected(int colorRes) {
        // The adapter gets the resource so the selection redraws. mColor stores the value resolved
        // by AppManager.getColor, which is the form the starting argument is read in.
        mAdapter.setColorRes(colorRes);
        mColor = AppManager.getColor(colorRes);
    }

    @Override
    public void onModelChanged(int what, Object model) {
        // Only codes 7 and 8 refresh the location views, and the first attachment is taken as the
        // location. With none, the button is shown and the preview hidden; with one, the preview
        // loads it rounded and the button is hidden.
        if (what == 8 || what == 7) {
            final AttachModel location = mModel.getAttachments().isEmpty() ? null : (AttachModel) mModel.getAttachments().get(0);
            if (location != null) {
                LocationPreviewGlideModel glideModel = new LocationPreviewGlideModel(location.getData(), false);
                Images.displayRounded(imageLocation, glideModel);
            }
            Views.setVisible(btnLocation, location == null);
            Views.setVisible(imageLocation, location != null);
        }
    }

    @Override
    public void onModelChanged(Object model) {
        // Forwards as code 7 so the same location refresh runs.
        onModelChanged(7, null);
    }

    /**
     * A colour adapter that inflates its own item layout and draws the selected position with one
     * drawable and every other position with another.
     */
    protected static class GdlColorAdapter extends ColorAdapter {

        @Override
        public int calculateDrawable(int position) {
            return getSelectedPosition() == position ? 2130837773 : 2130837862;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(2130968702, parent, false));
        }
    }
}
