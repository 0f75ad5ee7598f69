package com.obvezo.xmldata.peer;

import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the XML catalog that the scanner returns and lists the output fields with their
 * storage, measurement and XPath. The catalog describes an XML document or schema:
 *
 * <pre>
 * &lt;catalog&gt;
 *   &lt;Node name="orders"&gt;                  one Node per possible root element, holding
 *     &lt;orders path="/orders"&gt;             the root element's skeleton: each element path once,
 *       &lt;order path="/orders/order" id="/orders/order/@id"&gt;  tag = local name, "path" = absolute
 *         &lt;item path="/orders/order/item"/&gt;   XPath, each XML attribute kept under its name with
 *       &lt;/order&gt;                                  the attribute's absolute XPath as value
 *     &lt;/orders&gt;
 *   &lt;/Node&gt;
 *   &lt;Storage path="/orders/order/@id" type="integer"/&gt;   one per element or attribute that
 *   &lt;Storage path="/orders/order/item" type="string"/&gt;   carries a value; containers have none
 * &lt;/catalog&gt;
 * </pre>
 *
 * Read mode "all" takes every element and attribute at or below the records XPath; read mode
 * "specify" takes the fields table's XPaths, relative to the records XPath.
 */
public class DataModelParser {

	private static final String NODE = "Node";
	private static final String STORAGE = "Storage";
	private static final String PATH = "path";

	private Document catalogDom;
	private String rootName;
	private String records;
	private String readMode;
	private List<PropertyValue> fields;

	private final XPathExecuter executer = new XPathExecuter();
	/**
	 * Keyed by the absolute XPath in each Storage element's "path" attribute; containers get no
	 * entry.
	 */
	private final Map<String, StorageType> storages = new HashMap<String, StorageType>();
	/**
	 * Field name to absolute XPath, the reverse of the map that the executer fills.
	 */
	private final Map<String, String> fieldXpaths = new HashMap<String, String>();
	private List<String> fieldNames = new ArrayList<String>();
	private int nextField = 0;

	public DataModelParser(String catalog, String rootName, String records, String readMode, List<PropertyValue> fields) {
		// A null root name becomes "" so that parseField takes the first Node.
		this.rootName = rootName == null ? "" : rootName;
		this.records = records;
		this.readMode = readMode;
		this.fields = fields;
		try {
			catalogDom = buildDOM(catalog);
			NodeList list = catalogDom.getDocumentElement().getElementsByTagName(STORAGE);
			for (int i = 0; i < list.getLength(); i++) {
				Element storage = (Element) list.item(i);
				// An unknown type name makes valueOf throw; the catch then drops the whole
				// catalog.
				storages.put(storage.getAttribute(PATH), StorageType.valueOf(storage.getAttribute("type")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With no catalog, parseField lists no fields.
			catalogDom = null;
		}
	}

	public static Document buildDOM(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Lists the fields of the chosen root, in document order.
	 */
	public void parseField() {
		// Everything from the last parse is cleared first, so a parse never mixes old and new
		// fields.
		executer.resetOrginalOrderNameList();
		fieldXpaths.clear();
		nextField = 0;
		if (catalogDom != null) {
			Map<String, String> xPathFieldMap = new HashMap<String, String>();
			// A named root selects its Node by name; otherwise the first Node is used.
			String node = "/catalog/" + NODE + (rootName.length() > 0 ? "[@name='" + rootName + "']" : "[1]");
			// For example, records "/orders/order/" gives
			// "/catalog/Node[@name='orders']/orders/order". This works because the skeleton's tags
			// repeat the document's element names.
			String base = node + trimSlash(records);
			if ("specify".equals(readMode)) {
				for (PropertyValue field : fields) {
					String xpath = field.getName();
					// With no records XPath, the table XPaths are read from the Node itself.
					if (records == null || trimSlash(records).length() == 0) {
						xpath = node + (xpath.startsWith("/") ? xpath : "/" + xpath);
					} else if (xpath.equals(".")) {
						xpath = base;
					} else {
						// A leading slash is kept, so "//id" searches every descendant of the
						// records element and "../qty" climbs one level above it.
						xpath = base + (xpath.startsWith("/") ? xpath : "/" + xpath);
					}
					executer.execute(catalogDom, xpath, PATH, xPathFieldMap, false);
				}
			} else {
				// Without records, "all" starts at the Node's children, which is the skeleton root
				// element.
				executer.execute(catalogDom, trimSlash(records).length() > 0 ? base : node + "/*", PATH, xPathFieldMap, true);
			}
			for (Map.Entry<String, String> entry : xPathFieldMap.entrySet()) {
				// Reversed so that a field name leads back to its XPath.
				fieldXpaths.put(entry.getValue(), entry.getKey());
			}
		}
		// Copied, so that a later reset of the executer leaves this order intact.
		fieldNames = new ArrayList<String>(executer.getOrginalOrderNameList());
	}

	private static String trimSlash(String path) {
		if (path == null) {
			return "";
		}
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	public void reset() {
		nextField = 0;
	}

	public boolean hasMoreField() {
		return nextField < fieldNames.size();
	}

	public String nextFieldName() {
		// Call this only after hasMoreField returned true; otherwise get throws.
		return fieldNames.get(nextField++);
	}

	/**
	 * @return the storage of the field, or null when its XPath carries no value
	 */
	public StorageType getFieldStorage(String fieldName) {
		String xpath = fieldXpaths.get(fieldName);
		return xpath == null ? null : storages.get(xpath);
	}

	public MeasurementType getFieldMeasure(String fieldName) {
		StorageType storage = getFieldStorage(fieldName);
		// Integer and real are continuous; string, date, time and timestamp are discrete. Any
		// other storage, including none, is typeless.
		if (storage == StorageType.integer || storage == StorageType.real) {
			return MeasurementType.continuous;
		} else if (storage == StorageType.string || storage == StorageType.date || storage == StorageType.time
				|| storage == StorageType.timestamp) {
			return MeasurementType.discrete;
		}
		return MeasurementType.typeless;
	}

	public String getFieldXpath(String fieldName) {
		return fieldXpaths.get(fieldName);
	}

	public boolean setRecords(String records) {
		// String.valueOf turns null into "null", so null against null counts as unchanged.
		boolean changed = !String.valueOf(records).equals(String.valueOf(this.records));
		this.records = records;
		return changed;
	}

	public boolean setReadMode(String readMode) {
		boolean changed = !String.valueOf(readMode).equals(String.valueOf(this.readMode));
		this.readMode = readMode;
		return changed;
	}

	public boolean setFields(List<PropertyValue> fields) {
		// Null against null counts as unchanged; lists are compared element by element with
		// PropertyValue.equals.
		boolean changed = fields == null ? this.fields != null : !fields.equals(this.fields);
		this.fields = fields;
		return changed;
	}
}
