/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class AlertOptionPane {
    public static void showWarningMessageDialog(JComponent parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showErrorMessageDialog(JComponent parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
