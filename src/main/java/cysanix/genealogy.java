/*
 * Holds one genealogy record: an id, a clone type, two change strings and a list of CloneClass
 * objects added one at a time.
 */
package cysanix;

import java.util.ArrayList;

public class genealogy {
    int id, clone_type;
    String change, fragment;
    ArrayList cloneClass;
    
    public genealogy(int id, int clone_type, String change, String fragment) {
        this.id = id;
        this.clone_type = clone_type;
        this.change = change;
        this.fragment = fragment;
        this.cloneClass = new ArrayList();
    }
    
    public int getID() {
        return id;
    }
    
    public int getCloneType() {
        return clone_type;
    }
    
    public String getChange() {
        return change;
    }
    
    public String getFragmentChange() {
        return fragment;
    }
    
    public void addCloneClass(CloneClass cc) {
        cloneClass.add(cc);
    }
    
    /**
     * Returns the same list object, not a copy, so callers that change it change this record.
     */
    public ArrayList getCloneClass() {
        return cloneClass;
    }
}
