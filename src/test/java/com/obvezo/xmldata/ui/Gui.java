package com.obvezo.xmldata.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/** Drives the example host's windows as a user would, from the test thread. */
public class Gui {

    /** Runs on the event thread and waits, then lets the events that it queued run too. */
    public static <T> T edt(final Callable<T> task) throws Exception {
        // The task's value and failure are handed back from the event thread in these holders.
        // invokeAndWait returns only after run has finished, so both are set before they are read.
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    // Exceptions are rethrown on the test thread as they are. An Error escapes run
                    // and reaches the caller wrapped by invokeAndWait.
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        // Events that the task queued, such as invokeLater calls from listeners, run before the
        // caller checks the result.
        flush();
        return result.get();
    }

    public static void edt(final Runnable task) throws Exception {
        edt(new Callable<Object>() {
            public Object call() {
                task.run();
                return null;
            }
        });
    }

    /**
     * Every window is disposed, dialogs left open by a failed step included, so the next test
     * starts with none showing.
     */
    public static void disposeAll() throws Exception {
        edt(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /** Lets the queued events run, and those that they queue. */
    public static void flush() throws Exception {
        // Each invokeAndWait returns only after everything queued before it has run. Events queued
        // by those run in the next round, so chains up to five levels deep are drained.
        for (int i = 0; i < 5; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
        }
    }

    /** Starts a task that opens a modal dialog, without waiting for it. */
    public static void later(Runnable task) {
        // invokeLater leaves the test thread free. A modal dialog opened by the task blocks that
        // event-thread call until the dialog closes, and invokeAndWait would wait with it.
        SwingUtilities.invokeLater(task);
    }

    /** Waits for a modal dialog to show, and returns it. */
    public static JDialog awaitDialog() throws Exception {
        // Polls 200 times at 50 ms, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Only modal dialogs count, so the host's own windows are passed over. If several
                // are showing, the first in Window.getWindows order is returned.
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog showed");
    }

    /** The title and message of the alert that shows; it is closed. */
    public static String alert() throws Exception {
        final JDialog dialog = awaitDialog();
        // If the dialog holds no JOptionPane, pane is null and the next line throws
        // NullPointerException.
        JOptionPane pane = find(dialog, JOptionPane.class);
        // For example "File Not Found: The file cannot be found."
        String text = dialog.getTitle() + ": " + pane.getMessage();
        edt(new Runnable() {
            // Disposing ends the dialog's modal loop, so the call that opened it can return.
            public void run() { dialog.dispose(); }
        });
        return text;
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Container parent, Class<T> type) {
        // Depth-first in component order, and the first match wins. The parent itself is not
        // tested.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return (T) c;
            }
            if (c instanceof Container && find((Container) c, type) != null) {
                return find((Container) c, type);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container parent, String name) {
        // Components with no name never match, and a null name argument throws here. A wrong type
        // surfaces as ClassCastException where the result is assigned.
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    public static JButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container && button((Container) c, text) != null) {
                return button((Container) c, text);
            }
        }
        return null;
    }

    /** Types the text into the field and presses Enter, which may open a modal dialog. */
    public static void enter(final JTextComponent field, final String text) throws Exception {
        // Run later because Enter may open a modal dialog. The field must be a JTextField, and
        // postActionEvent fires its action listeners as Enter would.
        later(new Runnable() {
            public void run() {
                field.setText(text);
                ((javax.swing.JTextField) field).postActionEvent();
            }
        });
        // A modal dialog keeps dispatching events while open, so this returns and the dialog can
        // then be picked up with awaitDialog.
        flush();
    }

    public static TreePath path(JTree tree, String xpath) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Only visible rows are searched, so a node under a collapsed parent is not found. The
            // tree must be a ManagedTree.
            if (((ManagedTree) tree).buildPath(tree.getPathForRow(row), "any").equals(xpath)) {
                return tree.getPathForRow(row);
            }
        }
        throw new AssertionError("no node " + xpath);
    }

    /** The bounds of the node's row, read on the event thread. */
    public static Rectangle bounds(final JTree tree, final String xpath) throws Exception {
        return edt(new Callable<Rectangle>() {
            public Rectangle call() { return tree.getPathBounds(path(tree, xpath)); }
        });
    }

    public static void select(final JTree tree, final String xpath) throws Exception {
        edt(new Runnable() {
            public void run() { tree.setSelectionPath(path(tree, xpath)); }
        });
    }

    /** Drags with the mouse from a point of one component to the middle of another. */
    public static void drag(JComponent from, Point start, JComponent to) throws Exception {
        // The middle of a 200 by 20 field is (100, 10).
        drag(from, start, to, new Point(to.getWidth() / 2, to.getHeight() / 2));
    }

    /** Drags with the mouse from a point of one component to a point of another. */
    public static void drag(final JComponent from, final Point start, final JComponent to, final Point target) throws Exception {
        edt(new Runnable() {
            public void run() {
                // convertPointToScreen changes its argument, so the caller's points are copied
                // first.
                Point a = new Point(start);
                SwingUtilities.convertPointToScreen(a, from);
                Point b = new Point(target);
                SwingUtilities.convertPointToScreen(b, to);
                mouse(from, MouseEvent.MOUSE_PRESSED, start, a, InputEvent.BUTTON1_DOWN_MASK);
                // A short first move turns the press into a drag before the jump to the target.
                Point mid = new Point(start.x + 5, start.y + 5);
                mouse(from, MouseEvent.MOUSE_DRAGGED, mid, new Point(a.x + 5, a.y + 5), InputEvent.BUTTON1_DOWN_MASK);
                Point end = new Point(b);
                // Every event goes to the source, as the mouse stays with the pressed component
                // during a real drag. The target point is therefore given in the source's space:
                // screen (300, 120) with the source at screen (100, 100) gives (200, 20).
                SwingUtilities.convertPointFromScreen(end, from);
                mouse(from, MouseEvent.MOUSE_DRAGGED, end, b, InputEvent.BUTTON1_DOWN_MASK);
                mouse(from, MouseEvent.MOUSE_RELEASED, end, b, 0);
            }
        });
    }

    private static void mouse(JComponent c, int id, Point p, Point screen, int modifiers) {
        // One click, no popup trigger, left button.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, p.x, p.y, screen.x, screen.y, 1, false,
                MouseEvent.BUTTON1));
    }

    /** Clicks the component as a user would: the press takes the focus, and the release may open a modal dialog. */
    public static void click(final JComponent c) throws Exception {
        // The press is waited for, but the release runs later because it may open a modal dialog.
        edt(new Runnable() {
            public void run() {
                c.requestFocusInWindow(); // the press asks too, but without this the box does not always have it by the release
                mouse(c, MouseEvent.MOUSE_PRESSED, new Point(5, 5), new Point(5, 5), InputEvent.BUTTON1_DOWN_MASK);
            }
        });
        later(new Runnable() {
            public void run() { mouse(c, MouseEvent.MOUSE_RELEASED, new Point(5, 5), new Point(5, 5), 0); }
        });
    }

    /** Gives the component the focus as far as its focus listeners know. */
    public static void focus(final Component c) throws Exception {
        edt(new Runnable() {
            public void run() { c.dispatchEvent(new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_GAINED)); }
        });
    }

    /** What the task prints to standard output. */
    public static String printed(Runnable task) throws Exception {
        // Output from any thread is captured while the stream is swapped. The old stream is
        // restored even if the task throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // Through edt, so output from events the task queued is captured before the stream is
            // restored.
            edt(task);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
