/*
 * Combines several JNDI contexts behind one DirContext. Reads walk the read list in insertion
 * order and return the first non-null result, treating a NamingException from any member as a
 * miss. Nested ChainedContext and ClassLoaderContext members are asked with forNaming true, so
 * they report a miss as null. Every write operation (bind, unbind, subcontext create or destroy)
 * goes only to the first write-list entry that is a FileDirContext, and fails with a
 * NamingException when there is none. getAttributes searches the write list before the read list.
 * Contexts must be registered through the add methods before use, and close ends the instance's
 * use.
 */
package com.ixleria.naming;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.FileDirContext;

/**
 * A chain of contexts: lookups go through the read contexts in order, writes go to the first
 * write context that is a FileDirContext.
 */
public class ChainedContext extends DirContextAdapter
{
     // ------------------------------------------------------------- Properties
    protected Context[] readContexts = new Context[3];
    /**
     * Number of filled slots in readContexts; slots at this index and beyond are unused, so every
     * loop stops here rather than at the array length.
     */
    protected int readContextCount = 0;

    /**
     * Uses the same capacity scheme as readContexts, but only FileDirContext entries here receive
     * writes; entries of other types are still consulted by getAttributes.
     */
    protected Context[] writeContexts = new Context[3];
    protected int writeContextCount = 0;

    /**
     * Only stored and returned by the accessors; none of this class's lookups or writes read it.
     */
    protected String contextPath = null;

    protected static Log log = LogFactory.getLog("com.ixleria.naming.ChainedContext");
    /**
     * Read once per instance at construction, so a later change to the logger level does not
     * change whether lookup traces its misses.
     */
    protected boolean trace = log.isTraceEnabled();

    // ----------------------------------------------------------- Constructors
    public ChainedContext()
    {
    }
    
    public ChainedContext(String contextPath)
    {
        this.contextPath = contextPath;
    }
    
    public void addContext(Context context)
    {
        // Registers the same context in both lists, so it is searched for reads and, if it is a
        // FileDirContext, also used for writes.
        addReadContext(context);
        addWriteContext(context);
    }
    
    public void addReadContext(Context context)
    {
        // When full, the array grows by three slots: with capacity 3 and three entries, a fourth
        // add copies them into a new 6-slot array, stores at index 3 and sets the count to 4.
        // Duplicates are not checked, so a context added twice is searched twice.
        if( readContextCount==readContexts.length )
        {
            Context[] tmpContexts = new Context[readContexts.length+3];
            System.arraycopy(readContexts, 0, tmpContexts, 0, readContexts.length);
            readContexts = tmpContexts;
            readContexts[readContextCount] = context;
            readContextCount++;
        }
        else
        {
            readContexts[readContextCount] = context;
            readContextCount++;
        }
    }
    
   public void addWriteContext(Context context)
    {
        // Grows the write list the same way addReadContext grows the read list; insertion order
        // decides which FileDirContext receives the writes.
        if( writeContextCount==writeContexts.length )
        {
            Context[] tmpContexts = new Context[writeContexts.length+3];
            System.arraycopy(writeContexts, 0, tmpContexts, 0, writeContexts.length);
            writeContexts = tmpContexts;
            writeContexts[writeContextCount] = context;
            writeContextCount++;
        }
        else
        {
            writeContexts[writeContextCount] = context;
            writeContextCount++;
        }
    }
    
  @Override
  public String toString()
  {
      // Lists the read contexts, then the write contexts, each entry followed by a comma and a
      // space, using each context's own toString.
      StringBuffer tmpBuff = new StringBuffer("ChainedContext:").append('\n');
      tmpBuff.append("  - read contexts:").append('\n');
      
      for(int i=0; i<readContextCount; i++)
      {
          tmpBuff.append(readContexts[i]).append(", ");
      }

      tmpBuff.append('\n').append("  - write contexts:");
      for(int i=0; i<writeContextCount; i++)
      {
          tmpBuff.append(writeContexts[i]).append(", ");
      }
      
      return tmpBuff.toString();
  }

