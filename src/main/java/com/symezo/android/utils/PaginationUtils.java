/*
 * Turns a RecyclerView's scrolling into a stream that asks for the next page. On subscribe a
 * scroll listener is added, and check runs once right away and then on every scroll; unsubscribing
 * removes the listener. check emits the last visible position paired with the item count when at
 * most threshold items remain below it. distinctUntilChanged on the count lets only the first pair
 * per list size through, and map keeps just the position.
 */
package com.symezo.android.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class PaginationUtils {

    /**
     * Emits the last visible position whenever the list shows one of its last threshold items:
     * once on subscribe and then on scrolling. It emits once per item count, so the next value
     * comes only after the list has grown (a new page was added). The scroll listener is added
     * and removed on the main thread.
     */
    public static Observable<Integer> createObservable(final RecyclerView recyclerView, final int threshold) {
        // Emits {lastVisible, itemCount} so the count can key distinctUntilChanged before map
        // drops it.
        return Observable.create(new Observable.OnSubscribe<int[]>() {
            @Override
            public void call(final Subscriber<? super int[]> subscriber) {
                final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        check(view, threshold, subscriber);
                    }
                };
                recyclerView.addOnScrollListener(listener);
                // Ties removing the listener to unsubscribing.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        recyclerView.removeOnScrollListener(listener);
                    }
                }));
                // Covers a list that already ends within the threshold before any scroll, such as
                // a first page shorter than the screen.
                check(recyclerView, threshold, subscriber);
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged(new Func1<int[], Integer>() {
                    @Override
                    public Integer call(int[] positionAndCount) {
                        // With 20 items, every scroll near the end emits count 20 and only the
                        // first passes; once a page makes it 40, the next pair passes.
                        return positionAndCount[1];
                    }
                })
                .map(new Func1<int[], Integer>() {
                    @Override
                    public Integer call(int[] positionAndCount) {
                        return positionAndCount[0];
                    }
                });
    }

    private static void check(RecyclerView recyclerView, int threshold, Subscriber<? super int[]> subscriber) {
        // Removing the listener is scheduled on the main thread, so a scroll may still arrive
        // after unsubscribing.
        if (subscriber.isUnsubscribed()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Without a layout manager there are no positions to read, so nothing is emitted.
        if (layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // The adapter position of the last attached child is used as the last visible item;
            // with no children it is NO_POSITION (-1).
            int childCount = recyclerView.getChildCount();
            lastVisible = childCount > 0
                    ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1))
                    : RecyclerView.NO_POSITION;
        }
        // With 50 items, last visible 45 and threshold 5, 50-1-45 = 4 <= 5 emits; an empty list
        // with NO_POSITION gives 0-1+1 = 0 and emits too.
        if (itemCount - 1 - lastVisible <= threshold) {
            subscriber.onNext(new int[]{lastVisible, itemCount});
        }
    }
}
