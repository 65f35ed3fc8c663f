package com.ixleria.license.util;

public class StringScrambler {

	/**
	 * Output position y of each 8-char block takes input position SHUFFLE_ORDER[y]. This must stay
	 * a permutation of 0-7 so unscramble can invert it. "abcdefgh" becomes "ehcabgdf" before
	 * substitution.
	 */
	private static final int[] SHUFFLE_ORDER = new int[] {4, 7, 2, 0, 1, 6, 3, 5};
	/**
	 * Read by index in step with PLAIN_CHARS, so it must be at least as long.
	 */
	static String SHUFFLED_CHARS = "I9pUoQlSPKDHN0WYwBO514zbEVRACFaXfreGLvchZg2dksMiy3J8m7q6tjxuTn"; 
	static String PLAIN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"; 
	
	public static String scramble(String plain) {
		// extend string to multiple of 8
		while((plain.length() % 8) != 0)
			plain = plain+" ";
		// Spaces pad the length to a multiple of 8, so length 5 gets 3. Spaces are not in
		// PLAIN_CHARS, so they survive substitution. Empty input returns empty.
		int toScramble = plain.length();
		
		// scramble bytes in each octet
		StringBuffer sb = new StringBuffer(plain);
		for(int x = 0; (x*8) < toScramble; x++) {			// for each octet (block of 8 bytes)
			char[] tmp = new char[8];
			for(int y = 0; y < 8; y++) {					// for each byte
				tmp[y] = sb.charAt(SHUFFLE_ORDER[y]+(x*8));
			}
			for(int y = 0; y < 8; y++) {
				sb.setCharAt(y+(x*8), tmp[y]);
			}
		}
		
		// change the string
		for(int x=0; x < toScramble; x++) {
			sb.setCharAt(x, scramble(sb.charAt(x)));			
		}
		
		return sb.toString();
	}
	
	public static String unscramble(String input) {
		String plain;
		// extend string to multiple of 8
		while((input.length() % 8) != 0) {
			input = input+" ";
		}
		int toScramble = input.length();
		
				
		// unscramble bytes in each octet
		StringBuffer sb = new StringBuffer(input);
		for(int x = 0; (x*8) < toScramble; x++) {			// for each octet (block of 8 bytes)
			char[] tmp = new char[8];
			for(int y = 0; y < 8; y++) {					// for each byte
				// Each char goes back to the block position it was taken from.
				tmp[SHUFFLE_ORDER[y]] = sb.charAt(y+(x*8));
			}
			for(int y = 0; y < 8; y++) {
				sb.setCharAt(y+(x*8), tmp[y]);
			}
		}
		
		// change the string back; the padding spaces are kept
		for(int x=0; x < toScramble; x++) {
			sb.setCharAt(x, unscramble(sb.charAt(x)));
		}
		
		plain = sb.toString();
		return plain;
	}

	public static char scramble(char c) {
		int t = PLAIN_CHARS.length();
		for(int x=0; x < t; x++) {
			if(PLAIN_CHARS.charAt(x) == c) {
				return SHUFFLED_CHARS.charAt(x);
			}
		}
		// Characters outside PLAIN_CHARS pass through unchanged.
		return c;
	}
	
	public static char unscramble(char c) {
		int t = SHUFFLED_CHARS.length();
		for(int x=0; x < t; x++) {
			if(SHUFFLED_CHARS.charAt(x) == c) {
				return PLAIN_CHARS.charAt(x);
			}
		}
		return c;
	}
	
	public static void main(String[] args) {
		String s = StringScrambler.scramble("http://www.licensing.example?userName=jane.doe&something=soemthing");
		System.out.println(s);
		s = StringScrambler.unscramble(s);
		System.out.println(s);
	}

}
