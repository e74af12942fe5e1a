/*
 * Builds three versions of NiCad function and clone-class files whose functions and class
 * memberships change in planned ways. Pre Process Functions and Extract Function Genealogies run
 * once for all tests. The tests then check the short reports, function maps, unmapped list, rename
 * page and ConstructGen's printed chains against hand-worked results. All tests share the static
 * window and data directory. The missing-input test uses its own directory and restores settings
 * to the fixture at its end.
 */
package cysanix;

import static cysanix.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tool → Pre Process Functions then Extract Function Genealogies on three versions built to give
 * each classification, and ConstructGen on the short reports that this writes.
 */
class ExtractFunctionGenealogiesTest {

    static File src;
    static CysaNixUI ui;
    static List<String> extractMessages;

    @BeforeAll
    static void extract() throws Exception {
        src = dataDir("functions");
        versions(src, "v1", "v2", "v3");
        String plus = "r = r + 1 ;";
        // v1: class 1 alpha beta, 2 gamma delta, 3 eps zeta, 4 eta kappa (both deleted), 5 theta iota
        nicadFunctions(src, "v1", new String[] {fn("alpha", 1), fn("beta", 2), fn("gamma", 3), fn("delta", 4), fn("eps", 5),
            fn("zeta", 6), fn("eta", 7), fn("theta", 8), fn("iota", 9), fn("kappa", 10)},
            new int[] {1, 2}, new int[] {3, 4}, new int[] {5, 6}, new int[] {7, 10}, new int[] {8, 9});
        // Relative to v1, v2 keeps alpha and beta as they were, adds the same line to gamma and
        // delta, changes eps and zeta differently, drops eta and kappa, and adds lam, mu, nu, xi
        // and rho.
        String[] v2 = {fn("alpha", 1), fn("beta", 2), fn("gamma", 3, plus), fn("delta", 4, plus), fn("eps", 5, plus),
            fn("zeta", 60), fn("theta", 8), fn("lam", 11), fn("iota", 9), fn("mu", 12), fn("nu", 13),
            fn("xi", 14, plus, "r = r - 2 ;"), fn("rho", 15)};
        // Member numbers are 1-based positions in v2. theta (7) and iota (9) now sit in different
        // classes, which the v1_v2 report records as v1 class 5 going to two classes, 4 and 5.
        nicadFunctions(src, "v2", v2, new int[] {1, 2}, new int[] {3, 4}, new int[] {5, 6}, new int[] {7, 8},
            new int[] {9, 10}, new int[] {11, 12, 13});
        // v3: alpha and beta leave every class, gamma2 joins gamma's class, rho is deleted and xi
        // is renamed to omicron, the last function.
        String[] v3 = {v2[0], v2[1], v2[2], v2[3], v2[4], v2[5], v2[6], v2[7], v2[8], v2[9], v2[10], fn("gamma2", 16),
            fn("omicron", 14, plus, "r = r - 2 ;")};
        // Positions here are v3's. Class 1 is gamma, delta and gamma2 (12). theta and iota rejoin
        // in one class, so v2 classes 4 and 5 both lead to v3 class 3. The last class pairs nu
        // (11) with omicron (13).
        nicadFunctions(src, "v3", v3, new int[] {3, 4, 12}, new int[] {5, 6}, new int[] {7, 9}, new int[] {11, 13});
        settings(src, "");
        ui = mainWindow();
        assertEquals(List.of("Successfully Completed!!!"), click(ui, "Tool", "Pre Process Functions"));
        extractMessages = click(ui, "Tool", "Extract Function Genealogies");
    }

    @Test
    void extractsTheGenealogiesOfEachPair() throws Exception {
        assertEquals(List.of("Successfully Completed!!!"), extractMessages);
        // Class 4, eta and kappa, has no successor because both members were deleted. The last
        // three lines are v2 classes with no v1 source.
        assertEquals(List.of("1 1 1 no_change same", "2 1 2 consistent_change same", "3 1 3 inconsistent_change same",
            "4 0 disappeared", "5 2 4 5 inconsistent_change n/a", "0 1 4 appeared n/a", "0 1 5 appeared n/a",
            "0 1 6 appeared n/a"), lines(new File(src, "short_reportv1_v2.txt")));
        for (String f : new String[] {"reportv1_v2.xml", "reportv2_v3.xml", "v1_v2_report.html", "Name_changed_v1_v2.html"}) {
            assertTrue(new File(src, f).isFile(), f);
        }
    }

