/*
 * A RecyclerView that lets several scroll listeners observe it. init installs a single listener
 * through setOnScrollListener, and that listener forwards every scroll-state change and scroll
 * delta to each registered listener in registration order.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

public class ObservableRecyclerView extends RecyclerView {

    /**
     * Listeners are never removed, and one added twice is called twice. Registering a listener
     * from inside a callback would throw ConcurrentModificationException during the for-each loop.
     */
    private final ArrayList<OnScrollListener> mScrollListeners =
            new ArrayList<OnScrollListener>();
    private OnScrollListener mScrollListener;

    public ObservableRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mScrollListener=new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for(OnScrollListener listener : mScrollListeners){
                    listener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for(OnScrollListener listener : mScrollListeners){
                    listener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
        // Any later call to setOnScrollListener would replace this forwarder and stop calls to the
        // registered listeners.
        setOnScrollListener(mScrollListener);
    }
    public void registerOnScrollListener(OnScrollListener onScrollListener){
        mScrollListeners.add(onScrollListener);
    }
}
