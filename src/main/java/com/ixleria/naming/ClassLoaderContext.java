/*
 * Serves class-path resources as JNDI lookups. lookup builds a path from the doc base and the
 * name, tries the thread's context class loader and then this class's own loader, retries both
 * with the bare name, and wraps the first stream found in a Resource. A miss throws a
 * NamingException unless forNaming is true, in which case null is returned.
 */
package com.ixleria.naming;

import java.io.InputStream;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

public class ClassLoaderContext extends DirContextAdapter
{
    // ------------------------------------------------------------- Properties

    protected Log log = null;
    
    protected boolean trace = false;

    // ----------------------------------------------------------- Constructors

    public ClassLoaderContext()
    {
        log = LogFactory.getLog(getClass().getName());
        trace = log.isTraceEnabled();               
    }
     
    @Override
    public Object lookup(String name) throws NamingException
    {
        return lookup(name, false);
    }

    public Object lookup(String name, boolean forNaming) throws NamingException
    {
        if(trace) log.trace("lookup(" + name + ")");
       
        InputStream is = null;

        // Names containing a colon are never loaded, so they always end as a miss.
        if(name.indexOf(":")<0)
        {
            String cp = getDocBase();
            if(cp==null)
            {
                cp = name;
            }
            else
            {
                // With doc base web and name a.txt, the path tried first is web/a.txt; the later
                // steps try a.txt alone.
                cp = cp + "/" + name;
            }
            
            {
                ClassLoader thisCL = Thread.currentThread().getContextClassLoader();
                
                is = thisCL.getResourceAsStream(cp);            
                // This class's own loader is tried only when it differs from the context loader,
                // which would give the same answer.
                if( is==null && getClass().getClassLoader()!=thisCL ) 
                {   
                    thisCL = getClass().getClassLoader();
                    is = thisCL.getResourceAsStream(cp);
                }
                if (is==null) 
                {
                    // Retry the bare name, without the doc base, with the context class loader
                    thisCL = Thread.currentThread().getContextClassLoader();
                    is = thisCL.getResourceAsStream(name);
                }
                if (is==null && getClass().getClassLoader()!=thisCL) 
                {   
                    // Retry the bare name with this class's loader
                    is = getClass().getClassLoader().getResourceAsStream(name);
                }
            }
        }
        
        if( trace ) log.trace("  - stream = " + is);       
                                   
        if( !forNaming && is==null )
        {
            throw new NamingException("Resource " + name + " could not be located");
        }

        if( is==null ) return null;
                
        return new Resource(is);
    }
    
    @Override
    public String toString()
    {
        return "ClassLoaderContext";
    }  
}
