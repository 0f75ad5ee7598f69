package com.obvezo.xmldata.peer;

import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.xmldata.Copyright;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML Reader data model provider peer. Implements OutputDataModelProvider to
 * return a list of data model operations, InteractorListener to manage 
 * communications with the scanner process, and PropertySetListener. 
 * Delegates to DataModelParser to parse the XML catalog and determine the field 
 * measurement and storage types, from which the data model operations are built.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Example Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ImportPeer implements ExtensionObjectPeer, 
								   OutputDataModelProvider,
								   InteractorListener,
								   PropertySetListener {

	/**
	 * Property keys are shared with the UI and the scanner; renaming one breaks lookups on both
	 * sides.
	 */
	public static final String XML_DATA_PROPERTY    = "xmlReader.full_filename";
	public static final String XML_DIRECTORY_PROPERTY   = "xmlReader.name";
	public static final String SCHEMA_PROPERTY    = "xmlReader.full_schema_filename";
	public static final String MODE_PROPERTY = "xmlReader.mode";
	public static final String CATALOG_PROPERTY = "xmlReader.catalog";
	public static final String STORAGE_PROPERTY = "xmlReader.storages";
	public static final String XPATH_PROPERTY = "xmlReader.xpaths";
	public static final String UI_STORAGE_PROPERTY = "xmlReader.ui_storages";
	public static final String RECORDS_PROPERTY = "xmlReader.records";
	public static final String READ_MODE_PROPERTY = "xmlReader.read";
	public static final String FIELDS_PROPERTY = "xmlReader.fields";
	public static final String ROOT_PROPERTY = "xmlReader.selected_root";
	public static final String SCANNER_TYPE = "scanner_type";

	private static final String NODE = "Node";
	
	private ExtensionObject extensionObject;
	private DataModelParser parser;	
	private String xmlCatalog;
	private String catalog;
	private String rootName;
	/**
	 * Only the Property value makes getCatalog go back to the scanner; None and UI both return the
	 * catalog already held.
	 */
	private CatalogChangeType catalogChangedType;
	/**
	 * Keyed by the listener's hashCode, so two listeners with equal hash codes share one
	 * interactor.
	 */
	private Map<Integer,Interactor> interactors = new HashMap<Integer,Interactor>();
	
	/**
     * Initializes the extension object peer and registers it
     * for property set changes of the extension object.
     */
	@Override
	public void initExtensionObject(
			ExtensionObject extensionObject,
			Properties credentials,
			ExtensionObjectContext context) {
		this.extensionObject = extensionObject;
		((FeatureImpl)extensionObject).addPropertySetListener(this);
	}

    /**
     * Notifies the peer that the extension object is disposing
     * and that the peer should, itself dispose any resources allocated
     * for the extension object (or the peer)
     */
	@Override
	public void disposeExtensionObject() {
		// Only the interactor cached for this peer as listener is disposed here; other listeners'
		// interactors remain until disposeInteractors runs.
		this.disposeInteractor(this);
		this.extensionObject = null;
	}

	@Override
	public void onExtensionObjectEvent(ExtensionObjectEvent event) {
		if(event.getEventType().equals(ExtensionObjectEvent.EventType.serverNeedDisconnect)){
			disposeInteractors();
		}
	}

	
	/**
	 * Sets the XML catalog
	 * 
	 * @param xmlCatalog XML catalog structure
	 */
	public void setCatalog(String xmlCatalog) {
		this.catalog = xmlCatalog;
	}	
	
	/**
	 * Sets the XML root name
	 * 
	 * @param rootName root Name
	 */
	public void setRootName(String rootName) {
		this.rootName = rootName;
	}	
	
	/**
	 * Get catalog change type, which indicate which kind of property
	 * changed and impact XML catalog, e.g. if XML data file name changed
	 * 
	 */
	public CatalogChangeType getCatalogChangedType(){
		return catalogChangedType;
	}
	
	/**
	 * Set catalog change type, which indicate which kind of property
	 * changed and impact XML catalog, e.g. if XML data file name changed
	 * 
	 */
	public void setCatalogChanged(CatalogChangeType catalogChangedType) {
		this.catalogChangedType = catalogChangedType;
	}
	
	/**
	 * If a source property changed, requests the XML catalog from the scanner,
     * otherwise returns the catalog already held
	 * 
	 */		
	public String getCatalog(){
		// A catalog is requested only when a source property changed and the required file
		// properties are present; otherwise the empty string signals that there is nothing to
		// parse.
		if(getCatalogChangedType() == CatalogChangeType.Property){
		    if(containsRequiredProperties(this.extensionObject.getProperties())){
			    this.catalog = request(this, extensionObject.getProperties());
			    // The root name is taken from the new catalog so that both stay consistent; an
			    // empty reply gives an empty root.
			    this.rootName = catalog.length() > 0 ? getRootNodeName(this.catalog) : "";
			    return this.catalog;
		    }
		    return "";
		}
		
		// Never returns null, so callers can compare with the empty string directly.
		return this.catalog  == null ? "" : this.catalog;
	}	
	
	/**
	 * Get XML root name which data stored in
	 * 
	 * @return XML root name
	 */		
	public String getRootName(){
		return this.rootName == null ? "" : this.rootName;
	}	
	
    /**
     * Returns a list of DataModelOperations as determined from parsing 
     * XML data / schema and chosen storage types in properties set from UI 
	 * 
	 * @param inputDataModel the input data model
	 * @param properties       the properties from UI
	 * @return a list of DataModelOperation
	 */		
	@Override
	public List<DataModelOperation> getDataModelOperations(
			DataModel inputDataModel,
			Properties properties) {
		
		List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		List<FieldStorage> storages = new ArrayList<FieldStorage>();
		
		// getCatalog may contact the scanner, so it runs once here and its result is reused below.
		String catalog = getCatalog();
    	String rootName = getRootName();
    	
        if (!catalog.equals("")) {
        	// UI storage rows hold the field name at attribute 0 and the storage type at attribute
        	// 2.
        	List<PropertyValue> uiStorage = getPropertyValues((List<Structure>)properties.getProperty(UI_STORAGE_PROPERTY) ,0,2);
        	// A new catalog text rebuilds the parser from scratch; the parser therefore exists
        	// before the later branches use it.
        	if(isCatalogChange(catalog)){
				parser = new DataModelParser(catalog, 
                                             rootName, 
											 (String)properties.getProperty(RECORDS_PROPERTY), 
											 properties.getProperty(READ_MODE_PROPERTY).toString(), 
											 getPropertyValues((List<Structure>)properties.getProperty(FIELDS_PROPERTY),0,1));
				// Recording the catalog first means the next call with the same text takes one of
				// the cheaper branches.
				xmlCatalog = catalog;
				parser.parseField();
				generateStorage(storages);				
				generateDataModelOperations(operations, storages);
				setDataStorage(storages);
				// Clearing the change flag stops the next call from requesting the catalog again.
				setCatalogChanged(CatalogChangeType.None);
				extensionObject.setProperty(CATALOG_PROPERTY,xmlCatalog);
			}else if (isKeyPropertiesChanged(properties)){
				parser.parseField();
				generateStorage(storages);
				generateDataModelOperations(operations, storages);	
				setDataStorage(storages);
			}else{
				// Nothing changed, so the parser is only rewound to list its fields again, and the
				// user's storage choices replace the parsed ones.
				parser.reset();
				generateStorage(storages);
				refineStorages(storages,uiStorage);
				generateDataModelOperations(operations, storages);	
				
				// Storage properties are written back only when the UI had none yet; otherwise the
				// user's choices stay in place.
				if(uiStorage.size() == 0){
				   setDataStorage(storages);
				}
		   }
        }else{
        	// An empty catalog clears the storage and xpath properties by writing empty lists.
        	setDataStorage(storages);
        }
        
        return operations;
	}
	
	@Override
	public void disposeInteractor(InteractorListener listener) {
		Interactor interactor = interactors.remove(listener.hashCode());
		if(interactor != null){
			try{
				interactor.disposeInteractor();
			}catch(Exception exn){
				exn.printStackTrace(System.err);
			}
		}
	}
	
	public void disposeInteractors(){
		Set<Integer> keys = interactors.keySet();
		Interactor interactor;
		// Disposal failures are only logged so that the remaining interactors are still disposed
		// and the map is still cleared.
		for(Integer key : keys){
			interactor = interactors.get(key);
			try{
				interactor.disposeInteractor();
			}catch(Exception exn){
				exn.printStackTrace(System.err);
			}
		}
		interactors.clear();
	}
	
    /**
     * Obtain the Interactor for the specified listener, creating
     * and caching it on first use.
     */
	@Override
	public Interactor getInteractor(InteractorListener listener) {
		Interactor interactor = null;
		try{
			// A failure in newInteractor or initInteractor is caught below and yields null, which
			// callers treat as having no interactor; an interactor already created is disposed.
			if(interactors.get(listener.hashCode()) ==null){
				interactor = ((Feature)this.extensionObject).newInteractor(
					"xmlInteractor", 
					listener);
			    interactor.initInteractor();
			    interactors.put(listener.hashCode(), interactor);
			    return interactor;
			}else{
				return interactors.get(listener.hashCode());
			}
		}catch (Exception e) {  
			System.out.println( e.getMessage());
			if(interactor != null){
				try{
					interactor.disposeInteractor();
				}catch(Exception exn){
					exn.printStackTrace(System.err);
				}
			}
			return null;
		}
	}
		
	/**
	 * Requests the XML catalog from the scanner, retrying once with a new
     * interactor if no response arrives. Without an interactor the stored
     * catalog property is returned.
	 * 
	 * @param listener     listener owning the interactor
	 * @param properties   properties used to get the XML catalog
	 * @return XML catalog
	 */		
	public String request(InteractorListener listener, Properties properties) {
		
		String replyContent = "";
		try{
			Interactor interactor = getInteractor(listener);
			if(interactor != null){
				Properties componentProps = interactor.getInteractorProperties(properties);
				byte[] response = interactor.request(
						"getXmlCatalog",
						getInteractorProperties(componentProps),
						replyContent.getBytes("UTF-8"));
				
				// A null response is taken to mean a stale interactor; it is replaced once and the
				// request repeated, with no further retries.
				if(response == null){
					disposeInteractor(listener);
					interactor = getInteractor(listener);
					if(interactor != null){
						response = interactor.request(
						"getXmlCatalog", 
						getInteractorProperties(componentProps), 
						replyContent.getBytes("UTF-8"));
					}
				}
				replyContent = response != null? new String(response, "UTF-8") : "";	
			}else{
			    // With no interactor, the catalog saved by a previous parse stands in for a
			    // scanner reply; with none saved the reply stays empty.
			    if (extensionObject.getProperty(CATALOG_PROPERTY) != null)
			        replyContent = (String) extensionObject.getProperty(CATALOG_PROPERTY);	
			}
		}catch(Exception e){
			// Any failure leaves the reply as the empty string, which callers treat as having no
			// catalog.
			e.printStackTrace();
		}
	    
	    return replyContent;
	}

    /** Prints messages received from the interactor. */
    public void onInteractorEvent(InteractorEvent event) {
		try {
			String replyContent = new String(event.getMessage(), "UTF-8");
			System.err.println("message=" + replyContent);
		} catch (Exception exn) {
			exn.printStackTrace(System.err);
		}
	}

    /**
     * Event Handler for handling property set change event.
     * Set state of interface when a property changes
     * See {@link FeatureImpl#addPropertySetListener}
     */
	public void propertySetChanged(PropertySetEvent event) {
		Properties properties = event.getProperties();        
		
		// if all properties are changed
		if(properties.size() == extensionObject.getProperties().size()){
			this.catalog = (String)extensionObject.getProperty(CATALOG_PROPERTY);
			return;
			
		// otherwise mark the catalog for reload if data/schema/xml directory/mode changed
		}else{
		    
	    	Object xmlFile = getPropertyValue(properties, XML_DATA_PROPERTY);
	    	Object xmlDir = getPropertyValue(properties, XML_DIRECTORY_PROPERTY);
	    	Object schemaFile = getPropertyValue(properties, SCHEMA_PROPERTY);
	    	Object mode = getPropertyValue(properties, MODE_PROPERTY);
	    	
	    	// Only changes to the data file, directory, schema or mode mark the catalog as stale;
	    	// other changes reuse the current parser.
	    	if(xmlFile != null || xmlDir != null || schemaFile != null || mode != null){
				setCatalogChanged(CatalogChangeType.Property);	
			}
		}
		
		// Skipping a change that holds only autoLabel stops the setProperty below from re-entering
		// this handler endlessly.
		if(properties.size() != 1 || !properties.containsProperty("autoLabel")){
            String location = (String) extensionObject.getProperty(XML_DATA_PROPERTY);
            // The label is the bare file name, so "/data/orders.xml" becomes "orders.xml".
            String fileName = new File(location).getName();
            extensionObject.setProperty("autoLabel", fileName);
        }
	}
	
	private String getRootNodeName(String catalog){
		try{
	    	Vector<String> list = new Vector<String>();
	        Document dom = DataModelParser.buildDOM(catalog);
	        Element docEle = dom.getDocumentElement();
	        NodeList nl = docEle.getChildNodes(); 
	        for (int i = 0; i < nl.getLength(); i++) {
	        	Node node = nl.item(i);
	        	// Only direct children of the document element named "Node" that carry a non-empty
	        	// name attribute count; the first one becomes the root.
	        	if(node.getNodeName().equals(NODE)){
	        		String name = ((Element)node).getAttribute("name");
	        	    if(name != null && name.length() > 0){
	        		    list.add(name); 
	        	    }	
	        	}
	        }	        
	    	
	        if (list.size() > 0){
	            return list.get(0);
	        } else {
	        	return "";
	        }
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}	    
	}	
	
	private Object getPropertyValue(Properties properties, String propertyName) {
		return properties.getProperty(propertyName) ;
	}
	
	private Properties getInteractorProperties(Properties props){
		DefaultProperties interactorProps = new DefaultProperties();
		interactorProps.addProperties(props);
		// The scanner type tag is added to a copy, so the caller's properties are not changed.
		interactorProps.addProperty(SCANNER_TYPE, "import_scanner");
		
		return interactorProps;
	}
    
    private void generateStorage(List<FieldStorage> storages) {
		StorageType storage;
		while(parser.hasMoreField()){
			String fieldName = parser.nextFieldName();
			storage = parser.getFieldStorage(fieldName);
			// Fields for which the parser reports no storage type get no storage entry and no data
			// model operation.
			if(storage != null){
			   storages.add(new FieldStorage(fieldName, storage));
			}
		}
	}
	
	private void refineStorages(List<FieldStorage> storages, List<PropertyValue> uiStorages){
		// UI choices are used only when their count matches the parsed fields; a mismatch means
		// the field list changed, and the parsed types are kept.
		if(uiStorages.size() != storages.size()) return;
		
		storages.clear();
		
		for(PropertyValue property : uiStorages){
			storages.add(new FieldStorage(property.getName(), getStorageType(property.getValue())));
		}
		
	}
	
	private StorageType getStorageType(String storage){
		if(storage.equals("string")){
			return StorageType.string;
		}else if(storage.equals("integer")){
			return StorageType.integer;
		}else if(storage.equals("real")){
			return StorageType.real;
		}else if(storage.equals("time")){
			return StorageType.time;
		}else if(storage.equals("date")){
			return StorageType.date;
		}else if(storage.equals("timestamp")){
			return StorageType.timestamp;
		}
		
		// An unknown storage name falls back to string and does not fail.
		return StorageType.string;
	}
	
	private void generateDataModelOperations(List<DataModelOperation> operations, List<FieldStorage> storages) {

		for(FieldStorage fieldStorage : storages){
			FieldBase fieldBase = new FieldBase();
			fieldBase.setStorageType(fieldStorage.getStorage());
			fieldBase.setMeasurementType(parser.getFieldMeasure(fieldStorage.getFieldName()));
			fieldBase.setRoleType(RoleType.input);
			operations.add(new AddFieldImpl(fieldStorage.getFieldName(), fieldBase));
		}
	}

	private void setDataStorage(List<FieldStorage> storages) {
		
		ArrayList<Structure> fieldsStorages = new ArrayList<Structure>();
		Map<String, String> xPaths = new HashMap<String, String>();

		DefaultStructureDefinition def = new DefaultStructureDefinition("fieldStorage");
		def.addAttribute(new StringProperty("field"));
		def.addAttribute(new StringProperty("override"));
		def.addAttribute(new StringProperty("storage"));
		
		for(FieldStorage fields : storages){
			// The override column always starts as false for every field.
			Object[] values = new Object[]{fields.getFieldName(), false, fields.getStorage().toString()};
			DefaultStructure fieldStorage = new DefaultStructure(def, values);
			fieldsStorages.add(fieldStorage);
			
			String xPath = parser.getFieldXpath(fields.getFieldName());
			xPaths.put(fields.getFieldName(), xPath);
		}
		
		extensionObject.setProperty(STORAGE_PROPERTY, fieldsStorages);
		// The same list is written to both properties, so the UI storage table is reset to the
		// parsed types.
		extensionObject.setProperty(UI_STORAGE_PROPERTY, fieldsStorages);
		
		setXPaths(xPaths);
	}
	
	private void setXPaths(Map<String, String> xPaths) {
		
		ArrayList<Structure> fieldsStorages = new ArrayList<Structure>();

		DefaultStructureDefinition def = new DefaultStructureDefinition("fieldXpath");
		def.addAttribute(new StringProperty("field"));
		def.addAttribute(new StringProperty("xPath"));
		
		// HashMap iteration gives no fixed order, so xpath rows may not follow the field order.
		for(String fieldName : xPaths.keySet()){
			Object[] values = new Object[]{fieldName, xPaths.get(fieldName)};
			DefaultStructure fieldStorage = new DefaultStructure(def, values);
			fieldsStorages.add(fieldStorage);
		}
		
		extensionObject.setProperty(XPATH_PROPERTY, fieldsStorages);
	}
	
	private boolean isCatalogChange(String catalog){
		return this.xmlCatalog == null || !this.xmlCatalog.equals(catalog);
	}
	
	/*
	 * check if user changed one of the key properties,
	 * which change won't trigger regeneration of catalog,
	 * e.g. checkbox of records to read, read mode,
	 * and field table 
	 * 
	 * */
	private boolean isKeyPropertiesChanged(Properties properties){
		// All three setters are called, with no short-circuit, so every new value reaches the
		// parser even when an earlier one already reports a change.
		boolean isRecListsChanged = parser.setRecords((String)properties.getProperty(RECORDS_PROPERTY));
		boolean isReadModeChanged = parser.setReadMode(properties.getProperty(READ_MODE_PROPERTY).toString());
		boolean isFieldChanged = parser.setFields(getPropertyValues((List<Structure>)properties.getProperty(FIELDS_PROPERTY),0,1));
		
		return isRecListsChanged || isReadModeChanged || isFieldChanged;
	}
	
	private List<PropertyValue> getPropertyValues(List<Structure> structureProperties, int keyIdx, int valueIdx){
		
		List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
		
		// Each structure must have a String at keyIdx and a non-null value at valueIdx; a null
		// list fails here.
		for(Structure structure : structureProperties){
			propertyValues.add(new PropertyValue(
					(String)structure.getAttributeValue(keyIdx), 
					structure.getAttributeValue(valueIdx).toString()));
		}
		
		return propertyValues;
	}
	
	private boolean containsRequiredProperties(Properties properties){
		// In single mode a data file or a schema is enough; in any other mode a schema is
		// required.
		if(properties.getProperty(MODE_PROPERTY).toString().equals("single")){
           return !properties.getProperty(XML_DATA_PROPERTY).equals("") || !properties.getProperty(SCHEMA_PROPERTY).equals("");
	    }else{
		   return !properties.getProperty(SCHEMA_PROPERTY).equals("");
	    }
	}
	
	public enum CatalogChangeType{
		UI, Property, None
	}

	private class FieldStorage{
		private String fieldName;
		private StorageType storage;
		
		FieldStorage(String field, StorageType storage){
			this.fieldName = field;
			this.storage = storage;
		}
		public String getFieldName(){
			return this.fieldName;
		}

		public StorageType getStorage(){
			return this.storage;
		}
	}
}
