package com.brinera.odi.hfm.wrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
   DESCRIPTION
    Utility class to parse HFMSchema XML documents.
 */

class HFMSchemaParser {

    private static final String ELEMENT_PROPERTYDEF = "propertyDefinition";
    private static final String ELEMENT_DIMENSIONCLASS = "dimensionClass";
    private static final String ELEMENT_MEMBERCLASS = "memberClass";
    private static final String ELEMENT_PROPERTY = "property";

    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_DESCRIPTION = "description";


    private static final String ELEMENT_PROPERTYDEF_DATATYPE = "dataType";
    private static final String ELEMENT_PROPERTYDEF_EDITORLABEL = "editorLabel";
    private static final String ELEMENT_PROPERTYDEF_DEFAULTVALUE = "defaultValue";

    /**
     * Parses the HFM Schema document and returns the HFMSchema object
     *
     * @param file the HFM Schema document
     * @return an HFMSchema object
     * @throws HFMException an exception
     */
    public static HFMSchema parse(File file) throws HFMException {

        // The same configure-parse-convert steps run for the File and InputStream variants; only
        // the source and the error texts differ.
        try {

            // The factory is configured before any builder is created, so the feature settings
            // apply to this parse. An unsupported feature is thrown as
            // ParserConfigurationException and reported with the "Could not locate a parser"
            // message.
            DocumentBuilderFactory dbf = newSecureFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(file);
            return getSchema(dom);

        } catch(IOException ioEx) {
            throw new HFMException("An IOException occured while getting HFM Schema " +
                    "from document " +
                    file.getAbsolutePath() +
                    "Message: " + ioEx.getMessage(),
                    ioEx);
        } catch(ParserConfigurationException pcEx) {
            // Each checked parser exception is wrapped in HFMException with the original cause
            // attached, so callers handle a single exception type.
            throw new HFMException("Could not locate a parser while getting " +
                    "HFM Schema from document " +
                    file.getAbsolutePath() +
                    "Message: " + pcEx.getMessage(),
                    pcEx);
        } catch(SAXException sEx) {
            throw new HFMException("HFM Schema document " +
                    file.getAbsolutePath() +
                    " is not well-formed. " +
                    "Message: " + sEx.getMessage(),
                    sEx);
        }

    }

    /**
     * Parses the HFM Schema document and returns the HFMSchema object
     *
     * @param is the HFM Schema document to parse as a InputStream
     * @return an HFMSchema object
     * @throws HFMException an exception
     */
    public static HFMSchema parse(InputStream is) throws HFMException {


        try {

            DocumentBuilderFactory dbf = newSecureFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(is);
            return getSchema(dom);

        } catch(IOException ioEx) {
            throw new HFMException("An IOException occured while getting HFM Schema " +
                    "from inputstream. Message: " + ioEx.getMessage(),
                    ioEx);
        } catch(ParserConfigurationException pcEx) {
            throw new HFMException("Could not locate a parser while getting " +
                    "HFM Schema from document. Message: " + pcEx.getMessage(),
                    pcEx);
        } catch(SAXException sEx) {
            throw new HFMException("HFM Schema document is not well-formed. " +
                    "Message: " + sEx.getMessage(),
                    sEx);
        }

    }

