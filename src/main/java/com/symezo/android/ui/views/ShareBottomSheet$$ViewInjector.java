/*
 * Binds the four child views of an inflated ShareBottomSheet layout to its public fields through
 * the ButterKnife finder. Only imageIconSend is cast to ImageView. reset nulls the same fields.
 */
package com.symezo.android.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareBottomSheet$$ViewInjector<T extends ShareBottomSheet>
	implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.shareSettingsBottomSheet, "field 'collaborateView'");
		target.collaborateView = view;
		// Field names differ from the ids they are bound to, and ShareBottomSheet.onClick switches
		// on these same ids.
		view = finder.findRequiredView(source, R.id.shareIcon, "field 'shareLayout'");
		target.shareLayout = view;
		view = finder.findRequiredView(source, R.id.sendIconButton, "field 'sendLayout'");
		target.sendLayout = view;
		view = finder.findRequiredView(source, R.id.imageIconSend, "field 'imageIconSend'");
		target.imageIconSend = finder.<ImageView>castView(view, R.id.imageIconSend, "field 'imageIconSend'");
	}

	@Override
	public void reset(T target) {
		target.collaborateView = null;
		target.shareLayout = null;
		target.sendLayout = null;
		target.imageIconSend = null;
	}
}
