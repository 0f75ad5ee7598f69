package com.obvezo.xmldata.ui;

import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;
import com.obvezo.core.util.OSInfo;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.ui.swing.common.DialogUtil;
import com.obvezo.xmldata.Copyright;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * <code>RootSelectionDlg</code> allows the user to select a root node when
 * multiple root nodes are detected within an XSD schema.  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class RootSelectionDlg extends JDialog 
{
	private static final long serialVersionUID = 3310828378769082972L;
	private String m_selectedName = ""; //$NON-NLS-1$
    private JComboBox m_combo;
    private SwingResourceProvider m_resources;
    private ExtensionObject m_extensionObject;
    private UISession m_session;
    
    /**
     * Constructor
     * @param owner
     * @param v
     * @param resources
     * @param xe
     * @param session
     */
    public RootSelectionDlg(JFrame owner, 
            Vector<String> v, 
            SwingResourceProvider resources,
            ExtensionObject xe,
            UISession session) 
    {
        super(owner, true);

        m_resources = resources;
        m_extensionObject = xe;
        m_session = session;
        init(v);
    }

    /**
     * Constructor
     * @param owner
     * @param v
     * @param resources
     * @param xe
     * @param session
     */
    public RootSelectionDlg(JDialog owner, 
            Vector<String> v, 
            SwingResourceProvider resources,
            ExtensionObject xe,
            UISession session) 
    {
        super(owner, true);

        m_resources = resources;
        m_extensionObject = xe;
        m_session = session;
        init(v);
    }

    /**
     * Returns the selected root name.
     * @return the selected root name.
     */
    public String getSelectedRootName() {
        return m_selectedName;
    }

    /**
     * Builds the dialog content from the given root names.
     * @param v
     */
    protected void init(Vector<String> v) 
    {
        setTitle(m_resources.getString("multiple_roots_title")); //$NON-NLS-1$

        JPanel contentPanel = new JPanel(new BorderLayout(), false);
        Insets contentInsets = DialogUtil.getStandardDialogInsets(); 
        // On Mac the bottom content inset is fixed at 14 pixels; the shared inset object is
        // assumed to be a fresh copy each call, since it is modified here.
        if (OSInfo.getOSType() == OSInfo.OSType.MAC) {
            contentInsets.bottom = 14;
        }
        contentPanel.setBorder(new EmptyBorder(contentInsets));
        contentPanel.setOpaque(true); 

        JPanel viewPanel = new JPanel(new GridBagLayout(), true);
        contentPanel.add(viewPanel, BorderLayout.CENTER);
        setupViewPanel(viewPanel, v);

        JPanel cmdPanel = setupCmdButtonPanel();
        if (null != cmdPanel) {
            contentPanel.add(cmdPanel, BorderLayout.SOUTH);
        }

        setContentPane(contentPanel);
        pack();
        setLocationRelativeTo(null);
    }
    
    /**
     * Adds the info text, prompt and root name combo to the panel.
     * @param panel
     * @param v
     */
    private void setupViewPanel(JPanel panel, Vector<String> v) 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 2; 
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        // The insets are cloned because they are changed below for the second row; changing the
        // shared object would alter the standard button insets elsewhere.
        gbc.insets = (Insets)DialogUtil.getStandardButtonInsets().clone();
        JTextArea txtArea = new JTextArea(m_resources.getString("multiple_roots_info")); //$NON-NLS-1$
        txtArea.setEditable(false);
        txtArea.setBackground(panel.getBackground());
        txtArea.setBorder(null);
        txtArea.setWrapStyleWord(true);
        // Two rows with word wrapping keep the info text from widening the dialog when pack sizes
        // it.
        txtArea.setRows(2);
        panel.add(txtArea, gbc);

        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1; 
        gbc.gridheight = 1;
        // Extra 10 pixels above and below separate the prompt row from the info text and the
        // buttons.
        gbc.insets.top += 10;
        gbc.insets.bottom += 10;
        gbc.anchor = GridBagConstraints.LINE_START;
        JLabel lbl = new JLabel(m_resources.getString("multiple_roots_prompt")); //$NON-NLS-1$
        panel.add(lbl, gbc);

        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;

        // The combo lists the candidate root names in the given order; with the combo not editable
        // only those names can be chosen.
        m_combo = new JComboBox(v);
        m_combo.setEditable(false);
        panel.add(m_combo, gbc);
    }
    
    /**
     * Creates the panel holding the OK and Help buttons.
     */
    protected JPanel setupCmdButtonPanel() {
        JPanel cmdPanel = new JPanel(true);
        Insets insets = DialogUtil.getStandardButtonInsets();
        JButton ok = new JButton(new OkAction());
        JButton help = new JButton(new HelpAction(m_extensionObject));
        cmdPanel.setBorder(new EmptyBorder(DialogUtil.getMainButtonGap(), 0, 0, 0));

        int extraWidth = insets.left + insets.right;
        // Mac places Help at the leading edge and OK at the trailing edge in a grid; other
        // platforms centre OK then Help in a flow layout with insets-width gaps.
        if (OSInfo.getOSType() == OSInfo.OSType.MAC) {
            cmdPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            Insets lrinsets = new Insets(0, extraWidth, 0, 0);
            int anchor = GridBagConstraints.FIRST_LINE_START;
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            DialogUtil.addUsingGBL(cmdPanel, help, gbc, 0, 0, 1, 1, anchor, null);
            anchor = GridBagConstraints.FIRST_LINE_END;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.0;
            // Column 2 leaves column 1 empty between the two buttons, and the left inset gives OK
            // its gap from Help.
            DialogUtil.addUsingGBL(cmdPanel, ok, gbc, 2, 0, 1, 1, anchor, lrinsets);
        }
        else {
            FlowLayout layout = new FlowLayout(FlowLayout.CENTER, extraWidth, 0);
            cmdPanel.setLayout(layout);
            cmdPanel.add(ok);
            cmdPanel.add(help);
        }
        
        // Enter triggers OK; the width normalising step runs after both buttons are added so they
        // end up the same size.
        getRootPane().setDefaultButton(ok);
        DialogUtil.createCmdButtonGroup(cmdPanel);
        DialogUtil.normalizeButtonWidths(cmdPanel);
        
        return cmdPanel;
    }
    
    /**
     * <code>OkAction</code> implements the OK action.  This puts away the 
     * dialog after obtaining the selected root name, which is obtained
     * from the dialog's combo.
     */
    class OkAction extends AbstractAction
    {
		private static final long serialVersionUID = 8168691758621971578L;

		/**
		 * Constructor.
		 */
		OkAction() {
            putValue(Action.NAME,
                    m_resources.getSystemResourceProvider().getString("Dialog.OK.LABEL")); //$NON-NLS-1$ 
        }

		/**
		 * Runs the action, which is to get the selected name from the combo
		 * and then to dispose the dialog.
		 */
        public void actionPerformed(ActionEvent e) {
            // The selection is copied before dispose so getSelectedRootName works after the modal
            // dialog returns. Closing without OK leaves the name as the empty string.
            m_selectedName = m_combo.getSelectedItem().toString();
            dispose();
        }
    }
    
    /**
     * 
     * <code>HelpAction</code> implements the help action.  This forwards an
     * event to put up the help for this dialog.
     */
    class HelpAction extends AbstractAction
    {
		private static final long serialVersionUID = 2215036038424202784L;
		private ExtensionObject m_extensionObject;
        
        /**
         * Constructor.
         * @param extensionObject
         */
        HelpAction(ExtensionObject extensionObject) {
            m_extensionObject = extensionObject;
            putValue(Action.NAME,
                    m_resources.getSystemResourceProvider().getString("Dialog.Help.LABEL")); //$NON-NLS-1$ 
        }

        /**
         * Runs the action, which is to dispatch an event over the session
         * to invoke the dialog's help.
         */
        public void actionPerformed(ActionEvent e) {
            final String helpLinkIDToBeInvoked = "xmlsourcenode_multiroot"; //$NON-NLS-1$
            // The help request is sent later on the event thread, letting the button event finish
            // before the session callback runs.
            SwingUtilities.invokeLater(new Runnable() {
            	/** {@inheritDoc} */
                public void run() {
                    m_session.handleCallback(
                        new SessionCallbackRequest(
                            SessionCallbackType.invoke_native_help,
                            helpLinkIDToBeInvoked,
                            m_extensionObject),
                        new SessionCallbackResponse(
                                SessionCallbackType.invoke_native_help));
                }
            });
        }
        
    }
}
