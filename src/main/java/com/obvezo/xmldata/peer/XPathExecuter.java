package com.obvezo.xmldata.peer;

import com.obvezo.xmldata.Copyright;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath Executer which evaluates sub XPaths against a dom document
 * and stores the resulting path / field name pairs to a map
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Example Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class XPathExecuter {

    /**
     * The field is static, so every new instance replaces the XPath object that all instances
     * share.
     */
    private static XPath xpath;
    /**
     * The list keeps field names in the order they are found; the map is used only as a fast
     * duplicate check.
     */
    private Vector<String> orginalOrderNameList = new Vector<String>();
    private Map<String,String> orginalOrderNameMap = new HashMap<String,String>();

    public XPathExecuter() {
    	initialize();
    }

    public Vector<String> getOrginalOrderNameList(){
    	return orginalOrderNameList;
    }
    
    public void resetOrginalOrderNameList(){
    	orginalOrderNameMap.clear();
    	orginalOrderNameList.clear();
    }
    
    /**
     * Evaluate sub XPath and extract field names from the matching element and attribute nodes.
     * Store information of extracted names to xPathFieldMap.
     * 
     * @param doc          dom document to execute xpath
     * @param xPathStr     xPathName/xPathField in string format to use in XPath.compile
     * @param nodePathName name of the attribute holding the path of an element
     * @param xPathFieldMap          stored xPathName / xPathField pairs
     * @param recursive    also process child elements and attributes of the node if true, only deal with node itself if false
     */
    public void execute(Document doc, String xPathStr, String nodePathName, Map<String,String> xPathFieldMap, boolean recursive){
    	try{
            // strip namespace prefixes from the path steps, keeping an attribute step's "@"
            String expStr = xPathStr.replaceAll("/(@?)[^/@]*:","/$1");
	    	XPathExpression expr = xpath.compile(expStr);
	    	NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
	    	Node domNode;
	    	// Matched elements and attributes both become fields; other node types such as text
	    	// are ignored.
	    	for (int i = 0; i < nodes.getLength(); i++) {
	    		domNode = nodes.item(i);
	    		
	    		if(domNode instanceof Element){
	    			parseElementNode((Element)domNode, nodePathName, xPathFieldMap, recursive);
	    		}else if(domNode instanceof Attr){
	    			parseAttributeNode((Attr)domNode, xPathFieldMap);
	    		}else{
	    			System.out.println("Not supported xpath");
	    		}
	    	}  
	    	
    	}catch(XPathExpressionException e){
    		// An invalid expression is only logged, and the map is left without entries for it.
    		System.out.println("Incorrect xpath");
    	}
    		
    }
    
    /**
     * Create the XPath object
     */    
    private void initialize(){
    	xpath = XPathFactory.newInstance().newXPath(); 
    }
    
    /**
     * Parse element node
     * 
     * @param eNode    dom document Element node 
     * @param nodePathName name of the attribute holding the path of an element
     * @param xPathFieldMap          stored xPathName / xPathField pairs
     * @param recursive also process child elements and attributes if true
     */    
    private void parseElementNode(Element eNode, String nodePathName, Map<String,String> xPathFieldMap, boolean recursive){
    	
    	String name = eNode.getTagName();   
		String path = eNode.getAttribute(nodePathName);
    	
		// Elements without the path attribute add no field themselves, yet their children are
		// still visited when recursion is on.
		if(!path.equals("")){
	    	if(orginalOrderNameMap.containsKey(name)){
	    		String newName = getNewFieldName(name);
		        	
			    if(newName.length() > 0){
				    name = newName;
			    }	    			
	    	}
	    	
	    	// The map and the list have to be updated together; getNewFieldName depends on the map
	    	// to find the next free suffix.
	    	orginalOrderNameMap.put(name, name);
	    	orginalOrderNameList.add(name);
	    	
	    	// Keyed by path, so a later node with the same path overwrites the earlier name while
	    	// the list keeps both names.
	    	xPathFieldMap.put(path, name);
		}
		
		if(recursive){
		    NodeList children = eNode.getChildNodes();
		    Node subNode;
		    for(int i = 0; i < children.getLength(); i++){
		    	subNode = children.item(i);
			    if(subNode instanceof Element){
			        parseElementNode((Element)subNode, nodePathName, xPathFieldMap, recursive);				    	
			    }
		    }	
		    
		    NamedNodeMap attributes = eNode.getAttributes();
		    Attr attribute;
		    for(int i = 0; i < attributes.getLength(); i++){
		    	attribute = (Attr)attributes.item(i);
		    	// The attribute that holds the element's own path is skipped so that it is not
		    	// mistaken for a field.
		    	if(!attribute.getName().equals(nodePathName)){
		    		parseAttributeNode(attribute, xPathFieldMap);
		    	}
		    }
		}
    }
    
    /**
     * Parse attribute node 
     * 
     * @param aNode    dom document attr node 
     * @param xPathFieldMap          stored xPathName / xPathField pairs
     */     
    private void parseAttributeNode(Attr aNode, Map<String,String> xPathFieldMap) {
    	
    	String name = aNode.getName();
    	// The attribute's value serves as its path key in the map.
    	String path = aNode.getValue();
    	
    	if(orginalOrderNameMap.containsKey(name)){
    		String newName = getNewFieldName(name);
	        	
		    if(newName.length() > 0){
			    name = newName;
		    }
    	}
    	
    	orginalOrderNameMap.put(name, name);
    	orginalOrderNameList.add(name);
    	
    	xPathFieldMap.put(path, name);
    }
    
    /**
     * get new field name if field name duplicated
     * 
     * @param fieldName    name of field
     * @return             new field name, or an empty string if the name is not yet used
     */ 
    private String getNewFieldName(String fieldName){
    	
		int i = 1;
		if(orginalOrderNameMap.containsKey(fieldName)){
	    	// Finds the lowest unused suffix: if "id" and "id_1" are taken, the result is "id_2".
	    	while(orginalOrderNameMap.containsKey(fieldName + "_" + i)){
	    		i++;
	    	}
		}else{
			return "";
		}

		return fieldName + "_" + i;
	}
}
