/*
 * Provides a DirContext on BaseDirContext in which every directory operation declared here refuses
 * with a NamingException whose message names the operation, except one search overload that
 * returns null. A subclass can override single methods to support them while the rest keep
 * failing. No fields are declared here, and each method ignores its arguments.
 */
package com.ixleria.naming;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import org.apache.naming.resources.BaseDirContext;

public class DirContextAdapter extends BaseDirContext {

	/**
	 * Creating an entry with attributes is refused, and callers get a checked NamingException, not
	 * an UnsupportedOperationException.
	 */
	public void bind(String name, Object obj, Attributes attrs) throws NamingException {
		throw new NamingException("Operation not supported: bind");
	}
	public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
		throw new NamingException("Operation not supported: createSubcontext");
	}
	public void destroySubcontext(String name) throws NamingException {
		throw new NamingException("Operation not supported: destroySubcontext");
	}
	public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
		throw new NamingException("Operation not supported: getAttributes");
	}
	public String getNameInNamespace() throws NamingException {
		throw new NamingException("Operation not supported: getNameInNamespace");
	}
	public DirContext getSchema(String name) throws NamingException {
		throw new NamingException("Operation not supported: getSchema");
	}
	public DirContext getSchemaClassDefinition(String name) throws NamingException {
		throw new NamingException("Operation not supported: getSchemaClassDefinition");
	}
	/**
	 * Listing fails for every name, including the empty name that denotes this context itself.
	 */
	public NamingEnumeration list(String name) throws NamingException {
		throw new NamingException("Operation not supported: list");
	}
	public NamingEnumeration listBindings(String name) throws NamingException {
		throw new NamingException("Operation not supported: listBindings");
	}
	/**
	 * Lookup fails regardless of name, so resolving anything through an adapter that is not
	 * subclassed throws.
	 */
	public Object lookup(String name) throws NamingException {
		throw new NamingException("Operation not supported: lookup");
	}
	public Object lookupLink(String name) throws NamingException {
		throw new NamingException("Operation not supported: lookupLink");
	}
	public void modifyAttributes(String name, int modOp, Attributes attrs) throws NamingException {
		throw new NamingException("Operation not supported: modifyAttributes");
	}
	/**
	 * Both modifyAttributes overloads fail with the same message, so the message alone does not
	 * tell which form was called.
	 */
	public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
		throw new NamingException("Operation not supported: modifyAttributes");
	}
	public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
		throw new NamingException("Operation not supported: rebind");
	}
	public void rename(String oldName, String newName) throws NamingException {
		throw new NamingException("Operation not supported: rename");
	}
	/**
	 * Three of the four search overloads throw, and the filter-with-arguments form below behaves
	 * differently.
	 */
	public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
		throw new NamingException("Operation not supported: search");
	}
	public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
		throw new NamingException("Operation not supported: search");
	}
	/**
	 * Unlike its siblings, this search returns null instead of throwing, so callers must check for
	 * null before enumerating.
	 */
	public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
		return null;
	}
	public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
		throw new NamingException("Operation not supported: search");
	}
	/**
	 * Removal is refused like binding, so the contents cannot be changed through this class.
	 */
	public void unbind(String name) throws NamingException {
		throw new NamingException("Operation not supported: unbind");
	}

}
