package CalvoRa;

/**
 * The script converter behind EventForwarder. EventForwarder always keeps it disabled, so convert
 * returns the script unchanged and the settings it is given are not kept.
 */
class ScriptConverter {
    /** Set during the default-setting pass; the setters have no side effects either way. */
    public boolean initializing;

    ScriptConverter(ConverterEvents events, Object parser) {
    }

    public void setEnabled(boolean enabled) { }
    public void setMode(int mode) { }
    public void setFormat(String format) { }
    public void setEncoding(String encoding) { }
    public void setPrefix(String prefix) { }
    public void setSuffix(String suffix) { }
    public void setFlags(int flags) { }
    public void setUser(String user) { }
    public void setPassword(String password) { }
    public void setLimit(int limit) { }
    public void setHost(String host) { }
    public void setPath(String path) { }
    public void setPort(int port) { }
    public void setTimeout(int seconds) { }
    public void setConfig(String config) { }

    public String convert(String script) {
        return script;
    }
}
