/*
 * Exercises the database exporter and importer against two PostgreSQL databases, source and
 * target, located through system properties, environment variables or localhost defaults. export
 * fills the source with XML-special text and a null, creates the same table in the target and
 * exports to a single zip; the tests import it, read key metadata, check escaping, a failing
 * command-line run and a cross-driver import without DDL files.
 */
package com.ixleria.db.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixleria.xml.XmlUtils;

/**
 * Round trip through PostgreSQL on localhost, as .ci/run sets it up.
 */
public class DBExportImportTest {

	static final String DRIVER = "org.postgresql.Driver";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String setting(String property, String env, String dflt) {
		// A system property wins over the environment variable, which wins over the default; with
		// neither set, the source database is security_source on localhost.
		String value = System.getProperty(property, System.getenv(env));
		return value == null ? dflt : value;
	}

	static ConnectionInformation connection(String which, String driver) {
		String url = setting("db.url." + which, "DB_URL_" + which.toUpperCase(), "jdbc:postgresql://localhost:5432/security_" + which);
		return new ConnectionInformation(url, setting("db.user", "DB_USER", "security"), setting("db.password", "DB_PASSWORD", "security"), driver);
	}

	static void execute(ConnectionInformation info, String sql) throws Exception {
		Connection connection = info.getConnection();
		try {
			connection.createStatement().execute(sql);
			connection.commit();
		}
		finally {
			connection.close();
		}
	}

	static String rows(ConnectionInformation info) throws Exception {
		Connection connection = info.getConnection();
		try {
			ResultSet rs = connection.createStatement().executeQuery("SELECT id, name, born, note FROM roundtrip ORDER BY id");
			StringBuilder text = new StringBuilder();
			while (rs.next()) {
				// One line per row in id order as id|name|born|note, so two databases compare as a
				// single string; a null note prints as null.
				text.append(rs.getInt(1)).append('|').append(rs.getString(2)).append('|').append(rs.getTimestamp(3)).append('|').append(rs.getString(4)).append('\n');
			}
			return text.toString();
		}
		finally {
			connection.close();
		}
	}

	File export() throws Exception {
		ConnectionInformation source = connection("source", DRIVER);
		String table = "DROP TABLE IF EXISTS roundtrip; CREATE TABLE roundtrip (id integer PRIMARY KEY, name text, born timestamp, note text)";
		// The table comment holds & and quotes, and the rows hold < & > and a NULL, so the export
		// has to escape them and the import restore them.
		execute(source, table + "; COMMENT ON TABLE roundtrip IS 'Customers & \"friends\"'");
		execute(source, "INSERT INTO roundtrip VALUES (1, 'Ann <&> \"q\"', '2001-02-03 04:05:06', NULL), (2, 'Bob', '1999-12-31 23:59:59', 'x')");
		execute(connection("target", DRIVER), table);
		File dir = new File(folder.getRoot(), "out");
		new DBExporter(dir, source).exportData();
		File[] zips = dir.listFiles();
		// The export directory must hold exactly one file, the zip that is returned.
		assertEquals(1, zips.length);
		return zips[0];
	}

	@Test
	public void exportedTableImportsIntoAnotherDatabase() throws Exception {
		// application.id names the prefix, so demo.version is the version the importer must
		// report.
		System.setProperty("application.id", "demo");
		System.setProperty("demo.version", "1.2.3");
		File zip = export();
		ZipFile zipFile = new ZipFile(zip);
		assertNotNull(zipFile.getEntry(".meta.inf"));
		assertNotNull(zipFile.getEntry("roundtrip.xml"));
		zipFile.close();

		File drop = folder.newFile("drop.ddl");
		File add = folder.newFile("add.ddl");
		// The drop file removes the primary key and the add file restores it; both are handed to
		// the importer.
		Files.write(drop.toPath(), "ALTER TABLE roundtrip DROP CONSTRAINT roundtrip_pkey\n".getBytes());
		Files.write(add.toPath(), "ALTER TABLE roundtrip ADD PRIMARY KEY (id)\n".getBytes());
		ConnectionInformation target = connection("target", DRIVER);
		DBImporter importer = new DBImporter(zip, target);
		importer.setDropConstraintsFile(drop);
		importer.setAddConstraintsFile(add);
		assertEquals("1.2.3", importer.versionInfo.getVersion());
		importer.importData();

		String expected = rows(connection("source", DRIVER));
		// Confirms the source really holds the special characters and the null, the timestamp
		// printing with .0, before comparing the target's rows with it.
		assertTrue(expected, expected.startsWith("1|Ann <&> \"q\"|2001-02-03 04:05:06.0|null\n2|Bob|"));
		assertEquals(expected, rows(target));
	}

