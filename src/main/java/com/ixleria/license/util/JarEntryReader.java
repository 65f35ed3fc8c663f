package com.ixleria.license.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads file entries in a jar file.
 * 
 */
public class JarEntryReader {

	// constants describing jar file format
    private static final int END_HEADER_LEN = 22;
	/**
	 * Offsets within the 22-byte end of central directory record, per the ZIP format.
	 */
	private static final int ENTRY_COUNT_OFFSET = 10;
	private static final int CENTRAL_DIR_OFFSET_OFFSET = 16;
    /**
     * A central header has 46 fixed bytes, then name, extra and comment. The extra and comment
     * lengths follow the name length, at +30 and +32.
     */
    private static final int CENTRAL_HEADER_LEN = 46;
    private static final int CENTRAL_NAME_LEN_OFFSET = 28;
    private static final int LOCAL_HEADER_LEN = 30;
    private static final int CENTRAL_COMMENT_LEN_OFFSET = 32;
    private static final int LOCAL_HEADER_OFFSET_OFFSET = 42;
    /**
     * These are the standard ZIP signatures 0x02014b50, 0x06054b50 and 0x04034b50, read
     * little-endian. They are long because readUInt returns long.
     */
    private static final long CENTRAL_SIGNATURE = 33639248L;
    private static final long END_SIGNATURE = 101010256L;
    private static final long LOCAL_SIGNATURE = 67324752L;
    
    /**
     * Offsets within the 30-byte local file header.
     */
    private static final int METHOD_OFFSET = 8;
    private static final int CRC_OFFSET = 14;
    private static final int COMPRESSED_SIZE_OFFSET = 18;
    private static final int SIZE_OFFSET = 22;
    private static final int NAME_LEN_OFFSET = 26;
    private static final int EXTRA_LEN_OFFSET = 28;
    
    // underlying file reading stream wrapper
	private BufferInputStream reader;
	
	// JarEntry representing the current entry
	private JarEntry currentEntry;
	// index of the current entry
	private int currentIndex = -1;
	// input stream for the current entry
	private InputStream entryStream;
	
	// position of the data for the current entry
	private int entryDataOffset;
	// table mapping entry names to indexes
	private HashMap entryIndexByName = new HashMap();
	// table mapping entry indexes to offsets;
	private ArrayList entryOffsets = new ArrayList();
	
	// logging
	protected Log log = LogFactory.getLog("com.ixleria.license.util.JarEntryReader");
	/**
	 * Sampled once at construction, so later log level changes do not affect trace output here.
	 */
	protected boolean traceEnabled = log.isTraceEnabled(); 
	
	/**
	 * Constructor
	 * @param byteStream - the jar file contents
	 * @throws IOException
	 */
	public JarEntryReader(byte[] byteStream) throws IOException {
		this.reader = new BufferInputStream(byteStream);

		// The directory is read eagerly, so data without a valid end record or central directory
		// fails here with IOException.
		readDirectory();
		if(traceEnabled) { log.trace(this); }
	}
	
	/**
	 * List contents
	 * @return String
	 */
	public String toString() {
		if(this.traceEnabled) 
		{
			StringBuffer sb = new StringBuffer("JarEntryReader:\r\n");
			sb.append("  - contents:\r\n");
			Iterator iter = entryIndexByName.keySet().iterator();
			while(iter.hasNext()) {			
				String key = (String) iter.next();
				sb.append("    - ").append(key).append(",").append(entryIndexByName.get(key)).append("\r\n");
			}
			return sb.toString();
		}
		else
			return super.toString();
	}
	
	/**
	 * Position to beginning of central directory.  We will read to the central directory entries to 
	 * find all of the entries then restore the previous position.
	 * @throws IOException
	 */
	private void readDirectory() throws IOException {
		// The position is restored even when reading fails.
		int pos = reader.getPosition();
		try {
			readCentralDirectory();
		}
		finally {
			reader.setPosition(pos);
		}
	}
	
	/**
	 * Read the next sequential entry in the jar file.
	 * @return JarEntry
	 * @throws IOException
	 */
	public JarEntry getNextJarEntry() throws IOException {
		// currentIndex starts at -1, so the first call reads entry 0. Past the last entry this
		// returns null and currentIndex stays unchanged.
		closeStream();
		return getJarEntry(currentIndex+1);
	}
	
	/**
	 * Read the JarEntry by name.
	 * @param name - the name of the entry to be read.
	 * @return JarEntry - null if the entry doesn't exist
	 * @throws IOException
	 */
	public JarEntry getJarEntry(String name) throws IOException {
		closeStream();
		if(traceEnabled) { log.trace("getJarEntry("+name+")"); }
		int index = entryPosition(name);
		if(index >= 0) {
			return getJarEntry(index);
		}
		return null;
	}
	
