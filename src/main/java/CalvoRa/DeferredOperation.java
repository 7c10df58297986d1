/*
 * Holds at most one pending callback for an EventSink. A queue method stores the arguments and an
 * action code, and execute later delivers that call to the target and then hands the lock to
 * Locks.signal. A new queue call before execute overwrites the pending action and any arguments it
 * sets.
 */
package CalvoRa;

class DeferredOperation {
    private EventSink target = null;
    private Object lock = null;
    private int action = 0;
    private int index = 0;
    private String name = "";
    private String text = "";
    private boolean flag = false;
    private long value = 0L;
    private long offset = 0L;
    private byte[] data = Constants.EMPTY_BYTES;
    private String extra = "";

    DeferredOperation(EventSink target, Object lock) {
        this.target = target;
        this.lock = lock;
    }

    // Runs the queued action, if any, then signals the lock.
    void execute() {
        int pending = this.action;
        // The action is cleared before dispatch, so isIdle reports true during the callback, and a
        // callback that queues another action leaves that action pending rather than wiping it.
        this.action = 0;
        switch (pending) {
            case 1:
                this.target.onBegin(this.index);
                break;
            case 2:
                this.target.onMessage(this.name, this.text, this.flag, this.value, this.extra);
                break;
            case 3:
                this.target.onData(this.index, this.offset, this.data);
                break;
            case 4:
                this.target.onEnd(this.index);
                break;
            default:
                break;
        }

        // Reached after the switch, including when no action was pending (code 0).
        Locks.signal(this.lock);
    }

    boolean isIdle() {
        return this.action == 0;
    }

    void queueBegin(int index) {
        this.index = index;
        this.action = 1;
    }

    void queueMessage(String name, String text, boolean flag, long value, String extra) {
        this.name = name;
        this.text = text;
        this.flag = flag;
        this.value = value;
        this.extra = extra;
        this.action = 2;
    }

    void queueData(int index, long offset, byte[] data) {
        this.index = index;
        this.offset = offset;
        this.data = data;
        this.action = 3;
    }

    void queueEnd(int index) {
        this.index = index;
        this.action = 4;
    }
}
