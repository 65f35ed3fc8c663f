/*
 * Turns file names into Swing icons by asking the platform shell for the icon of the named file,
 * or of an empty temporary file with the same name, caching results per extension in separate
 * large and small access-ordered caches; when the shell gives nothing, Metal look-and-feel default
 * file icons are used. It also converts names, URLs, bytes, streams, Icons and Images into
 * ImageIcons, and renders an icon to GIF bytes bound into the root naming context. Rendering
 * paints over a TRANSPARENT_BG_COLOR fill that a transparency filter then keys out. The
 * synchronized methods are static and so share the class lock.
 */
package com.ixleria.util;

import com.ixleria.graphics.GifEncoder;
import com.ixleria.graphics.GraphicsUtils;
import com.ixleria.graphics.TransparentFilter;
import com.ixleria.io.FileUtils;
import com.ixleria.io.StreamLocator;
import com.ixleria.io.StreamUtils;
import com.ixleria.naming.ContextManager;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

import sun.awt.shell.ShellFolder;

/**
 * Utility class for manipulating icons.
 */
public class IconUtils {

    /**
     * Capacity of each LRUCache; the 501st distinct key evicts the least recently used one.
     */
    static final int MAX_ENTRIES = 500;

    public static LookAndFeel LAF = new MetalLookAndFeel();
    public static final Canvas DUMMY_CANVAS = new Canvas();
    /**
     * Fill painted behind an icon before rendering and handed to the transparency filters to key
     * out.
     */
    public static final Color TRANSPARENT_BG_COLOR = new Color(0xefefef);
    /**
     * Both caches are keyed by file extension in doGetIcon and are touched only inside methods
     * holding the class lock.
     */
    static Map smallIconsCache = new LRUCache();
    static Map largeIconsCache = new LRUCache();
    /**
     * Passed straight to ShellFolder.getIcon, where true asks for the large icon.
     */
    static boolean LARGE = true;
    static boolean SMALL = false;
    static Log log = LogFactory.getLog(IconUtils.class);
    /**
     * Read once when the class loads, so raising the log level later does not turn on tracing
     * here.
     */
    static boolean trace = log.isTraceEnabled();
    public static final int MAX_GIF_COLORS = 256;

    public static Icon getLargeFileIcon(String file) {
        return doGetIcon(file, largeIconsCache, LARGE);
    }

    public static Icon getSmallFileIcon(String file) {
        return doGetIcon(file, smallIconsCache, SMALL);
    }

    public static Icon getSmallFolderIcon() {
        return getSmallFileIcon(System.getProperty("user.dir"));
    }

    public static Icon getLargeFolderIcon() {
        return getLargeFileIcon(System.getProperty("user.dir"));
    }

    /**
     * Stores under the given string, while doGetIcon looks up by extension, so the entry is found
     * only for files whose extension equals that string.
     */
    public static synchronized void addLargeFileIcon(String file, Icon icon) {
        largeIconsCache.put(file, icon);
    }

    public static synchronized void addSmallFileIcon(String file, Icon icon) {
        smallIconsCache.put(file, icon);
    }

    public static ImageIcon getImageIcon(Object icon) {
        if (trace) {
            log.trace("loadIcon(" + icon + ")");
        }
        ImageIcon img = null;
        try {
            if (icon instanceof String) {
                // UIManager.getIcon returns null for an unknown key, and getImageIcon(null)
                // matches no branch and returns null, which moves on to the next attempt.
                img = getImageIcon(UIManager.getIcon((String) icon));
                if (img == null) {
                    try {
                        // Next tries the name as a resource located by StreamLocator, then as an
                        // image file path; failures in either are ignored.
                        byte[] content = StreamUtils.read2Array(StreamLocator.findStream(icon));
                        if (content != null) {
                            img = new ImageIcon(content);
                        }
                    } catch (Exception e) {
                    }
                }
                if (img == null) {
                    try {
                        img = new ImageIcon((String) icon);
                    } catch (Exception e) {
                    }
                }
            } else if (icon instanceof URL) {
                img = new ImageIcon((URL) icon);
            } else if (icon instanceof byte[]) {
                img = new ImageIcon((byte[]) icon);
            } else if (icon instanceof InputStream) {
                img = new ImageIcon(StreamUtils.read2Array((InputStream) icon));
            } else if (icon instanceof Icon) {
                img = createImageIcon((Icon) icon);
            } else if (icon instanceof Image) {
                img = new ImageIcon((Image) icon);
            }
        } catch (Throwable t) {
            // Any failure, errors included, is logged and yields null; types not listed above also
            // yield null.
            log.warn("error loading icon: " + icon, t);
        }
        if (trace) {
            log.trace(" <- " + img);
        }
        return img;
    }

