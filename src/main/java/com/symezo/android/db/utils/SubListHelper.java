/*
 * Splits a list into consecutive batches and hands each batch to an Operation callback in order:
 * 50 items per batch for handleStringList and handleList, 250 for handleCreateList. A null or
 * empty input makes no calls.
 */
package com.symezo.android.db.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Split huge list on sub list
 */
public class SubListHelper {

    public static void handleStringList(final Collection<String> values, final Operation<String> operation) {
        if (values != null && !values.isEmpty()) {
            // Copies the collection so it can be indexed; batches are views of this copy, in the
            // collection's iteration order.
            final List<String> list = new ArrayList<>(values);
            final int count = 50;
            int partCount = list.size() / count;
            // Ceiling division: 120 values give 120 / 50 = 2, and since 100 < 120 it rises to 3
            // batches, covering indexes 0 to 50, 50 to 100 and 100 to 120.
            if (partCount * count < list.size()) partCount++;
            for (int i = 0; i < partCount; i++) {
                final int fromIndex = i * count;
                final int toIndex = Math.min(list.size(), (i + 1) * count);
                List<String> subListValues = list.subList(fromIndex, toIndex);
                operation.doNext(subListValues);
            }
        }
    }

    public static <T> void handleList(final List<T> values, final Operation<T> operation) {
        if (values != null && !values.isEmpty()) {
            final int count = 50;
            int partCount = values.size() / count;
            if (partCount * count < values.size()) partCount++;
            for (int i = 0; i < partCount; i++) {
                final int fromIndex = i * count;
                final int toIndex = Math.min(values.size(), (i + 1) * count);
                // Batches are subList views backed by the caller's list, so that list must not be
                // structurally changed while the operation runs.
                List<T> subListValues = values.subList(fromIndex, toIndex);
                operation.doNext(subListValues);
            }
        }
    }

    public static <T> void handleCreateList(final List<T> values, final Operation<T> operation) {
        if (values != null && !values.isEmpty()) {
            final int count = 250;
            int partCount = values.size() / count;
            if (partCount * count < values.size()) partCount++;
            for (int i = 0; i < partCount; i++) {
                final int fromIndex = i * count;
                final int toIndex = Math.min(values.size(), (i + 1) * count);
                List<T> subListValues = values.subList(fromIndex, toIndex);
                operation.doNext(subListValues);
            }
        }
    }

    public static <T> List<String> convertToStringList(final Collection<T> values) {
        // Null input throws NullPointerException here; null elements become the string null.
        final List<String> result = new ArrayList<>(values.size());
        for (final T value : values) {
            result.add(String.valueOf(value));
        }
        return result;
    }

    public interface Operation<T> {

        void doNext(List<T> subValues);
    }
}
