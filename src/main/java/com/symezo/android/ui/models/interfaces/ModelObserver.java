/*
 * Callback for model changes, with or without an integer data-type code.
 */
package com.symezo.android.ui.models.interfaces;

public interface ModelObserver {
    void onModelChanged(int DataType, Object newDataObject);
	void onModelChanged(Object newDataObject);
}
