package cysanix;

import org.w3c.dom.Element;

/**
 * One clone fragment: the line range and pcid of a function, and the file it stands in.
 */
public class Clone extends Function {

    private String sourcePath;

    /**
     * Reads a source element with file, startline, endline and pcid attributes, as NiCad's
     * clone-classes file and the genealogy report write them.
     */
    public Clone(Element source) {
        super(Integer.parseInt(source.getAttribute("startline")), Integer.parseInt(source.getAttribute("endline")),
                Integer.parseInt(source.getAttribute("pcid")));
        this.sourcePath = source.getAttribute("file");
    }

    public String getSourcePath() {
        return sourcePath;
    }
}
