package cysanix;

import java.util.ArrayList;

/**
 * One clone class: its id, its number of lines and fragments, and its clones in file order.
 */
public class CloneClass {

    private int id;
    private int nlines;
    private int nfragments;
    private ArrayList cloneList;

    public CloneClass(int id, int nlines, int nfragments) {
        this.id = id;
        this.nlines = nlines;
        this.nfragments = nfragments;
        this.cloneList = new ArrayList();
    }

    public int getId() {
        return id;
    }

    public int getNlines() {
        return nlines;
    }

    public int getNfragments() {
        return nfragments;
    }

    /**
     * The list itself, not a copy: clones are added through it.
     */
    public ArrayList getCloneList() {
        return cloneList;
    }
}
