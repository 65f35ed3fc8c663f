package com.ixleria.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will create a list of all the files in a directory and it's subdirectories.
 *
 */
public class FileListGenerator
{

    protected String _root = null;

    public FileListGenerator(String root)
    {
        _root = root;
    }

    /**
     * Returns canonical paths of all files under the root, at any depth. A null or missing root
     * gives an empty list.
     */
    public List generateList() throws IOException
    {
        List filesToCopy = new ArrayList();
        if (_root != null)
        {
            FileIterator fi = new FileIterator(_root);
            while (fi.hasNext())
            {
                File f = (File) fi.next();
                filesToCopy.add(FileUtils.getCanonicalPath(f));
            }
        }
        return filesToCopy;
    }

}
