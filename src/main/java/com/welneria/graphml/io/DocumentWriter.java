/*
 * Writes the document header, a Creator and a Version string entry. Only when a child writer is
 * set, it then wraps that writer's output for the same data in a nested graph element.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.util.VersionInfo;

import java.io.IOException;

public class DocumentWriter implements ElementWriter {

    private ElementWriter graphWriter;
    
    public DocumentWriter() {
        this(null);
    }
    
    public DocumentWriter(ElementWriter graphWriter) {
        super();
        this.graphWriter = graphWriter;
    }

    public void write(Object data, XmlWriter output) throws IOException {
    	output.writeString("Creator", "yFiles");
    	output.writeString("Version", VersionInfo.getVersion());
        if (graphWriter != null) {
        	output.startElement("graph");
        	graphWriter.write(data, output);
        	output.endElement();
        }
    }

    /**
     * The child writer can be swapped after construction; setting null suppresses the graph
     * element.
     */
    public ElementWriter getChildWriter() {
        return graphWriter;
    }

    public void setChildWriter(ElementWriter childWriter) {
        this.graphWriter = childWriter;
    }
}