    /**
     * Encoding and binding failures are printed rather than thrown; the bound Resource holds the
     * GIF bytes under path.
     */
    public static synchronized void saveIcon(Icon icon, String path) throws IOException {
        final int w = icon.getIconWidth();
        final int h = icon.getIconHeight();

        Image image =
                new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(TRANSPARENT_BG_COLOR);
        g.fillRect(0, 0, w, h);
        icon.paintIcon(DUMMY_CANVAS, g, 0, 0);
        TransparentFilter tf = new TransparentFilter(TRANSPARENT_BG_COLOR);
        FilteredImageSource source = new FilteredImageSource(image.getSource(), tf);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GifEncoder encoder = new GifEncoder(source, baos);
            encoder.encode();
            ContextManager.getRootContext().bind(path, new Resource(baos.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ************************** Internal Methods ******************************

    protected synchronized static Icon doGetIcon(String file, Map cache, boolean sz) {
        try {
            if (file == null) {
                file = "___none___";
            }
            final String ext = FileUtils.getFileExtension(file);
            final String nme = FileUtils.getFileName(file);
            final String mimeType = URLConnection.getFileNameMap().getContentTypeFor(nme);

            // One shell lookup serves every file with the same extension: after a.txt is resolved,
            // b.txt is answered from the cache.
            Icon ico = (Icon) cache.get(ext);
            if (ico == null) {
                // peek at the file system
                boolean deleteTempFile = false;
                File f = null;
                try {
                    f = new File(file);
                    if (!f.exists()) {
                        deleteTempFile = true;
                        // A missing file without an extension is treated as a folder; this returns
                        // before the cache put below, and the folder lookup re-enters the class
                        // lock.
                        if (ext == null || ext.equals("")) {
                            // no extension, let's FAKE it & return a folder icon
                            return sz == LARGE ? getLargeFolderIcon()
                                    : getSmallFolderIcon();
                        } else {
                            // create a temporary file with the same name to ask the shell for its icon
                            String tmpDir =
                                    ContextManager.getContextPath(
                                    ContextManager.getTempContext());
                            // An empty file of the same name in the temp context directory lets
                            // the shell report the icon for that extension; the finally block
                            // deletes it, with deleteOnExit as a backstop.
                            f = new File(tmpDir, FileUtils.getFileName(nme));
                            f.deleteOnExit();
                            f.createNewFile();
                        }
                    }
                    Image img = ShellFolder.getShellFolder(f).getIcon(sz);
                    if (img != null) {
                        ico = new ImageIcon( img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (deleteTempFile && f != null) {
                        f.delete();
                    }
                }
            }

            // fall back to the look and feel's default file icons

            if (ico == null) {
                // Large size uses the large default; small tries the small default, then the
                // generic file icon.
                if (sz == LARGE) {
                    ico = LAF.getDefaults().getIcon("FileView.largeFileIcon");
                } else {
                    ico = LAF.getDefaults().getIcon("FileView.smallFileIcon");
                    if (ico == null) {
                        ico = LAF.getDefaults().getIcon("FileView.fileIcon");
                    }
                }
            }
            if (ico != null) {
                // Normalizes shell and look-and-feel icons to ImageIcon before caching.
                ico = getImageIcon(ico);
            }
            if (ico != null) {
                // Only found icons are cached, so a failed lookup is retried on the next call for
                // that extension.
                cache.put(ext, ico);
            }
            return ico;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ImageIcons pass through unchanged; other Icons are painted at their own size onto an ARGB
     * image over the fill color, which is then made transparent.
     */
    protected static ImageIcon createImageIcon(Icon ico) {
        if (!(ico instanceof ImageIcon)) {
            final int w = ico.getIconWidth();
            final int h = ico.getIconHeight();
            Image img;
            img =
                    new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            Graphics g = img.getGraphics();
            g.setColor(TRANSPARENT_BG_COLOR);
            g.fillRect(0, 0, w, h);
            ico.paintIcon(DUMMY_CANVAS, g, 0, 0);
            img = GraphicsUtils.makeColorTransparent(img, TRANSPARENT_BG_COLOR);
            ico = new ImageIcon(img);
        }
        return (ImageIcon) ico;
    }

    // ************************ Nested Classes *********************************

    protected static class LRUCache extends LinkedHashMap {

        public LRUCache() {
            // Access order (true) makes get move an entry to the end, and removeEldestEntry runs
            // after each put, evicting the least recently used entry once size passes MAX_ENTRIES.
            super(MAX_ENTRIES + 1, 0.75f, true);
        }

        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
        }
    }
}
