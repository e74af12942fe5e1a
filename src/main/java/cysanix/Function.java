/*
 * Holds a function's first and last line and its pcid; the constructor sets them and there are no
 * setters, only getters.
 */
package cysanix;

public class Function {

    private int startLine;
    private int endLine;
    private int pcid;

    public Function(int startLine, int endLine, int pcid) {
        super();
        this.startLine = startLine;
        this.endLine = endLine;
        this.pcid = pcid;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getPcid() {
        return pcid;
    }
}
