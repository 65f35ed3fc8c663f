/*
 * Tests the naming layer: the working and config contexts that ContextManager places under a
 * folder named by a system property, a ChainedContext that reads through several contexts and
 * writes to a file context, and DirectoryUtils copying and locale lookup. Helpers build jar bytes
 * in memory, read a Resource's text, and open a FileDirContext over a fresh temporary folder.
 */
package com.ixleria.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.naming.resources.FileDirContext;
import org.apache.naming.resources.Resource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NamingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and entry text, so an odd count throws on the missing text.
	 */
	static byte[] jar(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			jar.putNextEntry(new JarEntry(namesAndTexts[i]));
			jar.write(namesAndTexts[i + 1].getBytes());
			jar.closeEntry();
		}
		jar.close();
		return bytes.toByteArray();
	}

	static String text(Object resource) throws Exception {
		return new String(com.ixleria.io.StreamUtils.read2Array(((Resource) resource).streamContent()));
	}

	/**
	 * Each call needs a name not yet used in this test, because TemporaryFolder.newFolder fails on
	 * an existing folder.
	 */
	FileDirContext dir(String name) throws Exception {
		FileDirContext context = new FileDirContext();
		context.setDocBase(folder.newFolder(name).getPath());
		return context;
	}

	@Test
	public void workingAndConfigContextsUnderTheWorkingFolder() throws Exception {
		File working = new File(folder.getRoot(), "work");
		System.setProperty(ContextManager.WORKING_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, working.getPath());
		assertEquals(working.getPath(), ContextManager.getContextPath(ContextManager.getWorkingContext()));
		// Asking for the working context is expected to create its folder.
		assertTrue(working.isDirectory());
		// The config context for a path sits under working/config plus that canonical path, so the
		// folder is made first.
		new File(working, "config/" + folder.getRoot().getCanonicalPath()).mkdirs();
		String config = ContextManager.getContextPath(ContextManager.getConfigContext(folder.getRoot().getCanonicalPath()));
		assertEquals(new File(working, "config/" + folder.getRoot().getCanonicalPath()).getCanonicalPath(), config);
	}

	@Test
	public void configOverrideOutsideTheCurrentFolderIsUsedAsItIs() throws Exception {
		File conf = folder.newFolder("conf");
		System.setProperty(ContextManagerImpl.CONFIG_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, conf.getPath());
		try {
			assertEquals(conf.getCanonicalPath(), ContextManager.getContextPath(ContextManager.getConfigContext()));
		}
		finally {
			// The override is cleared so that other tests get the default config context.
			System.clearProperty(ContextManagerImpl.CONFIG_CONTEXT_PATH_SYSTEM_PROPERTY_KEY);
		}
	}

	@Test
	public void chainedContextRenameKeepsTheFile() throws Exception {
		FileDirContext files = dir("renamed");
		ChainedContext chain = new ChainedContext();
		chain.addContext(files);
		chain.bind("a.txt", new Resource("kept".getBytes()));
		chain.rename("a.txt", "b.txt");
		assertEquals("kept", text(files.lookup("b.txt")));
		// The two-argument lookup is expected to return null for the old name instead of a
		// resource.
		assertNull(chain.lookup("a.txt", true));
	}

	@Test
	public void chainedContextReadsInOrderWritesToFilesAndClosesTwice() throws Exception {
		FileDirContext files = dir("files");
		JarContext jar = new JarContext("lib.jar", jar("a.txt", "from jar", "b.txt", "last entry"));
		ChainedContext chain = new ChainedContext();
		// Contexts are read in the order they were added: the jar, then the files, then the class
		// path, which is added for reading only.
		chain.addContext(jar);
		chain.addContext(files);
		chain.addReadContext(new ClassLoaderContext());
		chain.bind("a.txt", new Resource("from files".getBytes()));
		// a.txt exists in both the jar and the file context, and the earlier jar wins; the bind
		// went to the file context, as the check below shows.
		assertEquals("from jar", text(chain.lookup("a.txt")));
		assertEquals("last entry", text(chain.lookup("b.txt")));
		assertTrue(text(chain.lookup("config/log4j.xml")).contains("LOG_FILE"));
		assertNull(chain.lookup("missing", true));
		assertEquals("from files", text(files.lookup("a.txt")));
		// The jar context is closed again after the chain's close, and neither call is expected to
		// throw.
		chain.close();
		jar.close();
	}

	@Test
	public void directoryUtilsCopyAndLocalize() throws Exception {
		FileDirContext src = dir("src");
		src.bind("messages.properties", new Resource("plain".getBytes()));
		src.bind("messages_fr.properties", new Resource("french".getBytes()));
		DirectoryUtils.createSubcontext(src, "sub").bind("x.txt", new Resource("x".getBytes()));
		FileDirContext dest = dir("dest");
		DirectoryUtils.copyResources(src, dest);
		assertEquals("x", text(DirectoryUtils.getResource("sub/x.txt", dest)));
		assertNotNull(DirectoryUtils.getContext("sub", dest));
		// fr_CA finds messages_fr.properties, while German has no match and falls back to the base
		// file.
		assertEquals("french", text(DirectoryUtils.findLocalizedResource("messages.properties", dest, Locale.CANADA_FRENCH)));
		assertEquals("plain", text(DirectoryUtils.findLocalizedResource("messages.properties", dest, Locale.GERMAN)));
	}
}
