package CalvoRa;

import java.nio.charset.Charset;

/**
 * Converts a script text. While disabled, convert returns the script unchanged; enabled, it returns
 * prefix + script + suffix, passed through the encoding when one is set (characters that encoding
 * cannot hold become '?'), and reports the conversion through onStatus.
 */
class ScriptConverter {
    /** Set during the default-setting pass; the setters have no side effects either way. */
    public boolean initializing;

    private final ConverterEvents events;
    private final Object parser;
    private boolean enabled;
    private int mode;
    private String format = "";
    private String encoding = "";
    private String prefix = "";
    private String suffix = "";
    private int flags;
    private String user = "";
    private String password = "";
    private int limit = -1;
    private String host = "";
    private String path = "";
    private int port;
    private int timeout = 60;
    private String config = "";

    ScriptConverter(ConverterEvents events, Object parser) {
        this.events = events;
        this.parser = parser;
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setMode(int mode) { this.mode = mode; }
    public void setFormat(String format) { this.format = format; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public void setFlags(int flags) { this.flags = flags; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setLimit(int limit) { this.limit = limit; }
    public void setHost(String host) { this.host = host; }
    public void setPath(String path) { this.path = path; }
    public void setPort(int port) { this.port = port; }
    public void setTimeout(int seconds) { this.timeout = seconds; }
    public void setConfig(String config) { this.config = config; }

    /**
     * @throws StreamException when the encoding is unknown
     */
    public String convert(String script) {
        if (!enabled) {
            return script;
        }
        String result = prefix + script + suffix;
        if (!encoding.isEmpty()) {
            Charset charset;
            try {
                charset = Charset.forName(encoding);
            } catch (IllegalArgumentException ex) {
                throw new StreamException("Unknown encoding: " + encoding);
            }
            result = new String(result.getBytes(charset), charset);
        }
        if (events != null) {
            events.onStatus(result.length(), "converted");
        }
        return result;
    }
}
