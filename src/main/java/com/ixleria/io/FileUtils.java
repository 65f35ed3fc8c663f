package com.ixleria.io;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Returns path relative to base, e.g. base "/opt/app" and path "/opt/app/.working/temp" give
	 * ".working/temp". A path that is not under base is returned as it is.
	 */
	public static String getRelativePath(String base, String path) {
		if (base != null && path != null) {
			String prefix = base.endsWith("/") || base.endsWith(File.separator) ? base : base + File.separator;
			if (path.equals(base)) {
				return "";
			}
			if (path.startsWith(prefix)) {
				return path.substring(prefix.length());
			}
		}
		return path;
	}

	public static String getCanonicalPath(File file) throws IOException {
		return file.getCanonicalPath();
	}
}
