/*
 * Stand-in for the host application (the data-mining workbench), which is not part of this
 * extension: an example host program that loads the extension's two nodes the way the
 * workbench does and opens the dialog of one of them.
 *
 *   import            the XML source node
 *   export data.csv   the XML export node, with the CSV file as its upstream data
 */
package com.obvezo.host;

import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.StructureValueDescriptor;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.scanner.ScannerInteractor;
import com.obvezo.ui.swing.common.field.FieldList;
import com.obvezo.ui.swing.common.field.SourceFieldListModel;
import com.obvezo.ui.swing.control.CustomControlPanel;
import com.obvezo.xmldata.peer.ImportPeer;
import com.obvezo.xmldata.ui.ExportSwingUIPeer;
import com.obvezo.xmldata.ui.ImportSwingUIPeer;
import com.obvezo.xmldata.ui.ManagedExportFieldsPanel;
import com.obvezo.xmldata.ui.ManagedExportRecordsPanel;
import com.obvezo.xmldata.ui.ManagedImportPanel;
import com.obvezo.xmldata.ui.ManagedImportSettingsPanel;
import com.obvezo.xmldata.ui.MappingTree;
import com.obvezo.xmldata.ui.storagetable.ManagedStorageTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ExampleHost {

    public static void main(final String[] args) throws Exception {
        if (args.length == 0 || !(args[0].equals("import") || args[0].equals("export") && args.length == 2)) {
            System.err.println("usage: import | export <data.csv>");
            System.exit(2);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    if (args[0].equals("import")) {
                        openImport();
                    } else {
                        openExport(new File(args[1]));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The XML source node: its properties, its peer and its dialog. */
    public static NodeDialog openImport() {
        FeatureImpl feature = importNode();
        NodeDialog d = new NodeDialog("XML source", feature, new ImportSwingUIPeer());
        buildImport(d);
        return d;
    }

    /** The XML source node with its properties and its peer, as the host loads it. */
    public static FeatureImpl importNode() {
        FeatureImpl feature = new FeatureImpl();
        DefaultProperties p = (DefaultProperties) feature.getProperties();
        for (String name : new String[] { "xmlReader.full_filename", "xmlReader.name", "xmlReader.full_schema_filename",
                "xmlReader.records", "xmlReader.catalog", "autoLabel" }) {
            p.addProperty(name, "");
        }
        p.addProperty("xmlReader.mode", "single");
        p.addProperty("xmlReader.read", "all");
        for (String name : new String[] { "xmlReader.fields", "xmlReader.storages", "xmlReader.ui_storages", "xmlReader.xpaths" }) {
            p.addProperty(name, new ArrayList<Object>());
        }
        p.addProperty("show_attributes", Boolean.TRUE);
        ImportPeer peer = new ImportPeer();
        feature.setExtensionObjectPeer(peer);
        peer.initExtensionObject(feature, new DefaultProperties(), null);
        return feature;
    }

    /** The import dialog's controls and panels. */
    private static void buildImport(NodeDialog d) {
        JComponent[] elements = d.managedPanel("managed_import_panel", new ManagedImportPanel(), "treeDisplay", "moveColumnsButton");
        d.managedPanel("managed_import_settings_panel", new ManagedImportSettingsPanel());
        JComponent storages = d.propertyControl("xmlReader.ui_storages", new ManagedStorageTable());

        CustomControlPanel data = new CustomControlPanel(new GridBagLayout());
        row(data, "Data file", d.text("xmlReader.full_filename", new JTextField(30)));
        row(data, "Directory", d.text("xmlReader.name", new JTextField(30)));
        row(data, "Schema", d.text("xmlReader.full_schema_filename", new JTextField(30)));
        row(data, "Mode", d.combo("xmlReader.mode", "single", "directory"));
        row(data, "", d.check("show_attributes", "Show attributes"));
        JPanel arrows = new JPanel(new GridLayout(2, 1, 0, 40));
        arrows.add(d.arrow("moveRowButton", "treeDisplay", "xmlReader.records"));
        arrows.add(elements[1]);
        JPanel arrowColumn = new JPanel(new BorderLayout());
        arrowColumn.add(arrows, BorderLayout.NORTH);
        JPanel right = new JPanel(new GridBagLayout());
        row(right, "Records", d.text("xmlReader.records", new RecordsField()));
        row(right, "Read", d.combo("xmlReader.read", "all", "specify"));
        right.add(new JScrollPane(d.control("xmlReader.fields", new FieldsTable())), fill(2));
        JPanel center = new JPanel(new BorderLayout(8, 0));
        elements[0].setPreferredSize(new java.awt.Dimension(260, 320));
        center.add(elements[0], BorderLayout.WEST);
        center.add(arrowColumn, BorderLayout.CENTER);
        center.add(right, BorderLayout.EAST);
        data.add(center, fill(2));
        d.tabs.addTab("Data", data);
        JPanel settings = new JPanel(new BorderLayout());
        settings.add(storages, BorderLayout.CENTER);
        d.tabs.addTab("Settings", settings);
        d.actions.add(d.actionButton("refresh", "Refresh"));
        d.actions.add(d.actionButton("previewTable", "Preview"));
        d.actions.add(d.actionButton("helpButton", "Help"));
        d.start("xmlReader.fields");
    }

    /** The XML export node, with the CSV file as its upstream data. */
    public static NodeDialog openExport(File csv) throws Exception {
        FeatureImpl feature = new FeatureImpl();
        readCsv(csv, feature);
        DefaultProperties p = (DefaultProperties) feature.getProperties();
        for (String name : new String[] { "xmlExport.full_filename", "xmlExport.full_schema_filename", "xmlExport.records",
                "xmlPreview.preview_xml" }) {
            p.addProperty(name, "");
        }
        p.addProperty("xmlExport.use_xml_schema", Boolean.FALSE);
        p.addProperty("xmlExport.map", new ArrayList<Object>());
        p.addProperty("xmlPreview.display_attributes", Boolean.TRUE);
        DefaultStructureDefinition map = new DefaultStructureDefinition("xmlExport.map");
        map.addAttribute(new StringProperty("xpath"));
        map.addAttribute(new StringProperty("field"));
        feature.setPropertyValueDescriptor("xmlExport.map", new StructureValueDescriptor(map));

        final NodeDialog d = new NodeDialog("XML export", feature, new ExportSwingUIPeer());
        JComponent[] tree = d.managedPanel("export_records_panel", new ManagedExportRecordsPanel(), "recordTree");
        JComponent[] buttons = d.managedPanel("export_fields_panel", new ManagedExportFieldsPanel(), "map_field", "unmap_field");
        JComponent mapping = d.propertyControl("xmlExport.map", new MappingTree());

        FieldList list = d.control("fields_list", new FieldList(new SourceFieldListModel(d)));
        JPanel listHolder = new JPanel(new BorderLayout());
        listHolder.add(new JLabel(" "), BorderLayout.NORTH);
        listHolder.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel fieldsList = new JPanel(new BorderLayout());
        fieldsList.setName("fields_list");
        fieldsList.add(new JLabel("Fields"), BorderLayout.NORTH);
        fieldsList.add(listHolder, BorderLayout.CENTER);
        JPanel mapButtons = new JPanel(new GridLayout(2, 1, 0, 20));
        mapButtons.add(buttons[0]);
        mapButtons.add(buttons[1]);
        JPanel fieldsPanel = new JPanel(new BorderLayout(8, 8));
        fieldsPanel.add(fieldsList, BorderLayout.WEST);
        fieldsPanel.add(mapButtons, BorderLayout.CENTER);
        mapping.setPreferredSize(new java.awt.Dimension(320, 320));
        fieldsPanel.add(mapping, BorderLayout.EAST);
        fieldsPanel.add(d.check("xmlPreview.display_attributes", "Show attributes"), BorderLayout.SOUTH);
        final JDialog mappingDialog = d.subdialog("Map fields", fieldsPanel);

        JPanel export = new JPanel(new GridBagLayout());
        row(export, "Export file", d.text("xmlExport.full_filename", new JTextField(30)));
        row(export, "", d.check("xmlExport.use_xml_schema", "Use XML schema"));
        row(export, "Schema", d.text("xmlExport.full_schema_filename", new JTextField(30)));
        JPanel treeHolder = new JPanel(new BorderLayout());
        tree[0].setPreferredSize(new java.awt.Dimension(260, 260));
        treeHolder.add(tree[0], BorderLayout.CENTER);
        JPanel recordsPanel = new JPanel(new BorderLayout(8, 0));
        recordsPanel.add(treeHolder, BorderLayout.WEST);
        JPanel arrowColumn = new JPanel(new BorderLayout());
        arrowColumn.add(d.arrow("moveRecordRowButton", "recordTree", "xmlExport.records"), BorderLayout.NORTH);
        recordsPanel.add(arrowColumn, BorderLayout.CENTER);
        JPanel recordsRight = new JPanel(new GridBagLayout());
        final RecordsField records = d.control("xmlExport.records", new RecordsField());
        row(recordsRight, "Records", records);
        final JButton preview = d.actionButton("preview_export", "Preview");
        preview.setName("previewExport");
        preview.setEnabled(false);
        records.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { preview.setEnabled(records.getText().length() > 0); }

            public void removeUpdate(DocumentEvent e) { preview.setEnabled(records.getText().length() > 0); }

            public void changedUpdate(DocumentEvent e) { }
        });
        JButton mapFields = NodeDialog.button("mapFields", e -> d.openSubdialog(mappingDialog));
        mapFields.setText("Map fields...");
        row(recordsRight, "", mapFields);
        row(recordsRight, "", preview);
        recordsPanel.add(recordsRight, BorderLayout.EAST);
        export.add(recordsPanel, fill(0));
        export.add(new JScrollPane(d.area("xmlPreview.preview_xml")), fill(1));
        d.tabs.addTab("Export", export);
        d.actions.add(d.actionButton("helpButton", "Help"));
        d.start();
        list.getFieldListModel().refreshContents();
        return d;
    }

    /** The upstream data: the first line names the fields, the others are the rows. */
    static void readCsv(File csv, FeatureImpl feature) throws Exception {
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        String[] names = lines.get(0).split(",", -1);
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().length() > 0) {
                rows.add(line.split(",", -1));
            }
        }
        DataModelImpl model = new DataModelImpl();
        for (int i = 0; i < names.length; i++) {
            List<String> values = new ArrayList<String>();
            for (String[] row : rows) {
                values.add(i < row.length ? row[i] : "");
            }
            FieldBase field = new FieldBase();
            StorageType storage = StorageType.valueOf(ScannerInteractor.storageOf(values));
            field.setStorageType(storage);
            field.setMeasurementType(storage == StorageType.integer || storage == StorageType.real
                    ? MeasurementType.continuous : MeasurementType.discrete);
            model.addField(names[i].trim(), field);
        }
        feature.getInputDataModelProvider().setData(model, rows);
    }

    private static void row(JPanel panel, String label, Component component) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = panel.getComponentCount() / 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new java.awt.Insets(2, 4, 2, 4);
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(component, c);
    }

    private static GridBagConstraints fill(int extraRows) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 100 + extraRows;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        return c;
    }
}
