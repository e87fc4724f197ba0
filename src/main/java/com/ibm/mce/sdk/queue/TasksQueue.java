/*
 * Operations on a queue of tasks, each a name plus extra text.
 */
package com.ibm.mce.sdk.queue;

public interface TasksQueue {
    int elementCount();

    void offer(String taskName, String extra);

    Task peek();

    Task poll();

    void remove();

    void removeAll();
}
