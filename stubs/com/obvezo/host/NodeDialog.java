/*
 * Stand-in for the host application (the data-mining workbench), which is not part of this
 * extension: the dialog that the host builds for a node from its specification. It owns the
 * node's controls, managed panels and property controls, sends their changes to the node's UI
 * peer, and on OK or Apply writes them into the node and asks for the output data model.
 */
package com.obvezo.host;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetProvider;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.FeatureUI;
import com.obvezo.ui.swing.common.ControlManager;
import com.obvezo.ui.swing.common.SubdialogNotifier;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.ArrowButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class NodeDialog implements ExtensionObjectSwingUI, SwingFeatureUI, FeatureUI, PropertyControlContext,
        ManagedPanelContext, ControlManager {
    public final FeatureImpl feature;
    public final ExtensionObjectSwingUIPeer peer;
    final HostResources resources = new HostResources();
    public final JFrame frame;
    final JTabbedPane tabs = new JTabbedPane();
    final JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel root = new JPanel(new BorderLayout());
    private final Map<String, ManagedPanel> panels = new LinkedHashMap<String, ManagedPanel>();
    private final Map<String, ManagedUIElement> elements = new LinkedHashMap<String, ManagedUIElement>();
    private final Map<String, PropertyControl> propertyControls = new LinkedHashMap<String, PropertyControl>();
    private final Map<String, JComponent> controls = new LinkedHashMap<String, JComponent>();
    private final Map<ArrowButton, String[]> arrows = new LinkedHashMap<ArrowButton, String[]>();
    private final List<Container> windows = new ArrayList<Container>();
    private final List<Runnable> commits = new ArrayList<Runnable>();
    private boolean loading = true;

    public NodeDialog(String title, FeatureImpl feature, ExtensionObjectSwingUIPeer peer) {
        this.feature = feature;
        this.peer = peer;
        frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                for (Container window : windows) {
                    ((Window) window).dispose();
                }
            }
        });
        root.add(tabs, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("OK", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
                frame.dispose();
            }
        }));
        buttons.add(button("Apply", new ActionListener() {
            public void actionPerformed(ActionEvent e) { apply(); }
        }));
        buttons.add(button("Cancel", new ActionListener() {
            public void actionPerformed(ActionEvent e) { frame.dispose(); }
        }));
        JPanel south = new JPanel(new BorderLayout());
        south.add(actions, BorderLayout.WEST);
        south.add(buttons, BorderLayout.EAST);
        root.add(south, BorderLayout.SOUTH);
        frame.setContentPane(root);
        windows.add(frame);
    }

    // ------------------------------------------------------------ building

    static JButton button(String name, ActionListener action) {
        JButton button = new JButton(name);
        button.setName(name);
        button.addActionListener(action);
        return button;
    }

    /** A button that sends its action to the UI peer. */
    JButton actionButton(final String action, String label) {
        JButton button = button(action, new ActionListener() {
            public void actionPerformed(ActionEvent e) { peer.handleAction(action, action, getControlValues()); }
        });
        button.setText(label);
        return button;
    }

    <T extends JComponent> T control(String id, T component) {
        component.setName(id);
        controls.put(id, component);
        return component;
    }

    /** A text field: its change is sent when the user commits it (Enter, focus loss) or, read-only, at once. */
    JTextField text(final String id, final JTextField field) {
        control(id, field);
        final String[] committed = { "" };
        final Runnable commit = new Runnable() {
            public void run() {
                if (!field.getText().equals(committed[0])) {
                    committed[0] = field.getText();
                    notifyControlValueChanged(id);
                }
            }
        };
        commits.add(commit);
        field.addActionListener(e -> commit.run());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) { commit.run(); }
        });
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changed(); }

            public void removeUpdate(DocumentEvent e) { changed(); }

            public void changedUpdate(DocumentEvent e) { changed(); }

            private void changed() {
                if (!field.isEditable() || !field.hasFocus()) {
                    SwingUtilities.invokeLater(commit);
                }
            }
        });
        return field;
    }

    /** A check box: its change is sent once its click has ended, since a dialog that the peer opens takes its focus. */
    JCheckBox check(final String id, String label) {
        JCheckBox box = control(id, new JCheckBox(label));
        box.addItemListener(e -> {
            if (!loading) {
                SwingUtilities.invokeLater(() -> notifyControlValueChanged(id));
            }
        });
        return box;
    }

    JComboBox<String> combo(final String id, String... options) {
        JComboBox<String> combo = control(id, new JComboBox<String>(options));
        combo.addItemListener(e -> notifyControlValueChanged(id));
        return combo;
    }

    JTextArea area(String id) {
        return control(id, new JTextArea(12, 50));
    }

    /** initManagedPanel, then createManagedUIElement for each element; returns the elements' layout components. */
    JComponent[] managedPanel(String id, ManagedPanel panel, String... elementIds) {
        panels.put(id, panel);
        panel.initManagedPanel(id, feature.getProperties(), this);
        JComponent[] layout = new JComponent[elementIds.length];
        for (int i = 0; i < elementIds.length; i++) {
            ManagedUIElement element = panel.createManagedUIElement(elementIds[i]);
            elements.put(elementIds[i], element);
            layout[i] = element.getLayoutComponent();
        }
        return layout;
    }

    JComponent propertyControl(String id, PropertyControl control) {
        propertyControls.put(id, control);
        control.initControl(id, feature.getProperties(), this);
        return control.getUIComponent();
    }

    ArrowButton arrow(String name, String sourceId, String targetId) {
        ArrowButton button = new ArrowButton(com.obvezo.core.extension.specification.ArrowButtonOrientation.right);
        button.setName(name);
        arrows.put(button, new String[] { sourceId, targetId });
        return button;
    }

    JDialog subdialog(String title, JComponent content) {
        final JDialog dialog = new JDialog(frame, title, false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("subdialogOK", e -> closeSubdialog(dialog, true)));
        buttons.add(button("subdialogCancel", e -> closeSubdialog(dialog, false)));
        ((JButton) buttons.getComponent(0)).setText("OK");
        ((JButton) buttons.getComponent(1)).setText("Cancel");
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        windows.add(dialog);
        return dialog;
    }

    void openSubdialog(JDialog dialog) {
        for (PropertyControl control : propertyControls.values()) {
            if (control instanceof SubdialogNotifier) {
                ((SubdialogNotifier) control).subDialogLoading();
            }
        }
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    private void closeSubdialog(JDialog dialog, boolean ok) {
        for (PropertyControl control : propertyControls.values()) {
            if (control instanceof SubdialogNotifier) {
                ((SubdialogNotifier) control).subDialogClosing(ok);
            }
        }
        dialog.setVisible(false);
    }

    /**
     * After the layout: the values from the properties, the arrows joined to their item movers,
     * the UI peer's initSwingUI; then the table rows, so that the panels see them inserted.
     */
    void start(String... rowControls) {
        for (String id : controls.keySet()) {
            if (feature.getProperties().containsProperty(id) && !java.util.Arrays.asList(rowControls).contains(id)) {
                setControlValue(id, feature.getProperty(id));
            }
        }
        for (Map.Entry<String, PropertyControl> entry : propertyControls.entrySet()) {
            entry.getValue().setControlValue(feature.getProperty(entry.getKey()));
        }
        for (ManagedUIElement element : elements.values()) {
            if (element instanceof ArrowButton) {
                ArrowButton button = (ArrowButton) element;
                arrows.put(button, new String[] { button.getSourceId(), button.getTargetId() });
            }
        }
        for (Map.Entry<ArrowButton, String[]> entry : arrows.entrySet()) {
            entry.getKey().setItems(mover(entry.getValue()[0]), mover(entry.getValue()[1]));
        }
        peer.initSwingUI(this, feature.getProperties(), null);
        loading = false;
        for (String id : rowControls) {
            setControlValue(id, feature.getProperty(id));
        }
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @SuppressWarnings("rawtypes")
    private ItemMover mover(String id) {
        Object mover = elements.containsKey(id) ? elements.get(id) : controls.containsKey(id) ? controls.get(id) : propertyControls.get(id);
        return (ItemMover) mover;
    }

    /**
     * OK and Apply: what was typed is committed first (the click may come before the field's focus
     * loss), then the changed values go into the node in one go, then the output data model.
     */
    void apply() {
        for (Runnable commit : commits) {
            commit.run();
        }
        DefaultProperties changed = new DefaultProperties();
        for (String id : allControlIds()) {
            Object value = getControlValue(id);
            if (feature.getProperties().containsProperty(id) && !String.valueOf(value).equals(String.valueOf(feature.getProperty(id)))) {
                changed.addProperty(id, value);
            }
        }
        feature.setProperties(changed);
        peer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.apply, null));
        DataModel output = feature.getOutputDataModel(feature.getInputDataModelProvider().getDataModel(), feature.getProperties());
        for (PropertyControl control : propertyControls.values()) {
            control.dataModelUpdated(output);
        }
        System.out.println("changed properties: " + changed);
        System.out.println("output fields:");
        for (int i = 0; i < output.getFieldCount(); i++) {
            Field field = output.getField(output.getFieldName(i));
            System.out.println("  " + output.getFieldName(i) + " storage=" + field.getFieldStorage() + " measurement="
                    + field.getFieldMeasurement() + " role=" + field.getFieldRole());
        }
    }

    private List<String> allControlIds() {
        List<String> ids = new ArrayList<String>(controls.keySet());
        ids.addAll(propertyControls.keySet());
        return ids;
    }

    // ------------------------------------------------------------ ExtensionObjectSwingUI

    public SwingResourceProvider getSwingResourceProvider() { return resources; }

    public ExtensionObject getExtensionObject() { return feature; }

    public JComponent getRootComponent() { return root; }

    public ManagedPanel getManagedPanel(String id) { return panels.get(id); }

    public PropertyControl getPropertyControl(String id) { return propertyControls.get(id); }

    public Object getControlValue(String id) {
        JComponent c = controls.get(id);
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        } else if (c instanceof JCheckBox) {
            return ((JCheckBox) c).isSelected();
        } else if (c instanceof JComboBox) {
            return ((JComboBox<?>) c).getSelectedItem();
        } else if (c instanceof FieldsTable) {
            return ((FieldsTable) c).getValue();
        }
        return propertyControls.containsKey(id) ? propertyControls.get(id).getControlValue() : null;
    }

    public void setControlValue(String id, Object value) {
        JComponent c = controls.get(id);
        if (c instanceof JTextComponent) {
            if (!((JTextComponent) c).getText().equals(String.valueOf(value))) {
                ((JTextComponent) c).setText(String.valueOf(value));
            }
        } else if (c instanceof JCheckBox) {
            ((JCheckBox) c).setSelected(Boolean.TRUE.equals(value));
        } else if (c instanceof JComboBox) {
            ((JComboBox<?>) c).setSelectedItem(value);
        } else if (c instanceof FieldsTable) {
            ((FieldsTable) c).setValue((List<?>) value);
        } else if (propertyControls.containsKey(id)) {
            propertyControls.get(id).setControlValue(value);
        }
    }

    public Properties getControlValues() {
        DefaultProperties values = new DefaultProperties();
        for (String id : allControlIds()) {
            values.addProperty(id, getControlValue(id));
        }
        return values;
    }

    public JTabbedPane getJTabbedPane() { return tabs; }

    public UICallbackRequest newUICallbackRequest(String actionName, Object parameter) {
        return new UICallbackRequest(actionName, parameter);
    }

    /** The example application answers the node's callbacks by printing them. */
    public Object invokeUICallback(UICallbackRequest request) {
        System.out.println("application: " + request.getActionName() + " requested by " + frame.getTitle());
        return request.getActionName();
    }

    // ------------------------------------------------------------ the other host views of the dialog

    public ControlManager getControlManager() { return this; }

    public PropertySetProvider getPropertySetProvider() { return feature; }

    public List<Object> getFocusableComponents() {
        List<Object> found = new ArrayList<Object>();
        for (Container window : windows) {
            collect(window, found);
        }
        return found;
    }

    private static void collect(Container parent, List<Object> found) {
        for (Component c : parent.getComponents()) {
            if (c.getName() != null) {
                found.add(c);
            }
            if (c instanceof Container) {
                collect((Container) c, found);
            }
        }
    }

    public ExtensionObjectSwingUI getExtensionObjectUI() { return this; }

    public void notifyControlValueChanged(final String controlName) {
        if (!loading) {
            peer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.controlValueChanged, controlName));
        }
    }
}