	/**
	 * Read the jar entry with index i.
	 * @param i - the index of the next entry
	 * @return JarEntry - null if the next jar entry doesn't exist
	 * @throws IOException
	 */
	public JarEntry getJarEntry(int i) throws IOException {
		// Clearing first means an unknown index returns null rather than the previous entry.
		closeStream();
		if(traceEnabled) { log.trace("getJarEntry("+i+")"); }
		if(positionToEntry(i)) {
			currentEntry = this.readLocalEntry();
			if(currentEntry != null) {
				// Data begins right after the local header, name and extra field just read.
				entryDataOffset = reader.getPosition();
				currentIndex = i;
			}
		}
		return currentEntry;
	}
	
	/**
	 * Read the JarEntry at the file's current position
	 * @return JarEntry - null of the next jar entry doesn't exist
	 * @throws IOException
	 */
	private JarEntry readLocalEntry() throws IOException {
		JarEntry ze = null;
		byte[] entryHeader = new byte[LOCAL_HEADER_LEN];
		// Any short read or wrong signature yields null instead of an exception.
		int i = reader.read(entryHeader);
		if(i == entryHeader.length) {
			long sig = readUInt(entryHeader, 0);
			if(sig == LOCAL_SIGNATURE) {
				int nameLen = readUShort(entryHeader, NAME_LEN_OFFSET);
				byte[] name = new byte[nameLen];
				if(reader.read(name) == name.length) {
					// This constructor takes each byte as one char with a zero high byte, so
					// non-ASCII names come out byte by byte. The index keys are decoded the same
					// way, so lookups match.
					ze = new JarEntry(new String(name, 0));
					// Sizes and CRC come from the local header, not the central directory.
					ze.setCompressedSize(readUInt(entryHeader, COMPRESSED_SIZE_OFFSET));
					ze.setCrc(readUInt(entryHeader, CRC_OFFSET));
					ze.setMethod(readUShort(entryHeader, METHOD_OFFSET));
					ze.setSize(readUInt(entryHeader, SIZE_OFFSET));

					int extraLen = readUShort(entryHeader, EXTRA_LEN_OFFSET);
					if(extraLen > 0) {
						byte[] extraBytes = new byte[extraLen];
						if(reader.read(extraBytes) == extraBytes.length) {
							ze.setExtra(extraBytes);
						}
					}
				}
			}
		}
		
		return ze;
	}
	
	/**
	 * Return the input stream to the current entry's contents
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream getInputSteam() throws IOException {
		if(currentEntry == null) {
			return null;
		}

		// Seeks on every call, so each call restarts at the entry's first data byte.
		reader.setPosition(entryDataOffset);
		
		// Set-up the return stream
		if(currentEntry.getMethod() == ZipEntry.DEFLATED) {
			// deflated stream inflates directly from the reader
			entryStream = new PooledInflaterStream(reader);
		}
		else {
			// stored stream requires a constant byte array stream
			byte[] entryData = new byte[(int) currentEntry.getSize()];
			// Stored entries are read wholly into memory, and the size is cast to int.
			reader.read(entryData);
			entryStream = new ByteArrayInputStream(entryData);
		}
		
		return entryStream;
	}
	
	/**
	 * Releases the entry stream and
	 * clears the current entry info. 
	 * @throws IOException
	 */
	public void closeStream() throws IOException {
		// Only drops the references; the stream itself is not closed here.
		if(currentEntry != null) {
			currentEntry = null;
			if(entryStream != null) {
				entryStream = null;
			}
		}
	}
	
	/**
	 * Position pointer to a particular entry
	 * @param i - the index of the entry
	 * @return boolean - true if the position was found
	 * @throws IOException
	 */
	public boolean positionToEntry(int i) throws IOException {
		boolean result = false;
		if(traceEnabled) { log.trace("positionToentry("+i+")"); }
		int position = -1;
		// Out-of-range indexes, including -1, return false and leave the position unchanged.
		if(i >= 0 && i < entryOffsets.size()) {
			Integer p = (Integer) entryOffsets.get(i);
			if(p != null) {
				position = p.intValue();
				this.reader.setPosition(position);
				result = true;
			}
		}
		
		log.trace("<- " + result);
		return result;
	}
	
	/**
	 * Get index of a particular entry
	 * @param entryName - the name of the entry
	 * @return int - the index of the entry or -1
	 */
	public int entryPosition(String entryName) {
		// index of entry
		Integer i = (Integer) entryIndexByName.get(entryName);
		if(traceEnabled) { log.trace("entryPosition(" + entryName + ")"); }
		if(i == null && traceEnabled) {
			log.debug("  - can't find entry");
			log.debug(this);			
		}
		
		if(i != null)
			return i.intValue();
		
		return -1;
	}
	
