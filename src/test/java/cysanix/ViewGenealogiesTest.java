/*
 * Opens View → Genealogies for versions a, b and c with only the a→b report written, then walks
 * the Viewer's tree to check how genealogies, classes and sources are labelled. The missing b→c
 * report produces one error dialog, yet the window still opens showing the a→b pair.
 */
package cysanix;

import static cysanix.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** View → Genealogies. */
class ViewGenealogiesTest {

    /**
     * Depth-first, one more space of indent per level, so the row list shows the tree's shape.
     */
    static void collect(DefaultMutableTreeNode node, String indent, List<String> rows) {
        rows.add(indent + node.getUserObject());
        for (int i = 0; i < node.getChildCount(); i++) {
            collect((DefaultMutableTreeNode) node.getChildAt(i), indent + " ", rows);
        }
    }

    @Test
    void showsEachPairsGenealogiesWithTheirClassesAndSources() throws Exception {
        File src = dataDir("viewer");
        versions(src, "a", "b", "c");
        write(new File(src, "reporta_b.xml"), "<genealogies version1=\"a\" version2=\"b\">\n"
            + "<genealogy gid=\"3\" clone_type=\"1\" clone_group=\"consistent_change\" fragment=\"added\">\n"
            + "<class id=\"3\" nlines=\"7\" nfragments=\"2\">\n"
            + "<source file=\"a/X.java\" startline=\"1\" endline=\"7\" pcid=\"4\"></source>\n"
            + "<source file=\"a/Y.java\" startline=\"9\" endline=\"15\" pcid=\"5\"></source>\n</class>\n"
            + "<class id=\"2\" nlines=\"8\" nfragments=\"1\">\n"
            + "<source file=\"b/X.java\" startline=\"1\" endline=\"8\" pcid=\"4\"></source>\n</class>\n"
            + "</genealogy>\n</genealogies>\n");
        settings(src, "");
        // Windows open before the click are remembered, so the new Viewer can be told apart from
        // ones earlier tests left open.
        Window[] before = Window.getWindows();
        assertEquals(List.of(new File(src, "reportb_c.xml") + " is not found!"), click(mainWindow(), "View", "Genealogies"));
        Viewer viewer = null;
        for (Window w : Window.getWindows()) {
            // If several new Viewers appeared, the last one in getWindows order would be kept.
            if (w instanceof Viewer && !List.of(before).contains(w)) {
                viewer = (Viewer) w;
            }
        }
        assertTrue(viewer.isShowing());
        List<String> rows = new ArrayList<String>();
        collect((DefaultMutableTreeNode) viewer.tree.getModel().getRoot(), "", rows);
        // A genealogy label shows its gid, clone_group and fragment. Class labels use the report's
        // id, nfragments and nlines, in file order. Sources show start–end with an en dash, and
        // version pairs are joined by an arrow.
        assertEquals(List.of("Genealogies", " a \u2192 b", "  genealogy 3: consistent_change, fragment added",
            "   class 3 (2 fragments, 7 lines)", "    a/X.java: 1\u20137", "    a/Y.java: 9\u201315",
            "   class 2 (1 fragments, 8 lines)", "    b/X.java: 1\u20138"), rows);
    }
}
