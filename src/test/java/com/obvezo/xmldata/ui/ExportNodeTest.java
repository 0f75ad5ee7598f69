/*
 * Drives the XML export node through the example host's dialog, with Swing work done on the event
 * thread through Gui's helpers. setUp opens the dialog on a CSV file, takes the mapping dialog
 * from the frame's owned windows and finds the record tree, mapping tree, field list and records
 * field by name or class. The tests load the shop schema, then check the trees, mapping by buttons
 * and by drag and drop, the records node, the preview, the output file name and error handling.
 */
package com.obvezo.xmldata.ui;

import static com.obvezo.xmldata.ui.Gui.edt;
import static com.obvezo.xmldata.ui.Gui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.host.ExampleHost;
import com.obvezo.host.NodeDialog;
import com.obvezo.ui.swing.common.field.FieldList;
import com.obvezo.xmldata.TestData;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The XML export node, driven through the example host's dialog. */
public class ExportNodeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private NodeDialog d;
    private JDialog mapping;
    private ManagedTree recordTree;
    private MappingTree map;
    private FieldList list;
    private JTextField records;

    @Before
    public void setUp() throws Exception {
        // Written before opening, and final so the callable can use it.
        final File csv = new File(TestData.write(folder, "sales.csv", TestData.SALES_CSV));
        d = edt(new Callable<NodeDialog>() {
            public NodeDialog call() throws Exception { return ExampleHost.openExport(csv); }
        });
        // Keeps the last owned window, which the tests use as the mapping dialog.
        for (Window w : d.frame.getOwnedWindows()) {
            mapping = (JDialog) w;
        }
        recordTree = find(d.frame, "recordTree");
        map = find(mapping, MappingTree.class);
        list = find(mapping, FieldList.class);
        records = find(d.frame, "xmlExport.records");
    }

    @After
    public void tearDown() throws Exception {
        // Closes every window so the next test starts with none left over.
        Gui.disposeAll();
    }

    /**
     * One entry per visible row, the label followed by "=field" when mapped; the trees expand all
     * rows when built, so each node appears.
     */
    private static List<String> rows(ManagedTree tree) {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
            String field = ((ManagedTree.XmlNodeData) node.getUserObject()).getFieldName();
            rows.add(node + (field == null ? "" : "=" + field));
        }
        return rows;
    }

    private List<String> listed() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i));
        }
        return names;
    }

    /**
     * Clicks on the event thread, where every change to the dialog's components is made.
     */
    private void click(final java.awt.Container parent, final String name) throws Exception {
        edt(new Runnable() {
            public void run() { ((JButton) find(parent, name)).doClick(); }
        });
    }

    private void check(final String name, final boolean selected) throws Exception {
        edt(new Runnable() {
            // Looks in the frame when it holds the named box and otherwise in the mapping dialog.
            public void run() { ((JCheckBox) find(d.frame.isAncestorOf(find(d.frame, name)) ? d.frame : mapping, name)).setSelected(selected); }
        });
    }

    /** Ticks "use XML schema", enters the schema and picks the orders root. */
    private void loadSchema() throws Exception {
        // The schema has two global elements, so entering it opens the root choice; OK keeps the
        // choice offered first, which the tests expect to be orders.
        check("xmlExport.use_xml_schema", true);
        Gui.enter((JTextField) find(d.frame, "xmlExport.full_schema_filename"), TestData.write(folder, "shop.xsd", TestData.SHOP_XSD));
        final JDialog dialog = Gui.awaitDialog();
        edt(new Runnable() {
            public void run() { Gui.button(dialog, "OK").doClick(); }
        });
    }

    private void dropOnRecords(String xpath) throws Exception {
        Gui.focus(recordTree);
        Rectangle r = Gui.bounds(recordTree, xpath);
        // Starts the drag five pixels into the row at half its height, so it grabs the row's
        // label.
        Gui.drag(recordTree, new Point(r.x + 5, r.y + r.height / 2), records);
    }

    private String preview() throws Exception {
        click(d.frame, "previewExport");
        return ((JTextArea) find(d.frame, "xmlPreview.preview_xml")).getText();
    }

    @Test
    public void theSchemaFillsBothTreesAndMapsTheFieldsWhoseNamesMatch() throws Exception {
        click(d.frame, "mapFields");
        assertTrue(mapping.isVisible());
        // Before any schema the CSV's four fields are all waiting to be mapped.
        assertEquals("[id, item, qty, price]", listed().toString());
        click(mapping, "subdialogCancel");
        loadSchema();
        assertEquals("[orders, order, @id, item, qty, price, shipped]", rows(recordTree).toString());
        // Each CSV field is mapped to the node of the same name, the id field to the @id
        // attribute; shipped has no match and stays unmapped, and the list is left empty.
        assertEquals("[orders, order, @id=id, item=item, qty=qty, price=price, shipped]", rows(map).toString());
        assertEquals("[]", listed().toString());
        // Disabled here with @id mapped; the cancel test finds it enabled once @id is unmapped.
        assertFalse(find(mapping, "xmlPreview.display_attributes").isEnabled());
    }

    @Test
    public void aDroppedNodeSetsTheRecordsAndDraggingItOffClearsThePreview() throws Exception {
        loadSchema();
        JButton preview = find(d.frame, "previewExport");
        // The preview needs a records node first.
        assertFalse(preview.isEnabled());
        dropOnRecords("/orders/order");
        assertEquals("/orders/order", records.getText());
        // The dropped node is also marked bold in the tree.
        assertTrue(recordTree.isRowTextBold(Gui.path(recordTree, "/orders/order")));
        assertTrue(preview.isEnabled());
        assertTrue(preview().contains("<item>apple</item>"));
        Gui.focus(records);
        // Dragging the records text back onto the tree clears the field, the records node and the
        // shown preview.
        Gui.drag(records, new Point(5, 5), recordTree);
        assertEquals("", records.getText());
        assertNull(recordTree.getRecordNode());
        assertEquals("", ((JTextArea) find(d.frame, "xmlPreview.preview_xml")).getText());
        assertFalse(preview.isEnabled());
        // The button sets the records from the selected node, the same result as the drop.
        Gui.select(recordTree, "/orders/order");
        click(d.frame, "moveRecordRowButton");
        assertEquals("/orders/order", records.getText());
    }

    @Test
    public void fieldsAreMappedAndUnmappedByButtonsAndByDrop() throws Exception {
        loadSchema();
        click(d.frame, "mapFields");
        Gui.select(map, "/orders/order/item");
        // The unmapped field returns to the list.
        click(mapping, "unmap_field");
        assertEquals("[item]", listed().toString());
        assertEquals("[orders, order, @id=id, item, qty=qty, price=price, shipped]", rows(map).toString());
        edt(new Runnable() {
            public void run() { list.setSelectedIndex(0); }
        });
        Gui.select(map, "/orders/order/shipped");
        // Maps the list's selected field, item, to the selected node, shipped.
        click(mapping, "map_field");
        assertEquals("[orders, order, @id=id, item, qty=qty, price=price, shipped=item]", rows(map).toString());
        assertEquals("[]", listed().toString());
        Gui.select(map, "/orders/order/price");
        click(mapping, "unmap_field");
        Gui.focus(map);
        edt(new Runnable() {
            public void run() { list.setSelectedIndex(0); }
        });
        Rectangle target = Gui.bounds(map, "/orders/order/item");
        // Drags from the first list entry, now price, onto the item node, which maps it there.
        Gui.drag(list, list.indexToLocation(0), map, new Point(target.x + 5, target.y + target.height / 2));
        assertEquals("[orders, order, @id=id, item=price, qty=qty, price, shipped=item]", rows(map).toString());
        click(mapping, "subdialogOK");
        // Only mapped nodes appear, each as its XPath and field.
        assertEquals("[[/orders/order/@id, id], [/orders/order/item, price], [/orders/order/qty, qty], [/orders/order/shipped, item]]",
                map.getControlValue().toString());
    }

    @Test
    public void cancellingTheMappingRestoresTheEarlierMapAndTheMapSurvivesHidingAttributes() throws Exception {
        loadSchema();
        click(d.frame, "mapFields");
        Gui.select(map, "/orders/order/@id");
        click(mapping, "unmap_field");
        assertTrue(find(mapping, "xmlPreview.display_attributes").isEnabled());
        // Hiding attributes removes the @id row; showing them brings it back, still unmapped,
        // while the other mappings stay.
        check("xmlPreview.display_attributes", false);
        assertEquals("[orders, order, item=item, qty=qty, price=price, shipped]", rows(map).toString());
        check("xmlPreview.display_attributes", true);
        assertEquals("[orders, order, @id, item=item, qty=qty, price=price, shipped]", rows(map).toString());
        click(mapping, "subdialogCancel");
        // Cancel restores the mapping held before the dialog opened, with @id mapped to id again.
        assertEquals("[orders, order, @id=id, item=item, qty=qty, price=price, shipped]", rows(map).toString());
    }

    @Test
    public void aMappedFieldThatLeftTheInputShowsRed() throws Exception {
        loadSchema();
        edt(new Runnable() {
            public void run() {
                DataModelImpl model = new DataModelImpl();
                model.addField("item", new FieldBase());
                // The input now has only item, so qty, mapped earlier, no longer exists in it.
                d.feature.getInputDataModelProvider().setData(model, new ArrayList<String[]>());
            }
        });
        assertFalse(hasRed("/orders/order/item"));
        assertTrue(hasRed("/orders/order/qty"));
    }

    /**
     * Renders the row's cell as a label and scans its icon, taken to be a BufferedImage, for any
     * strongly red pixel.
     */
    private boolean hasRed(String xpath) throws Exception {
        final int row = map.getRowForPath(Gui.path(map, xpath));
        ImageIcon icon = (ImageIcon) edt(new Callable<JLabel>() {
            public JLabel call() {
                return (JLabel) map.getCellRenderer().getTreeCellRendererComponent(map, map.getPathForRow(row).getLastPathComponent(),
                        false, true, true, row, false);
            }
        }).getIcon();
        BufferedImage image = (BufferedImage) icon.getImage();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // getRGB packs alpha, red, green and blue from the top byte down; the unsigned
                // shift keeps alpha in 0 to 255. Opaque pure red, 0xFFFF0000, gives alpha 255, red
                // 255, green 0 and blue 0 and counts as red.
                if ((rgb >>> 24) > 128 && ((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 60 && (rgb & 0xff) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void thePreviewWritesTheMappedRowsInTheSchemaLayout() throws Exception {
        loadSchema();
        dropOnRecords("/orders/order");
        String xml = preview();
        // The first CSV row is written with id as an attribute and the mapped elements beneath it.
        assertTrue(xml, xml.contains("<orders>\n  <order id=\"1\">\n    <item>apple</item>\n    <qty>3</qty>\n    <price>1.5</price>\n  </order>"));
        // Splitting gives one piece more than there are matches, so this counts three order
        // elements, one per CSV row.
        assertEquals(3, xml.split("<order ").length - 1);
    }

    @Test
    public void theOutputFileNameEndsInXml() throws Exception {
        JTextField file = find(d.frame, "xmlExport.full_filename");
        // The extension is added when missing, and a trailing dot is completed to ".xml" rather
        // than doubled.
        Gui.enter(file, "/tmp/out");
        assertEquals("/tmp/out.xml", file.getText());
        Gui.enter(file, "/tmp/out.");
        assertEquals("/tmp/out.xml", file.getText());
    }

    @Test
    public void aBoxTickedByAClickStaysTickedWhenTheRefreshOpensADialog() throws Exception {
        final JCheckBox box = find(d.frame, "xmlExport.use_xml_schema");
        Gui.enter((JTextField) find(d.frame, "xmlExport.full_schema_filename"), TestData.write(folder, "shop.xsd", TestData.SHOP_XSD));
        // Here the schema is entered first and the box is ticked by a click, whose refresh opens
        // the root dialog.
        Gui.click(box);
        final JDialog dialog = Gui.awaitDialog();
        edt(new Runnable() {
            public void run() { Gui.button(dialog, "OK").doClick(); }
        });
        // After the dialog the box must still be ticked and its control value true.
        assertTrue(box.isSelected());
        assertEquals(Boolean.TRUE, d.getControlValues().getProperty("xmlExport.use_xml_schema"));
        assertEquals("[orders, order, @id, item, qty, price, shipped]", rows(recordTree).toString());
    }

    @Test
    public void aBrokenSchemaShowsItsAlertAndTheHostShowsHelpForTheExportTab() throws Exception {
        check("xmlExport.use_xml_schema", true);
        // The orders document is given as the schema, which cannot be parsed as one.
        Gui.enter((JTextField) find(d.frame, "xmlExport.full_schema_filename"), TestData.write(folder, "orders.xml", TestData.ORDERS));
        assertEquals("Schema Error: The XML schema cannot be parsed.", Gui.alert());
        // The record tree is left with no root.
        assertNull(recordTree.getModel().getRoot());
        // Captures what the help button prints, the host's report of the help it shows.
        String printed = Gui.printed(new Runnable() {
            public void run() { ((JButton) find(d.frame, "helpButton")).doClick(); }
        });
        assertTrue(printed, printed.contains("host help: showing help for tab Export"));
    }
}