    public String getContextPath()
    {
        return contextPath;
    }

    public void setContextPath(String contextPath)
    {
        this.contextPath = contextPath;
    }


// ********************************************************** canWrite section *
    
    protected boolean canWrite(int index)
    {
        // Only a FileDirContext counts as writable, so every write method skips write-list entries
        // of any other type. The index must be below writeContextCount.
        return writeContexts[index] instanceof FileDirContext;
    }

// ********************************************************** lookup section *

    @Override
    public Object lookup(String name) throws NamingException
    {
        // Strict form: a name that no read context resolves causes a NamingException.
        return lookup(name, false);
    }

    /**
     * Looks the name up in each read context in turn. If nothing is found, null is returned when
     * 'forNaming' is true, otherwise a NamingException is thrown.
     */
    public Object lookup(String name, boolean forNaming) throws NamingException
    {
        Object object = null;

        // With three read contexts where the first throws, the second returns null and the third
        // returns X, the loop returns X; both the exception and the null simply move the search on
        // to the next context.
        for(int i=0; i<readContextCount; i++)
        {
            try
            {
                if(readContexts[i] instanceof FileDirContext)
                {
                    object = ((FileDirContext)readContexts[i]).lookup(name);
                }
               else if(readContexts[i] instanceof JarContext)
                {
                    object = ((JarContext)readContexts[i]).lookup(name, true);
                }
               else if(readContexts[i] instanceof ChainedContext)
                {
                    // A nested ChainedContext is asked with forNaming true, so a miss inside it
                    // returns null rather than throwing, and the search here continues.
                    object = ((ChainedContext)readContexts[i]).lookup(name, true);
                }
                else if(readContexts[i] instanceof ClassLoaderContext)
                {
                    object = ((ClassLoaderContext)readContexts[i]).lookup(name, true);
                }
                else
                {
                    object = readContexts[i].lookup(name);
                }
            }
            catch(NamingException ne)
            {
              // try the next context
            }

            if(object!=null) return object;
        }

        if(trace)
        {
            log.trace("Resource " + name + " not found.");
            log.trace(this);
        }
        
        // Reached only when every read context missed, so object is null here; the same holds when
        // no read contexts were added.
        if(!forNaming && object==null)
        {
            throw new NamingException("Resource " + name + " not found.");
        }
        
        return object;
    }

// ********************************************************** bind section *
    public void bind(Name name, Object obj) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                // Stops at the first writable context, so the object is bound in exactly one place
                // even when several FileDirContexts are registered.
                writeContexts[i].bind(name, obj);
                return;
            }
        }

        log.trace("Resource " + name + " can not be bound");
        // Thrown when the write list is empty or holds no FileDirContext.
        throw new NamingException("Resource " + name + " can not be bound");
    }

    public void bind(String name, Object obj) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                writeContexts[i].bind(name, obj);
                return;
            }
        }

        log.debug("Resource " + name + " can not be bound");
        throw new NamingException("Resource " + name + " can not be bound");
    }

// ********************************************************** rebind section *

    public void rebind(Name name, Object obj) throws NamingException
    {
        // Unbind runs first; if it throws, for instance because there is no writable context, bind
        // is never attempted. The two steps are not atomic, so a failing bind leaves the name
        // unbound.
        unbind( name );
        bind( name, obj );
    }

    public void rebind(String name, Object obj) throws NamingException
    {
        unbind( name );
        bind( name, obj );
    }


// *********************************************************** unbind section *

    public void unbind(Name name) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                writeContexts[i].unbind(name);
                return;
            }
        }

        log.debug("Resource " + name + " can not be unbound");
        throw new NamingException("Resource " + name + " can not be unbound");
    }

    @Override
    public void unbind(String name) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                writeContexts[i].unbind(name);
                return;
            }
        }

        log.debug("Resource " + name + " can not be unbound");
        throw new NamingException("Resource " + name + " can not be unbound");
    }

