/*
 * Relays converter events to a listener. It owns a ScriptConverter and registers itself as that
 * converter's event sink. Each callback is passed to the listener when one was given and dropped
 * otherwise. convert hands scripts to the converter and turns its StreamException into
 * ConversionException.
 */
package CalvoRa;

public class EventForwarder implements ConverterEvents
{
    private ConverterListener listener = null;
    private ScriptConverter writer = null;

    public EventForwarder() { this(null); }
    public EventForwarder(ConverterListener uberListener) { this(uberListener, null); }
    /**
     * When parser is null, this object is also passed as the parser argument.
     */
    public EventForwarder(ConverterListener uberListener, Object parser)
    {
        listener = uberListener;
        try {
            writer = new ScriptConverter(this, parser == null ? this : parser);
            // The defaults are applied with initializing set to true. It is set back to false
            // afterwards whether or not a setter threw.
            writer.initializing = true;
            writer.setEnabled(false);
            writer.setMode(0);
            writer.setFormat("");
            writer.setEncoding("");
            writer.setPrefix("");
            writer.setSuffix("");
            writer.setFlags(0);
            writer.setUser("");
            writer.setPassword("");
            writer.setLimit(-1);
            writer.setHost("");
            writer.setPath("");
            writer.setPort(0);
            writer.setTimeout(60);
            writer.setConfig("");
        }
        catch (StreamException ex){}
        writer.initializing = false;
    }
    /**
    * Converts a script with the underlying converter.
    *
    * @param script the script
    * @return the converted script
    */
    public String convert(String script)
    {
        try {
            return writer.convert(script);
        }
        catch (StreamException ex) {
            // convert declares no checked exceptions, so converter failures reach callers as
            // ConversionException wrapping the original.
            throw new ConversionException(ex);
        }
    }
    @Override
    public void onStatus(int eventCode, String eventName)  {
        if (listener != null) {
            listener.onStatus(eventCode, eventName);
        }
    }
    @Override
    public void onError(int eventCode, String eventName, String description)  {
        if (listener != null) {
            listener.onError(eventCode, eventName, description);
        }
    }
    @Override
    public void onRequest(String type, boolean[] wasNull)  {
        if (listener != null) {
            listener.onRequest(type, wasNull);
        }
    }
    @Override
    public void onChunk(byte[] chunk, String encoding, String schemaName, String schemaPath, boolean[] wasNull)  {
        if (listener != null) {
            listener.onChunk(chunk, encoding, schemaName, schemaPath, wasNull);
        }
    }
    @Override
    public void onMessage(String eventName)  {
        if (listener != null) {
            listener.onMessage(eventName);
        }
    }
}
