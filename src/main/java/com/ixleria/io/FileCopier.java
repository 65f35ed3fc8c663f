package com.ixleria.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for copying single files, flat directories and whole trees. Overloads without
 * flags pass true for overwrite and timestamp checking.
 */
public class FileCopier
{

    /**
     * Copies an existing file to a new location.
     * @param srcPath path to existing file.
     * @param destPath path to new file.
     * @throws IOException
     */
    public static void copyFile(String srcPath, String destPath) throws IOException
    {
        copyFile(srcPath, destPath, true);
    }

    /**
     * Copies an existing file to a new location.
     * @param srcPath path to existing file.
     * @param destPath path to new file.
     * @param overright should we overwrite an existing file.
     */
    public static void copyFile(String srcPath, String destPath, boolean overright)
            throws IOException
    {
        copyFile(srcPath, destPath, overright, true);
    }

    /**
     * Copies an existing file to a new location.
     * @param srcPath path to existing file.
     * @param destPath path to new file.
     * @param overright should we overwrite an existing file.
     * @param checkTimestamp should we compare timestamps and only do an overright if the source
     * file is newer?  Set to true if you just need to ensure the file exists or set to false if
     * you need a straight overwrite.
     */
    public static void copyFile(String srcPath, String destPath, boolean overright,
            boolean checkTimestamp) throws IOException
    {
        copyFile(new File(srcPath), new File(destPath), overright, checkTimestamp);
    }

    /**
     * Copies an existing file to a new location.
     * @param source source file.
     * @param dest destination file.
     * @throws IOException
     */
    public static void copyFile(File source, File dest) throws IOException
    {
        copyFile(source, dest, true);
    }

    /**
     * Copies an existing file to a new location.
     * @param source source file.
     * @param dest destination file.
     * @param overright should we overwrite an existing file?
     * @throws IOException
     */
    public static void copyFile(File source, File dest, boolean overright) throws IOException
    {
        copyFile(source, dest, overright, true);
    }

    /**
     * Copies an existing file to a new location.
     * @param source source file.
     * @param dest destination file.
     * @param overright should we overwrite an existing file?
     * @throws IOException
     */
    public static void copyFile(File source, File dest, boolean overright, boolean checkTimestamp)
            throws IOException
    {
        // do some simple checks first
        if (checkTimestamp == true && dest.lastModified() >= source.lastModified())
            return;
        // With overwriting off, an existing destination is always kept, whatever the timestamps
        // are.
        if (dest.exists() && overright == false)
        {
            return;
        }

        // The whole source is transferred from offset 0. FileOutputStream creates or truncates
        // the destination first. A failure is passed on, once both channels are closed.
        FileChannel sourceChannel = new FileInputStream(source).getChannel();
        FileChannel destChannel = null;
        try
        {
            destChannel = new FileOutputStream(dest).getChannel();
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        }
        finally
        {
            sourceChannel.close();
            if (destChannel != null)
                destChannel.close();
        }
    }

    /**
     * Copies all of the files in this directory to the directory specified by the second parameter.
     * This does not copy the directories.
     * @param srcDir source directory.
     * @param destDir destination directory.
     * @throws IOException
     */
    public static void copyDirectoryFiles(String srcDir, String destDir) throws IOException
    {
        copyDirectoryFiles(srcDir, destDir, true);
    }

    /**
     * Copies all of the files in this directory to the directory specified by the second parameter.
     * This does not copy the directories.
     * @param srcDir source directory.
     * @param destDir destination directory.
     * @param overwrite do we want to overwrite files with the same name in the destination
     * directory.
     * @throws IOException
     */
    public static void copyDirectoryFiles(String srcDir, String destDir, boolean overwrite)
            throws IOException
    {
        copyDirectoryFiles(new File(srcDir), new File(destDir), overwrite);
    }

    /**
     * Copies all of the files in this directory to the directory specified by the second parameter.
     * This does not copy the directories. This will create the directory if it does not exist.
     * @param srcDir source directory.
     * @param destDir destination directory.
     * @throws IOException
     */
    public static void copyDirectoryFiles(File srcDir, File destDir) throws IOException
    {
        copyDirectoryFiles(srcDir, destDir, true);
    }

