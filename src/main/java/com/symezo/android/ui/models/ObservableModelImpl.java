/*
 * Lets any model send events to observers that are held only weakly. The observers are the keys of
 * a WeakHashMap whose values are all null, so the map acts as a weak set. An observer that nothing
 * else references drops out without being unregistered. Registering calls the observer back at
 * once with the model, and each notification goes to every observer still present.
 */
package com.symezo.android.ui.models;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

import java.util.Map;
import java.util.WeakHashMap;

public class ObservableModelImpl implements ObservableModel {
    /**
     * Being a key makes registering the same observer twice a no-op. Callers must keep their own
     * strong reference, or notifications stop once the observer is collected.
     */
    private final Map<ModelObserver, ModelObserver> mObservers = new WeakHashMap<>();
    private Object mModel;

    public ObservableModelImpl(Object model) {
        mModel = model;
    }

    @Override
    public synchronized void registerObserver(ModelObserver observer) {
        synchronized (mObservers) {
            mObservers.put(observer, null);
        }
        // The immediate callback passes the model given to the constructor, so a new observer can
        // draw current state without waiting for an event.
        observer.onModelChanged(mModel);
    }

    @Override
    public synchronized void unregisterObserver(ModelObserver toUnregister) {
        synchronized (mObservers) {
            mObservers.remove(toUnregister);
        }
    }

    @Override
    public void unregisterAll() {
        mObservers.clear();
    }

    @Override
    public synchronized void notifyChange(int event, Object object) {
        synchronized (mObservers) {
            for (ModelObserver observer : mObservers.keySet()) {
                // This overload passes the caller's object; notifyChange(int) below passes the
                // wrapped model instead.
                observer.onModelChanged(event, object);
            }
        }
    }

    @Override
    public synchronized void notifyChange(int event) {
        synchronized (mObservers) {
            for (ModelObserver observer : mObservers.keySet()) {
                observer.onModelChanged(event, mModel);
            }
        }
    }
}
