/*
 * Adapts a DOM NodeList to an Enumeration by handing out its items in index order, one per
 * nextElement call; i holds the next index.
 */
package com.ixleria.xml;

import java.util.Enumeration;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListEnumeration implements Enumeration {
    protected NodeList nodeList = null;
    protected int i = 0;
    boolean done = false;

    public NodeListEnumeration(NodeList nl) {
        this.nodeList = nl;
    }

    public boolean hasMoreElements() {
        if (done) {
            return false;
        }
        if (nodeList == null) {
            return false;
        }
        if (i >= nodeList.getLength()) {
            return false;
        }
        return true;
    }

    /**
     * Past the end this returns null rather than throwing.
     */
    public Object nextElement() {
        Node node = null;
        if (i < nodeList.getLength()) {
            // Handing out the last item sets done, so hasMoreElements stays false afterwards even
            // if the live list grows.
            if (i == nodeList.getLength() - 1) {
                done = true;
            }
            node = nodeList.item(i);
            i++;
            return node;
        } else {
            return node;
        }
    }
}
