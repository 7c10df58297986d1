package CalvoRa;

/**
 * Receives the callbacks that DeferredOperation queues and runs later.
 */
interface EventSink {
    void onBegin(int index);
    void onMessage(String name, String text, boolean flag, long value, String extra);
    void onData(int index, long offset, byte[] data);
    void onEnd(int index);
}
