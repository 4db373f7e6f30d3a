/*
 * Performs one of two jobs on a target chosen at construction. The first tears down a session:
 * each channel is shut down, its resource is released with the channel's token, and resource and
 * lease are cleared. It then closes bucket handles and removes the session from its registry. The
 * second drains a task queue on the calling thread. The queue's monitor guards runCount, nextTask
 * and afterRun, while runOnce runs outside the lock, and the thread carries each task's name until
 * the original name is restored.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the work selected by {@code kind}: kind 0 releases a {@link Session}'s channels and handles,
 * any other kind runs the tasks of a {@link TaskQueue} on the current thread.
 */
public final class DispatchTask2 implements Runnable {
    /**
     * Selects the branch: 0 means target is a Session, and any other value means it is a
     * TaskQueue, so a mismatched target fails with ClassCastException at the cast.
     */
    public final byte kind;
    public final Object target;

    public DispatchTask2(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Session session = (Session) target;
                ChannelState channel = session.primaryChannel;
                channel.shutdown(true);
                Resource resource = channel.resource;
                if (resource != null) {
                    resource.release(channel.token);
                    // Nulling resource and lease after release means a second pass over the same
                    // channel skips the release instead of releasing the token again.
                    channel.resource = null;
                    channel.lease = null;
                }
                for (ChannelState ch : session.channels) {
                    ch.shutdown(true);
                    resource = ch.resource;
                    if (resource != null) {
                        resource.release(ch.token);
                        ch.resource = null;
                        ch.lease = null;
                    }
                }
                for (Bucket bucket : session.pool.buckets) {
                    Handle handle = bucket.handle;
                    if (handle != null) {
                        handle.close();
                    }
                }
                Registry registry = session.registry;
                if (registry != null) {
                    synchronized (registry) {
                        registry.sessions.remove(session);
                    }
                }
                return;
            default:
                TaskQueue taskQueue = (TaskQueue) target;
                Task task;
                synchronized (taskQueue) {
                    // The counter bump and the first fetch happen in one locked step; when no task
                    // is queued the method returns with runCount still incremented.
                    taskQueue.runCount++;
                    task = taskQueue.nextTask();
                }
                if (task != null) {
                    Thread currentThread = Thread.currentThread();
                    // Saved so the name can be restored on every exit path after the thread is
                    // renamed for each task.
                    String name = currentThread.getName();
                    while (true) {
                        Task next;
                        try {
                            currentThread.setName(task.name);
                            Logger logger = taskQueue.logger;
                            Job job = task.job;
                            // Forces a NullPointerException here when the task has no job, before
                            // any logging or run.
                            job.getClass();
                            boolean loggable = logger.isLoggable(Level.FINE);
                            long nanoTime;
                            if (loggable) {
                                nanoTime = System.nanoTime();
                                Logs.log(logger, task, job, "starting");
                            } else {
                                // Marks that no start time was taken; it is read only when
                                // loggable is true, so it never enters a duration.
                                nanoTime = -1L;
                            }
                            long delay;
                            try {
                                delay = task.runOnce();
                            } catch (Throwable e) {
                                if (loggable) {
                                    Logs.log(logger, task, job, "failed a run in " + Logs.formatDuration(System.nanoTime() - nanoTime));
                                }
                                // Rethrown so the outer handler still reports the failed run to
                                // the queue.
                                throw e;
                            }
                            if (loggable) {
                                Logs.log(logger, task, job, "finished run in " + Logs.formatDuration(System.nanoTime() - nanoTime));
                            }
                            synchronized (taskQueue) {
                                // The delay from runOnce goes back to the queue as a successful
                                // run, and the next task is taken under the same lock so nothing
                                // can change the queue between the two calls.
                                taskQueue.afterRun(task, delay, true);
                                next = taskQueue.nextTask();
                            }
                        } catch (Throwable th) {
                            try {
                                synchronized (taskQueue) {
                                    // Any failure is reported with delay -1 and success false.
                                    // InterruptedException is absorbed after re-setting the
                                    // interrupt flag, any other throwable propagates, and in both
                                    // cases the loop ends.
                                    taskQueue.afterRun(task, -1L, false);
                                }
                                if (!(th instanceof InterruptedException)) {
                                    throw th;
                                }
                                Thread.currentThread().interrupt();
                            } finally {
                                currentThread.setName(name);
                            }
                            return;
                        }
                        // Without a further task the thread gets its saved name back; otherwise
                        // the next task runs on this same thread.
                        if (next == null) {
                            currentThread.setName(name);
                            return;
                        }
                        task = next;
                    }
                }
                return;
        }
    }
}
