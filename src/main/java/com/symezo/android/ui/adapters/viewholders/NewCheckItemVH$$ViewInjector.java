/*
 * Fills the four NewCheckItemVH fields by id. Three are stored as plain View references with no
 * cast, and only checkBox is cast to its declared type. A missing id fails at injection with the
 * field description, and reset nulls all four.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class NewCheckItemVH$$ViewInjector<T extends com.symezo.android.ui.adapters.viewholders.NewCheckItemVH>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.newCheckItemView,
				"field 'newCheckItemView'");
		target.newCheckItemView = view;
		view = (View) finder.findRequiredView(source, R.id.checkbox,
				"field 'checkBox'");
		target.checkBox = finder.castView(view, R.id.checkbox,
				"field 'checkBox'");
		view = (View) finder.findRequiredView(source, R.id.viewGroupDoList,
				"field 'viewGroupDoList'");
		target.viewGroupDoList = view;
		view = (View) finder.findRequiredView(source, R.id.settingsView,
				"field 'settingsView'");
		target.settingsView = view;
	}

	@Override
	public void reset(T target) {
		target.newCheckItemView = null;
		target.checkBox = null;
		target.viewGroupDoList = null;
		target.settingsView = null;
	}
}
