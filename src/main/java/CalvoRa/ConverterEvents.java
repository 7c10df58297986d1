package CalvoRa;

/**
 * Events a ScriptConverter reports. The boolean[] parameters are out-parameters: a listener may set
 * [0] to answer.
 */
public interface ConverterEvents {
    void onStatus(int eventCode, String eventName);
    void onError(int eventCode, String eventName, String description);
    void onRequest(String type, boolean[] wasNull);
    void onChunk(byte[] chunk, String encoding, String schemaName, String schemaPath, boolean[] wasNull);
    void onMessage(String eventName);
}