    /**
     * Creates a document builder factory that does not resolve external entities or DTDs.
     *
     * @return the configured factory
     * @throws ParserConfigurationException if a feature is not supported
     */
    private static DocumentBuilderFactory newSecureFactory() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // These turn off external general entities, external parameter entities and the loading of
        // external DTDs in non-validating mode. The DTD switch is an Apache parser feature name,
        // so a JAXP implementation that does not know it makes setFeature throw
        // ParserConfigurationException.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return dbf;
    }



    /**
     * Retrieves the HFM Schema representation from the XML document.
     *
     * @param dom the HFM Schema document
     * @return the HFMSchema representation
     */
    private static HFMSchema getSchema(Document dom) {

        Element docEle = dom.getDocumentElement();

        HFMSchemaPropertyDefinition[] propertyDefinitions = null;
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, so propertyDefinition elements at any depth are collected.
        NodeList pdnl = docEle.getElementsByTagName(ELEMENT_PROPERTYDEF);

        // When no matching element exists the array stays null rather than empty, and HFMSchema
        // receives null.
        if(pdnl != null && pdnl.getLength() > 0) {

            ArrayList pdList = new ArrayList();

            for(int i = 0 ; i < pdnl.getLength();i++) {

                // The cast holds because getElementsByTagName returns only Element nodes.
                Element pdEl = (Element)pdnl.item(i);
                pdList.add(getPropertyDefinition(pdEl));

            }

            propertyDefinitions = (HFMSchemaPropertyDefinition[]) pdList.toArray(new HFMSchemaPropertyDefinition[pdList.size()]);

        }


        HFMSchemaDimensionClass[] dimensionClasses = null;
        NodeList dcnl = docEle.getElementsByTagName(ELEMENT_DIMENSIONCLASS);

        if(dcnl != null && dcnl.getLength() > 0) {

            ArrayList dcList = new ArrayList();

            for(int i = 0 ; i < dcnl.getLength();i++) {

                Element dcEl = (Element)dcnl.item(i);
                dcList.add(getDimensionClass(dcEl));

            }

            dimensionClasses = (HFMSchemaDimensionClass[]) dcList.toArray(new HFMSchemaDimensionClass[dcList.size()]);

        }

        return new HFMSchema(propertyDefinitions,dimensionClasses);
    }


    /**
     * Retrieves the HFM Schema representation of Property Definition.
     *
     * @param pdEl the HFM Schema representation of Property Definition.
     * @return HFMSchemaPropertyDefinition instance
     */
    private static HFMSchemaPropertyDefinition getPropertyDefinition(Element pdEl) {

        // A missing attribute comes back as an empty string, not null, whereas a missing child
        // element in getTextValue gives null.
        String name = pdEl.getAttribute(ATTRIBUTE_NAME);
        String description = pdEl.getAttribute(ATTRIBUTE_DESCRIPTION);

        String editorLabel = getTextValue(pdEl,ELEMENT_PROPERTYDEF_EDITORLABEL);
        String dataType = getTextValue(pdEl,ELEMENT_PROPERTYDEF_DATATYPE);
        String defaultValue = getTextValue(pdEl,ELEMENT_PROPERTYDEF_DEFAULTVALUE);

        return new HFMSchemaPropertyDefinition(name,description,editorLabel,dataType,defaultValue);

    }

    /**
     * Retrieves the HFM Schema representation of Member Class.
     *
     * @param mcEl the HFM Schema representation of the Member class.
     * @return  HFMSchemaMemberClass object
     */
    private static HFMSchemaMemberClass getMemberClass(Element mcEl) {

        String name = mcEl.getAttribute(ATTRIBUTE_NAME);
        String description = mcEl.getAttribute(ATTRIBUTE_DESCRIPTION);

        String[] properties = getProperties(mcEl);

        return new HFMSchemaMemberClass(name,description,properties);
    }

    /**
     * Retrieves the HFM Schema representation of the Dimension Class.
     *
     * @param dcEl the HFM Schema representation of the Dimension class.
     * @return HFMSchemaDimensionClass object
     */
    private static HFMSchemaDimensionClass getDimensionClass(Element dcEl) {

        String name = dcEl.getAttribute(ATTRIBUTE_NAME);
        String description = dcEl.getAttribute(ATTRIBUTE_DESCRIPTION);

        // A dimension class always gets null properties here; only member classes read property
        // elements.
        String[] properties = null;

        HFMSchemaMemberClass[] memberClasses = null;

        // This is also a descendant search, so memberClass elements nested at any depth below this
        // dimension class are included.
        NodeList nl = dcEl.getElementsByTagName(ELEMENT_MEMBERCLASS);

        if(nl != null && nl.getLength() > 0) {

            ArrayList mList = new ArrayList();

            for(int i = 0 ; i < nl.getLength();i++) {

                Element mel = (Element)nl.item(i);
                mList.add(getMemberClass(mel));
            }

            memberClasses = (HFMSchemaMemberClass[]) mList.toArray(new HFMSchemaMemberClass[mList.size()]);

        }

        return new HFMSchemaDimensionClass(name,description,properties,memberClasses);
    }


    /**
     * Retrieves all the properties of HFM Schema representation of the element.
     *
     * @param el the HFM Schema representation of a class.
     * @return array containing the properties.
     */
    private static String[] getProperties(Element el) {

        if(el == null) return null;

        // A null element and an element without property children both give null, not an empty
        // array.
        NodeList nl = el.getElementsByTagName(ELEMENT_PROPERTY);

        if(nl != null && nl.getLength() > 0) {

            ArrayList pList = new ArrayList();

            for(int i = 0 ; i < nl.getLength();i++) {

                Element pel = (Element)nl.item(i);

                // The value is the first child node's value, normally the text:
                // <property>Member</property> gives "Member", and an empty <property/> "".
                pList.add(pel.getFirstChild() != null ? pel.getFirstChild().getNodeValue() : "");
            }

            return (String[]) pList.toArray(new String[pList.size()]);

        }

        return null;
    }

    /**
     * I take an element and a tag name as input values and return a textual information
     * @param ele an Element object
     * @param tagName the name of the text property to retrieve
     * @return the text property value
     */
    private static String getTextValue(Element ele, String tagName) {
        String textVal = null;
        // Only the first matching descendant is read, and later elements with the same tag are
        // ignored. For example, <editorLabel>Label</editorLabel> gives "Label", an empty
        // <editorLabel/> gives "", and a missing tag gives null.
        NodeList nl = ele.getElementsByTagName(tagName);
        if(nl != null && nl.getLength() > 0) {
            Element el = (Element)nl.item(0);
            textVal = el.getFirstChild() != null ? el.getFirstChild().getNodeValue() : "";
        }

        return textVal;
    }


}
