/*
 * Static helpers that export Swing labels and tree structures as HTML. Text is escaped with
 * optional word-break hints, label icons become img tags, style ranges become b, i and font tags,
 * and tree rows get connector images. Image and resource files go into the cache directory under
 * the resource provider's directory, and the static writtenFiles set records what has been claimed
 * so each file is normally written once. setResourceProvider must be called before any cache-file
 * or img-src call, because the default provider throws UnsupportedOperationException.
 */
package com.app.ui.html;

import com.io.files.FileUtil2;
import com.ui.platform.TextUtil;
import com.ui.widgets.Icons;
import com.ui.widgets.StyledTextSplitter;
import com.ui.widgets.UrlImageIcon;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class HtmlWriter {
   /**
    * Client property key: writeEscapedText reads a String[] of tag names under it and turns those
    * escaped tags back into real markup.
    */
   public static final Object HTML_TAGS_KEY = "htmlTags";

   private static final String TREE_PATH_PREFIX = "tree/";

   private static final String TEE_PLUS_ICON = "tree/menu_tee_plus_18.gif";
   private static final String BAR_ICON = "tree/menu_bar_18.gif";
   private static final String CORNER_ICON = "tree/menu_corner_18.gif";
   private static final String CORNER_MINUS_ICON = "tree/menu_corner_minus_18.gif";
   private static final String CORNER_PLUS_ICON = "tree/menu_corner_plus_18.gif";
   private static final String TRANSPARENT_PIXEL = "tree/pixel_transparent_1.gif";
   private static final String TEE_ICON = "tree/menu_tee_18.gif";
   private static final String TEE_MINUS_ICON = "tree/menu_tee_minus_18.gif";

   /**
    * Files claimed so far through claimFile, shared by every cache writer; isWritten requires a
    * file both to be on disk and to be recorded here.
    */
   private static HashSet<File> writtenFiles = new HashSet<File>();

   private static ResourceProvider resourceProvider = new UnsupportedResourceProvider();

   public static void setResourceProvider(ResourceProvider provider) {
      resourceProvider = provider;
   }

   private HtmlWriter() {
   }

   public static String newlinesToBr(String text) {
      // Text without newlines is returned as is. split drops trailing empty pieces, so "a\nb"
      // gives "a<br/>b" and "a\n" gives "a".
      if (text.indexOf('\n') < 0) {
         return text;
      }

      StringBuffer sb = new StringBuffer();

      String[] lines = text.split("\n");
      for (int i = 0; i < lines.length; i++) {
         if (i > 0) {
            sb.append("<br/>");
         }
         sb.append(lines[i]);
      }

      return sb.toString();
   }

   public static String insertWordBreaks(String text) {
      int length = text.length();
      StringBuffer sb = new StringBuffer(length);
      // Adds "<wbr />" after $, ., _, \ and /, so "java.lang" becomes "java.<wbr />lang". A '/'
      // right after '<' gets no break, so closing tags such as "</b>" stay whole.
      for (int i = 0; i < length; i++) {
         char c = text.charAt(i);
         switch (c) {
            case '$':
            case '.':
            case '_':
            case '\\':
               sb.append(c);
               sb.append("<wbr />");
               break;

            case '/':
               if (i > 0 && text.charAt(i - 1) == '<') {
                  sb.append(c);
                  break;
               }
               sb.append(c);
               sb.append("<wbr />");
               break;

            default:
               sb.append(c);
         }
      }
      return sb.toString();
   }

   public static boolean isWritten(String name, File cacheDir) {
      File f = resolveCacheFile(cacheDir, name);
      return f.exists() && writtenFiles.contains(f);
   }

   public static boolean hasImage(String name, File cacheDir) {
      return isWritten(name, cacheDir);
   }

   /**
    * Tries base.png, base_2.png, base_3.png and so on, returning the first name not on disk; if
    * base.png and base_2.png exist the result is "base_3.png". Nothing is claimed.
    */
   public static String uniqueImageName(String base, File cacheDir) {
      File f;
      int count = 1;
      do {
         String suffix = count == 1? "" : "_" + count;
         f = resolveCacheFile(cacheDir, base + suffix + ".png");
         count++;
      } while (f.exists());
      return f.getName();
   }

   public static void saveWhiteImage(String path, File cacheDir) {
      File f = resolveCacheFile(cacheDir, path);
      // The file is claimed before the resource is looked up, so a path without a resource stays
      // claimed and is not retried.
      if (!claimFile(f)) {
         return;
      }

      URL url = findResource(path);
      if (url == null) {
         return;
      }

      try {
         BufferedImage original = ImageIO.read(url.openStream());
         // Drawing onto an opaque RGB image filled with white drops transparency: transparent
         // pixels come out white. The result is always PNG, whatever extension the path has.
         BufferedImage image = new BufferedImage(original.getWidth(), original.getHeight(), BufferedImage.TYPE_INT_RGB);
         Graphics2D g2 = image.createGraphics();
         g2.setColor(Color.white);
         g2.fillRect(0, 0, image.getWidth(), image.getHeight());
         g2.drawImage(original, null, 0, 0);

         ImageIO.write(image, "PNG", f);

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   private static URL findResource(String path) {
      // Asks the resource provider first and falls back to Icons.getImageUrl; a path found by
      // neither is logged to standard output and yields null.
      URL url = resourceProvider.findResource(path);
      if (url == null) {
         url = Icons.getImageUrl(path);
      }
      if (url == null) {
         System.out.println("no URL for " + path);
      }
      return url;
   }

   public static String writePixelImage(Color color, File cacheDir) {
      StringBuffer path = new StringBuffer("pixel_");
      // The name holds the hex ARGB value, so opaque red (0xffff0000) gives "pixel_ffff0000.png";
      // the same color always maps to the same file.
      path.append(Integer.toHexString(color.getRGB()));
      path.append(".png");
      String pathStr = path.toString();

      File file = resolveCacheFile(cacheDir, pathStr);
      if (claimFile(file)) {
         BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
         Graphics g = image.getGraphics();
         g.setColor(color);
         g.drawLine(0, 0, 0, 0);
         g.dispose();

         // writeImage claims the file again; when the file already exists on disk that second
         // claim fails and the existing file is kept.
         writeImage(image, pathStr, cacheDir);
      }

      return pathStr;
   }

   public static void writeImage(BufferedImage image, String name, File cacheDir) {
      File file = resolveCacheFile(cacheDir, name);
      if (!claimFile(file)) {
         return;
      }

      try {
         ImageIO.write(image, "PNG", file);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static void copyResource(String path, File cacheDir) {
      File f = resolveCacheFile(cacheDir, path);
      if (!claimFile(f)) {
         return;
      }

      // Creates the subdirectories of nested paths such as "tree/menu_bar_18.gif", which
      // resolveCacheFile does not.
      File parentDir = f.getParentFile();
      if (!parentDir.exists()) {
         parentDir.mkdirs();
      }

      URL url = findResource(path);
      if (url == null) {
         return;
      }

      FileOutputStream output = null;
      try {
         InputStream input = url.openStream();
         output = new FileOutputStream(f);

         FileUtil2.copyStream(input, output);

         output.close();
         input.close();

      } catch (IOException x) {
         // On IOException the stack trace is printed and the output stream closed if it was
         // opened.
         x.printStackTrace();
         try {
            if (output != null) {
               output.close();
            }
         } catch (IOException ignore) {
         }
      }
   }

   public static String escapeHtml(String s) {
      return escapeHtmlText(s, true, false);
   }

   /**
    * Escapes characters that carry special meaning to HTML.
    */
   public static String escapeHtmlText(String s, boolean fullEscape, boolean escapeQuotes) {
      // Word breaks are inserted first, so the loop below must pass each seven-character "<wbr />"
      // through instead of escaping its '<'; "a<b" still becomes "a&lt;b".
      if (fullEscape) {
         s = insertWordBreaks(s);
      }

      int length = s.length();
      StringBuffer sb = new StringBuffer(length);
      for (int i = 0; i < length; i++) {
         char c = s.charAt(i);
         switch (c) {
            case '\n':
               sb.append("<br/>");
               break;

            case '&':
               sb.append("&amp;");
               break;

            case '<':
               if (length - i >= 7 && s.substring(i, i + 7).equals("<wbr />")) {
                  sb.append("<wbr />");
                  // Together with the loop's i++, this skips all seven characters of the break
                  // tag.
                  i += 6;
                  continue;
               }
               sb.append("&lt;");
               break;

            case '>':
               sb.append("&gt;");
               break;

            case '\"':
               if (escapeQuotes) {
                  sb.append("&quot;");
                  break;
               }
               sb.append(c);
               break;

            // The micro sign is written as a numeric character reference.
            case '\u00b5':
               sb.append("&#181;");
               break;

            default:
               sb.append(c);
         }
      }
      return sb.toString();
   }

   public static void writeImgTag(PrintWriter out, String image, int width, int height, boolean space) {
      writeImgTagAligned(out, image, width, height, space, null);
   }

   /**
    * With image "a.png", size 18 and alignment "left" this prints <img height="18" width="18"
    * border="0" align="left" hspace="0" vspace="0" src="DIR/a.png" />, where DIR is the provider's
    * resource directory; space appends a non-breaking space.
    */
   public static void writeImgTagAligned(PrintWriter out, String image, int width, int height, boolean space, String alignment) {
      out.print("<img height=\"");
      out.print(height);
      out.print("\" width=\"");
      out.print(width);
      out.print("\" border=\"0\" ");
      if (alignment != null) {
         out.print("align=\"");
         out.print(alignment);
         out.print("\" ");
      }
      out.print("hspace=\"0\" vspace=\"0\" src=\"");
      writeImgSrc(out, image);
      out.print("\" />");
      if (space) {
         out.print("&nbsp;");
      }
   }

   /**
    * The src is the provider directory plus the image name, the same layout resolveCacheFile
    * writes below cacheDir.
    */
   public static void writeImgSrc(PrintWriter out, String image) {
      out.print(resourceProvider.getResourceDirectory());
      out.print('/');
      out.print(image);
   }

   public static File resolveCacheFile(File cacheDir, String path) {
      // mkdir creates just this one level, so cacheDir itself must already exist.
      File dir = new File(cacheDir, resourceProvider.getResourceDirectory());
      if (!dir.exists()) {
         dir.mkdir();
      }
      return new File(dir, path);
   }

   /**
    * Returns true unless the file both exists and is already recorded; in that case nothing is
    * added.
    */
   private static boolean claimFile(File f) {
      if (!f.exists() || !writtenFiles.contains(f)) {
         writtenFiles.add(f);
         return true;
      }
      return false;
   }

   /**
    * Copies the eight connector images that writeTreeIndent and writeTreeConnector refer to.
    */
   public static void copyTreeIcons(File cacheDir) {
      copyResource(TEE_PLUS_ICON, cacheDir);
      copyResource(BAR_ICON, cacheDir);
      copyResource(CORNER_ICON, cacheDir);
      copyResource(CORNER_MINUS_ICON, cacheDir);
      copyResource(CORNER_PLUS_ICON, cacheDir);
      copyResource(TRANSPARENT_PIXEL, cacheDir);
      copyResource(TEE_ICON, cacheDir);
      copyResource(TEE_MINUS_ICON, cacheDir);
   }

   public static void writeTreeIndent(PrintWriter out, TreePath path) {
      Object[] nodes = path.getPath();
      // Skips the root and the node itself: for root, a, b, c one column each is written for a and
      // b, a vertical bar when that ancestor has a later sibling and a transparent spacer when it
      // is the last child. Every node must be a DefaultMutableTreeNode.
      for (int i = 1; i < nodes.length - 1; i++) {
         String icon;
         boolean hasSibling = ((DefaultMutableTreeNode) nodes[i]).getNextSibling() != null;
         if (hasSibling) {
            icon = BAR_ICON;
         } else {
            icon = TRANSPARENT_PIXEL;
         }
         writeImgTagAligned(out, icon, 18, 18, false, "left");
      }
   }

   public static void writeTreeConnector(PrintWriter out, boolean leaf, boolean hasSibling, boolean expanded) {
      String icon;
      // Tee shapes are used when more siblings follow and corners for the last child; non-leaves
      // add minus when expanded and plus when collapsed.
      if (leaf) {
         icon = hasSibling? TEE_ICON : CORNER_ICON;
      } else {
         if (expanded) {
            icon = hasSibling? TEE_MINUS_ICON : CORNER_MINUS_ICON;
         } else {
            icon = hasSibling? TEE_PLUS_ICON : CORNER_PLUS_ICON;
         }
      }
      writeImgTagAligned(out, icon, 18, 18, false, "left");
   }

   public static void writeLabelLine(PrintWriter out, JLabel label, File cacheDir) {
      writeLabel(label, cacheDir, out);
      out.print("<br />\n");
   }

   public static void writeLabel(JLabel label, File cacheDir, PrintWriter out) {
      writeLabelContent(label, cacheDir, out, true);
   }

   public static void writeLabelContent(JLabel label, File cacheDir, PrintWriter out, boolean forceLabelText) {
      boolean writeLabelText;

      Icon icon = label.getIcon();
      writeLabelText = false;

      // A UrlImageIcon is saved as a white-backed copy under its name and referenced by an img
      // tag; an HtmlRenderable icon writes its own markup.
      if (icon != null) {
         if (icon instanceof UrlImageIcon) {
            UrlImageIcon iconUrl = (UrlImageIcon) label.getIcon();
            if (iconUrl != null) {
               String path = iconUrl.getName();
               HtmlWriter.saveWhiteImage(path, cacheDir);

               HtmlWriter.writeImgTagAligned(out, path, iconUrl.getIconWidth(), iconUrl.getIconHeight(), true, "absmiddle");
               writeLabelText = true;
            }
         } else if (icon instanceof HtmlRenderable) {
            ((HtmlRenderable) icon).writeHtml(out, cacheDir);
            writeLabelText = true;
         }
      }

      // && binds tighter than ||: text is written when it is non-blank, or when forceLabelText is
      // set and no icon was written, in which case blank text becomes "&nbsp;".
      if (label.getText() != null && label.getText().trim().length() > 0 || forceLabelText && !writeLabelText) {
         writeLabelText(label, out);
      }
   }

   public static void writeLabelText(JLabel label, PrintWriter out) {
      String text = label.getText();
      if (text == null || text.trim().length() == 0) {
         out.print("&nbsp;");
      }
      else if (label instanceof StyledLabel) {
         StyledLabel styledLabel = (StyledLabel) label;
         StyleRange[] ranges = styledLabel.getStyleRanges();

         // Each styled segment is wrapped in the opening and closing tags for its range, with its
         // text escaped.
         if (ranges.length > 0) {
            java.util.List<StyledTextSplitter.Segment> segments = StyledTextSplitter.splitByStyles(styledLabel, ranges);

            for (StyledTextSplitter.Segment segment : segments) {
               writeStyle(segment.getRange(), true, out);
               writeEscapedText(segment.getText(), out, label);
               writeStyle(segment.getRange(), false, out);
            }
         } else {
            //no styles, only escaped text
            writeEscapedText(text, out, label);
         }
      }
      else {
         //regular label with escaped text
         writeEscapedText(text, out, label);
      }
   }

   private static void writeEscapedText(String text, PrintWriter out, JLabel label) {
      String escaped = escapeHtml(text);

      //restore the HTML tags listed in the label's client property
      String[] tags = (String[]) label.getClientProperty(HTML_TAGS_KEY);
      if (tags != null) {
         for (String tag : tags) {
            escaped = escaped.replaceAll("&lt;" + tag + "&gt;", "<" + tag + ">").replaceAll("&lt;/" + tag + "&gt;", "</" + tag + ">");
         }
      }

      out.print(escaped);
   }

   public static void writeStyle(StyleRange range, boolean start, PrintWriter out) {
      //a missing range means no style
      if (range == null) {
         return;
      }

      // Opening writes b, i, then font as the style requires; the call with start false writes the
      // closing tags in that same order.
      if ((range.getFontStyle() & Font.BOLD) != 0) {
         writeTag("b", start, out);
      }

      if ((range.getFontStyle() & Font.ITALIC) != 0) {
         writeTag("i", start, out);
      }

      if (range.getFontColor() != null) {
         writeTagWithAttrs("font", colorAttr(range.getFontColor()), start, out);
      }
   }

   private static String colorAttr(Color color) {
      // Builds #rrggbb from the red, green and blue values, so Color(255, 128, 192) gives
      // color="#ff80c0".
      StringBuilder b = new StringBuilder("color=\"#");
      appendHexByte(b, color.getRed());
      appendHexByte(b, color.getGreen());
      appendHexByte(b, color.getBlue());
      b.append("\"");
      return b.toString();
   }

   private static void appendHexByte(StringBuilder b, int value) {
      b.append(TextUtil.padLeft(Integer.toHexString(value), '0', 2));
   }

   public static void writeTag(String tag, boolean start, PrintWriter out) {
      writeTagWithAttrs(tag, null, start, out);
   }

   /**
    * Attributes appear only on the opening tag: ("font", "color=\"#ff0000\"", true) prints <font
    * color="#ff0000"> and false prints </font>.
    */
   public static void writeTagWithAttrs(String tag, String attrs, boolean start, PrintWriter out) {
      out.print('<');

      if (!start) {
         out.print('/');
      }

      out.print(tag);

      if (start && attrs != null) {
         out.print(' ');
         out.print(attrs);
      }

      out.print('>');
   }

   /**
    * Default provider whose every method throws until setResourceProvider replaces it.
    */
   private static class UnsupportedResourceProvider implements ResourceProvider {
      public String getResourceDirectory() {
         throw new UnsupportedOperationException();
      }

      public URL findResource(String path) {
         throw new UnsupportedOperationException();
      }
   }
}