    @Test
    void classifiesGhostsAndFragmentCounts() throws Exception {
        // Two members left outside every class: disappeared_inconsistently. A class that gains a
        // member: added; one that loses its deleted member: deleted.
        assertEquals(List.of("1 0 disappeared_inconsistently", "2 1 1 no_change added", "3 1 2 no_change same",
            "4 1 3 no_change same", "5 1 3 no_change same", "6 1 4 inconsistent_change deleted"),
            lines(new File(src, "short_reportv2_v3.txt")));
    }

    @Test
    void includesTheLastFunctionOfEachVersion() throws Exception {
        // v1 functions 7 and 10 are eta and kappa, the two dropped in v2. Because 10 is v1's last
        // function, this checks that the final entry is read.
        assertEquals(List.of("7", "10"), lines(new File(src, "unmapped_report_v1.txt")));
        // eta (7) and kappa (10) map to 0, and theta moves from 8 to 7 once eta is gone.
        assertEquals(List.of("1 1", "2 2", "3 3", "4 4", "5 5", "6 6", "7 0", "8 7", "9 9", "10 0"),
            lines(new File(src, "fucntion_map_v1_v2.txt")));
        // xi (12) renamed to omicron, the last function of v3, is found by the rename pass
        List<String> map23 = lines(new File(src, "fucntion_map_v2_v3.txt"));
        // Index 11 is v2 function 12, xi, which maps to omicron (13). Index 12 is rho, which has
        // no match in v3.
        assertEquals("12 13", map23.get(11));
        assertEquals("13 0", map23.get(12));
        String renamed = new String(java.nio.file.Files.readAllBytes(new File(src, "Name_changed_v2_v3.html").toPath()));
        // The rename page links the numbered function files of both versions, with a tab between
        // the old link and the new one.
        assertTrue(renamed.contains("v2_functions/12.java\">12</a>\t <a href=\"file://" + src + "/v3_functions/13.java\">13</a>"), renamed);
    }

    @Test
    void missingInputIsReportedAndStopsTheRun() throws Exception {
        File bare = dataDir("functions-bare");
        versions(bare, "a", "b");
        settings(bare, "");
        CysaNixUI w = mainWindow();
        List<String> preProcess = List.of("Please Pre-process first !!!");
        File[] methods = {new File(bare, "a_functions/a_methods.txt"), new File(bare, "b_functions/b_methods.txt")};
        write(methods[0], "");
        write(methods[1], "");
        assertEquals(preProcess, click(w, "Tool", "Extract Function Genealogies"), "no fix files");
        for (String fix : new String[] {"a_functions_fix.xml", "a_functions-consistent_fix.xml", "b_functions_fix.xml", "b_functions-consistent_fix.xml"}) {
            write(new File(bare, fix), "<sources></sources>");
        }
        // With fix files and method lists present, the missing clone-classes file of the first
        // version comes back as exception text in a dialog. The expected wording is the one the
        // JDK gives on systems that report No such file or directory.
        assertEquals(List.of("java.io.FileNotFoundException: " + bare + "/a_functions-consistent-clones/a_functions-consistent-clones-0.3.xml (No such file or directory)"),
            click(w, "Tool", "Extract Function Genealogies"), "no clone classes");
        // The method lists are removed one at a time, showing that missing either one brings back
        // the pre-process message.
        methods[1].delete();
        assertEquals(preProcess, click(w, "Tool", "Extract Function Genealogies"), "no second method list");
        methods[0].delete();
        assertEquals(preProcess, click(w, "Tool", "Extract Function Genealogies"), "no method lists");
        settings(src, "");
    }

    @Test
    void constructGenLinksTheShortReportsIntoGenealogies() throws Exception {
        settings(src, "");
        // ConstructGen reads the two short reports of the fixture through the restored settings.
        // Each printed line chains a class's v1_v2 entry to its v2_v3 entry.
        String out = stdout(() -> ConstructGen.main(new String[0]));
        assertTrue(out.contains("1\tno_change same 1\tdisappeared_inconsistently n/a ---> ICG---> SAME"), out);
        assertTrue(out.contains("2\tconsistent_change same 2\tno_change added ---> CCG---> ADD"), out);
        assertTrue(out.contains("5\tsplit n/a 99999\tnull null ---> ICG"), out);
        assertTrue(out.contains("0\tappeared n/a 4\tno_change same ---> SSG---> SAME"), out);
        assertTrue(out.contains("0\tappeared n/a 6\tinconsistent_change deleted ---> ICG---> DELETE"), out);
        assertTrue(out.contains("NO_CHANGE : 2\nCONSISTENT CHANGE1\nINCONSISTENT CHANGE4\nSAME : 4\nADD1\nDELETE1\nADD AND DELETE0\nSPLIT1"), out);
    }
}
