/*
 * Drives the XML source node's dialog in the example host through real Swing widgets and checks
 * what a user would see. setUp writes the orders data into a per-test temporary folder, opens the
 * import dialog on the event thread and looks up the tree, the records field and the fields table
 * by component name. tearDown disposes every window, so no dialog or popup carries over into the
 * next test. Each test loads data by entering a file name, then drags, clicks or edits cells, and
 * checks the tree rows, table rows, colours, and what Apply prints to standard output. Steps that
 * open a modal dialog are started with Gui.later or Gui.enter, so the test thread stays free to
 * find and close that dialog.
 */
package com.obvezo.xmldata.ui;

import static com.obvezo.xmldata.ui.Gui.edt;
import static com.obvezo.xmldata.ui.Gui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.host.ExampleHost;
import com.obvezo.host.NodeDialog;
import com.obvezo.xmldata.TestData;
import com.obvezo.xmldata.ui.storagetable.ManagedStorageTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The XML source node, driven through the example host's dialog. */
public class ImportNodeTest {
    /**
     * Gives each test a fresh folder for the data and schema files; the folder is removed after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The open dialog: frame holds the widgets, feature the saved properties, and peer the object
     * that shows the scanner's alerts.
     */
    private NodeDialog d;
    /**
     * The generic find returns whatever type the assignment asks for, so a component of another
     * class fails with ClassCastException here in setUp rather than later in a test.
     */
    private ManagedTree tree;
    private JTextField records;
    private JTable table;
    /**
     * Absolute path of the written orders file; one test also enters it as a schema file, to get a
     * schema parse error.
     */
    private String orders;

    @Before
    public void setUp() throws Exception {
        // The file must exist before a test enters its name, because entering the name makes the
        // dialog read it.
        orders = TestData.write(folder, "orders.xml", TestData.ORDERS);
        // The dialog is built on the event thread, and edt flushes the events that the build
        // queues, so the lookups below find finished components.
        d = edt(new Callable<NodeDialog>() {
            public NodeDialog call() { return ExampleHost.openImport(); }
        });
        tree = find(d.frame, "treeDisplay");
        records = find(d.frame, "xmlReader.records");
        table = find(d.frame, "xmlReader.fields");
    }

    @After
    public void tearDown() throws Exception {
        Gui.disposeAll();
    }

