/*
 * Connects a Swing dialog for importing XML data to its import peer. It reacts to control changes
 * and actions, asks the peer to parse the chosen data or schema, and shows the result as a tree.
 * initSwingUI must run first, because it stores the UI object and looks up the peer that every
 * later handler uses; disposeSwingUI releases this listener from the peer. A refresh reads the
 * file, directory, schema and mode controls, sends all control values to the peer, finds a root
 * node name in the reply, and stores catalog and root on the peer before filling the import
 * panel's tree. Replies that arrive as interactor events are turned into warning or error dialogs
 * by promptInteractiveAlert.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.ui.swing.common.AlertOptionPane;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.xmldata.Copyright;
import com.obvezo.xmldata.peer.ImportPeer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Modeler Common\r\n\r\n© Copyright Sample Vendor 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class ImportSwingUIPeer implements ExtensionObjectSwingUIPeer, InteractorListener {
	/**
	 * Control ids passed to getControlValue. The data file, directory, schema and mode ids decide
	 * whether a refresh sends a request, and which control changes trigger one.
	 */
	public static final String XML_DATA_PROPERTY = "xmlReader.full_filename";
	public static final String XML_DIRECTORY_PROPERTY = "xmlReader.name";
	public static final String SCHEMA_PROPERTY = "xmlReader.full_schema_filename";
	public static final String MODE_PROPERTY = "xmlReader.mode";
	public static final String STORAGE_PROPERTY = "xmlReader.storages";
	public static final String UI_STORAGE_PROPERTY = "xmlReader.ui_storages";
	public static final String CATALOG_PROPERTY = "xmlReader.catalog";
	public static final String ROOT_PROPERTY = "xmlReader.selected_root";

	// variables to deal with ui
	private ExtensionObjectSwingUI extensionObjectSwingUI = null;
	/**
	 * Set in initSwingUI from the feature that provides the property sets; it stays null until
	 * then, so handlers called earlier fail.
	 */
	private ImportPeer peerObject;

	/**
	 * uiObject is stored first because both panel getters look up their panels through it. The
	 * settings panel both receives the UI and listens for property sets. The property set provider
	 * is cast to FeatureImpl to reach the extension object peer.
	 */
	public void initSwingUI(ExtensionObjectSwingUI uiObject, Properties properties, ExtensionObjectSwingUIContext peerContext) {
		extensionObjectSwingUI = uiObject;
		getImportPanel().setExtensionSwingUI(uiObject);
		getImportSettingsPanel().setExtensionSwingUI(uiObject);
		// register for properties being set on the ui
		((SwingFeatureUI) extensionObjectSwingUI).getControlManager().getPropertySetProvider().addPropertySetListener(getImportSettingsPanel());
		FeatureImpl feature = (FeatureImpl) ((SwingFeatureUI) extensionObjectSwingUI).getControlManager().getPropertySetProvider();
		peerObject = (ImportPeer) feature.getExtensionObjectPeer();
	}

	public void disposeSwingUI() {
		// Relies on peerObject having been set by initSwingUI.
		peerObject.disposeInteractor(this);// destroy the callback
	}

	public void onSwingUIEvent(SwingUIEvent event) {

		SwingUIEvent.EventType eventType = event.getEventType();

		// An apply event resets the peer's catalog change flag to None. This runs before the null
		// check on the event data, so it happens even when the event carries no data.
		if (eventType == SwingUIEvent.EventType.apply) {

			peerObject.setCatalogChanged(ImportPeer.CatalogChangeType.None);
		}

		Object eventData = event.getEventData();
		// without event data there is no control to act on
		if (eventData == null) {
			return;
		}

		if (eventType == SwingUIEvent.EventType.controlValueChanged) {
			// The string form of the event data is the id of the control whose value changed.
			String controlId = event.getEventData().toString();

			// Changes to the data file or schema, or to the mode while a data file is named,
			// rebuild the tree. Otherwise the remaining ids are checked in order, and any other id
			// is ignored.
			if (isRefreshTrigger(eventData)) {
				handleTreeRefresh();
			} else if (controlId.equals("show_attributes")) { // $NON-NLS-1$
				// The control value is cast to Boolean, so this control must hold a Boolean.
				getImportPanel().showAttributes((Boolean) extensionObjectSwingUI.getControlValue("show_attributes"));
			} else if (controlId.equals("xmlReader.records")) { // $NON-NLS-1$
				getImportPanel().recordChanged();
			}

		}
	}

	/**
	 * Each action name is tested separately, and an unknown name does nothing. For refresh, the
	 * tree is rebuilt first; then getOutputDataModel is called with a null argument and the
	 * extension object's properties, and its return value is discarded.
	 */
	public void handleAction(String actionName, String parameter, Properties properties) {
		// rebuild the tree and the output data model
		if (actionName.equals("refresh")) {
			handleTreeRefresh();
			((Feature) extensionObjectSwingUI.getExtensionObject()).getOutputDataModel(null, extensionObjectSwingUI.getExtensionObject().getProperties());
		}
		if (actionName.equals("helpButton"))
			handleHelpButton();

		if (actionName.equals("previewTable"))
			handlePreviewTable(actionName);
	}

	public void onInteractorEvent(InteractorEvent event) {
		try {
			// The message bytes are decoded as UTF-8. Any exception, including one raised while
			// showing the dialog, is printed to standard error instead of propagating.
			String replyContent = new String(event.getMessage(), "UTF-8");
			System.err.println("message=" + replyContent);
			promptInteractiveAlert(replyContent);
		} catch (Exception exn) {
			exn.printStackTrace(System.err);
		}

	}

	/**
	 * Conditions are tested in a fixed order, and the first match wins. Five replies must match
	 * exactly, while the parsing errors match by substring. NoMatchingRoot gives a warning and the
	 * others give errors; an unrecognised reply shows nothing. For example, a reply containing
	 * both "SchemaParsingException" and "XMLParsingException" takes the schema branch.
	 */
	public void promptInteractiveAlert(String channelReply) {
		SwingResourceProvider resources = extensionObjectSwingUI.getSwingResourceProvider();
		JComponent rootComponent = extensionObjectSwingUI.getRootComponent();
		if (channelReply.equals("NoMatchingRoot")) {
			AlertOptionPane.showWarningMessageDialog(rootComponent, resources.getString("no_matching_root_info"), resources.getString("no_matching_root_title"));
		} else if (channelReply.contains("SchemaParsingException") || channelReply.contains("DTDParsingException")) {
			String alertStr;
			String alertTitle;
			// For schema or DTD errors, a missing file is recognised by a message phrase; the XML
			// branch below looks for FileNotFoundException instead. Both show the same
			// file-not-found strings.
			if (channelReply.contains("The system cannot find the file specified")) {
				alertStr = resources.getString("file_not_found_info");
				alertTitle = resources.getString("file_not_found_title");
			} else {
				alertStr = resources.getString("schema_parsing_exception_info");
				alertTitle = resources.getString("schema_parsing_exception_title");
			}
			AlertOptionPane.showErrorMessageDialog(rootComponent, alertStr, alertTitle);
		} else if (channelReply.contains("XMLParsingException")) {
			String alertStr;
			String alertTitle;
			if (channelReply.contains("FileNotFoundException")) {
				alertStr = resources.getString("file_not_found_info");
				alertTitle = resources.getString("file_not_found_title");
			} else {
				alertStr = resources.getString("xml_parsing_exception_info");
				alertTitle = resources.getString("xml_parsing_exception_title");
			}
			AlertOptionPane.showErrorMessageDialog(rootComponent, alertStr, alertTitle);
		} else if (channelReply.equals("XMLParsingOutofMemoryException")) {
			AlertOptionPane.showErrorMessageDialog(rootComponent, resources.getString("xml_parsing_outofmemory_exception_info"), resources.getString("xml_parsing_outofmemory_exception_title"));
		} else if (channelReply.equals("ExternalEntityException")) {
			AlertOptionPane.showErrorMessageDialog(rootComponent, resources.getString("external_entity_exception_info"), resources.getString("external_entity_exception_title"));
		} else if (channelReply.equals("JVMCreateError")) {
			AlertOptionPane.showErrorMessageDialog(rootComponent, resources.getString("jvm_create_exception_info"), resources.getString("jvm_create_exception_title"));
		} else if (channelReply.equals("AccessRestricted")) {
			AlertOptionPane.showErrorMessageDialog(rootComponent, resources.getString("access_restricted_info"), resources.getString("access_restricted_title"));

		}
	}

	private ManagedImportPanel getImportPanel() {
		// The cast assumes the panel registered under this id is a ManagedImportPanel.
		return (ManagedImportPanel) extensionObjectSwingUI.getManagedPanel("managed_import_panel");
	}

	private ManagedImportSettingsPanel getImportSettingsPanel() {
		return (ManagedImportSettingsPanel) extensionObjectSwingUI.getManagedPanel("managed_import_settings_panel");
	}

	private void handleTreeRefresh() {
		// The wait cursor is set only when the root component sits inside a top-level window.
		Container topLevel = extensionObjectSwingUI.getRootComponent().getTopLevelAncestor();
		if (topLevel != null) {
			topLevel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			// These defaults hold when no request is sent. The peer and the tree then receive an
			// empty catalog and a null root name.
			String rootName = null;
			String replyContent = "";
			String dataFile = getFieldValue(SourceFileType.dataFile);
			String directory = getFieldValue(SourceFileType.directory);
			String schemaFile = getFieldValue(SourceFileType.schemaFile);
			// Any mode other than "single" counts as directory mode. Example: in single mode with
			// an empty data file but a schema named, a request is still sent; in directory mode,
			// the directory or the schema must be named.
			boolean single = getFieldValue(SourceFileType.mode).equals("single");

			// if the datafile or schema has been specified then send it off to be parsed
			if (single && (dataFile.length() > 0 || schemaFile.length() > 0) || !single && (directory.length() > 0 || schemaFile.length() > 0)) {
				// call the request method on the peer with the current control values and wait for the reply
				Properties uiProperties = extensionObjectSwingUI.getControlValues();

				// The peer is asked with a snapshot of every control value and its reply is awaited; it
				// replies with an empty catalog rather than null, so a failed request clears the tree.
				replyContent = peerObject.request(this, uiProperties);

				// The root name is resolved against the window's focus cycle root, the reply, the
				// resources, the extension object and the session.
				Container c = extensionObjectSwingUI.getRootComponent().getFocusCycleRootAncestor();
				SwingResourceProvider resources = extensionObjectSwingUI.getSwingResourceProvider();
				rootName = ManagedTree.locateRootNodeName(c, replyContent, resources, extensionObjectSwingUI.getExtensionObject(), getUISession());
			}

			// The catalog, the root name and the UI change type are stored on the peer before the
			// panel's tree is updated.
			peerObject.setCatalog(replyContent);
			peerObject.setRootName(rootName);
			peerObject.setCatalogChanged(ImportPeer.CatalogChangeType.UI);
			getImportPanel().setTreeData(replyContent, rootName);
		} finally {
			// The wait cursor is restored however the request or tree code ends.
			if (topLevel != null) {
				topLevel.setCursor(null);
			}
		}
	}

	/**
	 * Chooses which control getFieldValue reads.
	 */
	enum SourceFileType {
		dataFile, directory, schemaFile, mode;
	}

	/**
	 * Every value is converted with toString, so each of these controls needs a non-null value. A
	 * null type matches no branch and yields an empty string.
	 */
	protected String getFieldValue(SourceFileType type) {
		if (type == SourceFileType.dataFile) {
			return extensionObjectSwingUI.getControlValue(XML_DATA_PROPERTY).toString();
		} else if (type == SourceFileType.directory) {
			return extensionObjectSwingUI.getControlValue(XML_DIRECTORY_PROPERTY).toString();
		} else if (type == SourceFileType.schemaFile) {
			return extensionObjectSwingUI.getControlValue(SCHEMA_PROPERTY).toString();
		} else if (type == SourceFileType.mode) {
			return extensionObjectSwingUI.getControlValue(MODE_PROPERTY).toString();
		} else {
			return "";
		}

	}

	/**
	 * Example: with XML_DATA_PROPERTY as the data the result is true; with MODE_PROPERTY it is
	 * true only when the data file control is non-empty; any other id gives false.
	 */
	private boolean isRefreshTrigger(Object eventData) {
		boolean isDataFileName = eventData.toString().equals(XML_DATA_PROPERTY);
		boolean isSchemaFileName = eventData.toString().equals(SCHEMA_PROPERTY);
		boolean isTrigger = isDataFileName || isSchemaFileName;
		if (eventData.toString().equals(MODE_PROPERTY)) {
			String xmlDataFileName = extensionObjectSwingUI.getControlValue(XML_DATA_PROPERTY).toString();
			isTrigger = !"".equals(xmlDataFileName);
		}

		return isTrigger;
	}

	private void handleHelpButton() {
		// Framework help is tried first. The XML-specific help is used only when helpRequested
		// returns false.
		if (!((FrameworkSwingSupport) getUISession().getFrameworkUISupport()).helpRequested(extensionObjectSwingUI)) {
			handleXMLSpecificHelpButton();
		}
	}

	private void handleXMLSpecificHelpButton() {
		JTabbedPane tabbedPane = extensionObjectSwingUI.getJTabbedPane();
		String helpLinkID = "";
		Component selectedTab = tabbedPane.getSelectedComponent();
		// Tabs are identified by the fully qualified class name of the selected component, and
		// three names map to help ids. Any other tab leaves the id empty, so no help is invoked.
		if (selectedTab.getClass().getName().equals("com.obvezo.ui.swing.control.CustomControlPanel")) {
			helpLinkID = "varfile_data";
		} else if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.FilterPanel")) {
			helpLinkID = "shared_filter";
		} else if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.TypePanel")) {
			helpLinkID = "shared_type";
		}
		// if we are on a xml specific tab
		if (helpLinkID != "") {
			// ask the session to invoke the native help
			final String helpLinkIDToBeInvoked = helpLinkID;
			// The callback is queued to run later on the event dispatch thread. The final copy of
			// the id lets the anonymous Runnable capture it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getUISession().handleCallback(new SessionCallbackRequest(SessionCallbackType.invoke_native_help, helpLinkIDToBeInvoked, extensionObjectSwingUI.getExtensionObject()),
							new SessionCallbackResponse(SessionCallbackType.invoke_native_help));
				}
			});
		}
	}

	private UISession getUISession() {
		// The session is reached through the resource provider.
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}

	private void handlePreviewTable(String actionName) {
		// The request carries the action name and a null parameter. A null result means the
		// application did not handle it, which is only reported on standard error.
		UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
		Object result = extensionObjectSwingUI.invokeUICallback(request);
		if (result == null)
			System.err.println("Action " + request.getActionName() + " not handled by the Application");
	}
}
