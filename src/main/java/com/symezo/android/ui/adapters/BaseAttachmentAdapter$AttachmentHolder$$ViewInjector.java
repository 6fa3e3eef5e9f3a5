/*
 * Binds the views of an attachment row holder. inject looks up each required child of the source
 * by id, casts it to the type of the holder field and stores it there. reset clears the same seven
 * fields so the holder no longer refers to its views. The quoted field names only label the
 * finder's error messages.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseAttachmentAdapter$AttachmentHolder$$ViewInjector<T extends BaseAttachmentAdapter.AttachmentHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws rather than returning null when an id is absent, so every row layout
    // must contain all seven ids.
    view = finder.findRequiredView(source, R.id.attach_preview, "field 'attachmentPreview'");
    target.attachmentPreview = finder.castView(view, R.id.attach_preview, "field 'attachmentPreview'");
    view = finder.findRequiredView(source, R.id.attach_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.attach_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.element_download, "field 'reloadView'");
    target.reloadView = finder.castView(view, R.id.element_download, "field 'reloadView'");
    view = finder.findRequiredView(source, R.id.remove_attach, "field 'deleteView'");
    target.deleteView = finder.castView(view, R.id.remove_attach, "field 'deleteView'");
    view = finder.findRequiredView(source, R.id.context_view, "field 'contextView'");
    target.contextView = finder.castView(view, R.id.context_view, "field 'contextView'");
    // dividerView is typed as a plain View in the holder, so it needs no cast.
    view = finder.findRequiredView(source, R.id.view_divider, "field 'dividerView'");
    target.dividerView = view;
  }

  @Override public void reset(T target) {
    target.attachmentPreview = null;
    target.nameView = null;
    target.descriptionView = null;
    target.reloadView = null;
    target.deleteView = null;
    target.contextView = null;
    target.dividerView = null;
  }
}
