package CalvoRa;

/**
 * Monitor helpers.
 */
final class Locks {
    private Locks() {
    }

    /**
     * Wakes every thread waiting on the lock; takes the monitor itself. A null lock is ignored.
     */
    static void signal(Object lock) {
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