	/**
	 * Position pointer to the data section of an entry
	 * @param i - the index of the entry
	 * @return boolean - true if the position was found
	 * @throws IOException
	 */
	public boolean positionToEntryData(int i) throws IOException {
		if(positionToEntry(i)) {
			byte[] localHeader = new byte[300];
			// Only the 30 fixed bytes are read. The name and extra lengths come from the local
			// header, which may differ from the central directory copy.
			this.reader.read(localHeader, 0, LOCAL_HEADER_LEN);
			int nameLen = readUShort(localHeader, NAME_LEN_OFFSET);
			int extraLen = readUShort(localHeader, EXTRA_LEN_OFFSET);
			this.reader.skip(nameLen+extraLen);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the central directory info
	 * @throws IOException
	 */
	private void readCentralDirectory() throws IOException {
		byte[] byteBuffer = new byte[4096];
		// The position after readToEnd is the file end where the backward search starts.
		reader.readToEnd();
		if(findEndCentralDir(reader.getPosition())) {
			reader.read(byteBuffer, 0, END_HEADER_LEN);
			// The count is 16-bit. The offset is cast to int, so it must be below 2^31.
			int entryCount = readUShort(byteBuffer, ENTRY_COUNT_OFFSET);
			long offset = readUInt(byteBuffer, CENTRAL_DIR_OFFSET_OFFSET);
			
			// Iterate through entries and save entry offsets
			reader.setPosition((int) offset);
			for(int i=0; i < entryCount; i++) {
				reader.read(byteBuffer, 0, CENTRAL_HEADER_LEN);
				// Any entry without the central signature aborts the whole read.
				if(readUInt(byteBuffer, 0) != CENTRAL_SIGNATURE) {
					throw new IOException("central directory entry invalid");
				}
				int nameLen = readUShort(byteBuffer, CENTRAL_NAME_LEN_OFFSET);
				int extraLen = readUShort(byteBuffer, CENTRAL_NAME_LEN_OFFSET+2);
				int commentLen = readUShort(byteBuffer, CENTRAL_COMMENT_LEN_OFFSET);
				int entryOffset = (int) readUInt(byteBuffer, LOCAL_HEADER_OFFSET_OFFSET);
				byte[] name = new byte[nameLen];
				reader.read(name);
				reader.skip(extraLen+commentLen);
				// The list index equals the entry's order in the central directory. With duplicate
				// names the map keeps the last index, while the list keeps both.
				entryOffsets.add(new Integer(entryOffset));
				this.entryIndexByName.put(new String(name,0), new Integer(entryOffsets.size()-1));
				if(this.traceEnabled) log.trace("JarEntry: " + new String(name,0) + " - " + (entryOffsets.size()-1));
			}
		}
		else {
			throw new IOException("unable to locate central directory end record");
		}
	}
	
	/**
	 * Position file to the end signature
	 * @param endPos - the end position of the file
	 * @return boolean - returns true if able to locate the end central directory record
	 * 			and sets pointer to the position of the signature
	 * @throws IOException
	 */
	private boolean findEndCentralDir(int endPos) throws IOException {
		
		if(traceEnabled) log.trace("findEndCentralDir(" + endPos + ")");
		byte[] byteBuffer = new byte[4];
		// locate the end central directory end record
		int pos = 0;
		try {
			// start checking at end of file
			pos = endPos;
			// iterate backward looking for end signature
			// when found leave the reader at the position of the end signature
			while(pos > 0) {
				// Checks 4 bytes at pos-22 and steps back one byte at a time, which skips a
				// trailing archive comment. The match nearest the end wins. For a 1000-byte file
				// the first probe is at 978.
				reader.setPosition(pos-END_HEADER_LEN);
				reader.read(byteBuffer);
				if(readUInt(byteBuffer, 0) == END_SIGNATURE) {
					// reset to beginning of signature
					reader.setPosition(pos-END_HEADER_LEN);
					if(traceEnabled) log.trace("<- true (" + (pos-END_HEADER_LEN) + ")");
					return true;
				}
				--pos;
			}
		}
		catch(Throwable t) {
			// Any error, including a probe before the start of the data, ends the search with
			// false. The caller then throws IOException.
			log.debug("Error locating central directory end record:" + t.getMessage());
		}
	
		if(traceEnabled) log.trace("<- false");
		return false;
	}
	
	/**
	 * Read an unsigned little-endian 16 bit value
	 * @param b
	 * @param offset
	 * @return
	 */
	private static final int readUShort(byte[] b, int offset) {
		// Masking with 0xff undoes byte sign extension, so bytes 0x34, 0x12 give 0x1234.
		return (b[offset] & 0xff) | ((b[offset+1] & 0xff) << 8);
	}
	
	/**
	 * Read an unsigned little-endian 32 bit value
	 * @param b
	 * @param offset
	 * @return
	 */
	private static final long readUInt(byte[] b, int offset) {
		// Returned as long so values of 2^31 and above stay positive.
		return ((long) readUShort(b, offset)) | (((long) readUShort(b, offset+2)) << 16);
	}


}
