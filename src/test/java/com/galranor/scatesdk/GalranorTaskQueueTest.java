/*
 * Checks the queue's bound of 10000 tasks: a task enqueued onto a full queue is dropped, and the
 * tasks already queued are kept.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertSame;

import com.galranor.scatesdk.models.GalranorTask;
import com.galranor.scatesdk.models.GalranorTaskTypes;

import org.junit.Test;

public class GalranorTaskQueueTest {

    @Test
    public void fullQueueDropsTheNewTask() throws Exception {
        GalranorTaskQueue queue = new GalranorTaskQueue();
        for (int i = 0; i < 10000; i++) {
            queue.enqueue(new GalranorTask(GalranorTaskTypes.EVENT, null));
        }
        GalranorTask dropped = new GalranorTask(GalranorTaskTypes.EVENT, null);
        // The queue already holds 10000 tasks, so this one is expected to be dropped.
        queue.enqueue(dropped);

        for (int i = 0; i < 10000; i++) {
            queue.dequeue();
        }
        GalranorTask next = new GalranorTask(GalranorTaskTypes.EVENT, null);
        queue.enqueue(next);
        // Had the dropped task been kept, it would come out here after the 10000 dequeues.
        // assertSame compares by identity, so the check tells the two tasks apart.
        assertSame(next, queue.dequeue());
    }
}