    /**
     * Copies all of the files in this directory to the directory specified by the second parameter.
     * This does not copy the directories. This will create the directory if it does not exist.
     * @param srcDir source directory.
     * @param destDir destination directory.
     * @param overwrite do we want to overwrite files with the same name in the destination
     * directory.
     * @throws IOException
     */
    public static void copyDirectoryFiles(File srcDir, File destDir, boolean overwrite)
            throws IOException
    {
        // create the destination dir if it does not exist
        if (destDir.exists() == false)
            destDir.mkdirs();
        // Copying only happens when both paths are directories after the mkdirs attempt; otherwise
        // the call does nothing.
        if (srcDir.isDirectory() && srcDir.exists() && destDir.isDirectory())
        {
            File[] files = srcDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                // Subdirectories are skipped: only the files are copied.
                if (file.isDirectory())
                    continue;
                File newFile = new File(destDir, file.getName());
                // Timestamp checking defaults to true here.
                copyFile(file, newFile, overwrite);
            }
        }
    }

    public static int copyDirectory(String sourceDir, String destDir) throws IOException
    {
        return copyDirectory(sourceDir, destDir, true, true);
    }

    /**
     * Copies every file found under sourceDir, at any depth, to the same relative place under
     * destDir.
     */
    public static int copyDirectory(String sourceDir, String destDir, boolean overwrite,
            boolean checkTimestamp) throws IOException
    {
        // The list holds canonical paths, so the directory they are cut by is made canonical too.
        sourceDir = FileUtils.getCanonicalPath(new File(sourceDir));
        FileListGenerator generator = new FileListGenerator(sourceDir);
        List files = generator.generateList();
        return copyDirectory(sourceDir, destDir, overwrite, checkTimestamp, files);
    }

    /**
     * Each entry must start with sourceDir exactly, character for character, because
     * createNewFileName cuts the prefix off by length. The count includes every listed file, even
     * those copyFile skips.
     */
    public static int copyDirectory(String sourceDir, String destDir, boolean overwrite,
            boolean checkTimestamp, List filesToCopy) throws IOException
    {
        String source = "";
        String newFileName = "";
        int copied = 0;
        Iterator iter = filesToCopy.iterator();
        while (iter.hasNext())
        {
            source = (String) iter.next();
            newFileName = createNewFileName(sourceDir, destDir, source);
            // Parent directories are created first, because FileOutputStream cannot create them.
            createDirs(newFileName);
            copyFile(source, newFileName, overwrite, checkTimestamp);
            copied++;
        }
        return copied;
    }

    /**
     * Creates any directories needed for the new file.
     * @param newFileName string of the file name.
     * @throws IOException
     */
    protected static void createDirs(String newFileName) throws IOException
    {
        // Splits on the platform separator only. A name without one has no parent directory to
        // create.
        int index = newFileName.lastIndexOf(System.getProperty("file.separator"));
        if (index >= 0)
        {
            String path = newFileName.substring(0, newFileName
                    .lastIndexOf(System.getProperty("file.separator")));
            (new File(path)).mkdirs();
        }
    }

    /**
     * Replaces the source directory prefix of a file name with the destination directory.
     * @param sourceDir source directory.
     * @param destDir destination directory.
     * @param oldFileName file name inside the source directory.
     * @return the file name inside the destination directory.
     */
    protected static String createNewFileName(String sourceDir, String destDir, String oldFileName)
    {
        // Example: sourceDir "/src", destDir "/out" and "/src/a/b.txt" give "/out/a/b.txt".
        // Trailing slashes are not normalised, so both directories must agree on them.
        String name = oldFileName.substring(sourceDir.length());
        String newFileName = destDir + name;
        return newFileName;
    }

    /**
     * args[0] is the source tree and args[1] is the destination. Errors are printed, not rethrown.
     */
    public static void main(String[] args)
    {
        try
        {
            FileCopier.copyDirectory(args[0], args[1]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
