package CalvoRa;

import java.util.ArrayList;
import java.util.Comparator;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * What an XML operation works from: the connection's settings, the input item, the context that
 * outputs go through, and the resources to try in order.
 */
public abstract class XmlOperationBase {

	/** One table per repeating path, each with its parent. */
	public static final String HIERARCHICAL_DATA_MODEL = "HIERARCHICAL";
	/** One table for the whole document. */
	public static final String FLAT_DATA_MODEL = "FLAT";

	protected ConnectionSettings settings;
	protected RSBItem inputItem;
	protected RSBContext operationContext;
	protected ArrayList<String> candidateUris = new ArrayList<String>();
	/** Separates several paths in one attribute. */
	protected String pathDelimiter = ";";
	protected String defaultDataModel = FLAT_DATA_MODEL;

	/**
	 * Takes the connection and input from the context. The XPath setting stands in for a missing
	 * xpath input. The candidates are the input URI or else the URI setting: a file, or the XML
	 * files of a folder.
	 */
	protected void initialize(RSBContext context) throws RSBException {
		operationContext = context;
		inputItem = context.getInputItem();
		settings = (ConnectionSettings) context.getObject("connection");
		String xpath = settings.getProperty("XPath");
		if (StringUtils.isEmpty(inputItem.getAttr("xpath", 0)) && !StringUtils.isEmpty(xpath)) {
			inputItem.setAttr("xpath", xpath);
		}
		String uri = inputItem.getAttr("URI", 0);
		candidateUris = PathUtil.listXmlFiles(StringUtils.defaultIfEmpty(uri, settings.getProperty("URI")));
	}

	/** The PushErrorsInResultSet input, or else the setting; false by default. */
	protected boolean isPushErrorsEnabled(RSBContext context, RSBItem item) throws RSBException {
		return StringUtils.parseBoolean(StringUtils.defaultIfEmpty(item.getAttr("PushErrorsInResultSet", 0), settings.getProperty("PushErrorsInResultSet")), false);
	}

	/** The item's uri file name without extension, else the given name, else XMLData. */
	protected String getDefaultTableName(RSBItem item, String defaultName) throws RSBException {
		String name = PathUtil.fileName(item.getAttr("uri", 0));
		name = name.substring(0, name.length() - Utils.getExtension(name).length());
		return StringUtils.defaultIfEmpty(name, StringUtils.defaultIfEmpty(defaultName, "XMLData"));
	}

	/**
	 * Takes the data model (empty is the default; any but the hierarchical one is flat) and, for the
	 * hierarchical model, puts shallower paths first so a parent claims a plain table name before
	 * its descendants.
	 */
	protected void applyDataModel(ArrayList<String> paths, String dataModel) throws RSBException {
		String model = StringUtils.isEmpty(dataModel) ? defaultDataModel : dataModel.toUpperCase();
		if (model.equals(HIERARCHICAL_DATA_MODEL)) {
			paths.sort(Comparator.comparingInt(path -> path.split("/").length));
		}
	}
}
