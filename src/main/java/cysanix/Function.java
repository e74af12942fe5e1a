package cysanix;

/**
 * Line range and pcid of one function. The values are fixed at construction and there are no
 * setters.
 */
public class Function {

    private int stratLine;
    private int endLine;
    private int pcid;

    public Function(int startLine, int endLine, int pcid) {
        super();
        this.stratLine = startLine;
        this.endLine = endLine;
        this.pcid = pcid;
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