	@Test
	public void keysAreReadPerSchemaAndNamesAndValuesEscapedOnce() throws Exception {
		ConnectionInformation source = connection("source", DRIVER);
		// Three tables: roundtrip in public with integer keys 1 and 2, an empty roundtrip in
		// schema other keyed by text, and coded with a text key holding b.
		execute(source, "DROP TABLE IF EXISTS roundtrip; CREATE TABLE roundtrip (id integer PRIMARY KEY); INSERT INTO roundtrip VALUES (1), (2);"
				+ " DROP SCHEMA IF EXISTS other CASCADE; CREATE SCHEMA other; CREATE TABLE other.roundtrip (code text PRIMARY KEY);"
				+ " DROP TABLE IF EXISTS coded; CREATE TABLE coded (code text PRIMARY KEY); INSERT INTO coded VALUES ('b')");
		Connection connection = source.getConnection();
		List keys = new ArrayList();
		try {
			for (Object table : TableDefinition.buildTableDefinitions(connection)) {
				TableDefinition definition = (TableDefinition) table;
				keys.add(definition.getSchema() + "." + definition.getName() + "=" + definition.getPkColumnDefinition().getName() + ":" + definition.getHighestPk());
			}
		}
		finally {
			// The extra schema and table are dropped before asserting, so a failure does not leave
			// them behind.
			connection.close();
			execute(source, "DROP SCHEMA other CASCADE; DROP TABLE coded");
		}
		Collections.sort(keys);
		// Same-named tables in two schemas keep their own key columns, id and code; the highest
		// key is 2 for the integer key and -1 for both text keys, empty or not.
		assertEquals(Arrays.asList("other.roundtrip=code:-1", "public.coded=code:-1", "public.roundtrip=id:2"), keys);

		TableDefinition named = new TableDefinition(null, null, "a&b", "TABLE", null);
		// The name a&b parses back unchanged, so the XML escapes it exactly once.
		assertEquals("a&b", XmlUtils.loadXml(named.toXML()).getDocumentElement().getAttribute("name"));
		DBColumn column = new DBColumn();
		column.setValue("<&>");
		// Calling toXML twice gives the same text and leaves the stored value unescaped.
		assertEquals(column.toXML(), column.toXML());
		assertEquals("<&>", column.getValue());
	}

	@Test
	public void failedRunEndsWithAnErrorStatus() throws Exception {
		File properties = folder.newFile("connection.properties");
		Files.write(properties.toPath(), "database.driverClass=org.postgresql.Driver\ndatabase.jdbcUrl=jdbc:postgresql://localhost:5432/no_such_database\n".getBytes());
		// The command-line main runs an export against a database that does not exist; output is
		// discarded and only the exit status, 1, is checked.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				DBExportImportMain.class.getName(), "export", properties.getPath(), folder.newFolder("none").getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, process.exitValue());
	}

	@Test
	public void importFromAnotherDriverNeedsTheDdlFiles() throws Exception {
		File zip = export();
		try {
			// A target driver class other than the source's makes importData demand add and drop
			// constraint files, here unset.
			new DBImporter(zip, connection("target", "org.example.OtherDriver")).importData();
			fail();
		}
		catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("You must set an Add and Drop constraint file"));
		}
	}
}
