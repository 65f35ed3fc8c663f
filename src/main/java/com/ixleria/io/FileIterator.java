package com.ixleria.io;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class implements an Iterator pattern around a filesystem for a specified starting point.  
 *
 */
public class FileIterator implements Iterator
{

    protected File root = null;
    /**
     * Holds the iterators of parent directories, so the walk resumes in the parent once a
     * subdirectory is used up.
     */
    protected java.util.Stack directories = new java.util.Stack();
    protected Iterator currentDirectory;
    /**
     * Look-ahead: holds the file that the next call to next() returns. Null means the iteration is
     * over.
     */
    protected Object next = null;
    protected java.io.FileFilter _ff = null;

    public FileIterator()
    {
        this(System.getProperty("user.dir"), null);
    }

    /**
     * @param rootDirectory root directory to start file iteration from.
     */
    public FileIterator(String rootDirectory)
    {
        this(rootDirectory, null);
    }

    /**
     * @param rootDirectory root directory to start file iteration from.
     * @param fileFilter object to choose wether or not to include a given directory or file.
     */
    public FileIterator(String rootDirectory, java.io.FileFilter fileFilter)
    {
        // save the file filter
        this._ff = fileFilter;

        try
        {
            if (rootDirectory == null || rootDirectory.equals(""))
                this.root = new File(System.getProperty("user.dir"));
            else
                this.root = new File(rootDirectory);
            // A missing root is printed and leaves next null, so hasNext() is false from the
            // start.
            if (!this.root.exists())
                throw new IOException(this.root + " does not exist");
            currentDirectory = this.getIterator(root);
            // prepare the next one so we can verify if there is one.
            // this is the 'hasNext' that can then do 'next()'
            this.next();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gets an iterator representing a directory or File object.
     * @param file
     * @return an Iterator for the given file.
     */
    protected Iterator getIterator(File file)
    {
        try
        {
            if (this._ff != null)
                return Arrays.asList(file.listFiles(this._ff)).iterator();
            return Arrays.asList(file.listFiles()).iterator();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A directory that cannot be listed is walked as an empty one.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Depth-first walk that returns only plain files. Directories are entered, never returned.
     * Returns null once every directory is used up. The order follows listFiles.
     */
    public Object getNext()
    {
        try
        {
            if (currentDirectory.hasNext())
            {
                File child = (File) currentDirectory.next();
                if (child.isDirectory())
                {
                    directories.push(currentDirectory);
                    currentDirectory = this.getIterator(child);
                    return getNext();
                }
                else
                {
                    return child;
                }
            }
            else
            {
                if (directories.empty())
                    return null;
                currentDirectory = (Iterator) directories.pop();
                return getNext();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the file fetched earlier and fetches the one after it.
     */
    public Object next()
    {
        Object ret = this.next;
        this.next = this.getNext();
        return ret;
    }

    public boolean hasNext()
    {
        return this.next == null ? false : true;
    }

    /**
     * Removal has no effect.
     */
    public void remove()
    {
    }

}
