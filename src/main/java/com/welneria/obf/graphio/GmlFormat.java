/*
 * Reads and writes graphs through a parser and an element writer taken from static factories that
 * can be replaced; it also converts colours to and from "#RRGGBB" or "#RRGGBBAA" hex strings.
 * Every read wraps parsing in the graph's beginUpdate/endUpdate pair. readFromFile also points the
 * graph's URL at the file and puts the old URL back if an IOException escapes. Both factories are
 * created lazily on first use and shared by all instances under the class lock. hexToColor keeps a
 * shared most-recently-used cache of up to 32 Color objects, so a repeated string returns the same
 * instance.
 */
package com.welneria.obf.graphio;

import com.welneria.graph.view.Graph;
import com.welneria.obf.graph.io.graphml.DefaultWriterFactory;
import com.welneria.graphml.io.ElementWriter;
import com.welneria.graphml.io.GraphmlFactory;
import com.welneria.obf.graph.io.graphml.GraphmlParser;
import com.welneria.obf.graph.io.graphml.ParserFactory;
import com.welneria.graphml.io.WriterFactory;
import com.welneria.graphml.io.XmlWriter;
import com.welneria.model.ListCell;
import com.welneria.obf.graph.model.CellList;
import com.welneria.obf.graph.util.DebugLog;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;

public class GmlFormat extends GraphFormat {
    
    /**
     * Ordered with the most recently used colour first and seeded with six basic colours by the
     * static block; hexToColor synchronizes on this list before reading or changing it.
     */
    private static CellList colorCache = new CellList();
    private static ParserFactory parserFactory;
    private static WriterFactory writeFactory;
    /**
     * Once the cache reaches this size, the last (least recently used) cell is reused for each new
     * colour, so the list never grows past it.
     */
    private static final int MAX_CACHED_COLORS = 32;

    static {
        colorCache.add(Color.black);
        colorCache.add(Color.red);
        colorCache.add(Color.blue);
        colorCache.add(Color.yellow);
        colorCache.add(Color.green);
        colorCache.add(Color.white);
    }

    public String getFormatName() {
        return "GML Format";
    }

    public String getFileExtension() {
        return "gml";
    }

    /**
     * The stream is decoded with the platform default charset and is not closed here, so the
     * caller keeps ownership of it; endUpdate still runs when parsing throws.
     */
    public void read(Graph g, InputStream in) throws IOException {
        g.beginUpdate();
        try {
            readFromReader(g, new InputStreamReader(in));
        }
        finally {
            g.endUpdate();
        }
    }

    /**
     * The graph's URL is changed before the file is opened, so a missing file also restores the
     * old URL; only IOException triggers the restore, and other exceptions leave the new URL in
     * place.
     */
    public void readFromFile(Graph g, String file) throws IOException {
        g.beginUpdate();
        URL url = g.getURL();
        Reader fin = null;
        try {
            g.setURL((new File(file)).toURL());
            fin = new FileReader(file);
            readFromReader(g, fin);
        }
        catch (IOException ioe) {
            g.setURL(url);
            throw ioe;
        }
        finally {
            // fin is still null when the FileReader constructor threw, so there is nothing to
            // close.
            if (fin != null) {
                fin.close();
            }
            g.endUpdate();
        }
    }

    protected void readFromReader(Graph g, Reader in) throws IOException {
        // A fresh document handler bound to g is created for every read, so no parse state carries
        // over between reads.
        GraphmlParser.DocumentHandler doc = getParserFactory().createDocument(g);
        (new GraphmlParser(doc)).parse(in);
    }

    /**
     * Synchronized so that concurrent first calls create a single default factory instead of
     * racing.
     */
    public static synchronized ParserFactory getParserFactory() {
        if (parserFactory == null) {
            parserFactory = new GraphmlFactory();
        }
        return parserFactory;
    }

    /**
     * Passing null makes the next getParserFactory call install a new default again.
     */
    public static synchronized void setParserFactory(ParserFactory fact) {
        parserFactory = fact;
    }

    public static synchronized WriterFactory getWriterFactory() {
        if (writeFactory == null) {
            writeFactory = new DefaultWriterFactory();
        }
        return writeFactory;
    }

