/*
 * Declares the callbacks a transfer client reports to its owner through, from connecting and
 * starting a transfer, through progress, data and list entries, to completion, errors, logging and
 * disconnection.
 */
package CalvoRa;

/**
 * Events a transfer client fires to its owner. S3Client fires onStatus, onLog and onError.
 */
interface TransferEvents
{
    void onStartTransfer(String custom, String description, String mimeType, String url);
    void onConnected(int port);
    void onError(int code, String message);
    /**
     * cancel is an array so an implementation can write a value back into it for the caller to
     * read, which a plain boolean parameter could not carry.
     */
    void onProgress(int percentage, int speed, boolean[] cancel);
    void onEndTransfer(String file, String message);
    void onLog(int level, String message, String logType);
    void onHeader(String file, String message);
    void onListEntry(String fullPath, String name, String type, long size, String custom, String description, String permissions, String modified, String mimeType, boolean isFile, boolean isDir);
    void onTransferComplete(int percentage, String file, String message, long size, String custom, String description, String notes);
    void onRedirect(String file, String message);
    void onTransferProgress(int bytesRead, long startPos, long endPos, int elapsedMillis);
    void onData(byte[] buffer, String description, String mimeType, String url, boolean[] cancel);
    void onStatus(String message);
    void onDisconnected(int secondsIdle);
    void onFragment(int percentage, long speed, int secondsIdle, byte[] information);
}
