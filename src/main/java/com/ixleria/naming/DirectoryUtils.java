package com.ixleria.naming;

import java.util.Locale;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.naming.NamingContext;
import org.apache.naming.resources.Resource;

/**
 * Utility class for working with Context directories.
 * 
 */
public class DirectoryUtils {

	/**
	 * Returns a Context from the top level of the given context whose name relative to the context
	 * matches the given directory name.
	 * 
	 * @return the Context of the given directory name.
	 */
	public static Context getContext(String name, Context rootContext) {
		try {
			// A failed lookup and a result that is not a Context both give null.
			Object ret = rootContext.lookup(name);
			if(!(ret instanceof Context)) {
				return null;
			}
			return (Context) ret;
		}
		catch(NamingException e) {
		}
		return null;
	}
	/**
	 * Returns a Resource from the top level of the given context whose name relative to the context
	 * matches the given resource name.
	 * 
	 * @return the Resource of the given resource name.
	 */
	public static Resource getResource(String name, Context rootContext) {
		try {
			Object ret = rootContext.lookup(name);
			if(!(ret instanceof Resource)) {
				return null;
			}
			return (Resource) ret;
		}
		catch(NamingException e) {
		}
		return null;
	}
	/**
	 * Returns a Resource from the top level of the given context whose name relative to the context
	 * matches the given resource name and possibly with a locale specific suffix.
	 * 
	 * @return the Resource of the given resource name.
	 */
	public static Resource findLocalizedResource(String name, Context rootContext, Locale locale) {
		if(locale == null) {
			locale = Locale.getDefault();
		}
		// The name must contain a '.', or substring throws StringIndexOutOfBoundsException.
		// Example: "messages.properties" with locale fr_CA tries messages_fr_CA.properties, then
		// messages_fr.properties, then messages.properties.
		String basename = name.substring(0, name.lastIndexOf('.'));
		String extension = name.substring(name.lastIndexOf('.', name.length()));
		Resource ret = getResource(basename + "_" + locale.toString() + extension, rootContext);
		if(ret == null) {
			ret = getResource(basename + "_" + locale.getLanguage() + extension, rootContext);
		}
		if(ret == null) {
			ret = getResource(name, rootContext);
		}
		return ret;
	}
	/**
	 * Recursively copies all entries of the source context into the destination context.
	 */
	public static void copyResources(Context src, Context dest) throws Exception {
		// Recurses into subcontexts. Every other entry is cast to Resource, so any other type
		// throws ClassCastException. A NamingContext destination gets a new Resource built from
		// the content instead of the source's instance.
		NamingEnumeration names = src.list("");
		Object name = null;
		Object object = null;
		while(names.hasMoreElements()) {
			name = ((NameClassPair) names.next()).getName();
			object = src.lookup(name + "");
			if(object instanceof Context) {
				copyResources((Context) object, createSubcontext(dest, name + ""));
			}
			else {
				if(dest instanceof NamingContext) {
					dest.rebind(name + "", new Resource(((Resource) object).getContent()));
				}
				else {
					dest.rebind(name + "", (Resource) object);
				}
			}
		}
	}
	/**
	 * The value returned by createSubcontext is ignored; the new subcontext is looked up again by
	 * name.
	 */
	public static Context createSubcontext(Context context, String name) throws Exception {
		context.createSubcontext(name);
		return (Context) context.lookup(name);
	}

}