    public static synchronized void setWriterFactory(WriterFactory fact) {
        writeFactory = fact;
    }

    /**
     * The PrintWriter is flushed but not closed, so out stays open for the caller; writeToFile in
     * the base class closes it.
     */
    public void write(Graph g, OutputStream out) throws IOException {
        PrintWriter pOut = new PrintWriter(out);
        XmlWriter xmlOut = new XmlWriter(pOut);
        ElementWriter writ = getWriterFactory().createElementWriter();
        DebugLog.log(this, "saving in gml format....");
        writ.write(g, xmlOut);
        pOut.flush();
    }

    /**
     * Each component becomes two upper-case hex digits. For example, Color(10, 255, 0) gives
     * "#0AFF00", and the same colour with alpha 128 gives "#0AFF0080".
     */
    public static String colorToHex(Color color) {
        StringBuffer buf = new StringBuffer(9);
        buf.append('#');
        String s = Integer.toHexString(color.getRed()).toUpperCase();
        // Integer.toHexString returns one digit for values below 16, so this loop adds one leading
        // zero; for two digits it adds none.
        for (int i = 2 - s.length(); i > 0; i--) {
            buf.append('0');
        }
        buf.append(s);
        s = Integer.toHexString(color.getGreen()).toUpperCase();
        for (int i = 2 - s.length(); i > 0; i--) {
            buf.append('0');
        }
        buf.append(s);
        s = Integer.toHexString(color.getBlue()).toUpperCase();
        for (int i = 2 - s.length(); i > 0; i--) {
            buf.append('0');
        }
        buf.append(s);
        // Opaque colours leave out the alpha byte, which matches the seven-character branch of
        // hexToColor.
        if (color.getAlpha() != 255) {
            s = Integer.toHexString(color.getAlpha()).toUpperCase();
            for (int i = 2 - s.length(); i > 0; i--) {
                buf.append('0');
            }
            buf.append(s);
        }
        return buf.toString();
    }

    /**
     * An empty string or one without a leading '#' yields black; malformed digits make
     * Integer.parseInt throw NumberFormatException.
     */
    public static Color hexToColor(String hexcolor) {
        if (hexcolor.length() < 1 || hexcolor.charAt(0) != '#') {
            return Color.black;
        }
        int i;
        // #RRGGBBAA carries its own alpha; without it the colour is opaque
        if (hexcolor.length() > 7) {
            // Packs ARGB with the alpha byte on top. For example, "#0AFF0080" gives 0x0AFF00 +
            // (0x80 << 24) = 0x800AFF00.
            i = Integer.parseInt(hexcolor.substring(1, 7), 16)
                   + ((Integer.parseInt(hexcolor.substring(7), 16) & 0xFF) << 24);
        } else {
            // Subtracting 0x1000000 from a six-digit value sets the top byte to 0xFF in two's
            // complement, so 0x0AFF00 becomes 0xFF0AFF00, an opaque colour.
            i = Integer.parseInt(hexcolor.substring(1), 16) - 16777216;
        }

        // recently used colours are moved to the front of the cache
        synchronized (colorCache) {
        ListCell cell = colorCache.firstCell();
        for (; cell != null; cell = cell.succ()) {
            Color cacheColor = (Color) cell.getInfo();
            // getRGB includes alpha, so colours with the same RGB but a different alpha do not
            // match.
            if (cacheColor.getRGB() == i) {
                // A hit is moved to the front, which keeps frequently used colours away from
                // eviction at the tail.
                colorCache.unlinkCell(cell);
                colorCache.addFirstCell(cell);
                return cacheColor;
            }
        }
        // hasalpha is true, so the top byte of i is used as alpha instead of being forced to 255.
        Color c = new Color(i, true);

        if (colorCache.size() >= MAX_CACHED_COLORS) {
            cell = colorCache.lastCell();
            colorCache.unlinkCell(cell);
            cell.setInfo(c);
            colorCache.addFirstCell(cell);
        } else {
            colorCache.addFirst(c);
        }
        return c;
        }
    }

}
