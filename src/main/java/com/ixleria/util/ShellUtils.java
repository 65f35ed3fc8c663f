/*
 * Opens an existing file through a Windows shell command, or hands a path starting with "http" to
 * BrowserControl.displayURL. A null path, or a missing path not starting with "http", does
 * nothing.
 */
package com.ixleria.util;

import com.ixleria.io.FileUtils;

import java.io.File;

public class ShellUtils {
  public static void openFile(String __filePath) throws Exception {
    if (__filePath != null) {
      File file = new File(__filePath);
  
      if (file.exists()) {
        String[] cmds = new String[3];
        cmds[0] = "cmd.exe";
        cmds[1] = "/c";
        cmds[2] = FileUtils.getCanonicalPath(file);
  
        Runtime.getRuntime().exec(cmds);
      } else if (__filePath.startsWith("http")) {
        BrowserControl.displayURL(__filePath);
      }
    }
  }  
}
