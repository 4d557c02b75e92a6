/*
 * Describes how one edge kind is drawn: a BookmarkType supplies the default label, color and
 * stroke, and the optional label, color and dashed fields override them. Styles are ordered by
 * index and are equal when kind, index and label match. read takes an API-kind entry from the
 * request stream and parses inline style markup out of its label, while readFrom and writeTo use a
 * compact binary layout that depends on the version.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EdgeStyle implements Comparable<EdgeStyle>, Request {

    static final Color PURPLE = new Color(128, 0, 128);
    static final Color TEAL = new Color(0, 128, 128);
    
    static final Color RED = new Color(255, 0, 0);
    static final Color BRIGHT_RED = new Color(255, 0, 0);
    static final Color LIGHT_BLUE = new Color(64, 64, 255);
    static final Color BLUE = new Color(51, 102, 255);
    static final Color ORANGE = new Color(255, 102, 0);
    static final Color MAROON = new Color(128, 0, 0);
    static final Color DARK_PURPLE = new Color(64, 0, 128);
    static final Color GRAY = new Color(90, 90, 90);
    static final Color YELLOW_GREEN = new Color(153, 204, 0);
    static final Color GREEN = new Color(0, 128, 0);

    public static final BasicStroke DASHED_STROKE =
            new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{2f, 2f}, 0f);

    public static final BasicStroke SOLID_STROKE =
            new BasicStroke(2f);
    /**
     * Groups are the color text, the style word, and the remaining label text; the lazy matches
     * end each of the first two groups at the first comma.
     */
    private static final Pattern LABEL_PATTERN = Pattern.compile("\\{#(.*?),(.*?),\\}(.*)");

    private BookmarkType kind;
    private int index;
    private String label;
    private Color color;
    /**
     * Boxed so that null can mean no override, which is distinct from an explicit false.
     */
    private Boolean dashed;

    public EdgeStyle(BookmarkType kind, int index, String label) {
        this.kind = kind;
        this.index = index;
        this.label = label;
    }

    public EdgeStyle(BookmarkType kind, int index) {
        this(kind, index, null);
    }


    public EdgeStyle() {
        super();
    }


    public BookmarkType getKind() {
        return kind;
    }


    public int getIndex() {
        return index;
    }


    public void setLabel(String label) {
        this.label = label;
    }


    public String getLabel() {
        if (label != null)
            return label;
        return kind.getLabel();
    }


    public Color getColor() {
        return color != null ? color : kind.getColor();
    }


    public void setColor(Color color) {
        this.color = color;
    }


    public boolean hasColor() {
        return color != null;
    }
    
    
    /**
     * Only a true dashed flag forces DASHED_STROKE; null or false fall back to the kind's own
     * stroke, so false does not select SOLID_STROKE.
     */
    public BasicStroke getStroke() {
        return dashed != null && dashed ? DASHED_STROKE : kind.getStroke();
    }


    public void setDashed(Boolean dashed) {
        this.dashed = dashed;
    }


    /**
     * Reference comparison: true only when getStroke returns the shared DASHED_STROKE instance
     * itself.
     */
    public boolean isDashed() {
        return getStroke() == DASHED_STROKE;
    }


    public String toString() {
        return getLabel();
    }


    public int compareTo(EdgeStyle eventItem) {
        return index - eventItem.index;
    }


    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof EdgeStyle))
            return false;
        EdgeStyle ei = (EdgeStyle) obj;
        return kind == ei.kind && index == ei.index &&
                (label == null ? ei.label == null : label.equals(ei.label));
    }


    /**
     * Uses kind and index only, which stays consistent with equals because equal styles share
     * both.
     */
    public int hashCode() {
        return kind.hashCode() ^ index;
    }


    public void read(DataInputStream2 in) throws IOException {
        kind = BookmarkType.API;
        // Integer division of the long, so 123456 becomes index 12.
        index = (int) (in.readLong() / 10000);
        label = in.readUTF();
        parseLabel();
    }


    // A label of the form {#color,style,}text sets the color (hex or "none") and whether the stroke is dashed.
    private void parseLabel() {
        // Example: "{#ff0000,dashed,}Calls" gives a red color, dashed true and label "Calls". A
        // label that does not match keeps its full text and leaves dashed null; an unparsable
        // color is printed and leaves color unchanged.
        Matcher m = LABEL_PATTERN.matcher(label);
        if (m.matches()) {
            String colorString = m.group(1);
            dashed = m.group(2).equals("dashed");
            label = m.group(3);
            if (!colorString.equals("none")) {
                try {
                    color = new Color(Integer.parseInt(colorString, 16));
                }
                catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }


    /**
     * Empty label text becomes null so that getLabel falls back to the kind. Versions below 18
     * carry no color or dashed entries, so both overrides stay absent.
     */
    public void readFrom(DataInput in, int version) throws IOException {
        kind = BookmarkType.fromCode(in.readInt());
        index = in.readInt();
        label = in.readUTF();
        if (label.length() == 0)
            label = null;
        if (version >= 18) {
            if (in.readBoolean())
                color = new Color(in.readInt() & 0xffffff);
            if (in.readBoolean())
                dashed = in.readBoolean();
        }
    }

    /**
     * Always writes the presence flags, matching the version 18 layout. Color is masked to 24
     * bits, and a null label is written as an empty string.
     */
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(kind.getCode());
        out.writeInt(index);
        out.writeUTF(label == null ? "" : label);
        out.writeBoolean(color != null);
        if (color != null)
            out.writeInt(color.getRGB() & 0xffffff);
        out.writeBoolean(dashed != null);
        if (dashed != null)
            out.writeBoolean(dashed);
    }
    
}
