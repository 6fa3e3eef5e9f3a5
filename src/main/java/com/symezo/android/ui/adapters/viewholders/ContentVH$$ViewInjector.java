/*
 * Looks up the required contentView by id under the given source and assigns it to the ContentVH
 * field, failing with the field description if it is missing; reset clears the field.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ContentVH$$ViewInjector<T extends com.symezo.android.ui.adapters.viewholders.ContentVH>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.contentView,
				"field 'contentView'");
		target.contentView = finder.castView(view, R.id.contentView,
				"field 'contentView'");
	}

	@Override
	public void reset(T target) {
		target.contentView = null;
	}
}
