/*
 * Keeps items in a list from least recently used at the head to most recently used at the tail,
 * matching by equals; both caches rank their entries with it.
 */
package com.ibm.mce.sdk.util.media;

import java.util.LinkedList;
import java.util.List;

public class LruOrder<T> {

    public List<T> order;

    public LruOrder(List<T> orderList) {
        order = orderList;
    }

    public LruOrder() {
        this(new LinkedList<T>());
    }

    public void add(T obj) {
        if (order.contains(obj)) {
            order.remove(obj);
        }
        order.add(obj);
    }

    /**
     * Returns a copy so callers may remove items while iterating it.
     */
    public List<T> getOrder() {
        List<T> copy = new LinkedList<T>(order);
        return copy;
    }

    public boolean isEmpty() {
        return order.isEmpty();
    }

    public void remove(T obj) {
        order.remove(obj);
    }

    /**
     * An empty list makes this throw IndexOutOfBoundsException.
     */
    public T removeLeastRecentlyUsed() {
        return order.remove(0);
    }

    @Override
    public String toString() {
        return "LruOrder{" +
                "order=" + order +
                '}';
    }

    public void used(T key) {
        if (order.contains(key)) {
            order.remove(key);
            order.add(key);
        }
    }
}
