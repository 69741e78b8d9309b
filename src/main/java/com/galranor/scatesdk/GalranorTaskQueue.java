package com.galranor.scatesdk;

import com.galranor.scatesdk.models.GalranorTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Bounded buffer between the code that adds tasks and the single GalranorQueueWorker that takes them.
 */
public class GalranorTaskQueue {
    private BlockingQueue<GalranorTask> queue;

    /**
     * Constructs a new GalranorTaskQueue with a fixed capacity of 10,000 tasks.
     * The queue is implemented as an ArrayBlockingQueue, which is a thread-safe
     * bounded blocking queue.
     *
     * This constructor initializes the `queue` with a new ArrayBlockingQueue
     * with a fixed capacity of 10,000 elements.
     */
    public GalranorTaskQueue() {
        this.queue = new ArrayBlockingQueue<>(10000);
    }

    /**
     * Enqueues a new task into the queue.
     * If the queue is full, the task is not added and the method returns immediately.
     *
     * @param task the task to be added to the queue
     */
    public void enqueue(GalranorTask task) {
        // offer() never blocks: once 10,000 tasks are waiting, the new task is dropped and the
        // caller gets no signal.
        queue.offer(task);
    }

    /**
     * Dequeues the next task from the queue.
     * If the queue is empty, this method blocks until a task is available.
     *
     * @return the next task from the queue
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public GalranorTask dequeue() throws InterruptedException {
        return queue.take();
    }
}
