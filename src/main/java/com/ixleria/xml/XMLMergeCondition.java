/*
 * Policy questions for merging one DOM tree into another: each method answers whether a source
 * text node, element or attribute may be merged, replaced or appended at the destination.
 */
package com.ixleria.xml;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public interface XMLMergeCondition {
    //text nodes
    public boolean allowTextMerge(Element destElement, Text srcElement);

    public boolean wantTextReplace(Element destElement, Text srcElement);

    public boolean allowTextAppend(Element destElement, Text srcElement);

    //elements
    public boolean allowElementMerge(Element destElement, Element srcElement);

    public boolean allowElementAppend(Node destElement, Node srcElement);

    /**
     * Chooses which existing destination element receives element, or null for none.
     */
    public Element selectTargetElement(Element element, List existingDestElements);

    //attributes
    public boolean allowAttributeReplace(Attr destAttr, Attr srcAttr);

    public boolean allowAttributeAppend(Element destElement, Attr srcAttr);

}
