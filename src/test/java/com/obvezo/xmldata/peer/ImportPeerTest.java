/*
 * Tests the XML import node through the example host: a test sets one property at a time, asks for
 * the output data model and compares each field as "name:storage:measurement". It also reads the
 * list properties the node derives, storages, ui_storages and xpaths, whose rows are read through
 * column. Most tests ask for the output once after setting the file, so the catalog is scanned
 * before the property under test changes.
 */
package com.obvezo.xmldata.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.host.ExampleHost;
import com.obvezo.xmldata.TestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ImportPeer's output fields, as the host asks for them. */
public class ImportPeerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeatureImpl node;
    private String orders;

    @Before
    public void setUp() throws Exception {
        // A fresh import node and orders file for each test.
        node = ExampleHost.importNode();
        orders = TestData.write(folder, "orders.xml", TestData.ORDERS);
    }

    /**
     * Wraps the single property in its own property set before handing it to the node.
     */
    private void set(String name, Object value) {
        DefaultProperties p = new DefaultProperties();
        p.addProperty(name, value);
        node.setProperties(p);
    }

    /** "name:storage:measurement" of each output field. */
    private List<String> output() {
        DataModel model = node.getOutputDataModel(null, node.getProperties());
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < model.getFieldCount(); i++) {
            String name = model.getFieldName(i);
            fields.add(name + ":" + model.getField(name).getFieldStorage() + ":" + model.getField(name).getFieldMeasurement());
        }
        return fields;
    }

    /**
     * Takes xPath and kind in pairs, one structure per pair; an odd count of arguments runs past
     * the array's end.
     */
    private static List<Structure> rows(Object... xpathAndKind) {
        DefaultStructureDefinition def = new DefaultStructureDefinition("field");
        def.addAttribute(new StringProperty("xPath"));
        def.addAttribute(new StringProperty("kind"));
        List<Structure> rows = new ArrayList<Structure>();
        for (int i = 0; i < xpathAndKind.length; i += 2) {
            rows.add(new DefaultStructure(def, new Object[] { xpathAndKind[i], xpathAndKind[i + 1] }));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> column(String property, int key, int value) {
        // Maps the key attribute of each row to the text of the value attribute; a later row with
        // the same key replaces an earlier one.
        Map<String, String> map = new HashMap<String, String>();
        for (Structure s : (List<Structure>) node.getProperty(property)) {
            map.put(s.getAttributeValue(key).toString(), String.valueOf(s.getAttributeValue(value)));
        }
        return map;
    }

    @Test
    public void readAllGivesEveryValueUnderTheRecordsWithStorageAndRenamesDuplicates() {
        set("xmlReader.full_filename", orders);
        // Integer and real fields are continuous, string and date ones discrete. The @id attribute
        // and the customer's id share a name, so one keeps "id" and the other becomes "id_1", as
        // the xpaths checks below show.
        assertEquals(Arrays.asList("item:string:discrete", "qty:integer:continuous", "price:real:continuous",
                "name:string:discrete", "id:integer:continuous", "date:date:discrete", "id_1:integer:continuous"), output());
        DataModel model = node.getOutputDataModel(null, node.getProperties());
        assertEquals("input", model.getField("qty").getFieldRole().toString());
        assertEquals("integer", column("xmlReader.storages", 0, 2).get("id_1"));
        assertEquals(column("xmlReader.storages", 0, 2), column("xmlReader.ui_storages", 0, 2));
        // The second ui_storages column is false for untouched rows; the override test sets it to
        // true together with a new storage.
        assertEquals("false", column("xmlReader.ui_storages", 0, 1).get("item"));
        assertEquals("/orders/order/@id", column("xmlReader.xpaths", 0, 1).get("id_1"));
        assertEquals("/orders/order/customer/id", column("xmlReader.xpaths", 0, 1).get("id"));
        assertTrue(node.getProperty("xmlReader.catalog").toString().contains("<Node name=\"orders\">"));
    }

    @Test
    public void readSpecifiedTakesTheTableXPathsRelativeToTheRecords() {
        set("xmlReader.full_filename", orders);
        // Reads the file once in the default read mode before switching.
        output();
        set("xmlReader.records", "/orders/order/customer");
        set("xmlReader.read", "specify");
        set("xmlReader.fields", rows("/name", new CFEnum(0, "fixed_path"), "../qty", new CFEnum(0, "fixed_path"),
                "//id", new CFEnum(1, "any_location"), ".", new CFEnum(0, "fixed_path")));
        // "/name" is taken below the records element, "../qty" climbs to the order, "//id"
        // searches below the customer and "." is the records element itself, which adds no field
        // of its own here.
        assertEquals(Arrays.asList("name:string:discrete", "qty:integer:continuous", "id:integer:continuous"), output());
        assertEquals("/orders/order/qty", column("xmlReader.xpaths", 0, 1).get("qty"));
    }

    @Test
    public void aRecordsChangeParsesAgain() {
        set("xmlReader.full_filename", orders);
        output();
        set("xmlReader.records", "/orders/order/customer");
        // Only the records XPath changed, yet the fields now come from under the customer.
        assertEquals(Arrays.asList("name:string:discrete", "id:integer:continuous"), output());
    }

    @Test
    public void theUiStoragesReplaceTheParsedOnesWhenNothingElseChanged() {
        set("xmlReader.full_filename", orders);
        output();
        List<Structure> ui = new ArrayList<Structure>();
        for (Object o : (List<?>) node.getProperty("xmlReader.ui_storages")) {
            Structure s = (Structure) o;
            // Flags the qty row as changed and gives it string storage; every other row is kept.
            ui.add(s.getAttributeValue(0).equals("qty") ? s.changeAttributeValue(1, true).changeAttributeValue(2, "string") : s);
        }
        set("xmlReader.ui_storages", ui);
        assertTrue(output().get(1).startsWith("qty:string:"));
        // The override shows only in the output; the scanned storages keep integer.
        assertEquals("integer", column("xmlReader.storages", 0, 2).get("qty"));
    }

    @Test
    public void anEmptyCatalogEmptiesStoragesAndXPaths() throws Exception {
        set("xmlReader.full_filename", orders);
        output();
        set("xmlReader.full_filename", TestData.write(folder, "broken.xml", "<orders"));
        assertEquals(new ArrayList<String>(), output());
        assertEquals(0, ((List<?>) node.getProperty("xmlReader.storages")).size());
        assertEquals(0, ((List<?>) node.getProperty("xmlReader.xpaths")).size());
    }

    @Test
    public void aFileChangeAsksTheScannerAgainAndTheLabelFollowsTheFile() throws Exception {
        set("xmlReader.full_filename", orders);
        output();
        assertEquals("orders.xml", node.getProperty("autoLabel"));
        // Sends a disconnect event before the next file, which is then scanned afresh.
        node.getExtensionObjectPeer().onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverNeedDisconnect));
        set("xmlReader.full_filename", TestData.write(folder, "people.xml", "<people><person age=\"4\"/></people>"));
        // The only value-carrying node is the age attribute.
        assertEquals(Arrays.asList("age:integer:continuous"), output());
        assertEquals("people.xml", node.getProperty("autoLabel"));
    }
}
