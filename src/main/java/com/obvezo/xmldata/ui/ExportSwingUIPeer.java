/*
 * Drives the Swing side of an XML export dialog, passing control-value changes to the export
 * records and export fields panels and using interactors from the extension object to fetch an XML
 * catalog or a preview. initSwingUI must run first, since every other method reads the stored UI
 * object. The field holds at most one live interactor: getInteractor disposes the previous one
 * before creating another, and disposeSwingUI clears it. Interactor replies come back through
 * onInteractorEvent, where parsing errors raise an alert. The help button asks the framework first
 * and falls back to a tab-specific topic.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.ui.swing.common.AlertOptionPane;
import com.obvezo.xmldata.Copyright;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

@Copyright ( { "\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Northwind Labs\r\n" + 
		"\r\n" + 
		"Northwind Products: Data Suite\r\n" + 
		"\r\n" + 
		"© Copyright Northwind Labs 1994, 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
		"Schedule Contract with Northwind Labs.\r\n" + 
		"\r\n"})
public class ExportSwingUIPeer implements
		ExtensionObjectSwingUIPeer, InteractorListener
{
	// Key that getInteractorProperties adds, with the value "export_scanner", to the catalog
	// request only; the preview request does not get it.
	public static final String SCANNER_TYPE = "scanner_type";
	
	private ExtensionObjectSwingUI extensionObjectSwingUI = null;
	// The one live interactor, replaced by getInteractor and set back to null by disposeSwingUI.
	private Interactor interactor = null;
	
	public void initSwingUI(ExtensionObjectSwingUI ui,
							Properties properties,
							ExtensionObjectSwingUIContext context)
	{
		extensionObjectSwingUI = ui;	
		// The panels are looked up by id and cast, so "export_records_panel" and
		// "export_fields_panel" must be registered as managed panels of these types.
		this.getExportRecordsPanel().setExtensionSwingUI(ui);
		this.getExportFieldsPanel().setExtensionSwingUI(ui);
	}
	
	private ManagedExportRecordsPanel getExportRecordsPanel()
	{
		return (ManagedExportRecordsPanel)extensionObjectSwingUI.getManagedPanel("export_records_panel");
	}
	
	private ManagedExportFieldsPanel getExportFieldsPanel()
	{
		return (ManagedExportFieldsPanel)extensionObjectSwingUI.getManagedPanel("export_fields_panel");
	}
	
	/**
	 * Disposes of the current interactor, if any.
	 */
	public void disposeSwingUI()
	{
		if (interactor != null)
		{
			try
			{
				interactor.disposeInteractor();
			}
			catch (Exception exn)
			{
				exn.printStackTrace(System.err);
			}
			// The field is cleared even when disposal throws, so a failed dispose is not tried
			// again.
			this.interactor = null;
		}
	}
	
	public void onSwingUIEvent(SwingUIEvent swingUIevent)
	{
		SwingUIEvent.EventType eventType = swingUIevent.getEventType();
		Object eventData = swingUIevent.getEventData();
		// The event data's string form is the id of the changed control; events without data are
		// ignored.
		if (eventData == null) return;
		if (eventType == SwingUIEvent.EventType.controlValueChanged)
		{
			String controlId = swingUIevent.getEventData().toString();
			// A change to the schema filename or to the use-schema checkbox rebuilds both panels'
			// trees.
			if (isRefreshTrigger(controlId))
			{
				handleTreeRefresh();
			}
			else if (controlId.equals("xmlExport.records"))
			{
				getExportRecordsPanel().recordChanged();
			}
			else if (controlId.equals("xmlPreview.display_attributes"))
			{
				getExportFieldsPanel().showAttributes((Boolean)extensionObjectSwingUI.getControlValue("xmlPreview.display_attributes"));
			}
			else if (controlId.equals("xmlExport.full_filename"))
			{
				updateFullFileName();
			}
		}
	}
	
	public void handleAction(String actionCommand, String targetId, Properties options)
	{
		// The two commands are checked independently, and any other command is ignored.
		if (actionCommand.equals("preview_export"))
			handlePreviewXML();
		if (actionCommand.equals("helpButton"))
			handleHelpButton();
	}
	
	public void onInteractorEvent(InteractorEvent channelEvent)
	{
		try
		{
			// The message bytes are decoded as UTF-8; decoding or alert failures are printed and
			// swallowed.
			String channelReply = new String(channelEvent.getMessage(),"UTF-8");
			System.err.println("message="+channelReply);
			promptInteractiveAlert(channelReply);
		}
		catch (Exception exn)
		{
			exn.printStackTrace(System.err);
		}
	}
	
	/*
	 * Launches an appropriate alert box with information on schema parsing 
	 * exceptions arising from invalid XML schemas, if required.
	 */
	public void promptInteractiveAlert(String channelReply)
	{
		SwingResourceProvider resources = extensionObjectSwingUI.getSwingResourceProvider();
		JComponent rootComponent = extensionObjectSwingUI.getRootComponent();
		//Note the assumption about the exact contents of the error reply here.
		String alertStr;
		String alertTitle;
		// Only replies that name one of these two parsing exceptions raise a dialog; any other
		// reply is just logged.
		if ( channelReply.contains("SchemaParsingException") ||
			channelReply.contains("DTDParsingException"))
		{
			// A reply with the missing-file text picks the file-not-found strings instead of the
			// generic schema-parsing ones.
			if ( channelReply.contains("The system cannot find the file specified") )
			{
				alertStr = resources.getString("file_not_found_info");
				alertTitle = resources.getString("file_not_found_title");
			}
			else
			{
				alertStr = resources.getString("schema_parsing_exception_info");
				alertTitle = resources.getString("schema_parsing_exception_title");
			}
			AlertOptionPane.showErrorMessageDialog(rootComponent, alertStr, alertTitle);
		}
	}
	
	protected Interactor getInteractor(String id)
	{
		try
		{
			// An earlier interactor still in the field is disposed before the new one replaces it.
			// On failure a null or uninitialised interactor is returned, so callers can fail.
			disposeSwingUI();
			interactor = ((Feature) extensionObjectSwingUI.getExtensionObject()).newInteractor(id, this);
			interactor.initInteractor();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return interactor;
	}
	
	private boolean isRefreshTrigger(String controlId)
	{
		return controlId.equals("xmlExport.full_schema_filename") || 
			controlId.equals("xmlExport.use_xml_schema");
	}
	
	/**
	 * Handles tree refreshes.
	 */
	private void handleTreeRefresh()
	{
		// The wait cursor is shown only when the root has a top-level ancestor, and the finally
		// block restores the default cursor.
		Container topLevel = this.extensionObjectSwingUI.getRootComponent().getTopLevelAncestor();
		if (topLevel != null)
		{
			topLevel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try
		{
			byte xmlResults[] = null;
			String xmlStr = "";
			String resultsAsStr = "";
			String xmlSchemaFilePath = this.extensionObjectSwingUI.getControlValue(
				"xmlExport.full_schema_filename").toString();
			boolean useXMLSchema = ((Boolean)extensionObjectSwingUI.getControlValue("xmlExport.use_xml_schema")).booleanValue();         
			// When schema use is off or the path is empty, resultsAsStr stays "" and both panels
			// get an empty tree with an empty root name; for example, an unchecked box with any
			// path gives setTreeData("", "").
			if (useXMLSchema && !"".equals(xmlSchemaFilePath))
			{
				Interactor interactor = getInteractor("xmlInteractor");
				Properties uiProps = this.extensionObjectSwingUI.getControlValues();
				Properties props = interactor.getInteractorProperties(uiProps);
				// The request carries the interactor's properties plus scanner_type and an empty
				// UTF-8 body; the local variable shadows the field.
				xmlResults = interactor.request(
					"getXmlCatalog", 
					getInteractorProperties(props), 
					xmlStr.getBytes("UTF-8"));
				resultsAsStr = xmlResults != null ? 
					new String(xmlResults, "UTF-8") : 
					"";
				// The catalog interactor is disposed as soon as its reply is read.
				this.disposeSwingUI();
			}
			
			String selectedRootName = "";
			Container c = extensionObjectSwingUI.getRootComponent().getFocusCycleRootAncestor();
			SwingResourceProvider resources = extensionObjectSwingUI.getSwingResourceProvider();
			// A root node name is looked up only when the catalog reply is non-empty.
			if (resultsAsStr != null && resultsAsStr.length()>0)
			{
				selectedRootName = ManagedTree.locateRootNodeName(
					c, 
					resultsAsStr, 
					resources, 
					this.extensionObjectSwingUI.getExtensionObject(), 
					this.getUISession());
			}
			
			// Both panels receive the same catalog and root name, so their trees stay consistent.
			getExportRecordsPanel().setTreeData(
				resultsAsStr, 
				selectedRootName);
			getExportFieldsPanel().setTreeData(
				resultsAsStr, 
				selectedRootName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (topLevel != null)
			{
				topLevel.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	/**
	 * Ensures the full file name control ends with the XML file extension.
	 */
	private void updateFullFileName()
	{
		try
		{
			String fileName = extensionObjectSwingUI.getControlValue("xmlExport.full_filename").toString();
			// "out." becomes "out.xml", "out" becomes "out.xml", "out.xml" is left as is, and
			// because the check is case-sensitive "out.XML" becomes "out.XML.xml".
			if (fileName.endsWith("."))
			{
				fileName += "xml";
			}
			else if (!fileName.endsWith(".xml"))
			{
				fileName += ".xml";
			}
			extensionObjectSwingUI.setControlValue("xmlExport.full_filename", fileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Generates and displays the preview XML when the corresponding button is
	 * pressed.
	 */
	private void handlePreviewXML()
	{
		// show wait icon
		Container topLevel = this.extensionObjectSwingUI.getRootComponent().getTopLevelAncestor();
		topLevel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			String xmlStr = "";
		
			// This interactor stays in the field until the next getInteractor or disposeSwingUI
			// disposes it.
			Interactor interactor = getInteractor("xmlPreviewer");
			Properties uiProps = this.extensionObjectSwingUI.getControlValues();
			// Unlike the catalog request, the preview request sends the interactor's properties
			// without scanner_type.
			Properties props = interactor.getInteractorProperties(uiProps);
			byte xmlResults[] = interactor.request("getPreviewXml", 
				props, 
				xmlStr.getBytes("UTF-8"));
			String previewXML = xmlResults != null ? 
				new String(xmlResults, "UTF-8") : 
				"";
			// A null reply shows an empty preview.
			this.extensionObjectSwingUI.setControlValue("xmlPreview.preview_xml", previewXML);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// turn off wait icon
			topLevel.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
     * Creates a com.obvezo.framework.common.core.Properties object
     * to store properties and values, including the scanner_type.
     * @param props The UI property values to be added to the interactor 
     * property store.
     * @return The Properties object containing the specified UI properties
     * and the scanner_type property.
     */
	private Properties getInteractorProperties(Properties props) 
	{
		// A new store is built, so the properties passed in are not modified by adding
		// scanner_type.
		DefaultProperties interactorProps = new DefaultProperties();
		interactorProps.addProperties(props);
		
		interactorProps.addProperty(SCANNER_TYPE, "export_scanner");
		  
		return interactorProps;
	}
	
	private void handleHelpButton()	
	{
		FrameworkSwingSupport fwSwingSupport = (FrameworkSwingSupport)this.getUISession().getFrameworkUISupport();
		// The framework's help handler goes first, and the XML-specific topic is used only when it
		// returns false.
		if (!fwSwingSupport.helpRequested(extensionObjectSwingUI))
			handleXMLSpecificHelpButton();
	}
	

	/* get selected TabComponent and invokes appropriate Help topic;
	 * if there is no mapping available, nothing is invoked
	 */
	private void handleXMLSpecificHelpButton() 
	{
		final JTabbedPane tabbedPane = extensionObjectSwingUI.getJTabbedPane();
		String helpLinkID = "";
		Component selectedTab = tabbedPane.getSelectedComponent();
		// The selected tab is matched by its class name string, so only that publish panel class
		// maps to a help topic.
		if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.PublishPanel"))
		{
			helpLinkID = "exportnode_publishtab"; 
		}
		
		if (helpLinkID != "") {
			// The id is copied into a final local so the anonymous Runnable can capture it.
			final String helpLinkIDToBeInvoked = helpLinkID;
			// invokeLater queues the native help callback on the event thread, so it runs after
			// the current action handling finishes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getUISession().handleCallback(new SessionCallbackRequest(SessionCallbackType.invoke_native_help
																			 , helpLinkIDToBeInvoked
																			 , extensionObjectSwingUI.getExtensionObject())
												  , new SessionCallbackResponse(SessionCallbackType.invoke_native_help));
				} 
			});

		}
	}
	
	/**
	 * Returns the current UI session
	 * @return The client UI session
	 */
	private UISession getUISession() 
	{
		// The session is read through the resource provider on each call rather than cached.
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}
}
