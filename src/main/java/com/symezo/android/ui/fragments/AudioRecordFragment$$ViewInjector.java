/*
 * Binds the fragment's audio record view from an inflated layout and clears it again on reset. The
 * parent injector runs first in both directions, so inherited bindings are handled before this
 * fragment's own.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AudioRecordFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.AudioRecordFragment>
        extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T>
{
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        super.inject(finder, target, source);

        View view;
        // ButterKnife's findRequiredView throws if the layout has no view with this id. The quoted
        // text names the field in that error.
        view = finder.findRequiredView(source, R.id.audio_record_view, "field 'audioRecordView'");
        target.audioRecordView = finder.castView(view, R.id.audio_record_view, "field 'audioRecordView'");
    }

    @Override public void reset(T target)
    {
        super.reset(target);
        target.audioRecordView = null;
    }
}