    /**
     * Lists the label of each visible row from top to bottom; JTree counts only expanded rows, so
     * the ten-row lists show that loading expands the whole tree.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
        }
        return rows;
    }

    /**
     * Joins the path in column 0 and the location in column 1 with a space, as in "/item
     * fixed_path".
     */
    private List<String> tableRows() {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1));
        }
        return rows;
    }

    /**
     * doClick fires the button's action listeners directly on the event thread, with no mouse or
     * focus events, unlike Gui.click.
     */
    private void click(final String name) throws Exception {
        edt(new Runnable() {
            public void run() { ((JButton) find(d.frame, name)).doClick(); }
        });
    }

    /**
     * Gui.enter presses Enter through invokeLater and then flushes, so an alert raised by the load
     * cannot block the test thread.
     */
    private void loadOrders() throws Exception {
        Gui.enter((JTextField) find(d.frame, "xmlReader.full_filename"), orders);
    }

    /** Drags the node onto the records field. */
    private void dropOnRecords(String xpath) throws Exception {
        // The row bounds are read on the event thread, after the tree has laid out.
        Rectangle r = Gui.bounds(tree, xpath);
        // The press lands 5 pixels inside the node's label at the row's vertical middle; the drop
        // lands in the middle of the records field.
        Gui.drag(tree, new Point(r.x + 5, r.y + r.height / 2), records);
    }

    /**
     * Clicks Apply with standard output captured; the node prints one line per output field with
     * its storage, measurement and role.
     */
    private String printedOk() throws Exception {
        return Gui.printed(new Runnable() {
            public void run() { ((JButton) find(d.frame, "Apply")).doClick(); }
        });
    }

    @Test
    public void aDataFileFillsTheTreeAndOkGivesTheOutputFields() throws Exception {
        // Before any file is entered the tree model has no root.
        assertNull(tree.getModel().getRoot());
        loadOrders();
        // Attributes come before the child elements of their element, so @date and @id sit between
        // order and item.
        assertEquals("[orders, order, @date, @id, item, qty, price, customer, name, id]", rows().toString());
        String printed = printedOk();
        assertTrue(printed, printed.contains("id_1 storage=integer measurement=continuous role=input"));
        // One storage is saved for each of the seven output fields.
        assertEquals(7, ((List<?>) d.feature.getProperty("xmlReader.storages")).size());
        assertEquals("orders.xml", d.feature.getProperty("autoLabel"));
        final JTextField file = find(d.frame, "xmlReader.full_filename");
        final String people = TestData.write(folder, "people.xml", "<people><person><age>4</age></person></people>");
        // The file name is set without pressing Enter, so Apply alone must pick up the new file
        // and print its age field.
        printed = Gui.printed(new Runnable() {
            public void run() {
                file.setText(people);
                ((JButton) find(d.frame, "Apply")).doClick();
            }
        });
        assertTrue(printed, printed.contains("age storage=integer"));
    }

    @Test
    public void showAttributesHidesTheAttributeNodesAndRefreshKeepsTheRecordsNode() throws Exception {
        loadOrders();
        dropOnRecords("/orders/order");
        // Unchecking the box removes @date and @id, so the ten rows become eight.
        edt(new Runnable() {
            public void run() { ((JCheckBox) find(d.frame, "show_attributes")).setSelected(false); }
        });
        assertEquals("[orders, order, item, qty, price, customer, name, id]", rows().toString());
        // The records node stays bold while the tree is rebuilt without attributes.
        assertTrue(tree.isRowTextBold(Gui.path(tree, "/orders/order")));
        edt(new Runnable() {
            public void run() { ((JCheckBox) find(d.frame, "show_attributes")).setSelected(true); }
        });
        assertEquals(10, tree.getRowCount());
        // Refresh rebuilds the tree from the file, and the records node must be found again and
        // shown bold.
        click("refresh");
        assertTrue(tree.isRowTextBold(Gui.path(tree, "/orders/order")));
    }

    @Test
    public void aDroppedNodeSetsTheRecordsAndDraggingItOffClearsThem() throws Exception {
        loadOrders();
        // Dropping an attribute sets the records to its owning element's path with a trailing
        // slash, here "/orders/order/".
        dropOnRecords("/orders/order/@id");
        assertEquals("/orders/order/", records.getText());
        dropOnRecords("/orders/order");
        assertEquals("/orders/order", records.getText());
        assertTrue(tree.isRowTextBold(tree.getRecordNode()));
        assertEquals("/orders/order", tree.buildPath(tree.getRecordNode(), "any"));
        // Dragging from the records field back onto the tree clears both the field and the tree's
        // records node.
        Gui.drag(records, new Point(5, 5), tree);
        assertEquals("", records.getText());
        assertNull(tree.getRecordNode());
        assertFalse(tree.isRowTextBold(Gui.path(tree, "/orders/order")));
    }

    @Test
    public void theRecordsArrowSetsTheRecordsAndAPathNotInTheTreeShowsRed() throws Exception {
        loadOrders();
        Gui.select(tree, "/orders/order");
        // moveRowButton copies the selected node's path into the records field; moveColumnsButton
        // adds the selected node as a fields row.
        click("moveRowButton");
        assertEquals("/orders/order", records.getText());
        Gui.select(tree, "/orders/order/item");
        click("moveColumnsButton");
        // The records field's colour is updated when a fields cell is rendered, so each check
        // renders cell (0,0) after the change.
        edt(new Runnable() {
            public void run() {
                table.getCellRenderer(0, 0).getTableCellRendererComponent(table, table.getValueAt(0, 0), false, false, 0, 0);
            }
        });
        assertEquals(Color.BLACK, records.getForeground());
        edt(new Runnable() {
            public void run() {
                // "/orders/nothing" names no node in the tree, so rendering turns the records
                // field red.
                records.setText("/orders/nothing");
                table.getCellRenderer(0, 0).getTableCellRendererComponent(table, table.getValueAt(0, 0), false, false, 0, 0);
            }
        });
        assertEquals(Color.RED, records.getForeground());
    }

    @Test
    public void treeNodesBecomeFieldsTableRowsRelativeToTheRecords() throws Exception {
        loadOrders();
        Gui.select(tree, "/orders/order/item");
        Rectangle item = Gui.bounds(tree, "/orders/order/item");
        // With no records set, the dropped node's path is kept in full: "/orders/order/item".
        Gui.drag(tree, new Point(item.x + 5, item.y + item.height / 2), table);
        assertEquals("[/orders/order/item fixed_path]", tableRows().toString());
        dropOnRecords("/orders/order");
        // Setting the records to /orders/order rewrites each row relative to it, so
        // "/orders/order/item" becomes "/item".
        assertEquals("[/item fixed_path]", tableRows().toString());
        Gui.select(tree, "/orders/order/customer/name");
        Rectangle r = Gui.bounds(tree, "/orders/order/customer/name");
        Gui.drag(tree, new Point(r.x + 5, r.y + r.height / 2), table);
        Gui.select(tree, "/orders/order/@id");
        click("moveColumnsButton");
        Gui.select(tree, "/orders");
        click("moveColumnsButton");
        // A node above the records is reached with "..", so /orders becomes "../orders".
        assertEquals("[/item fixed_path, /customer/name fixed_path, /@id fixed_path, ../orders fixed_path]", tableRows().toString());
        edt(new Runnable() {
            public void run() { table.setValueAt(new CFEnum(1, "any_location"), 0, 1); }
        });
        // Switching the location to any_location turns the leading "/" into "//".
        assertEquals("//item any_location", tableRows().get(0));
        dropOnRecords("/orders/order/customer");
        // Moving the records down to customer rewrites every row: "/customer/name" becomes
        // "/name", "/@id" becomes "../@id", "../orders" becomes "../../orders", and "//item" stays
        // as it is.
        assertEquals("[//item any_location, /name fixed_path, ../@id fixed_path, ../../orders fixed_path]", tableRows().toString());
        String printed = printedOk();
        // The saved fields property lists each row as a path and location pair.
        assertTrue(printed, printed.contains("xmlReader.fields=[[//item, any_location], [/name, fixed_path], [../@id, fixed_path]"));
    }

    @Test
    public void rowsSavedInRelativeFormAreResolvedAgainstTheRecordsAndDraggedOffRemoved() throws Exception {
        loadOrders();
        // Rows added straight to the model are already relative to the records
        // /orders/order/customer.
        dropOnRecords("/orders/order/customer");
        edt(new Runnable() {
            public void run() {
                ((javax.swing.table.DefaultTableModel) table.getModel()).addRow(new Object[] { "../qty", new CFEnum(0, "fixed_path") });
                ((javax.swing.table.DefaultTableModel) table.getModel()).addRow(new Object[] { "../nothing", new CFEnum(0, "fixed_path") });
            }
        });
        assertEquals("[../qty fixed_path, ../nothing fixed_path]", tableRows().toString());
        // "../qty" resolves to /orders/order/qty, which exists, so it keeps the look-and-feel
        // foreground; "../nothing" resolves to no node and is red.
        Component valid = table.getCellRenderer(0, 0).getTableCellRendererComponent(table, "../qty", false, false, 0, 0);
        assertEquals(javax.swing.UIManager.getColor("Table.foreground"), valid.getForeground());
        Component invalid = table.getCellRenderer(1, 0).getTableCellRendererComponent(table, "../nothing", false, false, 1, 0);
        assertEquals(Color.RED, invalid.getForeground());
        edt(new Runnable() {
            public void run() { table.setValueAt(new CFEnum(1, "any_location"), 0, 1); }
        });
        // With any_location the "../" prefix is replaced, giving "//qty".
        assertEquals("//qty any_location", tableRows().get(0));
        edt(new Runnable() {
            public void run() { table.setRowSelectionInterval(1, 1); }
        });
        // Dragging the selected row from the table onto the tree removes that row only.
        Gui.drag(table, table.getCellRect(1, 0, true).getLocation(), tree);
        assertEquals("[//qty any_location]", tableRows().toString());
    }

    @Test
    public void aRowInsertedAboveOthersAndAWholeTableUpdateKeepEachRowsPathCheck() throws Exception {
        loadOrders();
        dropOnRecords("/orders/order");
        final javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) table.getModel();
        edt(new Runnable() {
            public void run() {
                // A whole-table update followed by an insert at row 0 moves "/qty" down to row 1,
                // and each row's path check must move with its row.
                model.fireTableDataChanged();
                model.addRow(new Object[] { "/qty", new CFEnum(0, "fixed_path") });
                model.insertRow(0, new Object[] { "/nothing", new CFEnum(0, "fixed_path") });
            }
        });
        Component invalid = table.getCellRenderer(0, 0).getTableCellRendererComponent(table, "/nothing", false, false, 0, 0);
        assertEquals(Color.RED, invalid.getForeground());
        Component valid = table.getCellRenderer(1, 0).getTableCellRendererComponent(table, "/qty", false, false, 1, 0);
        assertEquals(javax.swing.UIManager.getColor("Table.foreground"), valid.getForeground());
    }

    @Test
    public void aSelectedRowIsFilledAcrossAScrolledTree() throws Exception {
        // The long element name makes the tree wider than its viewport, so the tree can scroll
        // sideways.
        Gui.enter((JTextField) find(d.frame, "xmlReader.full_filename"), TestData.write(folder, "wide.xml",
                "<orders><qty>1</qty><order><deliveryInstructionsForTheCourierService>door</deliveryInstructionsForTheCourierService></order></orders>"));
        Gui.select(tree, "/orders/qty");
        java.awt.image.BufferedImage image = edt(new Callable<java.awt.image.BufferedImage>() {
            public java.awt.image.BufferedImage call() {
                javax.swing.JViewport viewport = (javax.swing.JViewport) tree.getParent();
                // Scrolls to the right edge and paints the whole tree, not just the viewport, into
                // an image the size of the tree.
                viewport.setViewPosition(new Point(tree.getWidth() - viewport.getWidth(), 0));
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(tree.getWidth(), tree.getHeight(),
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                tree.paint(image.getGraphics());
                return image;
            }
        });
        // A negative x confirms that the viewport has scrolled the tree to the left.
        assertTrue(tree.getX() < 0);
        Rectangle row = Gui.bounds(tree, "/orders/qty");
        Color selection = ((javax.swing.tree.DefaultTreeCellRenderer) tree.getCellRenderer()).getBackgroundSelectionColor();
        // The pixel 2 from the tree's right edge, at the middle of the selected /orders/qty row,
        // must have the selection colour, so the selection fills the full row width, far past the
        // short label.
        assertEquals(selection.getRGB(), image.getRGB(tree.getWidth() - 2, row.y + row.height / 2));
    }

    @Test
    public void theStorageTableOverridesTheOutputStorage() throws Exception {
        loadOrders();
        // Apply runs first so the storage table on tab 1 has its seven rows.
        printedOk();
        edt(new Runnable() {
            public void run() { d.getJTabbedPane().setSelectedIndex(1); }
        });
        final JTable storages = Gui.find(d.frame, ManagedStorageTable.class);
        assertEquals(7, storages.getRowCount());
        popup(storages, "Select All");
        assertEquals(7, storages.getSelectedRowCount());
        // Setting every selected row to String overrides the inferred storage in the printed
        // output, for qty and id_1 alike.
        popup(storages, "Set Storage", "String");
        String printed = printedOk();
        assertTrue(printed, printed.contains("qty storage=string"));
        assertTrue(printed, printed.contains("id_1 storage=string"));
        // After every row was set to String, selecting by Number selects none.
        popup(storages, "Select Fields by", "Number");
        assertEquals(0, storages.getSelectedRowCount());
    }

    /** Right-clicks the table and chooses the menu item with that label. */
    private void popup(final JTable storages, final String... labels) throws Exception {
        // A right-button press flagged as popup trigger on cell (0,0) asks the table for its
        // context menu.
        edt(new Runnable() {
            public void run() {
                Rectangle cell = storages.getCellRect(0, 0, true);
                storages.dispatchEvent(new MouseEvent(storages, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                        cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            }
        });
        // This second call runs after the first has flushed, so the popup is already showing.
        edt(new Runnable() {
            public void run() {
                // A popup may sit in the frame's layered pane or in a window of its own, so every
                // window is searched for a showing JPopupMenu.
                for (Window w : Window.getWindows()) {
                    JPopupMenu menu = find(w, JPopupMenu.class);
                    if (menu != null && menu.isShowing()) {
                        MenuElement item = menu;
                        // Each label is searched inside the item found for the one before, so "Set
                        // Storage", "String" opens the submenu and then picks its entry.
                        for (String label : labels) {
                            item = item(item, label);
                        }
                        ((JMenuItem) item).doClick();
                        // The menu is hidden so that no showing popup is left for the next call.
                        menu.setVisible(false);
                        return;
                    }
                }
                throw new AssertionError("no popup menu");
            }
        });
    }

    /**
     * Searches depth first through the sub-elements and returns the first JMenuItem with the
     * label; a JMenu is itself a JMenuItem, so a submenu is matched by its own label and its
     * entries are reached through its popup.
     */
    private static JMenuItem item(MenuElement menu, String label) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && label.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = item(e, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scannerRepliesShowTheirAlerts() throws Exception {
        final JTextField data = find(d.frame, "xmlReader.full_filename");
        final JTextField schema = find(d.frame, "xmlReader.full_schema_filename");
        // Each bad input raises a modal alert, which Gui.alert waits for, reads as "title:
        // message" and then closes.
        Gui.enter(data, folder.getRoot() + "/missing.xml");
        assertEquals("File Not Found: The file cannot be found.", Gui.alert());
        Gui.enter(data, TestData.write(folder, "broken.xml", "<orders><order>"));
        assertEquals("XML Error: The XML data cannot be parsed.", Gui.alert());
        Gui.enter(data, TestData.write(folder, "people.xml", "<people/>"));
        Gui.enter(schema, TestData.write(folder, "shop.xsd", TestData.SHOP_XSD));
        // people is not a root declared in shop.xsd, so the data file and the schema do not match.
        assertEquals("No Matching Root: The root element of the XML data file is not declared in the XML schema.", Gui.alert());
        Gui.enter(schema, orders);
        assertEquals("Schema Error: The XML schema cannot be parsed.", Gui.alert());
        // After all of these failures the tree still has no root.
        assertNull(tree.getModel().getRoot());
        final ImportSwingUIPeer peer = (ImportSwingUIPeer) d.peer;
        // Each reply code is paired with the alert title it must show; a DTD parse reply that says
        // the file cannot be found is shown as File Not Found.
        String[][] replies = { { "XMLParsingOutofMemoryException", "Out of Memory" }, { "ExternalEntityException", "External Entity" },
                { "JVMCreateError", "Java Error" }, { "AccessRestricted", "Access Restricted" },
                { "DTDParsingException: The system cannot find the file specified", "File Not Found" } };
        for (final String[] reply : replies) {
            // The alert is modal, so it is raised through later to keep the test thread free to
            // read and close it.
            Gui.later(new Runnable() {
                public void run() { peer.promptInteractiveAlert(reply[0]); }
            });
            assertTrue(reply[0], Gui.alert().startsWith(reply[1] + ":"));
        }
    }

    @Test
    public void aDirectoryIsReadAsOneCatalogByRefresh() throws Exception {
        TestData.write(folder, "dir/a.xml", "<orders><order><qty>1</qty></order></orders>");
        TestData.write(folder, "dir/b.xml", "<orders><order><qty>2.5</qty><note>x</note></order></orders>");
        // Directory mode reads every file in the folder named by the name field, not a single data
        // file.
        edt(new Runnable() {
            public void run() {
                ((JComboBox<?>) find(d.frame, "xmlReader.mode")).setSelectedItem("directory");
                ((JTextField) find(d.frame, "xmlReader.name")).setText(folder.getRoot() + "/dir");
            }
        });
        click("refresh");
        // The tree merges the elements of both files; note comes only from b.xml.
        assertEquals("[orders, order, qty, note]", rows().toString());
        String printed = printedOk();
        // qty holds 1 in one file and 2.5 in the other, so its storage becomes real.
        assertTrue(printed, printed.contains("qty storage=real"));
        assertTrue(printed, printed.contains("note storage=string"));
    }

    @Test
    public void aSchemaWithSeveralRootsAsksForTheRoot() throws Exception {
        // No data file is entered; the tree and storages come from the schema alone.
        Gui.enter((JTextField) find(d.frame, "xmlReader.full_schema_filename"), TestData.write(folder, "shop.xsd", TestData.SHOP_XSD));
        // shop.xsd declares several roots, so entering it opens a modal RootSelectionDlg asking
        // which one to use.
        final JDialog dialog = Gui.awaitDialog();
        assertTrue(dialog instanceof RootSelectionDlg);
        edt(new Runnable() {
            public void run() {
                find(dialog, JComboBox.class).setSelectedItem("catalogue");
                Gui.button(dialog, "OK").doClick();
            }
        });
        assertEquals("[catalogue, product, @sku, title, cost]", rows().toString());
        String printed = printedOk();
        assertTrue(printed, printed.contains("sku storage=integer"));
        assertTrue(printed, printed.contains("cost storage=real"));
    }

    @Test
    public void refreshHelpAndPreviewButtons() throws Exception {
        loadOrders();
        // The file is rewritten after loading, and refresh must read it again, which gives the new
        // rows [orders, shop].
        TestData.write(folder, "orders.xml", "<orders><shop/></orders>");
        click("refresh");
        assertEquals("[orders, shop]", rows().toString());
        String printed = Gui.printed(new Runnable() {
            public void run() { ((JButton) find(d.frame, "helpButton")).doClick(); }
        });
        assertTrue(printed, printed.contains("host help: showing topic varfile_data"));
        // The help topic follows the selected tab; tab 1 reports Settings.
        printed = Gui.printed(new Runnable() {
            public void run() {
                d.getJTabbedPane().setSelectedIndex(1);
                ((JButton) find(d.frame, "helpButton")).doClick();
            }
        });
        assertTrue(printed, printed.contains("host help: showing help for tab Settings"));
        printed = Gui.printed(new Runnable() {
            public void run() { ((JButton) find(d.frame, "previewTable")).doClick(); }
        });
        assertTrue(printed, printed.contains("application: previewTable requested by XML source"));
    }
}
