/*
 * Gives ordinary fragments cursor loading: each loader id becomes a MyCursorLoader. On the
 * background thread, that loader asks the subclass's getCursor for its query through a weak
 * reference to the fragment. The loaded cursor carries a content observer that calls
 * onContentChanged, so changes reload data while the fragment is still reachable. onReset drops
 * the observer and the reference, after which loads return null.
 */
package com.symezo.android.ui.fragments;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentWithLoader extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MyCursorLoader(this, id, args);
    }

    public static class MyCursorLoader extends CursorLoader {

        private ContentObserver mObserver;
        /**
         * Weak, so the loader does not keep the fragment reachable.
         */
        private WeakReference<BaseFragmentWithLoader> mListFragment;
        private Bundle mArgs;
        private int mLoader;

        public MyCursorLoader(BaseFragmentWithLoader listFragment, int loader, Bundle args) {
            super(listFragment.getContext());
            mArgs = args;
            mLoader = loader;
            mListFragment = new WeakReference<>(listFragment);
            mObserver = new ForceLoadContentObserver();
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = null;
            BaseFragmentWithLoader fragmentWithLoader = mListFragment.get();
            // Queries only for a fragment that is still referenced and added; otherwise the result
            // is null.
            if (fragmentWithLoader != null && fragmentWithLoader.isAdded()) {
                cursor = fragmentWithLoader.getCursor(mLoader, mArgs);
                if (cursor != null) {
                    // Forces the query to run on the background thread
                    cursor.getCount();
                    // onReset may null mObserver, so the field is read once into a local and only
                    // a non-null observer is registered.
                    ContentObserver observer = mObserver;
                    if (observer != null) {
                        cursor.registerContentObserver(observer);
                    }
                }
            }
            return cursor;
        }

        @Override
        protected void onReset() {
            super.onReset();
            mObserver = null;
            mListFragment.clear();
        }

        public final class ForceLoadContentObserver extends ContentObserver {

            public ForceLoadContentObserver() {
                super(new Handler());
            }

            @Override
            public void onChange(boolean selfChange) {
                BaseFragmentWithLoader f = mListFragment.get();
                // Checks only that the fragment still exists, not that it is added.
                if (f != null) {
                    onContentChanged();
                }
            }
        }
    }

    /**
     * Receives the loader id and the initLoader args on the background thread; a null return
     * delivers a null cursor.
     */
    protected abstract Cursor getCursor(int loader, Bundle args);
}
