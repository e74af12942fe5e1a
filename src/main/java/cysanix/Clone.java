package cysanix;

import org.w3c.dom.Element;

/**
 * One clone fragment: the file, start line, end line and pcid of a source element.
 */
public class Clone {

    private String sourcePath;
    private int stratLine;
    private int endLine;
    private int pcid;

    /**
     * Reads a source element with file, startline, endline and pcid attributes, as NiCad's
     * clone-classes file and the genealogy report write them.
     */
    public Clone(Element source) {
        this.sourcePath = source.getAttribute("file");
        this.stratLine = Integer.parseInt(source.getAttribute("startline"));
        this.endLine = Integer.parseInt(source.getAttribute("endline"));
        this.pcid = Integer.parseInt(source.getAttribute("pcid"));
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getStratLine() {
        return stratLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getPcid() {
        return pcid;
    }
}
