/*
 * Stores a directed multigraph as two adjacency maps. One maps each source vertex to its outgoing
 * links, the other maps each target vertex to its incoming links; a link is a two-slot array of
 * the edge and the vertex at its other end. addEdge writes both sides, getAllEdges reads either
 * side or both, and removeEdge scans every list in both maps.
 */
package com.ixleria.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SimpleDirectedGraph {
	protected HashMap _srcs;
	protected HashMap _dests;

    public SimpleDirectedGraph() {
        _srcs = new HashMap();
        _dests = new HashMap();
    }

    public void addEdge(Object edge, Object from, Object to) {
        if (edge == null) return;
        if (from != null) {
            addLink(edge, from, to, _srcs);
        }
        if (to != null) {
            addLink(edge, to, from, _dests);
        }
    }
    
    /**
     * With both ends given, the same edge is found through both maps, so the identity pass below
     * drops the repeat. With one end null, every edge at the other end is returned; with both
     * null, the list is empty.
     */
    public List getAllEdges(Object from, Object to) {
        ArrayList edges = new ArrayList();

        if (from != null) {
            List links = getVertexLinks(from, _srcs);
            getEdges(to, links, edges);
        }

        if (to != null) {
            List links = getVertexLinks(to, _dests);
            getEdges(from, links, edges);
        }

        Object edge = null;
        // First prune the list so for to remove any duplicate references
        for(int i = 0; i < edges.size(); i++) {
          edge = edges.get(i);
          for(int j = i + 1; j < edges.size(); j++) {
            if (edge == edges.get(j)) {
              edges.remove(j);
              j--;
            }
          }
        }

        return edges;
    }

    public void removeEdge(Object edge) {
        if (edge == null) return;
        removeEdge(edge, _srcs);
        removeEdge(edge, _dests);
    }

    /**
     * Lookup creates and stores an empty list for an unknown vertex, so queries also add map keys.
     */
    protected List getVertexLinks(Object vertex, HashMap container) {
        List links = (List)container.get(vertex);
        if (links == null) {
            links = new ArrayList();
            container.put(vertex, links);
        }
        return links;
    }

    protected void addLink(
            Object edge,
            Object vertex,
            Object linkedVertex,
            HashMap container) {
        List links = getVertexLinks(vertex, container);
        // An edge already linked at this vertex, matched by equals, has its other end overwritten
        // rather than being added again.
        Object edgeLink[] = getLinkByEdge(links, edge);
        if (edgeLink == null) {
            edgeLink = new Object[2];
            links.add(edgeLink);
        }
        edgeLink[0] = edge;
        edgeLink[1] = linkedVertex;
    }

    protected Object[] getLinkByEdge(List links, Object edge) {
        int linkCount = links.size();
        for(int i = 0; i < linkCount; i++) {
            if (edge.equals(((Object[])links.get(i))[0])) {
                return (Object[])links.get(i);
            }
        }
        return null;
    }
    
    protected void getEdges(Object toVertex, List links, List edges) {
        if (links == null) return;

        int linkCount = links.size();
        for(int i = 0; i < linkCount; i++) {
          if (toVertex == null || toVertex.equals(((Object[])links.get(i))[1])) {
            edges.add(((Object[])links.get(i))[0]);
          }
        }
    }

    
    /**
     * Visits every link list in the map, since an edge's vertices are recorded only inside the
     * links.
     */
    void removeEdge(Object edge, HashMap container) {
        List links = null;
        for(Iterator itor = container.values().iterator(); itor.hasNext();) {
            links = (List)itor.next();
            for(int i = 0; i < links.size(); i++) {
                if (edge.equals(((Object[])links.get(i))[0])) {
                    links.remove(i);
                    i--;
                }
            }
        }
    }
}
