package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.xmldata.Copyright;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/*
 * Action for JPopupMenu support.
 * 
 * The only requirement is that the class is public, and that the
 * do<Command> method is also public.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class PopupMenuAction extends AbstractAction implements Runnable {

	private static final long serialVersionUID = 1623246861172134091L;
	public static final String COMMAND_PREFIX = "do";
	private static Class<?>[] NO_TYPES = new Class[0]; // no parameters allowed.
	private final Method method;
	/**
	 * Held weakly, so the invoker can be collected after the menu closes; getTarget() then gives
	 * null.
	 */
	private WeakReference<?> targetRef;

	public PopupMenuAction(Class<?> targetClass, String cmd) {
		super(cmd);
		// Resolved once when built; null if the class has no such public method, and the action
		// then does nothing when run.
		this.method = getCommand(cmd, targetClass);
	}

	public Object getTarget() {
		return targetRef.get();
	}

	protected void setTarget(Object target) {
		this.targetRef = new WeakReference<Object>(target);
	}

	/**
	 * Action was performed. Find the JPopup that this item belongs to, and save
	 * the invoker. Schedule a run in the Swing thread of {@link #run()}.
	 * 
	 * @param e
	 *            an ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Clicks from components outside any popup menu are ignored.
		JPopupMenu menu = MenuUtil.getPopupMenu((Component) e.getSource());
		if (menu == null) {
			return;
		}

		setTarget(menu.getInvoker());

		// Deferred so the command runs after the menu has finished processing the event.
		SwingUtilities.invokeLater(this);
	}

	/**
	 * This is run in the Swing event thread. Find the target object and execute
	 * the command.
	 */
	public void run() {
		Object target = getTarget();
		// find the target for this command.

		try {
			if (method != null) {
				// A null target only works for a static method; for an instance method invoke
				// throws NullPointerException, which is not caught here.
				method.invoke(target);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			System.out.println("Illegal access: " + method.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			System.out.println("Invalid invocation target: " + method.toString() + ", target=" + target);
		}
	}

	/**
	 * Given a command name such as "Foo" then look for the method "doFoo()" in
	 * the given class.
	 * 
	 * @param cmd
	 *            the command name
	 * @return the command object.
	 */
	public static Method getCommand(String cmd, Class<?> objectClass) {
		try {
			// getMethod finds only public methods, inherited ones included, that take no
			// parameters.
			return objectClass.getMethod(getMethodName(cmd), NO_TYPES);
		} catch (NoSuchMethodException e) {
			System.out.println("No such cmd: " + cmd);
			return null;
		}
	}

	public static String getMethodName(String cmd) {
		String basename = cmd;

		// find the last occurance of '.' in the classname.
		int index = cmd.lastIndexOf('.');
		if (index >= 0) {
			basename = basename.substring(index + 1);
		}
		return COMMAND_PREFIX + basename;
	}
} // end PopupMenuAction class
