/*
 * Exercises the io helpers on temporary folders and in-memory data: copying and walking file
 * trees, relative paths, the package's URL parsing, piping, rewinding, splitting and metering
 * streams, resource lookup, and an HTTP-backed deferred stream against a local server. tree builds
 * top.txt and sub/deeper/leaf.txt under src for several tests.
 */
package com.ixleria.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File tree() throws Exception {
		File src = folder.newFolder("src");
		new File(src, "sub/deeper").mkdirs();
		Files.write(new File(src, "top.txt").toPath(), "top".getBytes());
		Files.write(new File(src, "sub/deeper/leaf.txt").toPath(), "leaf".getBytes());
		return src;
	}

	@Test
	public void fileCopierCopiesTheTreeFromARelativePath() throws Exception {
		File src = tree();
		File dest = new File(folder.getRoot(), "dest");
		// The source is given relative to the working directory and with a trailing slash.
		String relative = new File(".").getCanonicalFile().toPath().relativize(src.getCanonicalFile().toPath()) + "/";
		// The result is 2 for the tree's two files, and both land at their relative places.
		assertEquals(2, FileCopier.copyDirectory(relative, dest.getPath()));
		assertEquals("leaf", new String(Files.readAllBytes(new File(dest, "sub/deeper/leaf.txt").toPath())));
		assertEquals("top", new String(Files.readAllBytes(new File(dest, "top.txt").toPath())));
		File flat = new File(folder.getRoot(), "flat");
		FileCopier.copyDirectoryFiles(src, flat);
		// copyDirectoryFiles copies only the files directly in the folder, so sub is left out.
		assertEquals(Arrays.asList("top.txt"), Arrays.asList(flat.list()));
	}

	@Test
	public void fileCopierChecksTimestampsOnlyWhenAsked() throws Exception {
		File src = folder.newFile("a.txt");
		File dest = folder.newFile("b.txt");
		Files.write(src.toPath(), "new".getBytes());
		Files.write(dest.toPath(), "newer".getBytes());
		// The source is dated 1000000 ms after the epoch, older than the freshly written
		// destination.
		src.setLastModified(1000000L);
		// With the last argument true the older source does not replace the destination; with
		// false it is copied regardless.
		FileCopier.copyFile(src, dest, true, true);
		assertEquals("newer", new String(Files.readAllBytes(dest.toPath())));
		FileCopier.copyFile(src, dest, true, false);
		assertEquals("new", new String(Files.readAllBytes(dest.toPath())));
		try {
			FileCopier.copyFile(new File(folder.getRoot(), "missing.txt"), dest, true, false);
			fail("the source is missing");
		} catch (IOException expected) {
		}
	}

	@Test
	public void fileIteratorAndListGenerator() throws Exception {
		File src = tree();
		List names = new ArrayList();
		for (FileIterator files = new FileIterator(src.getPath()); files.hasNext();) {
			names.add(((File) files.next()).getName());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("leaf.txt", "top.txt"), names);
		File root = folder.newFolder("walk");
		for (String dir : new String[] {"d1", "d2"}) {
			new File(root, dir).mkdir();
			Files.write(new File(root, dir + "/f.txt").toPath(), dir.getBytes());
		}
		final File unlisted = root.listFiles()[0];
		List found = new ArrayList();
		// The filter throws SecurityException for files in the first listed folder; the walk goes
		// on and yields only the other folder's f.txt.
		for (FileIterator files = new FileIterator(root.getPath(), file -> {
			if (file.getParentFile().equals(unlisted)) throw new SecurityException("no listing");
			return true;
		}); files.hasNext();) {
			found.add(((File) files.next()).getParentFile());
		}
		assertEquals(1, found.size());
		// The path climbs out of sub again; the list holds canonical paths, which the TreeSet
		// sorts.
		List paths = new FileListGenerator(src.getPath() + "/sub/../").generateList();
		assertEquals(Arrays.asList(new File(src, "sub/deeper/leaf.txt").getCanonicalPath(), new File(src, "top.txt").getCanonicalPath()),
				new ArrayList(new java.util.TreeSet(paths)));
	}

	@Test
	public void relativePaths() {
		assertEquals(".working/temp", FileUtils.getRelativePath("/opt/app", "/opt/app/.working/temp"));
		assertEquals(".working/temp", FileUtils.getRelativePath("/opt/app/", "/opt/app/.working/temp"));
		// /opt/application starts with the text /opt/app but not with /opt/app plus a separator,
		// so it is returned whole.
		assertEquals("/opt/application", FileUtils.getRelativePath("/opt/app", "/opt/application"));
		assertEquals("", FileUtils.getRelativePath("/opt/app", "/opt/app"));
	}

	@Test
	public void urlsParseHostPortAndRelativePaths() {
		// URL is the package's own class. A base with no path gains a slash, a relative spec
		// resolves against the page's folder without its query, and a spec starting with a slash
		// replaces the whole path.
		URL base = new URL(null, "http://host:8080");
		assertEquals("http://host:8080/", base.toString());
		URL page = new URL(base, "something/below/home.html?x=1");
		assertEquals("http://host:8080/something/below/home.html?x=1", page.toString());
		assertEquals("http://host:8080/something/below/some.gif", new URL(page, "some.gif").toString());
		assertEquals("http://host:8080/home", new URL(page, "/home").toString());
		// Two URLs from the same text are equal and hash alike, so the set keeps one.
		assertEquals(1, new HashSet(Arrays.asList(new URL(null, "http://host/a"), new URL(null, "http://host/a"))).size());
	}

	@Test
	public void streamsPipeRewindSplitAndDiscard() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		final List totals = new ArrayList();
		// Ten bytes are piped with a total of 10; the listener records its first argument and must
		// see 100 twice.
		StreamUtils.pipe(new ByteArrayInputStream(new byte[10]), out, true, true, new MeteredInputStreamAdapter(10) {
			public void increment(long step, long bytes) {
				totals.add(step);
			}
		});
		assertEquals(10, out.size());
		assertEquals(Arrays.asList(100L, 100L), totals);

		RewindableInputStream rewindable = new RewindableInputStream(new ByteArrayInputStream("abcde".getBytes()));
		rewindable.read();
		rewindable.read();
		// After two reads, reset goes back to the first byte, so all five bytes are read.
		rewindable.reset();
		assertEquals("abcde", new String(StreamUtils.read2Array(rewindable)));

		ByteArrayOutputStream one = new ByteArrayOutputStream();
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		PrintStream split = new SplitPrintStream(new PrintStream(one), new PrintStream(two));
		split.println("both");
		split.flush();
		assertEquals("both" + System.lineSeparator(), one.toString());
		assertEquals(one.toString(), two.toString());

		new DoNothingOutputStream().write(new byte[3]);
		InputStream located = StreamLocator.findStream("config/log4j.xml");
		assertTrue(new String(StreamUtils.read2Array(located)).contains("LOG_FILE"));
	}

	@Test
	public void meteredStreamCountsWhatItReads() throws Exception {
		final List steps = new ArrayList();
		// A total of 4 makes each byte worth 25 percent; the listener gets the percent and the
		// running byte count.
		MeteredInputStream metered = new MeteredInputStream(new ByteArrayInputStream(new byte[4]), 4, new IMeteredInputStreamListener() {
			public void increment(long percent, long bytes) {
				steps.add(percent + "@" + bytes);
			}
		});
		for (int i = 0; i < 4; i++) {
			assertEquals(0, metered.read());
		}
		assertEquals(-1, metered.read());
		assertEquals(-1, metered.read());
		// Four reads report 25, 50, 75 and 100 percent; the two end-of-stream reads add only one
		// more 100@4.
		assertEquals(Arrays.asList("25@1", "50@2", "75@3", "100@4", "100@4"), steps);
	}

	@Test
	public void deferredStreamReadsHttpThroughTheFactoryClient() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer picks the longest matching context, so /file/missing answers 404 while /file
		// serves the body.
		server.createContext("/file/missing", exchange -> {
			exchange.sendResponseHeaders(404, 3);
			exchange.getResponseBody().write("no!".getBytes());
			exchange.close();
		});
		server.createContext("/file", exchange -> {
			byte[] body = "served".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
			DeferredInputStream deferred = new DeferredInputStream((String) null, url);
			assertArrayEquals("served".getBytes(), StreamUtils.read2Array(deferred));
			// With one pooled connection, a second failed request gets it only if the first gave it back.
			MultiThreadedHttpConnectionManager pool = new MultiThreadedHttpConnectionManager();
			pool.setMaxConnectionsPerHost(1);
			HttpClient client = new HttpClient(pool);
			client.getParams().setConnectionManagerTimeout(2000);
			for (int i = 0; i < 2; i++) {
				DeferredInputStream missing = new DeferredInputStream((String) null, url + "/missing");
				missing.setHttpClient(client);
				try {
					missing.read();
					fail("not found");
				} catch (IOException e) {
					// The error message ends with the reason phrase of the 404 response.
					assertTrue(e.getMessage(), e.getMessage().endsWith("Not Found"));
				}
			}
		}
		finally {
			server.stop(0);
		}
	}
}
