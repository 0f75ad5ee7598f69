/*
 * Runs XPathExecuter against a three-element catalog. Selecting b with descendants lists b, id and
 * key but never the "path" attribute, and maps each absolute XPath value to its field name;
 * without descendants only the selected node is listed. Prefixed steps such as x:a still match the
 * unprefixed catalog, and the name list is reset between runs, as DataModelParser does.
 */
package com.obvezo.xmldata.peer;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rules of XPathExecuter that the output fields rest on. */
public class XPathExecuterTest {
    private static final String CATALOG = "<catalog><Node name=\"a\">"
            + "<a path=\"/a\"><b path=\"/a/b\" key=\"/a/b/@key\"><id path=\"/a/b/id\"/></b></a></Node></catalog>";

    @Test
    public void elementsAndAttributesBecomeFieldsButNotThePathAttribute() throws Exception {
        XPathExecuter executer = new XPathExecuter();
        Map<String, String> fields = new HashMap<String, String>();
        executer.execute(DataModelParser.buildDOM(CATALOG), "/catalog/Node/x:a/y:b", "path", fields, true);
        assertEquals("[b, id, key]", executer.getOrginalOrderNameList().toString());
        assertEquals("id", fields.get("/a/b/id"));
        executer.resetOrginalOrderNameList();
        fields.clear();
        executer.execute(DataModelParser.buildDOM(CATALOG), "/catalog/Node/a/b", "path", fields, false);
        assertEquals("[b]", executer.getOrginalOrderNameList().toString());
        executer.resetOrginalOrderNameList();
        // Even with a prefixed attribute step the key attribute is selected alone.
        executer.execute(DataModelParser.buildDOM(CATALOG), "/catalog/Node/x:a/y:b/@z:key", "path", fields, false);
        assertEquals("[key]", executer.getOrginalOrderNameList().toString());
    }
}
