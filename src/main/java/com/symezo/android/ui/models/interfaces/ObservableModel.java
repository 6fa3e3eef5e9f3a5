package com.symezo.android.ui.models.interfaces;

/**
 * The observers shown expect notifyChange on the main thread. They log and drop calls that arrive
 * from other threads.
 */
public interface ObservableModel {
	/**
	 * Add an observer for this model. When notifyChange is called, onModelChanged is called on each observer
	 */
	void registerObserver(ModelObserver observer);

	/**
	 * Remove an observer for this model.
	 */
	void unregisterObserver(ModelObserver observer);

	/**
	 * Remove all observer for this model.
	 */
	void unregisterAll();

	/**
	 * Notify all observer for this model that the data has changed
	 */
	void notifyChange(int DataType);


	/**
	 * Notify all observer for this model that the data has changed and pass a new data object
	 */
	void notifyChange(int DataType, Object newData);
}