// *********************************************************** rename section *

    public void rename(Name oldName, Name newName) throws NamingException
    {
        // The object may come from any read context, but unbind and bind act only on the first
        // writable context. The new name is bound before the old one is unbound.
        Object obj = lookup(oldName);
        bind(newName, obj);
        unbind(oldName);
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException
    {
        // lookup(String) throws when no read context has the old name, so nothing is bound or
        // unbound then; the object may come from a non-writable context and is then bound into the
        // first writable one.
        Object obj = lookup(oldName);
        bind(newName, obj);
        unbind(oldName);
    }

// ****************************************************** getAttributes section *
    public Attributes getAttributes(String name) throws NamingException
    {
        Attributes attrs = null;

        // The labelled block lets the first non-null result from the write list skip the rest of
        // that loop and the read-list pass below.
        lookup_dir:
        {
            for(int i=0; i<writeContextCount; i++)
            {
                try
                {
                    // Unlike the write methods, any DirContext in the write list is consulted
                    // here, not only a FileDirContext; an exception from a member counts as a
                    // miss.
                    if(writeContexts[i] instanceof DirContext)
                    {
                      attrs = ((DirContext)writeContexts[i]).getAttributes(name);
                    }

                    if(attrs!=null) break lookup_dir;
                }
                catch(NamingException ne) {}
            }
        }

        // Falls back to the read list, so a context that is in both lists is queried twice. Null
        // is returned when no context yields attributes.
        if(attrs==null)
        {
            for(int i=0; i<readContextCount; i++)
            {
                try
                {
                    if(readContexts[i] instanceof DirContext)
                    {
                        attrs = ((DirContext)readContexts[i]).getAttributes(name);
                    }

                    if(attrs!=null) return attrs;
                }
                catch(NamingException ne) {}
            }
        }

        return attrs;
    }

    public void destroySubcontext(Name name) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                writeContexts[i].destroySubcontext(name);
                return;
            }
        }

        log.debug("Subcontext " + name + " can not be destroyed");
        throw new NamingException("Subcontext " + name + " can not be destroyed");
    }

    @Override
    public void destroySubcontext(String name) throws NamingException
    {
         for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                writeContexts[i].destroySubcontext(name);
                return;
            }
        }

        log.debug("Subcontext " + name + " can not be destroyed");
        throw new NamingException("Subcontext " + name + " can not be destroyed");
    }

    public Context createSubcontext(Name name) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                // Returns the subcontext created by the first writable context as it is; it is not
                // wrapped in a new chain.
                return writeContexts[i].createSubcontext(name);
            }
        }

        log.debug("Subcontext " + name + " can not be created");
        throw new NamingException("Subcontext " + name + " can not be created");
    }

    public Context createSubcontext(String name) throws NamingException
    {
        for(int i=0; i<writeContextCount; i++)
        {
            if(canWrite(i))
            {
                return writeContexts[i].createSubcontext(name);
            }
        }

        log.debug("Subcontext " + name + " can not be created");
        throw new NamingException("Subcontext " + name + " can not be created");
    }

    public void close() throws NamingException
    {
        // Closes every read context, then every write context, so a context added through
        // addContext is closed twice. A NamingException from one close stops the method and leaves
        // the remaining contexts open.
        for(int i=0; i<readContextCount; i++)
        {
            readContexts[i].close();
            readContexts[i]=null;
        }

        // close must be the last call on the instance: both arrays become null, and the add
        // methods read their length.
        readContexts = null;
        readContextCount = 0;

        for(int i=0; i<writeContextCount; i++)
        {
            writeContexts[i].close();
            writeContexts[i]=null;
        }

        writeContexts = null;
        writeContextCount = 0;
    }
}
