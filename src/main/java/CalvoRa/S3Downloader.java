package CalvoRa;

import rssbus.RSBContext;
import rssbus.RSBException;

class S3Downloader implements TransferEvents
{
    private final S3Location s3Location;

    private RSBContext context;
    private S3Client downloader;
    private boolean authenticated;
    private EventLogger logger;

    public S3Downloader(RSBContext context, String location)
    {
        this.context = context;
        // Parsed once; the bucket and key stay fixed for the life of this downloader.
        s3Location = S3Location.parse(location);
    }

    public byte[] download() throws RSBException
    {
        try
        {
            // authenticated is set only after configureClient returns, so a failed configuration
            // is retried with a new S3Client on the next call.
            if (!authenticated)
            {
                configureClient();
                authenticated = true;
            }
            downloader.setObjectName(s3Location.getSettingsPath());
            return downloader.download();
        }
        catch (Exception ex)
        {
            // logger is assigned partway through configureClient, so failures before that point
            // are rethrown without being logged.
            if (logger != null){ logger.logException(0, "AUTH", ex); }
            throw new RSBException("S3Downloader", Helpers.errorMessage(ex), ex);
        }
    }

    private void configureClient() throws RSBException
    {
        downloader = new S3Client(this);
        downloader.setBucket(s3Location.bucket);
        downloader.setSecure(true);

        configureS3();
        // The security mode is set to 1 unless the client's UseManagedSecurityAPI config parses as
        // true; an unset value counts as false.
        if (!Helpers.parseBoolean(downloader.config("UseManagedSecurityAPI"), false))
        {
            downloader.setSecurityMode(1);
        }

        // Without a context, no logger, firewall, proxy or timeout settings are applied, and the
        // region is never set.
        if (context == null) { return; }
        String input;

        logger = (EventLogger)context.getObject("logger");

        // Each input is applied only when non-null and non-empty, so a blank setting leaves the
        // client's own default.
        input = context.getInput("firewall_server");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setFirewallHost(input);
        }
        input = context.getInput("firewall_type");
        // "NONE" is treated the same as an unset firewall type.
        if ((input != null) && (input.length() > 0) && (!input.equals("NONE")))
        {
            downloader.setFirewallType(input);
        }
        input = context.getInput("firewall_user");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setFirewallUser(input);
        }
        input = context.getInput("firewall_password");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setFirewallPassword(input);
        }
        input = context.getInput("firewall_port");
        if ((input != null) && (input.length() > 0))
        {
            // Numeric inputs parse with a default of 0. A parse error is logged and skipped, so a
            // bad port does not stop the rest of the configuration.
            try { downloader.setFirewallPort(Helpers.parseInt(input,0)); }
            catch (RSBException err){ if (logger != null){ logger.logException(0, "AUTH", err); } }
        }
        input = context.getInput("proxy_auto");
        if ((input != null) && (input.length() > 0))
        {
            try { downloader.setProxyAutoDetect(Helpers.parseBoolean(input,false)); }
            catch (RSBException err){ if (logger != null){ logger.logException(0, "AUTH", err); } }
        }
        input = context.getInput("proxy_authscheme");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setProxyAuthScheme(input);
        }
        input = context.getInput("proxy_ssltype");
        if ((input != null) && (input.length() > 0))
        {
            // "AUTO" is mapped to "AUTOMATIC"; any other value is passed on unchanged.
            if(input.equals("AUTO")) {
                downloader.setProxySsl("AUTOMATIC");
            }
            else {
                downloader.setProxySsl(input);
            }
        }
        input = context.getInput("proxy_server");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setProxyServer(input);
        }
        input = context.getInput("proxy_user");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setProxyUser(input);
        }
        input = context.getInput("proxy_password");
        if ((input != null) && (input.length() > 0))
        {
            downloader.setProxyPassword(input);
        }
        input = context.getInput("proxy_port");
        if ((input != null) && (input.length() > 0))
        {
            try { downloader.setProxyPort(Helpers.parseInt(input,0)); }
            catch (RSBException err){ if (logger != null){ logger.logException(0, "AUTH", err); } }
        }
        input = context.getInput("timeout");
        if ((input != null) && (input.length() > 0))
        {
            // The timeout input is in seconds and the client takes milliseconds, so "30" becomes
            // 30000.
            try { downloader.setTimeout(Helpers.parseInt(input,0) * 1000); }
            catch (RSBException err){ if (logger != null){ logger.logException(0, "AUTH", err); } }
        }
        String region = "";
        try {
            // If the region lookup fails, it is retried once after IMDSVersion=1 is set. A second
            // failure leaves configureClient, and download wraps it.
            region = downloader.fetchRegion();
        }
        catch (Exception ex) {
            downloader.config("IMDSVersion=1");
            region = downloader.fetchRegion();
        }
        downloader.setRegion(region);
    }

    private void configureS3()
    {
        downloader.setServiceProvider("AMAZON_S3");
        // tell downloader to obtain IAM role creds implicitly
        downloader.config("UseEC2RoleCreds=true");
    }

    // implement TransferEvents interface
    @Override
    public void onStartTransfer(String custom, String description, String mimeType, String url) {}
    @Override
    public void onConnected(int port) {}
    @Override
    public void onError(int code, String message)
    {
        // Error messages are logged at level 0, while log and status messages are logged at level
        // 5 whatever level the client reports.
        if (logger != null) { logger.log(0, "AUTH", message); }
    }
    @Override
    public void onProgress(int percentage, int speed, boolean[] cancel) {}
    @Override
    public void onEndTransfer(String file, String message) {}
    @Override
    public void onLog(int level, String message, String logType)
    {
        if (logger != null) { logger.log(5, "AUTH", message); }
    }
    @Override
    public void onHeader(String file, String message) {}
    @Override
    public void onListEntry(String fullPath, String name, String type, long size, String custom, String description, String permissions, String modified, String mimeType, boolean isFile, boolean isDir) {}
    @Override
    public void onTransferComplete(int percentage, String file, String message, long size, String custom, String description, String notes){};
    @Override
    public void onRedirect(String file, String message) {}
    @Override
    public void onTransferProgress(int bytesRead, long startPos, long endPos, int elapsedMillis) {}
    @Override
    public void onData(byte[] buffer, String description, String mimeType, String url, boolean[] cancel) {}
    @Override
    public void onStatus(String message)
    {
        if (logger != null) { logger.log(5, "AUTH", message); }
    }
    @Override
    public void onDisconnected(int secondsIdle) {}
    @Override
    public void onFragment(int percentage, long speed, int secondsIdle, byte[] information) {}
    // end implement TransferEvents interface

    static class S3Location
    {
        /**
         * The only accepted prefix; both parse and isS3Location loop over this array.
         */
        public final static String[] PREFIXES = new String[]{ "s3://" };

        public final String bucket;
        private final String key;
        private final String original;

        private S3Location(String original, String bucket, String key)
        {
            this.original = original;
            this.bucket = bucket;
            this.key = key;
        }

        public static S3Location parse(String location)
        {
            String normal = Helpers.normalize(location);

            int index = -1;
            for (int i = 0; i < PREFIXES.length; i++)
            {
                int tempIndex = normal.indexOf(Helpers.normalize(PREFIXES[i]));
                if (tempIndex != -1)
                {
                    index = tempIndex + PREFIXES[i].length();
                    break;
                }
            }
            // Returns null when no prefix is found.
            if (index == -1) { return null; }
            String key = location.substring(index);

            int slashIndex = key.indexOf('/');
            if (slashIndex == -1) { return new S3Location(location, key, ""); }
            return new S3Location(location, key.substring(0, slashIndex), key.substring(slashIndex + 1));
        }

        public static boolean isS3Location(String location)
        {
            if (location == null) { return false; }
            return hasPrefix(location, PREFIXES);
        }

        /**
         * An empty key gives "OAuthSettings.txt". Otherwise the key is split at its last slash and
         * rejoined: "conf/app.txt" stays "conf/app.txt", while "/x" gives "x" because an empty
         * folder drops the slash.
         */
        public String getSettingsPath()
        {
            String folderPath = "";
            String fileName;

            if ((key == null) || (key.length() == 0))
            {
                fileName = "OAuthSettings.txt";
            }
            else
            {
                int slashIndex = key.lastIndexOf('/');
                if (slashIndex == -1) { fileName = key; }
                else
                {
                    folderPath = key.substring(0, slashIndex);
                    fileName = key.substring(slashIndex + 1);
                }
            }
            if (folderPath.length() > 0) { return folderPath + "/" + fileName; }
            return fileName;
        }

        private static boolean hasPrefix(String location, String[] validPrefixes)
        {
            String normalLocation = null;
            for (int i=0; i < validPrefixes.length; i++)
            {
                // Normalization is applied to both sides before comparing, so the prefix test
                // follows whatever Helpers.normalize does to case and form.
                normalLocation = Helpers.normalize(location);
                String tempValidPrefix = Helpers.normalize(validPrefixes[i]);
                if (normalLocation.startsWith(tempValidPrefix) && normalLocation.length() > tempValidPrefix.length())
                {
                    return true;
                }
            }

            return false;
        }
    }
}
