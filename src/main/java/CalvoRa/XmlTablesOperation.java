/*
 * Lists the tables exposed by an XML source as table-metadata rows. exec sets up the inherited
 * settings, operation context and input item, then either pushes a single legacy table or runs
 * discovery. Discovery tries candidate URIs until processUri succeeds on one. processUri gathers
 * repeated element paths and pushes rows: one per path in the hierarchical data model, with parent
 * and excluded child paths, and otherwise a single table. setBaseOutputs completes most rows
 * before they are pushed.
 */
package CalvoRa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class XmlTablesOperation extends XmlOperationBase implements RSBOperation {

	/**
	 * Set only on exec's discovery path. When true, the XMLTABLE and flat branches mark their rows
	 * with pusherrorsinresultset.
	 */
	boolean pushErrors = false;
	/**
	 * Catalog and schema are captured once per exec and written to rows by setBaseOutputs; the
	 * XMLTABLE branch writes them directly.
	 */
	String catalogName;
	String schemaName;
	
	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		// initialize must run first, because the settings, operationContext and inputItem used
		// below come from it.
		initialize(context);
		
		catalogName = settings.getCatalog();
		schemaName = settings.getSchema();
		// When hasTableType is false, no rows are pushed.
		if (!ConnectionHelper.hasTableType(operationContext)) {
			return;
		}
		if (StringUtils.parseBoolean(inputItem.getAttr("BackwardsCompatibilityMode"), false)) {
    		// Legacy mode resolves the URI to table info and passes its first element, or null, as
    		// the row's uri.
    		String[] tableInfo = PathUtil.resolveTableInfo(inputItem.getAttr("URI", 0), operationContext, inputItem, true);
    		pushTable(context, (tableInfo != null) ? tableInfo[0] : null);
    	} else {
    		pushErrors  = isPushErrorsEnabled(operationContext, inputItem);
    		discover(context);
    	}
	}
	
	public void discover(RSBContext context) throws RSBException {
    	// Without an explicit discovery URI, each candidate is tried in turn as the uri attribute.
    	// The first one that processUri handles without an exception ends discovery; each failure
    	// is logged and kept.
    	if (StringUtils.isNullOrEmpty(inputItem.getAttr("metadatadiscoveryuri"))) {
    		Logger log = ConnectionHelper.getConnectionLogger(operationContext);
    		Exception lastError = null;
    		for (final String uri : candidateUris) {
    			inputItem.setAttr("uri", uri);
    			try {
    				processUri(context);
    				return;
    			} catch (final Exception ex) {
    				lastError = ex;
    				if (log != null) {
    					log.log(3, Messages.RESOURCES.lookup("XMLValidation"), uri + " is not a valid XML resource.");
    					log.log(3, Messages.RESOURCES.lookup("XMLValidation"), ex);
    				}
    			}
    		}
    		// The thrown error carries the last failure's message; when there are no candidates at
    		// all, a generic message is used instead.
    		if (lastError != null) {
    			throw new RSBException("TABLES", "Unable to find any valid XML resource for supplied URI: " + StringUtils.getErrorMessage(lastError), lastError);
    		}
    		throw new RSBException("TABLES", "Unable to find any valid XML resource for supplied URI.");
    	}
    	// An explicit discovery URI is used alone, and its errors propagate without the candidate
    	// fallback.
    	inputItem.setAttr("uri", inputItem.getAttr("metadatadiscoveryuri"));
    	processUri(context);
    }
	
	public void pushTable(RSBContext context, String uri) throws RSBException {
		// The TableName setting wins. Otherwise a row named XMLData is pushed only when both the
		// uri and xpath attributes are present; with neither, nothing is pushed.
		if (!StringUtils.isNullOrEmpty(settings.getProperty("TableName"))) {
			operationContext.setOutput("tablename", settings.getProperty("TableName"));
			operationContext.setOutput("other:uri", uri);
			setBaseOutputs();
			operationContext.pushItem();
		} else if (!StringUtils.isNullOrEmpty(inputItem.getAttr("uri")) &&
				!StringUtils.isNullOrEmpty(inputItem.getAttr("xpath"))) {
			operationContext.setOutput("tablename", "XMLData");
			operationContext.setOutput("other:uri", uri);
			setBaseOutputs();
			operationContext.pushItem();
		}
	}
	
    public void processUri(RSBContext context) throws RSBException {
    	// An empty uri pushes nothing and raises no error, so discover counts it as a success.
    	if (StringUtils.isNullOrEmpty(inputItem.getAttr("uri", 0))) {
    		return;
    	}
    	String uri = inputItem.getAttr("uri", 0);
    	String defaultTableName = getDefaultTableName(inputItem, null);

    	// XMLTABLE needs no feed read, because the XPath attribute alone describes the table. The
    	// XMLFormat property is non-empty in this branch, since an empty value defaults to XML.
    	if (StringUtils.defaultIfEmpty(settings.getProperty("XMLFormat"), "XML").toUpperCase().equals("XMLTABLE")) {
    		if (StringUtils.isNullOrEmpty(inputItem.getAttr("XPath"))) {
    			throw new RSBException("XMLSysTables", "An XPath value must be specified when using the " + settings.getProperty("XMLFormat").toUpperCase() + " XMLFormat.");
    		}
    		operationContext.setOutput("BaseCatalogName", catalogName);
    		operationContext.setOutput("BaseSchemaName", schemaName);
    		ArrayList<String> result = splitPaths(inputItem.getAttr("xpath"));
    		// Prefixed paths set the column name, column value or rows path. An unprefixed path is
    		// a rows path, and a later rows path overwrites an earlier one.
    		for (String xpath : result) {
    			if (xpath.startsWith("name:")) {
    				operationContext.setOutput("columnnamepath", xpath.substring(5));
    			} else if (xpath.startsWith("value:")) {
    				operationContext.setOutput("columnvaluepath", xpath.substring(6));
    			} else if (xpath.startsWith("row:")) {
    				operationContext.setOutput("rowspath", xpath.substring(4));
    			} else {
    				operationContext.setOutput("rowspath", xpath);
    			}
    		}
    		operationContext.setOutput("xmlformat", settings.getProperty("XMLFormat").toUpperCase());
    		operationContext.setOutput("tablename", defaultTableName);
    		operationContext.setOutput("TableType", "TABLE");
    		if (pushErrors) {
    			operationContext.setOutput("other:pusherrorsinresultset", "TRUE");
    		}
    		operationContext.pushItem();
    		return;
    	}
    	
    	boolean useHierarchicalDataModel = StringUtils.defaultIfEmpty(settings.getProperty("DataModel"), defaultDataModel).toUpperCase().equals(XmlTablesOperation.HIERARCHICAL_DATA_MODEL);
    	String pathSeparator = StringUtils.defaultIfEmpty(settings.getProperty("PathSeparator"), "_");
    	StringBuilder xpathResult = new StringBuilder();
    	RSBItem[] rows = null;
    	ArrayList<String> result = null;
    	FeedRequest feedRequest = new FeedRequest();
    	// Without an XPath setting, the paths are the repeatelement values of the feed rows. With
    	// one, the feed is called with FeedCallback and the paths come from the xpath attribute.
    	if (StringUtils.isNullOrEmpty(settings.getProperty("XPath"))) {
    		rows = operationContext.getFeed(feedRequest, inputItem, null);
    		result = new ArrayList<String>();
    		for (int i = 0; i < rows.length; i++) {
    			result.add(rows[i].getAttr("repeatelement"));
    		}
    	} else {
    		operationContext.call(feedRequest, inputItem, new FeedCallback());
    		result = splitPaths(inputItem.getAttr("xpath"));
    	}
		// The normalized array only feeds the joined xpath output; the grouping below works on the
		// unnormalized list.
		String[] resultArray = result.toArray(new String[result.size()]);
		resultArray = StringUtils.normalize(resultArray);
		for (String xpath : resultArray) {
    		if (xpathResult.length() > 0) {
    			xpathResult.append(pathDelimiter);
    		}
    		xpathResult.append(xpath);
    	}
		applyDataModel(result, settings.getProperty("DataModel"));
    	String tableName = settings.getProperty("TableName");
    	// In the flat model, a TableName setting yields one row covering every path and skips the
    	// naming below.
    	if (!useHierarchicalDataModel && !StringUtils.isNullOrEmpty(tableName)) {
    		operationContext.setOutput("tablename", tableName);
    		operationContext.setOutput("other:metadatadiscoveryuri", uri);
    		if (xpathResult.length() > 0) {
    			operationContext.setOutput("other:xpath", xpathResult.toString());
    		}
    		setBaseOutputs();
    		operationContext.pushItem();
    		return;
    	}
    	
    	if (useHierarchicalDataModel) {
    		// tempPathTable records every name seen, including names later renamed, while
    		// pathTable maps each final table name to its path.
    		Hashtable<String, String> tempPathTable = new Hashtable<String, String>();
        	Hashtable<String, String> pathTable = new Hashtable<String, String>();

        	for (int i = 0; i < result.size(); i++) {
    			String p = result.get(i);
    			String[] pathTokens = StringUtils.split(p, true, "/");
    			int currentSegmentIndex = 0;
    			String tempTableName = defaultTableName;
    			if (pathTokens.length > 0) {
    				currentSegmentIndex = pathTokens.length - 1;
    				tempTableName = pathTokens[currentSegmentIndex];
    			}
    			// A path that is only the root wildcard takes the default name, as in the flat model.
    			if (tempTableName.equals(PathUtils.WILDCARD_SEGMENT)) {
    				currentSegmentIndex--;
    				tempTableName = (currentSegmentIndex >= 0) ? pathTokens[currentSegmentIndex] : defaultTableName;
    			}

    			// Prefix parent segments until the table name no longer clashes with an earlier one
    			while (tempPathTable.containsKey(tempTableName) && currentSegmentIndex > 0) {
    				// Example with separator _: paths .../a/x and then .../b/x both end in x, so
    				// the earlier table is renamed a_x and the current one becomes b_x.
    				tempPathTable.put(tempTableName, "");
    				if (pathTable.containsKey(tempTableName)) {
    					String multiPath = pathTable.get(tempTableName);
    					if (multiPath.equals(p)) {
    						break;
    					}
    					// Rename the earlier table so that both paths get distinct names
    					String[] multiPathTokens = StringUtils.split(multiPath, true, "/");
						int k = multiPathTokens.length - 1;
						String multiPathTableName = (k >= 0) ? multiPathTokens[k] : tempTableName;
						if (k >= 0 && multiPathTokens[k].equals(PathUtils.WILDCARD_SEGMENT)) {
							k--;
							multiPathTableName = (k >= 0) ? multiPathTokens[k] : defaultTableName;
						}
						// The earlier path's own segments are prefixed until its name is longer
						// than the clashing one or its segments run out.
						while (multiPathTableName.length() <= tempTableName.length() && k > 0) {
							k--;
							multiPathTableName = multiPathTokens[k] + pathSeparator + multiPathTableName;
						}
						pathTable.remove(tempTableName);
						pathTable.put(multiPathTableName, multiPath);
						tempPathTable.put(multiPathTableName, "");
					}
    				currentSegmentIndex--;
					// One more parent segment is prefixed. The loop stops once the name is unused
					// or the path's segments run out.
					tempTableName = pathTokens[currentSegmentIndex] + pathSeparator + tempTableName;
    			}

    			// With no parent segment left and the name still taken, the first free numeric
    			// suffix from 2 upward is appended; x becomes x2 when x is taken.
    			if (currentSegmentIndex == 0 && pathTable.containsKey(tempTableName)) {
    				int j = 2;
    				while (pathTable.containsKey(tempTableName + j)) {
    					j++;
    				}
    				tempTableName = tempTableName + j;
    			}

    			tempPathTable.put(tempTableName, "");
    			pathTable.put(tempTableName, p);
    		}
    		tempPathTable.clear();
    		// Inverse map from path to table name, used to name each row's parent table.
    		Hashtable<String, String> tableNamesByPath = new Hashtable<String, String>();
    		for (Enumeration<String> e = pathTable.keys(); e.hasMoreElements();) {
    			String name = e.nextElement();
    			tableNamesByPath.put(pathTable.get(name), name);
    		}
    		Enumeration<String> e = pathTable.keys();
    		while (e.hasMoreElements()) {
    			String tempTableName = e.nextElement();
    			String p = pathTable.get(tempTableName);
    			operationContext.setOutput("tablename", tempTableName);
    			operationContext.setOutput("other:metadatadiscoveryuri", uri);
    			operationContext.setOutput("other:xpath", p);
    			// Descendant paths, meaning those starting with this table's path, are excluded
    			// from its rows. A descendant ending in the wildcard segment loses its last two
    			// characters.
    			StringBuilder excludepaths = new StringBuilder();
    			String parentPath = "";
    			for (String path : result) {
    				if (path.equals(p)) {
    					continue;
    				} else if (path.startsWith(p)) {
    					if (excludepaths.length() > 0) {
    						excludepaths.append(pathDelimiter);
    					}
    					if (path.endsWith("/" + PathUtils.WILDCARD_SEGMENT)) {
    						excludepaths.append(path.substring(0, path.length() - 2));
    					} else {
    						excludepaths.append(path);
    					}
    				} else if (p.startsWith(path + "/")) {
    					if (path.length() > parentPath.length()) {
    						parentPath = path;
    					}
    				}
    			}
    			operationContext.setOutput("other:excludepaths", excludepaths.toString());
    			// The parent table name is written only when the parent path maps to a table.
    			if (tableNamesByPath.containsKey(parentPath)) {
    				operationContext.setOutput("other:parenttablename", tableNamesByPath.get(parentPath));
    			}
    			operationContext.setOutput("other:parenttablepath", parentPath);
    	    	setBaseOutputs();
    			operationContext.pushItem();
    		}
    		return;
    	}
    	String rootPath = "";
    	// Flat model: the root starts as the first path and is replaced by any later path that is
    	// a prefix of it, so /a/b followed by /a gives /a.
    	for (String path : result) {
    		if (rootPath.length() == 0) {
    			rootPath = path;
    		} else if (rootPath.startsWith(path)) {
    			rootPath = path;
    		}
    	}
    	String tempTableName = defaultTableName;
    	if (!StringUtils.isNullOrEmpty(rootPath)) {
    		// The table name is the root's last segment; an empty segment falls back to the
    		// default name.
    		int i = rootPath.lastIndexOf('/');
    		tempTableName = rootPath.substring(i + 1);
    		if (StringUtils.isNullOrEmpty(tempTableName)) {
    			tempTableName = defaultTableName;
    		} else if (tempTableName.equals(PathUtils.WILDCARD_SEGMENT)) {
    			// A wildcard last segment takes the parent segment's name instead: /items/ plus
    			// the wildcard gives items, while a wildcard directly under the root gives the
    			// default name.
    			String parentPath = rootPath.substring(0, i);
    			int j = parentPath.lastIndexOf('/');
    			if (j > 0 || parentPath.length() > 1) {
    				tempTableName = parentPath.substring(j + 1);
    			} else {
    				tempTableName = defaultTableName;
    			}
    		}
    	}
    	operationContext.setOutput("tablename", tempTableName);
		operationContext.setOutput("other:metadatadiscoveryuri", uri);
		if (pushErrors) {
			operationContext.setOutput("other:pusherrorsinresultset", "TRUE");
		}
		if (xpathResult.length() > 0) {
			operationContext.setOutput("other:xpath", xpathResult.toString());
		}
		setBaseOutputs();
		operationContext.pushItem();
	}
	
	private ArrayList<String> splitPaths(String input) {
		// Splits on pathDelimiter and normalizes each path, dropping duplicates after
		// normalization while keeping first-seen order. In XMLTABLE format, a prefix ending at
		// ':/' such as row: is kept verbatim and only the rest is normalized.
		String[] stringPaths = StringUtils.split(input, true, pathDelimiter);
		ArrayList<String> result = new ArrayList<String>();
		for (String path : stringPaths) {
			String xpath;
			if (StringUtils.defaultIfEmpty(settings.getProperty("XMLFormat"), "XML")
					.toUpperCase()
					.equals("XMLTABLE")) {
   				int i = path.indexOf(":/");
   				if (i > 0) {
   					xpath = path.substring(0, i + 1) + PathUtils.normalizePath(path.substring(i + 1), true);
   				} else {
   					xpath = PathUtils.normalizePath(path, true);
   				}
			} else {
				xpath = PathUtils.normalizePath(path, true);
			}
   			if (!result.contains(xpath)) {
   				result.add(xpath);
   			}
		}
		return result;
	}
	
	/**
	 * Called just before pushItem by every branch except XMLTABLE, which writes the same fields
	 * itself.
	 */
	private void setBaseOutputs() throws RSBException {
		operationContext.setOutput("BaseCatalogName", catalogName);
		operationContext.setOutput("BaseSchemaName", schemaName);
		operationContext.setOutput("TableType", "TABLE");
	}
}
