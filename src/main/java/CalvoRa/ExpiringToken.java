package CalvoRa;

import java.util.concurrent.Callable;

/**
 * A token whose value is renewed by refresh, usually from a RefreshTask on a Timer. The creator
 * hands it the source of new values.
 */
class ExpiringToken {
    private final Callable<String> source;
    private volatile String value;

    ExpiringToken(Callable<String> source) {
        this.source = source;
    }

    String getValue() {
        return value;
    }

    /**
     * Obtains a new value. A failure keeps the old value: an exception escaping a TimerTask would
     * end the Timer thread and every later refresh.
     */
    void refresh() {
        try {
            value = source.call();
        } catch (Exception ex) {
            // keep the current value; the next run tries again
        }
    }
}
