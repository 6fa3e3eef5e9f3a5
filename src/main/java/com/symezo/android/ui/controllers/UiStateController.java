/*
 * Holds up to three views that are fixed once the Builder builds the controller. Each setUiState
 * call goes through showOnly, which makes the chosen view visible and hides the other given views.
 */
package com.symezo.android.ui.controllers;

import android.view.View;

import com.symezo.android.utils.Views;

/**
 * Switches a screen between its loading, empty and content views: exactly one of them is shown and
 * the others are gone. A view that was not given is skipped.
 */
public class UiStateController {

    private final View mContentUi;
    private final View mEmptyUi;
    private final View mLoadingUi;

    private UiStateController(Builder builder) {
        mContentUi = builder.mContentUi;
        mEmptyUi = builder.mEmptyUi;
        mLoadingUi = builder.mLoadingUi;
    }

    public void setUiStateLoading() {
        showOnly(mLoadingUi);
    }

    public void setUiStateEmpty() {
        showOnly(mEmptyUi);
    }

    public void setUiStateContent() {
        showOnly(mContentUi);
    }

    /**
     * Views are compared by identity. When the chosen view was never given (null), every given
     * view is hidden; e.g. with no empty view, setUiStateEmpty hides both content and loading.
     */
    private void showOnly(View shown) {
        for (View view : new View[] {mContentUi, mEmptyUi, mLoadingUi}) {
            if (view != null) {
                Views.setVisible(view, view == shown);
            }
        }
    }

    /**
     * Each setter is optional and returns the builder for chaining; a repeated call keeps the last
     * view.
     */
    public static class Builder {
        private View mContentUi;
        private View mEmptyUi;
        private View mLoadingUi;

        public Builder() {
        }

        public Builder withContentUi(View contentUi) {
            mContentUi = contentUi;
            return this;
        }

        public Builder withEmptyUi(View emptyUi) {
            mEmptyUi = emptyUi;
            return this;
        }

        public Builder withLoadingUi(View loadingUi) {
            mLoadingUi = loadingUi;
            return this;
        }

        public UiStateController build() {
            return new UiStateController(this);
        }
    }
}
