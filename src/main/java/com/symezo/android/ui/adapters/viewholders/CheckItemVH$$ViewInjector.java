/*
 * Binds the eight child views of a check item row to the matching CheckItemVH fields through
 * ButterKnife's finder, and clears them again. inject looks up each view by its R.id under the
 * given source, then casts it to the type of the field it fills. reset nulls the same fields, so
 * the holder no longer keeps references to the row's views.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemVH$$ViewInjector<T extends com.symezo.android.ui.adapters.viewholders.CheckItemVH>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted field description when the id is not found under
		// source, so a layout missing any of these ids fails at injection time rather than at
		// first use.
		view = (View) finder.findRequiredView(source, R.id.checkbox,
				"field 'checkBox'");
		target.checkBox = finder.castView(view, R.id.checkbox,
				"field 'checkBox'");
		view = (View) finder.findRequiredView(source, R.id.text,
				"field 'text'");
		target.text = finder.castView(view, R.id.text, "field 'text'");
		view = (View) finder.findRequiredView(source, R.id.textDueDate,
				"field 'textDueDate'");
		target.textDueDate = finder.castView(view, R.id.textDueDate,
				"field 'textDueDate'");
		view = (View) finder.findRequiredView(source, R.id.textAssign,
				"field 'textAssign'");
		target.textAssign = finder.castView(view, R.id.textAssign,
				"field 'textAssign'");
		view = (View) finder.findRequiredView(source, R.id.attachmentsInfoView,
				"field 'attachmentsInfoView'");
		target.attachmentsInfoView = finder.castView(view,
				R.id.attachmentsInfoView, "field 'attachmentsInfoView'");
		view = (View) finder.findRequiredView(source, R.id.commentsInfoView,
				"field 'commentsInfoView'");
		target.commentsInfoView = finder.castView(view, R.id.commentsInfoView,
				"field 'commentsInfoView'");
		view = (View) finder.findRequiredView(source, R.id.dragView,
				"field 'dragView'");
		target.dragView = finder.castView(view, R.id.dragView, "field 'dragView'");
		view = (View) finder.findRequiredView(source,
				R.id.imageViewChecklistInside,
				"field 'imageViewChecklistInside'");
		target.imageViewChecklistInside = finder.castView(view,
				R.id.imageViewChecklistInside, "field 'imageViewChecklistInside'");
	}

	/**
	 * Clears every field that inject sets, in the same order, leaving the holder without views
	 * until it is injected again.
	 */
	@Override
	public void reset(T target) {
		target.checkBox = null;
		target.text = null;
		target.textDueDate = null;
		target.textAssign = null;
		target.attachmentsInfoView = null;
		target.commentsInfoView = null;
		target.dragView = null;
		target.imageViewChecklistInside = null;
	}
}
