/*
 * Builds a two-version fixture of NiCad function and block files for one Java source, then runs
 * both pre-processing menu items once before all tests. The tests check the blocks fix file, the
 * block genealogy output, the stop-on-missing-input messages and the grouping of blocks under
 * functions. All tests share the static window and data directory. The missing-input test points
 * settings back at the fixture when it ends, so tests run after it read the right files.
 */
package cysanix;

import static cysanix.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/** Tool → Pre Process Blocks and Extract Block Genealogies, and block.ClassifyBlocks. */
class BlockGenealogiesTest {

    static File src;
    static CysaNixUI ui;
    static List<String> preProcessMessages;

    /**
     * Wraps the fragment in a throwaway root so several sibling source elements parse as one
     * document, and returns them in document order.
     */
    static NodeList sources(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(("<r>" + xml + "</r>").getBytes("UTF-8"))).getElementsByTagName("source");
    }

    @BeforeAll
    static void preProcess() throws Exception {
        src = dataDir("blocks");
        versions(src, "v1", "v2");
        // The two versions of the changed function differ only in fn's second argument, 3 against
        // 30.
        String[] changed = {fn("changed", 3, "while ( r < 9 ) {", "r ++ ;", "}"), fn("changed", 30, "while ( r < 9 ) {", "r ++ ;", "}")};
        for (int v = 1; v <= 2; v++) {
            String file = src + "/v" + v + "/src/pkg/A.java";
            // before (1-4), unchanged with two blocks (6-14), changed with a block (16-22),
            // deleted with a block (v1 only, 24-30), after
            String functions = entry(file, 1, 4, fn("before", 1))
                + entry(file, 6, 14, fn("unchanged", 2, "if ( a > 0 ) {", "r ++ ;", "}", "if ( a < 0 ) {", "r -- ;", "}"))
                + entry(file, 16, 22, changed[v - 1]) + (v == 1 ? entry(file, 24, 30, fn("deleted", 4, "for ( ; ; ) {", "break ;", "}")) : "")
                + entry(file, 32, 35, fn("after", 5));
            // Each block lies inside one function's range: 8-10 and 11-13 inside unchanged (6-14),
            // 18-20 inside changed (16-22), and 26-28 inside deleted (24-30), which exists in v1
            // only.
            String blocks = entry(file, 8, 10, "{\nr ++ ;\n}") + entry(file, 11, 13, "{\nr -- ;\n}")
                + entry(file, 18, 20, "{\nr ++ ;\n}") + (v == 1 ? entry(file, 26, 28, "{\nbreak ;\n}") : "");
            write(new File(src, "v" + v + "_functions.xml"), functions);
            write(new File(src, "v" + v + "_functions-consistent.xml"), functions);
            write(new File(src, "v" + v + "_blocks.xml"), blocks);
            // Each version gets a clone-classes file with no classes, so extraction finds the file
            // but nothing in it.
            write(new File(src, "v" + v + "_functions-consistent-clones/v" + v + "_functions-consistent-clones-0.3.xml"), "<clones>\n</clones>\n");
        }
        settings(src, "");
        ui = mainWindow();
        // Functions are pre-processed first; the missing-input test shows that block extraction
        // also requires the function fix files and method lists.
        click(ui, "Tool", "Pre Process Functions");
        preProcessMessages = click(ui, "Tool", "Pre Process Blocks");
    }

    @Test
    void preProcessBlocksWritesTheFixFile() throws Exception {
        assertEquals(List.of("Successfully Completed!!!"), preProcessMessages);
        NodeList blocks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(src, "v1_blocks_fix.xml"))
            .getElementsByTagName("source");
        // v1 has four blocks, and the fourth, starting at 26, is the one inside deleted, so output
        // order follows input order.
        assertEquals(4, blocks.getLength());
        assertEquals("26", blocks.item(3).getAttributes().getNamedItem("startline").getNodeValue());
    }

    @Test
    void extractBlockGenealogiesMapsTheBlocksOfUnchangedFunctions() throws Exception {
        List<String>[] messages = new List[1];
        String out = stdout(() -> messages[0] = click(ui, "Tool", "Extract Block Genealogies"));
        assertEquals(List.of("Successfully Completed!!!"), messages[0]);
        // The v1 blocks of unchanged map to the same numbers in v2, while the changed function's
        // block (3) and the deleted function's block (4) map to 0.
        assertTrue(out.contains("1->1\n2->2\n3->0\n4->0\n"), out);
        // deleted, v1 function 4, maps to 0, and after moves from 5 to 4 because v2 has one
        // function fewer before it.
        assertEquals(List.of("1 1", "2 2", "3 3", "4 0", "5 4"), lines(new File(src, "fucntion_map_v1_v2.txt")));
    }

    @Test
    void missingPreprocessingIsReportedAndStopsTheRun() throws Exception {
        File bare = dataDir("blocks-bare");
        versions(bare, "a", "b");
        settings(bare, "");
        List<String> preProcess = List.of("Please Pre-process first !!!");
        // Each assertion below supplies one more input than the last and expects the same message,
        // so each isolates one missing file: first the method lists, then the blocks fix files,
        // then a deleted functions fix file.
        for (String fix : new String[] {"a_functions_fix.xml", "a_functions-consistent_fix.xml", "b_functions_fix.xml", "b_functions-consistent_fix.xml"}) {
            write(new File(bare, fix), "<sources></sources>");
        }
        assertEquals(preProcess, click(ui, "Tool", "Extract Block Genealogies"), "no method lists");
        write(new File(bare, "a_functions/a_methods.txt"), "");
        write(new File(bare, "b_functions/b_methods.txt"), "");
        assertEquals(preProcess, click(ui, "Tool", "Extract Block Genealogies"), "no blocks fix files");
        write(new File(bare, "a_blocks_fix.xml"), "<sources></sources>");
        write(new File(bare, "b_blocks_fix.xml"), "<sources></sources>");
        new File(bare, "a_functions_fix.xml").delete();
        assertEquals(preProcess, click(ui, "Tool", "Extract Block Genealogies"), "no functions fix file");
        // Restores settings to the shared fixture for tests that run after this one.
        settings(src, "");
    }

    @Test
    void classifyBlocksGroupsEachBlockUnderItsFirstEnclosingFunction() throws Exception {
        NodeList functions = sources("<source file='A' startline='10' endline='50'/><source file='A' startline='20' endline='30'/>"
            + "<source file='C' startline='1' endline='9'/>");
        // 1: same lines as function 1 (inclusive); 2: inside both, the first wins; 3: outside
        // every function; 4: in a file with no functions
        NodeList blocks = sources("<source file='A' startline='10' endline='50'/><source file='A' startline='21' endline='29'/>"
            + "<source file='A' startline='60' endline='70'/><source file='B' startline='1' endline='5'/>"
            + "<source file='C' startline='2' endline='3'/>");
        Map<Integer, List<Integer>> groups = new block().ClassifyBlocks(functions, blocks, new JFrame());
        // Groups are keyed by 1-based function index and hold 1-based block indices. Function 1
        // takes blocks 1 and 2, function 3 (file C, 1-9) takes block 5 (2-3), and blocks 3 and 4
        // are in no group.
        assertEquals(Map.of(1, List.of(1, 2), 3, List.of(5)), groups);
    }
}
