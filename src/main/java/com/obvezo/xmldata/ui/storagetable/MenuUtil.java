package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.xmldata.Copyright;

import java.awt.Component;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Contains small static utility methods generating popup menu.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public final class MenuUtil {

	/**
	 * The entry key of a separator
	 */
	public static final String SEPARATOR = "-";

	private static final String MENU_SUFFIX = "_MENU";

	/**
	 * Creates a popup menu.
	 * 
	 * @param cmd
	 *            the key of the menu title. If this is null then a title is not
	 *            created.
	 * @param actions
	 *            the pre-registered action map
	 * @param itemKeys
	 *            contains sequentially the entries' key. The entry key "-" is used
	 *            for the separator.
	 * @param menuItems
	 *            returns the JMenuItem objects that are added into the menu
	 * @param resources
	 *            the resource provider
	 * @return the constructed popup menu
	 */
	public static JPopupMenu createPopupMenu(String cmd, Map<String, Action> actions, String[] itemKeys,
			Map<String, JMenuItem> menuItems, SwingResourceProvider resources) {
		// With a null cmd or a null label the popup has no title.
		String title = (cmd == null) ? null : resources.getLabel(cmd);
		JPopupMenu menu;
		if (title != null) {
			menu = new JPopupMenu(title);
		} else {
			menu = new JPopupMenu();
		}
		addToMenu(menu, actions, itemKeys, menuItems, resources);
		return menu;
	}

	/**
	 * @param menuKey
	 *            the key of the menu
	 * @param actions
	 *            the Swing actions
	 * @param itemKeys
	 *            a list of entry keys
	 * @param menuItems
	 *            menuItems Returns the JMenuItem objects that are added into the menu
	 * @return the constructed drop-down menu
	 */
	public static JMenu createDropdownMenu(String menuKey, Map<String, Action> actions, String[] itemKeys,
			Map<String, JMenuItem> menuItems, boolean addMenuNameToAccessibleName, SwingResourceProvider resources) {
		JMenu menu = new JMenu();
		String label = resources.getLabel(menuKey);
		menu.setText(label);
		Integer accessKey = resources.getAccessKey(menuKey);
		if (accessKey != null) {
			menu.setMnemonic(accessKey);
		}
		addToMenu(menu, actions, itemKeys, menuItems, addMenuNameToAccessibleName, resources);
		// Registers the menu under its key so that a later createMenuItem call with the same
		// "_MENU" key returns this menu.
		if (menuKey != null) {
			menuItems.put(menuKey, menu);
		}
		return menu;
	}

	/**
	 * Creates a drop-down menu as a parameter for command cmd.
	 * 
	 * @param cmd            the command key
	 * @param actions        the Swing actions
	 * @param parameterKeys  the menu entry keys
	 * @param menuItems      returns the actual menu items
	 * @return the constructed drop-down menu
	 */
	public static JMenu createDropdownParameterMenu(String cmd, Map<String, Action> actions, String[] parameterKeys,
			Map<String, JMenuItem> menuItems, SwingResourceProvider resources) {
		String title = resources.getLabel(cmd);
		JMenu menu;
		if (title != null) {
			menu = new JMenu(title);
		} else {
			menu = new JMenu();
		}
		Integer accessKey = resources.getAccessKey(cmd);
		if (accessKey != null) {
			menu.setMnemonic(accessKey);
		}
		addToMenu(menu, actions, parameterKeys, menuItems, false, resources);
		if (cmd != null) {
			menuItems.put(cmd, menu);
		}
		return menu;
	}

	/**
	 * Returns the top-level popup menu that contains the given menu item, or null.
	 */
	public static JPopupMenu getPopupMenu(Component item) {
		// Climbs from an item through nested submenus. A popup whose invoker is a JMenu is a
		// submenu, so the climb goes on from that JMenu until it reaches a popup with any other
		// invoker.
		while (item instanceof JMenuItem) {
			Component parent = item.getParent();
			if (parent instanceof JPopupMenu) {
				JPopupMenu popup = (JPopupMenu) parent;
				Component invoker = popup.getInvoker();
				if (invoker instanceof JMenu) {
					item = invoker;
				} else {
					return popup;
				}
			} else {
				item = parent;
			}
		}
		return null;
	}

	/**
	 * Add the menu items to a popup menu.
	 * @param menu the PopupMenu
	 * @param itemKeys a list of menu item keys
	 */
	private static void addToMenu(JPopupMenu menu, Map<String, Action> actions, String[] itemKeys,
			Map<String, JMenuItem> menuItems, SwingResourceProvider resource) {
		// Consecutive separator keys collapse into one separator. A leading or trailing separator
		// is still added.
		boolean lastItemWasSeparator = false;
		for (int i = 0; i < itemKeys.length; i++) {
			// A null key throws here.
			if (itemKeys[i].equals(SEPARATOR)) {
				if (!lastItemWasSeparator) {
					menu.addSeparator();
				}
				lastItemWasSeparator = true;
			} else {
				JMenuItem mi = createMenuItem(itemKeys[i], actions, menuItems, resource);
				// A "_MENU" key with no pre-built menu returns null from createMenuItem and is
				// left out.
				if (mi != null) {
					menu.add(mi);
				}
				lastItemWasSeparator = false;
			}
		}
	}

	/**
	 * Add the submenu items to a menu, at index (i+menu.getItemCount()), which is
	 * the index of the next item that can be appended to a (possibly non-empty)
	 * menu.
	 * @param itemKeys a list of menu item keys
	 */
	private static void addToMenu(JMenu menu,
			Map<String, Action> actions, String[] itemKeys, Map<String, JMenuItem> menuItems, boolean addMenuNameToAccessibleName, SwingResourceProvider resource) {
		boolean lastItemWasSeparator = false;
        // Inserts after any existing items: with 2 items already present, key 0 goes at index 2.
        // When a separator run is collapsed, the index still advances, so the next insert may be
        // beyond the end.
        int itemCount = menu.getItemCount();
		for (int i = 0; i < itemKeys.length; i++) {
		    int nextInsertionIndex = i+itemCount;
		    JMenuItem mi=null;
			if (itemKeys[i].equals(SEPARATOR)) {
				if (!lastItemWasSeparator) {
					menu.insertSeparator(nextInsertionIndex);
				}
				lastItemWasSeparator = true;
			} else {
				mi = createMenuItem(itemKeys[i], actions, menuItems, resource);
				if (mi != null) {
					menu.insert(mi, nextInsertionIndex);
				}
				lastItemWasSeparator = false;
			}
			if(mi!=null && addMenuNameToAccessibleName){
				// For example, "Select" plus " " plus "All" gives the accessible name "Select
				// All".
				mi.getAccessibleContext().setAccessibleName(menu.getText()+" "+mi.getText());
			}
		}
	}

	/**
	 * Creates a menu item with a given action command. A new menu item is always
	 * created, except if the action command (cmd) ends with MENU_SUFFIX ("_MENU").
	 * In this case, a pre-created menu (through the createDropdown methods 
	 * createDropdownMenu or createDropdownParameterMenu) is returned. If no corresponding
	 * menu can be found a null value is returned.
	 * <p>
	 * The text label of the menu item is the resource label of the action command,
	 * or empty if no action is registered for it. The menu item ActionListener
	 * is set to action.
	 * 
	 * @param cmd  the action command
	 * @return the created JMenuItem given the command, or a pre-created JMenuItem
	 * @see #createDropdownMenu
	 * @see #createDropdownParameterMenu
	 */
	private static JMenuItem createMenuItem(String cmd, 
			Map<String, Action> actions, Map<String, JMenuItem> menuItems, SwingResourceProvider resources) {
		// menus are pre-created, and just stored by name for later access
		if (cmd.endsWith(MENU_SUFFIX)) {
			if (menuItems.containsKey(cmd)) {
				return menuItems.get(cmd);
			} else {
				return null;
			}
		}

		Action action = actions.get(cmd);
		// An unregistered command gets an empty label and a disabled item.
		String label = (action == null) ? "" : resources.getLabel(cmd);
		JMenuItem mi = new JMenuItem(label);

        KeyStroke accelerator = resources.getShortcut(cmd);
		if (accelerator != null) {
			mi.setAccelerator(accelerator);
		}
		Integer accessKey = resources.getAccessKey(cmd);
		if (accessKey != null) {
			mi.setMnemonic(accessKey);
		}

		mi.setActionCommand(cmd);
		addActionListener(mi, action);
		// Replaces any earlier item stored under the same command.
		menuItems.put(cmd, mi); // map from cmd to actual menu item
		return mi;
	}

	private static void addActionListener(AbstractButton button, Action action) {
		if (action != null) {
			button.addActionListener(action);
			// The item copies the action's enabled state once, when it is created.
			button.setEnabled(action.isEnabled());
		} else {
			button.setEnabled(false);
		}
	}
}
