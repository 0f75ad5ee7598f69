/*
 * Holds the test inputs as strings, an XML document, an XML schema and CSV rows, with a helper
 * that writes one into a temporary folder and returns its path.
 */
package com.obvezo.xmldata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/** The XML files, schemas and CSV data that the tests read. */
public class TestData {
    /**
     * Two orders, each with id and date attributes; the customer's own id element repeats the name
     * "id", which the import test expects to be renamed.
     */
    public static final String ORDERS = "<?xml version=\"1.0\"?>\n"
            + "<orders xmlns:x=\"urn:x\">\n"
            + "  <order id=\"1\" date=\"2026-01-05\"><item>apple</item><qty>3</qty><price>1.5</price>\n"
            + "    <customer><name>Ann</name><id>7</id></customer></order>\n"
            + "  <order id=\"2\" date=\"2026-02-11\"><item>pear</item><qty>10</qty><price>2</price>\n"
            + "    <customer><name>Bob</name><id>8</id></customer></order>\n"
            + "</orders>\n";

    /** Two global elements: orders and catalogue. */
    public static final String SHOP_XSD = "<?xml version=\"1.0\"?>\n"
            + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
            + "  <xs:element name=\"orders\"><xs:complexType><xs:sequence>\n"
            + "    <xs:element name=\"order\" type=\"orderType\" maxOccurs=\"unbounded\"/>\n"
            + "  </xs:sequence></xs:complexType></xs:element>\n"
            + "  <xs:element name=\"catalogue\"><xs:complexType><xs:sequence>\n"
            + "    <xs:element name=\"product\"><xs:complexType><xs:sequence>\n"
            + "      <xs:element name=\"title\" type=\"xs:string\"/><xs:element name=\"cost\" type=\"xs:decimal\"/>\n"
            + "    </xs:sequence><xs:attribute name=\"sku\" type=\"xs:int\"/></xs:complexType></xs:element>\n"
            + "  </xs:sequence></xs:complexType></xs:element>\n"
            + "  <xs:complexType name=\"orderType\"><xs:sequence>\n"
            + "    <xs:element name=\"item\" type=\"xs:string\"/><xs:element name=\"qty\" type=\"xs:integer\"/>\n"
            + "    <xs:element name=\"price\" type=\"xs:double\"/><xs:element name=\"shipped\" type=\"xs:dateTime\"/>\n"
            + "  </xs:sequence><xs:attribute name=\"id\" type=\"xs:long\"/></xs:complexType>\n"
            + "</xs:schema>\n";

    /**
     * Its header names id, item, qty and price, the same names as the schema's order attribute and
     * children, which lets the export mapping pair them by name; three data rows follow.
     */
    public static final String SALES_CSV = "id,item,qty,price\n1,apple,3,1.5\n2,pear,10,2\n3,plum,1,0.75\n";

    /**
     * Creates missing parent folders first, so names with subfolders work; the content is written
     * as UTF-8.
     */
    public static String write(TemporaryFolder folder, String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Returns the path as a string, the form the tests put into file name properties and text
        // fields.
        return file.getPath();
    }
}
