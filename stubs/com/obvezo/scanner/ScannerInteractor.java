/*
 * Stand-in for the server-side XML scanner, which is not part of this extension. The host hands
 * it out as the Interactor of a node; it reads the XML files, directories and schemas that the
 * request's properties name, with the JDK's XML APIs, and answers:
 * - getXmlCatalog: the catalog (its format is stated in DataModelParser);
 * - getPreviewXml: the XML that the export node would write for its upstream rows.
 * Problems go to the listener as InteractorEvents, and the reply is then empty.
 */
package com.obvezo.scanner;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ScannerInteractor implements Interactor {
    private static final String XS = "http://www.w3.org/2001/XMLSchema";
    private static final Set<String> INTEGER_TYPES = new HashSet<String>(Arrays.asList("integer", "int", "long",
            "short", "byte", "nonNegativeInteger", "positiveInteger", "negativeInteger", "nonPositiveInteger",
            "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte"));

    private final FeatureImpl feature;
    private final InteractorListener listener;
    private boolean disposed;

    public ScannerInteractor(FeatureImpl feature, InteractorListener listener) {
        this.feature = feature;
        this.listener = listener;
    }

    public void initInteractor() {
    }

    public void disposeInteractor() {
        disposed = true;
    }

    public Properties getInteractorProperties(Properties properties) {
        DefaultProperties copy = new DefaultProperties();
        copy.addProperties(properties);
        return copy;
    }

    public byte[] request(String name, Properties properties, byte[] content) throws Exception {
        if (disposed) {
            return null;
        }
        String reply = "";
        if ("getXmlCatalog".equals(name)) {
            reply = catalog(properties);
        } else if ("getPreviewXml".equals(name)) {
            reply = preview(properties);
        }
        return reply.getBytes("UTF-8");
    }

    private void send(String message) throws Exception {
        listener.onInteractorEvent(new InteractorEvent(message.getBytes("UTF-8")));
    }

    private static String text(Properties properties, String name) {
        Object value = properties.getProperty(name);
        return value == null ? "" : value.toString();
    }

    // ---------------------------------------------------------------- catalog

    private String catalog(Properties properties) throws Exception {
        boolean export = "export_scanner".equals(text(properties, "scanner_type"));
        String schema = text(properties, export ? "xmlExport.full_schema_filename" : "xmlReader.full_schema_filename");
        String dataFile = text(properties, "xmlReader.full_filename");
        boolean single = export || "single".equals(text(properties, "xmlReader.mode"));
        List<File> dataFiles = new ArrayList<File>();
        if (single && dataFile.length() > 0) {
            dataFiles.add(new File(dataFile));
        } else if (!single && schema.length() == 0) {
            File[] files = new File(text(properties, "xmlReader.name")).listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.getName().toLowerCase().endsWith(".xml")) {
                    dataFiles.add(file);
                }
            }
        }
        Catalog catalog = new Catalog();
        List<Document> documents = new ArrayList<Document>();
        for (File file : dataFiles) {
            try {
                documents.add(parse(file));
            } catch (Exception e) {
                send("XMLParsingException: " + e);
                return "";
            }
        }
        if (schema.length() > 0) {
            try {
                new SchemaReader(catalog, parse(new File(schema))).read();
            } catch (Exception e) {
                send("SchemaParsingException: " + e);
                return "";
            }
            if (single && documents.size() > 0) {
                String root = localName(documents.get(0).getDocumentElement());
                if (!catalog.keepOnly(root)) {
                    send("NoMatchingRoot");
                    return "";
                }
            }
        } else {
            for (Document document : documents) {
                catalog.addData(document.getDocumentElement());
            }
        }
        return catalog.write();
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst(".*:", "");
    }

    /** The storage that all the values fit: integer, real, date, time, timestamp, else string. */
    public static String storageOf(List<String> values) {
        String[][] patterns = { { "integer", "[-+]?\\d+" }, { "real", "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?" },
                { "date", "\\d{4}-\\d{2}-\\d{2}" }, { "time", "\\d{2}:\\d{2}:\\d{2}" },
                { "timestamp", "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}" } };
        for (String[] pattern : patterns) {
            boolean all = !values.isEmpty();
            for (String value : values) {
                all &= value.trim().matches(pattern[1]);
            }
            if (all) {
                return pattern[0];
            }
        }
        return "string";
    }

    private static String simpleStorage(String type) {
        String local = type.replaceFirst(".*:", "");
        if (INTEGER_TYPES.contains(local)) {
            return "integer";
        } else if (local.equals("decimal") || local.equals("float") || local.equals("double")) {
            return "real";
        } else if (local.equals("date") || local.equals("time")) {
            return local;
        } else if (local.equals("dateTime")) {
            return "timestamp";
        }
        return "string";
    }

    /** The catalog being built: a skeleton per root and the storage of each value path. */
    private static class Catalog {
        private final Document doc;
        private final Map<String, Element> skeleton = new HashMap<String, Element>();
        private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        private final Map<String, String> storages = new LinkedHashMap<String, String>();

        Catalog() throws Exception {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("catalog"));
        }

        Element root(String name) {
            Element node = doc.createElement("Node");
            node.setAttribute("name", name);
            doc.getDocumentElement().appendChild(node);
            return node;
        }

        /** Adds an element of the skeleton once per path; returns it. */
        Element element(Element parent, String name, String path) {
            Element element = skeleton.get(path);
            if (element == null) {
                element = doc.createElement(name);
                element.setAttribute("path", path);
                parent.appendChild(element);
                skeleton.put(path, element);
            }
            return element;
        }

        void addData(Element root) {
            String name = localName(root);
            Element parent = skeleton.containsKey("/" + name) ? null : root(name);
            addData(parent, root, "/" + name);
        }

        private void addData(Element parent, Element data, String path) {
            Element element = element(parent, localName(data), path);
            NamedNodeMap attributes = data.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attribute = (Attr) attributes.item(i);
                String name = localName(attribute);
                if (!"xmlns".equals(attribute.getPrefix()) && !"xmlns".equals(attribute.getName())) {
                    element.setAttribute(name, path + "/@" + name);
                    value(path + "/@" + name, attribute.getValue());
                }
            }
            StringBuilder text = new StringBuilder();
            for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    addData(element, (Element) n, path + "/" + localName(n));
                } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(n.getNodeValue());
                }
            }
            if (text.toString().trim().length() > 0) {
                value(path, text.toString());
            }
        }

        private void value(String path, String value) {
            if (!values.containsKey(path)) {
                values.put(path, new ArrayList<String>());
            }
            values.get(path).add(value);
        }

        /** Keeps only the Node of the given root; false when there is none. */
        boolean keepOnly(String rootName) {
            boolean found = false;
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null;) {
                Node next = n.getNextSibling();
                if (rootName.equals(((Element) n).getAttribute("name"))) {
                    found = true;
                } else {
                    doc.getDocumentElement().removeChild(n);
                }
                n = next;
            }
            storages.keySet().removeIf(path -> !path.equals("/" + rootName) && !path.startsWith("/" + rootName + "/"));
            return found;
        }

        String write() throws Exception {
            for (Map.Entry<String, List<String>> entry : values.entrySet()) {
                storages.put(entry.getKey(), storageOf(entry.getValue()));
            }
            for (Map.Entry<String, String> entry : storages.entrySet()) {
                Element storage = doc.createElement("Storage");
                storage.setAttribute("path", entry.getKey());
                storage.setAttribute("type", entry.getValue());
                doc.getDocumentElement().appendChild(storage);
            }
            return ScannerInteractor.write(doc);
        }
    }

    /** Reads the global elements of an XSD into the catalog. */
    private static class SchemaReader {
        private final Catalog catalog;
        private final Element schema;
        private final Set<Element> open = new HashSet<Element>();

        SchemaReader(Catalog catalog, Document xsd) {
            this.catalog = catalog;
            this.schema = xsd.getDocumentElement();
            if (!XS.equals(schema.getNamespaceURI()) || !"schema".equals(schema.getLocalName())) {
                throw new IllegalArgumentException("not an XML schema: " + schema.getNodeName());
            }
        }

        void read() {
            for (Element element : children(schema, "element")) {
                String name = element.getAttribute("name");
                readElement(catalog.root(name), element, "/" + name);
            }
        }

        private Element global(String kind, String qname) {
            String name = qname.replaceFirst(".*:", "");
            for (Element e : children(schema, kind)) {
                if (name.equals(e.getAttribute("name"))) {
                    return e;
                }
            }
            return null;
        }

        private void readElement(Element parent, Element declaration, String path) {
            if (declaration.hasAttribute("ref")) {
                declaration = global("element", declaration.getAttribute("ref"));
                if (declaration == null) {
                    return;
                }
            }
            Element element = catalog.element(parent, declaration.getAttribute("name"), path);
            if (!open.add(declaration)) {
                return;
            }
            String type = declaration.getAttribute("type");
            Element complex = first(declaration, "complexType");
            Element simple = first(declaration, "simpleType");
            if (type.length() > 0 && global("complexType", type) != null && !type.startsWith("xs:") && !type.startsWith("xsd:")) {
                readComplex(element, global("complexType", type), path);
            } else if (type.length() > 0) {
                catalog.storages.put(path, storageOfType(type));
            } else if (complex != null) {
                readComplex(element, complex, path);
            } else {
                catalog.storages.put(path, simple != null ? storageOfSimple(simple) : "string");
            }
            open.remove(declaration);
        }

        private void readComplex(Element element, Element complex, String path) {
            if (!open.add(complex)) {
                return;
            }
            for (Element child : descendants(complex)) {
                String kind = child.getLocalName();
                if (kind.equals("element")) {
                    String name = child.hasAttribute("ref") ? child.getAttribute("ref").replaceFirst(".*:", "") : child.getAttribute("name");
                    readElement(element, child, path + "/" + name);
                } else if (kind.equals("attribute") && child.hasAttribute("name")) {
                    String name = child.getAttribute("name");
                    element.setAttribute(name, path + "/@" + name);
                    Element simple = first(child, "simpleType");
                    catalog.storages.put(path + "/@" + name, child.hasAttribute("type") ? storageOfType(child.getAttribute("type"))
                            : simple != null ? storageOfSimple(simple) : "string");
                } else if (kind.equals("extension") && child.hasAttribute("base")) {
                    Element base = global("complexType", child.getAttribute("base"));
                    if (base != null) {
                        readComplex(element, base, path);
                    } else if ("simpleContent".equals(child.getParentNode().getLocalName())) {
                        catalog.storages.put(path, storageOfType(child.getAttribute("base")));
                    }
                }
            }
            open.remove(complex);
        }

        /** The content model below a complex type, without going into nested declarations. */
        private List<Element> descendants(Element parent) {
            List<Element> list = new ArrayList<Element>();
            for (Element child : children(parent, null)) {
                list.add(child);
                String kind = child.getLocalName();
                if (!kind.equals("element") && !kind.equals("attribute")) {
                    list.addAll(descendants(child));
                }
            }
            return list;
        }

        private String storageOfType(String type) {
            Element simple = global("simpleType", type);
            return simple != null && !open.contains(simple) ? storageOfSimple(simple) : simpleStorage(type);
        }

        private String storageOfSimple(Element simple) {
            Element restriction = first(simple, "restriction");
            return restriction != null && restriction.hasAttribute("base") ? storageOfType(restriction.getAttribute("base")) : "string";
        }

        private static Element first(Element parent, String kind) {
            List<Element> list = children(parent, kind);
            return list.isEmpty() ? null : list.get(0);
        }

        private static List<Element> children(Element parent, String kind) {
            List<Element> list = new ArrayList<Element>();
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && XS.equals(n.getNamespaceURI()) && (kind == null || kind.equals(n.getLocalName()))) {
                    list.add((Element) n);
                }
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- preview

    private String preview(Properties properties) throws Exception {
        DataModel model = feature.getInputDataModelProvider().getDataModel();
        List<String[]> rows = feature.getInputDataModelProvider().getRows();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Object map = properties.getProperty("xmlExport.map");
        boolean mapped = Boolean.TRUE.equals(properties.getProperty("xmlExport.use_xml_schema"))
                && map instanceof List && !((List<?>) map).isEmpty();
        if (!mapped) {
            Element records = (Element) doc.appendChild(doc.createElement("records"));
            for (String[] row : rows) {
                Element record = (Element) records.appendChild(doc.createElement("record"));
                for (int i = 0; i < model.getFieldCount() && i < row.length; i++) {
                    record.appendChild(doc.createElement(model.getFieldName(i))).setTextContent(row[i]);
                }
            }
            return write(doc);
        }
        String recordsPath = text(properties, "xmlExport.records").replaceAll("/+$", "");
        Map<String, Integer> inside = new LinkedHashMap<String, Integer>();
        for (Object o : (List<?>) map) {
            Structure struct = (Structure) o;
            String xpath = struct.getAttributeValue(0).toString();
            int column = indexOf(model, struct.getAttributeValue(1).toString());
            if (column < 0) {
                continue;
            }
            if (recordsPath.length() > 0 && (xpath.equals(recordsPath) || xpath.startsWith(recordsPath + "/"))) {
                inside.put(xpath.substring(recordsPath.length()), column);
            } else if (!rows.isEmpty()) {
                fill(doc, doc, xpath, rows.get(0)[column]);
            }
        }
        if (recordsPath.length() > 0) {
            int cut = recordsPath.lastIndexOf('/');
            Node parent = cut > 0 ? fill(doc, doc, recordsPath.substring(0, cut), null) : doc;
            for (String[] row : rows) {
                if (parent == doc && doc.getDocumentElement() != null) {
                    break;
                }
                Node record = parent.appendChild(doc.createElement(recordsPath.substring(cut + 1)));
                for (Map.Entry<String, Integer> entry : inside.entrySet()) {
                    fill(doc, record, entry.getKey(), row[entry.getValue()]);
                }
            }
        }
        return write(doc);
    }

    private static int indexOf(DataModel model, String field) {
        for (int i = 0; i < model.getFieldCount(); i++) {
            if (model.getFieldName(i).equals(field)) {
                return i;
            }
        }
        return -1;
    }

    /** Finds or makes the nodes along the path below the start, and sets the last one's value. */
    private static Node fill(Document doc, Node start, String path, String value) {
        Node node = start;
        for (String step : path.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            if (step.startsWith("@")) {
                ((Element) node).setAttribute(step.substring(1), value);
                return node;
            }
            Node child = null;
            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (step.equals(n.getNodeName())) {
                    child = n;
                }
            }
            node = child != null ? child : node.appendChild(doc.createElement(step));
        }
        if (value != null) {
            node.setTextContent(value);
        }
        return node;
    }

    private static String write(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
