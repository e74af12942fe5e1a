/*
 * Builds a tree window of clone genealogies. For each consecutive pair of versions in version.txt,
 * it parses that pair's report into genealogy objects holding CloneClass and Clone objects, then
 * turns them into nested nodes labelled with ids, change kinds, counts and line ranges. readReport
 * does the parsing and the constructor only formats. A missing settings or version file leaves
 * only the root node, and a missing report is skipped after a dialog.
 */
package cysanix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Window that shows the genealogies of each consecutive pair of versions, read from
 * SRC_PATH/reportV1_V2.xml, as a tree: pair, genealogy, clone class, source.
 */
public class Viewer extends JFrame {

    JTree tree;

    public Viewer() {
        super("Genealogies");
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Genealogies");
        PreProcessor pp = new PreProcessor();
        List<String> version_name = pp.readVersions(this);
        // The null check sits in the loop condition, so a failed readVersions still yields a
        // window. The bound size() - 1 turns N versions into N - 1 pairs: v1, v2, v3 give v1→v2
        // and v2→v3, and a single version gives none.
        for (int curVer = 0; version_name != null && curVer < version_name.size() - 1; curVer++) {
            String v1 = version_name.get(curVer);
            String v2 = version_name.get(curVer + 1);
            File report = new File(pp.SRC_PATH + "/report" + v1 + "_" + v2 + ".xml");
            if (!report.exists()) {
                JOptionPane.showMessageDialog(this, report + " is not found!");
                continue;
            }
            // The pair node is added only once its report exists, so a skipped pair leaves no
            // node. A report that fails to parse still gets a pair node, with whatever genealogies
            // were read before the error.
            DefaultMutableTreeNode pair = new DefaultMutableTreeNode(v1 + " \u2192 " + v2);
            root.add(pair);
            for (Object g : readReport(report)) {
                genealogy gen = (genealogy) g;
                DefaultMutableTreeNode gNode = new DefaultMutableTreeNode("genealogy " + gen.getID() + ": " + gen.getChange() + ", fragment " + gen.getFragmentChange());
                pair.add(gNode);
                for (Object c : gen.getCloneClass()) {
                    CloneClass cc = (CloneClass) c;
                    DefaultMutableTreeNode cNode = new DefaultMutableTreeNode("class " + cc.getId() + " (" + cc.getNfragments() + " fragments, " + cc.getNlines() + " lines)");
                    gNode.add(cNode);
                    for (Object s : cc.getCloneList()) {
                        Clone clone = (Clone) s;
                        cNode.add(new DefaultMutableTreeNode(clone.getSourcePath() + ": " + clone.getStartLine() + "\u2013" + clone.getEndLine()));
                    }
                }
            }
        }
        tree = new JTree(root);
        // Expanding a row adds visible rows below it, and getRowCount is re-read on each pass, so
        // the loop ends with every node open.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        getContentPane().add(new JScrollPane(tree));
        // The constructor never calls setVisible; the caller has to show the window.
        setSize(600, 500);
    }

    /**
     * Reads the genealogy elements of one report, each with its class elements and their sources.
     */
    ArrayList readReport(File report) {
        // Any exception while reading shows one dialog and returns the genealogies collected so
        // far, possibly none.
        ArrayList genealogies = new ArrayList();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            NodeList gList = db.parse(report).getDocumentElement().getElementsByTagName("genealogy");
            for (int i = 0; i < gList.getLength(); i++) {
                Element g = (Element) gList.item(i);
                // gid and clone_type must parse as integers. An absent attribute comes back as an
                // empty string, parseInt throws, and the catch below handles it.
                genealogy gen = new genealogy(Integer.parseInt(g.getAttribute("gid")), Integer.parseInt(g.getAttribute("clone_type")),
                        g.getAttribute("clone_group"), g.getAttribute("fragment"));
                // Class elements are collected from anywhere under this genealogy, and source
                // elements from anywhere under each class.
                NodeList cList = g.getElementsByTagName("class");
                for (int j = 0; j < cList.getLength(); j++) {
                    Element c = (Element) cList.item(j);
                    CloneClass cc = new CloneClass(Integer.parseInt(c.getAttribute("id")), Integer.parseInt(c.getAttribute("nlines")),
                            Integer.parseInt(c.getAttribute("nfragments")));
                    NodeList sList = c.getElementsByTagName("source");
                    for (int k = 0; k < sList.getLength(); k++) {
                        cc.getCloneList().add(new Clone((Element) sList.item(k)));
                    }
                    gen.addCloneClass(cc);
                }
                genealogies.add(gen);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, report + ": " + e.getMessage());
        }
        return genealogies;
    }
}
