/*
 * Builds time-based UUID strings: createOid takes a timestamp, splits it into low, middle and high
 * time fields, adds a clock sequence and a six-byte node id, stamps version and variant bits and
 * formats the 16 bytes as dashed hex. The node id and the starting clock sequence are set once in
 * the static initializer, from the MACADDR system property or else from random bytes. The last
 * timestamp and the clock sequence are shared static state; a repeated timestamp bumps the
 * sequence so consecutive results still differ.
 */
package com.ixleria.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class UuidUtils {

    private static final short UUID_LENGTH = 16;
    public byte[] binOid = new byte[UUID_LENGTH];


    private String macAddressHex = null;

    private static final short SHORT_FIELD_BYTES = 8;
    private static final byte LOOPBACK_FIRST_OCTET = (byte) 127;
    private static final short BYTE_MASK = 255;
    private static final short HIGH_NIBBLE_MASK = 240;
    private static final short LOW_NIBBLE_MASK = 15;

    private static final int CLOCK_SEQ_MODULUS = (1 << 14);

    private static int clockSequence;
    private static byte[] nodeId;
    /**
     * Not final, and set in the static block before generateNodeId runs; until then it holds 0.
     */
    private static short NODE_LENGTH;
    private static Random random;
    private static long lastTimestamp;

    private static final long LOW_32_BITS_MASK = 0xFFFFFFFFL;
    private static final long MID_16_BITS_MASK = 0xFFFF00000000L;
    private static final long HIGH_BITS_MASK = 0xFFF000000000000L;

    private static final short INT_BITS_SHIFT = 32;
    private static final short TIME_HIGH_SHIFT = 48;
    private static final byte VERSION_FLAG = 0x10;
    private static final byte VARIANT_FLAG = (byte) 0x80;
    private static final long TIME_LOW_OFFSET = 711573504L;
    private static final long GREGORIAN_OFFSET = 100627167068160L;

    static {
        clockSequence = 0;
        NODE_LENGTH = 6;
        // random must exist before generateNodeId can be called further down.
        random = new Random(System.currentTimeMillis());
        lastTimestamp = 0;
        String macAddress = System.getProperty("MACADDR");
        try {
            // A missing or malformed MACADDR that makes the hex parse throw falls back to a random
            // node; a value longer than six bytes contributes only its first six.
            nodeId = StringUtils.bytesFromHexString(macAddress);
        }
        catch (RuntimeException rt) {
            nodeId = generateNodeId();
        }
        if (nodeId.length < NODE_LENGTH) {
            System.err.println("StartupError: MACADDR not defined properly in " + "System.properties");
            nodeId = generateNodeId();
        }
        // Java's remainder keeps the sign, so the sequence lies between -16383 and 16383;
        // writeBytes stores only its low 16 bits.
        clockSequence = random.nextInt();
        clockSequence %= CLOCK_SEQ_MODULUS;
    }

    private static synchronized void advanceClockSequence() {
        ++clockSequence;
        clockSequence %= CLOCK_SEQ_MODULUS;
    }

    private static synchronized void setLastTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    private static long nextTimestamp() {
        long timestamp = GREGORIAN_OFFSET + (1000L * System.currentTimeMillis());
        // A timestamp not later than the last one, as with two calls in the same millisecond, is
        // still returned but advances the clock sequence; only later timestamps are recorded.
        if (timestamp <= lastTimestamp) {
            advanceClockSequence();
        }
        else {
            setLastTimestamp(timestamp);
        }
        return timestamp;
    }

    // writes value big-endian into node[start .. start + length - 1]
    private static void writeBytes(final byte[] node, long value, final int start, final int length) {
        // Example: start 4, length 2 writes the lowest byte to node[5], shifts right eight bits,
        // then writes the next byte to node[4]; the loop stops once i has reached start.
        int i = (start + length) - 1;
        do {
            node[i] = (byte) (value & BYTE_MASK);
            value >>>= SHORT_FIELD_BYTES;
        }
        while (i-- > start);
    }

    private static byte[] generateNodeId() {
        byte[] node = new byte[NODE_LENGTH];
        random.nextBytes(node);
        // Sets the top bit of the first byte; the last byte is replaced by the host address's last
        // octet unless that address starts with 127, and a failed host lookup keeps it random.
        node[0] = (byte) (VARIANT_FLAG | node[0]);
        try {
            byte[] host = InetAddress.getLocalHost().getAddress();
            if (LOOPBACK_FIRST_OCTET != host[0]) {
                node[node.length - 1] = host[host.length - 1];
            }
        }
        catch (UnknownHostException un) {
        }
        return node;
    }

    private static String formatWithDashes(final String noDashOid) {
        StringBuffer bf = new StringBuffer(noDashOid);
        // Each insert shifts later characters right, so a 32-character hex string comes out in
        // groups of 8-4-4-4-12.
        bf.insert(8, '-');
        bf.insert(13, '-');
        bf.insert(18, '-');
        bf.insert(23, '-');
        return bf.toString();
    }

    // Synchronized, so that two calls in the same millisecond never share a clock sequence.
    public static synchronized String createOid() {
        String oid = null;
        byte[] node = new byte[UUID_LENGTH];
        long timestamp = nextTimestamp();
        // Timestamp bits 0 to 31 go to bytes 0-3, bits 32 to 47 to bytes 4-5 and bits 48 to 59 to
        // bytes 6-7; the clock sequence fills bytes 8-9 and the node id bytes 10-15.
        long timeLow = (timestamp & LOW_32_BITS_MASK);
        long mid16 = timestamp & MID_16_BITS_MASK;
        long high = timestamp & HIGH_BITS_MASK;
        long timeMid = mid16 >>> INT_BITS_SHIFT;
        long timeHigh = high >>> TIME_HIGH_SHIFT;
        writeBytes(node, timeLow, 0, 4);
        writeBytes(node, timeMid, 4, 2);
        writeBytes(node, timeHigh, 6, 2);
        writeBytes(node, clockSequence, 8, 2);
        System.arraycopy(nodeId, 0, node, 10, NODE_LENGTH);
        // The top nibble of byte 6 becomes the version; byte 8 keeps the low six bits, the top of
        // the 14-bit clock sequence, and then gets the variant bit.
        node[6] &= (byte) (BYTE_MASK >>> 4);
        node[6] |= VERSION_FLAG;
        node[8] &= (byte) (BYTE_MASK >>> 2);
        node[8] |= VARIANT_FLAG;
        String midOid = StringUtils.stringFromBytes(node);
        oid = formatWithDashes(midOid);
        return oid;
    }

    public static void main(String args[]) {
        System.out.println(createOid());
    }
}
