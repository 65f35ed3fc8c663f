/*
 * Permissive merge policy: every text, element and attribute-replace check returns true, while
 * attributes are appended only when the destination lacks that name.
 */
package com.ixleria.xml;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SimpleXMLMergeCondition implements XMLMergeCondition {
    public boolean allowTextMerge(Element destinationElement, Text textNode) {
        return true;
    }

    public boolean wantTextReplace(Element destinationElement, Text textNode) {
        return true;
    }

    public boolean allowTextAppend(Element destinationElement, Text textNode) {
        return true;
    }

    public boolean allowElementMerge(Element destElement, Element srcElement) {
        return true;
    }

    public boolean allowElementAppend(Node destNode, Node srcNode) {
        return true;
    }

    /**
     * Returns the first candidate, so an attribute-free source with candidates [x, y] gets x; a
     * source with any attribute, or a null or empty list, gets null.
     */
    public Element selectTargetElement(Element srcElement, List possibleElements) {
        NamedNodeMap attrs = srcElement.getAttributes();
        if (attrs != null && attrs.getLength() > 0) return null; //cannot do name matching when we have other attributes
        if (possibleElements != null && possibleElements.size() > 0) {
            return (Element) possibleElements.get(0);
        } else {
            return null;
        }
    }

    public boolean allowAttributeReplace(Attr destAttr, Attr srcAttr) {
        return true;
    }

    public boolean allowAttributeAppend(Element destElement, Attr srcAttr) {
        String name = srcAttr.getName();
        // A name already present on the destination gives false, so only new attribute names are
        // appended.
        if (destElement.getAttributeNode(name) == null)
            return true;
        else
            return false;
    }

}
