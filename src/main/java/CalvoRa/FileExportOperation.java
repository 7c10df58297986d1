/*
 * Writes the current item's rows to a file as part of a batched export. exec resolves the target
 * path from the connection URI, the item's uri and table attributes and the insert mode. It then
 * records that path on the connection's shared batch state and hands the item to that state's
 * writer. The batch state is created on demand by sending a BEGIN verb to FileBatchOperation. In
 * FilePerBatch mode each exec also sends INTERNAL_COMMIT after writing. buildOutputPath derives
 * the relative file name by the same naming rules, but from context inputs.
 */
package CalvoRa;

import java.io.IOException;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class FileExportOperation extends FileOperationBase implements RSBOperation {
    @Override
    public void exec(RSBContext context) throws RSBException {
        // Runs before any later line reads this.item or this.connection.
        this.initialize(context);
        FileTableOptions options = FileTableOptions.create(context, this.item, this.item.getAttr("table"), this.connection.getSettings());
        String baseUri = Utils.valueOrDefault(this.connection.getProperty("URI"), "");
        String insertMode = Utils.valueOrDefault(this.item.getAttr("InsertMode"), "SingleFile");
        String uri = this.item.getAttr("uri");
        String extension = null;
        String tableName = null;
        String tableFolder = null;
        String table = this.item.getAttr("table");

        try {
            // Splits the table attribute into its extension, its name without the extension and
            // its folder (empty when it has none). If an IOException is thrown, the values already
            // assigned are kept.
            if (table != null) {
                extension = Utils.getExtension(table);
                tableName = Utils.removeExtension(table);
                tableFolder = Utils.valueOrDefault(Utils.getDirectory(table), "");
            }
        } catch (IOException ignored) {
        }

        // True only when subdirectories are enabled and uri is a non-directory path that starts
        // with the base URI but is not equal to it. Such a uri is written to as given, and the
        // table name is ignored.
        boolean inSubDirectory = Utils.toBoolean(this.connection.getProperty("IncludeSubDirectories"), false) && Utils.startsWith(uri, baseUri, false) && !Utils.equalsIgnoreCase(uri, baseUri) && !Utils.isDirectory(uri);
        boolean filePerBatch = Utils.equalsIgnoreCase(insertMode, "FilePerBatch");
        FileBatchOperation.BatchState state = getBatchState(context);
        String filePath;
        // Path precedence: FilePerBatch builds a per-batch name. Otherwise a known table outside a
        // subdirectory resolves to the table name under the uri's folder. Otherwise the uri itself
        // is the file.
        if (filePerBatch) {
            filePath = buildBatchFileName(uri, tableFolder, tableName, state, options.batchNamingConvention, options.createBatchFolder);
        } else if (tableName != null && !inSubDirectory) {
            filePath = buildFilePath(uri, tableFolder, tableName, true);
        } else {
            filePath = uri;
        }

        // A path with no extension takes the table's extension, or .csv when the table had none.
        // For example, table "orders" with no extension ends up as a file named orders.csv.
        if (Utils.isNullOrEmpty(Utils.getExtension(filePath))) {
            if (!Utils.isNullOrEmpty(extension)) {
                filePath = filePath + extension;
            } else {
                filePath = filePath + ".csv";
            }
        }

        // Records the first target's length, path and mode once per open batch, while
        // originalLength still holds -1. Later calls leave these values untouched.
        if (!state.closed && state.originalLength == -1L) {
            state.originalLength = Utils.fileLength(filePath);
            state.originalFile = filePath;
            state.originalInsertMode = insertMode;
        }

        // An OutputStreamURI already on the item takes priority over the computed path.
        if (Utils.isNullOrEmpty(this.item.getAttr("OutputStreamURI"))) {
            this.item.setAttr("OutputStreamURI", filePath);
        }

        this.item.setAttr("Delimiter", getDelimiter(options));
        if (options.hideRowNumber) {
            this.item.setAttr("HideRowNumber", "true");
        }

        // Canonicalising happens after OutputStreamURI is set. The item keeps the path as built,
        // and only the state comparison uses the canonical form. If canonicalising fails, the path
        // is used as it is.
        try {
            filePath = Utils.getCanonicalPath(filePath);
        } catch (Exception ignored) {
        }

        // Moving to a different file than the previous call re-enables header writing on the
        // shared writer.
        if (!Utils.pathEquals(filePath, state.currentFile)) {
            state.writer.setWriteHeader(true);
        }

        state.currentFile = filePath;
        // In SingleFile mode, an explicit header option from the table options overrides that and
        // decides the header on every call.
        if (Utils.equalsIgnoreCase(insertMode, "SingleFile") && options.headerSpecified) {
            state.writer.setWriteHeader(options.includeHeader());
        }

        context.call(state.writer, this.item);
        // In FilePerBatch mode, INTERNAL_COMMIT is sent right after each write.
        if (filePerBatch) {
            sendVerb("INTERNAL_COMMIT", context);
        }

    }

    @Override
    public String info() {
        return null;
    }

    /**
     * Copies the input item's attributes onto a fresh item, sets Verb, and runs a new
     * FileBatchOperation with it.
     */
    private static void sendVerb(String verb, RSBContext context) throws RSBException {
        RSBItem verbItem = context.createItem();
        Utils.copyAttributes(context.getInputItem(), verbItem, false);
        verbItem.setAttr("Verb", verb);
        context.call(new FileBatchOperation(), verbItem);
    }

    /**
     * Creates the batch folder if it is missing. The file is then named "<start time>_<batch
     * number>", or "<table>_<batch number>" under the TableName_BatchNumber convention; for
     * example, table orders in batch 3 gives orders_3. exec adds the extension afterwards.
     */
    private static String buildBatchFileName(String uri, String subFolder, String tableName, FileBatchOperation.BatchState state, String namingConvention, boolean createFolder) throws RSBException {
        // createFolder decides whether the table name becomes a subfolder that holds the batch
        // files.
        String folder = buildFilePath(uri, subFolder, tableName, createFolder);
        if (!Utils.exists(folder)) {
            Utils.createDirectories(folder);
        }

        String fileName = state.startTime.format("yyyyMMddHHmmssSSS") + "_" + state.batchNumber;
        if (Utils.equalsIgnoreCase(namingConvention, "TableName_BatchNumber")) {
            fileName = tableName + "_" + state.batchNumber;
        }

        return Utils.combinePath(folder, fileName);
    }

    /**
     * When path is not a directory, its parent folder is used. subFolder, and then name when
     * appendName is set, are appended to it.
     */
    private static String buildFilePath(String path, String subFolder, String name, boolean appendName) {
        String result = path;
        if (!Utils.isDirectory(path)) {
            result = Utils.getDirectory(path);
        }

        if (!Utils.isNullOrEmpty(subFolder)) {
            result = Utils.combinePath(result, subFolder);
        }

        if (appendName) {
            result = Utils.combinePath(result, name);
        }

        return result;
    }

    /**
     * Reads the connection's batch state. If there is none, it sends BEGIN once and reads it
     * again, and throws if the state still does not exist. The context's connection object must be
     * a RestConnection.
     */
    private static FileBatchOperation.BatchState getBatchState(RSBContext context) throws RSBException {
        RestConnection connection = (RestConnection) context.getObject("connection");
        FileBatchOperation.BatchState state = FileBatchOperation.getBatchState(connection);
        if (state == null) {
            sendVerb("BEGIN", context);
            state = FileBatchOperation.getBatchState(connection);
            if (state == null) {
                throw new RSBException("", "Could not initialize the current file.");
            }
        }

        return state;
    }

    public static String buildOutputPath(RSBContext context) throws RSBException {
        // Both arguments are evaluated eagerly, so the Query object must exist even when a Table
        // input is given.
        String table = Utils.valueOrDefault(context.getInput("Table"), ((QueryStatement) context.getObject("Query")).getTable().getName());
        String insertMode = Utils.valueOrDefault(context.getInput("InsertMode"), "SingleFile");
        String extension = null;

        try {
            if (table != null) {
                extension = Utils.getExtension(table);
                table = Utils.removeExtension(table);
            }
        } catch (Exception ignored) {
        }

        String folder = "";
        String path;
        // Mirrors buildBatchFileName as a relative path: an optional table folder (on by default)
        // plus the file name. For example, table orders, batch 3 and TableName_BatchNumber give
        // orders/orders_3.
        if (Utils.equalsIgnoreCase(insertMode, "FilePerBatch")) {
            FileBatchOperation.BatchState state = getBatchState(context);
            String namingConvention = Utils.valueOrDefault(context.getInput("BatchNamingConvention"), "Timestamp_BatchNumber");
            if (Utils.toBoolean(context.getInput("CreateBatchFolder"), true)) {
                folder = table + '/';
            }

            if (Utils.equalsIgnoreCase(namingConvention, "TableName_BatchNumber")) {
                path = folder + table + "_" + state.batchNumber;
            } else {
                path = folder + state.startTime.format("yyyyMMddHHmmssSSS") + "_" + state.batchNumber;
            }
        } else {
            if (Utils.isNullOrEmpty(table)) {
                // With no table in non-batch mode, the result is an empty path with no extension
                // added.
                return "";
            }

            path = table;
        }

        if (Utils.isNullOrEmpty(Utils.getExtension(path))) {
            path = path + Utils.valueOrDefault(extension, ".csv");
        }

        return path;
    }
}
