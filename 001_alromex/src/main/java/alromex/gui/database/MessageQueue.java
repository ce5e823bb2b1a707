package alromex.gui.database;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous message queue implementation.
 */
public abstract class MessageQueue {
    /** Time in milliseconds before idle method call is made. */
    public static final long IDLE_POLL = 2000L;
    /** This queue is the inbox for the processor.. */
    protected final LinkedBlockingQueue<Message<?>> messageQueue =
            new LinkedBlockingQueue<Message<?>>();

    /** This thread removes the messages one by one from the queue. */
    protected Thread messageLoop;
    
    /** If set, we should exit the messagequeue. */
    private boolean aborting=false;

    /**
     * Message provides ID and data for the receiving thread.
     */
    protected static class Message<E> {
        /** Message ID. */
        int what;
        /** Integer data. */
        int arg1;
        /** Object data. */
        Object obj;
        /** Provide support for DbFuture. */
        DbFuture<E> future = new DbFuture<E>();

        /**
         * Create message with one parameter.
         *
         * @param what id to be used
         */
        Message(final int what) {
            // Each message carries its own future, which the receiving thread completes for the
            // sender.
            this.what = what;
            this.arg1 = 0;
            this.obj = null;
        }

        /**
         * Create message with object data.
         *
         * @param what id to be used
         * @param obj object to be used
         */
        Message(final int what, final Object obj) {
            this.what = what;
            this.arg1 = 0;
            this.obj = obj;
        }

        /**
         * Create message with object and extra int data.
         *
         * @param what id to be used
         * @param arg1 integer data
         * @param obj object to be used
         */
        Message(final int what, final int arg1, final Object obj) {
            this.what = what;
            this.arg1 = arg1;
            this.obj = obj;
        }

        /**
         * Create message with
         * extra int data. No object data.
         *
         * @param what id to be used
         * @param arg1 integer data
         */
        Message(final int what, final int arg1) {
            this.what = what;
            this.arg1 = arg1;
            this.obj = null;
        }

        /**
         * Get future end.
         *
         * @return future end
         */
        DbFuture<E> getFuture() {
            return future;
        }
    }

    /**
     * Process message while running in its own thread.
     *
     * @param msg {@link Message} to be processed
     */
    protected abstract void processMessage(final Message<?> msg);
    
    /**
     * Called when nothing happens during idle period.
     */
    protected abstract void processIdle();

    /**
     * Clean up resources.
     */
    protected abstract void shutdown();
    
    /**
     * Abort at next loop.
     */
    protected void abort() {
        aborting=true;
    }
    
    /**
     * Start the message queue
     */
    protected void enableMessageLoop() {
        // Each call starts another thread reading the same queue.
        messageLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                messageLoop();
            }
        });
        messageLoop.start();
    }

    /**
     * Load and execute is an asynchronous loop.
     *
     * Can be aborted by calling abort()
     */
    protected void messageLoop() {
        try {
            do {
                // Waits at most IDLE_POLL milliseconds. A null result means nothing arrived, so
                // processIdle runs about every two seconds while the queue is empty.
                Message<?> msg = messageQueue.poll(IDLE_POLL, TimeUnit.MILLISECONDS);
                if (msg != null) {
                    processMessage(msg);
                } else {
                    processIdle();
                }
            } while (!aborting);
        } catch (InterruptedException ex) {
            // interrupted, time to exit this thread
        } finally {
            // Runs on every exit: abort, interrupt, or an exception thrown from processMessage or
            // processIdle.
            shutdown();
        }
    }

    /** Send and forget
     *
     * @param <E> return parameter
     * @param msg message to send
     * @return future which can be used by caller to get results
     */
    protected <E> DbFuture<E> sendMsg(final Message<E> msg) {
        try {
            // The queue is unbounded, so put waits only if the sending thread is interrupted.
            messageQueue.put(msg);
        } catch (InterruptedException ex) {
            // An interrupted sender leaves the message unqueued and completes its future with the
            // error, so callers still get an answer.
            msg.getFuture().onErrorResponse(ex);
        }
        return msg.getFuture();
    }
}
