/*
 * Drives the Tool menu's Pre Process Functions action on hand-written NiCad-style XML for versions
 * v1 and v2, then checks the files it writes. A single @BeforeAll builds the data directory,
 * version.txt, settings.txt and three input files per version, opens one main window and clicks
 * the action once. The tests share that window, the data directory and the recorded dialog
 * messages. One test then runs Extract Function Genealogies on the same outputs, to show the next
 * step can read them. Another hides v2's input for a moment to check the error message.
 */
package cysanix;

import static cysanix.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/** Tool → Pre Process Functions on NiCad-format files for two versions. */
class PreProcessFunctionsTest {

    static File src;
    static CysaNixUI ui;
    static List<String> messages;

    /**
     * Builds one version's function list as three entries in this order: A.java, B.java, then
     * C.java, which sits directly in the version folder and has a generic header whose method name
     * is wrap.
     */
    static String nicad(String v) {
        // The if line holds a raw && and <, which are not valid inside XML text as written; the
        // first test parses the action's output back through a DOM parser to check they survive.
        return entry(src + "/" + v + "/src/pkg/A.java", 3, 7, "public void run ( int a , int b ) {\nif ( a < b && a > 0 ) {\nstop ( ) ;\n}\n}")
            + entry(src + "/" + v + "/src/other/B.java", 2, 4, "void run ( ) {\nstart ( ) ;\n}")
            + entry(src + "/" + v + "/C.java", 5, 7, "public static < T > List < T > wrap ( T t ) {\nreturn null ;\n}");
    }

    @BeforeAll
    static void preProcess() throws Exception {
        src = dataDir("pre process");
        versions(src, "v1", "v2");
        for (String v : new String[] {"v1", "v2"}) {
            write(new File(src, v + "_functions.xml"), nicad(v));
            // Replacing run by x1 makes the consistent file differ from the plain one while
            // keeping the same three entries and line ranges.
            write(new File(src, v + "_functions-consistent.xml"), nicad(v).replace("run", "x1"));
            // An empty clones file, so no clone classes exist between the functions.
            write(new File(src, v + "_functions-consistent-clones/" + v + "_functions-consistent-clones-0.3.xml"), "<clones>\n</clones>\n");
        }
        settings(src, "");
        ui = mainWindow();
        messages = click(ui, "Tool", "Pre Process Functions");
    }

    @Test
    void writesWhatExtractFunctionGenealogiesReads() throws Exception {
        // These are the dialog messages recorded by the click in @BeforeAll, not by a new click.
        assertEquals(List.of("Successfully Completed!!!"), messages);
        for (String fix : new String[] {"v1_functions_fix.xml", "v1_functions-consistent_fix.xml"}) {
            NodeList sources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(src, fix))
                .getElementsByTagName("source");
            assertEquals(3, sources.getLength());
            // Item 0 is A.java's method, and its first child is the text. The check passes for
            // both files because only the method name was renamed in the consistent one.
            assertTrue(sources.item(0).getFirstChild().getTextContent().trim().startsWith("public void "), fix);
            assertEquals("if ( a < b && a > 0 ) {", sources.item(0).getFirstChild().getTextContent().trim().split("\n")[1]);
        }
        // The lookbehind split keeps each </source> line with its entry, so element [1] is
        // B.java's whole entry, tags included. The action writes each entry as-is to
        // v1_functions/<n>.java, counting from 1.
        assertEquals(nicad("v1").split("(?<=</source>\n)")[1], new String(Files.readAllBytes(new File(src, "v1_functions/2.java").toPath())));
        assertEquals(List.of("Successfully Completed!!!"), click(ui, "Tool", "Extract Function Genealogies"));
        // Both versions hold the same functions, so each of the three maps to the same number in
        // the other version.
        assertEquals(List.of("1 1", "2 2", "3 3"), lines(new File(src, "fucntion_map_v1_v2.txt")));
    }

    @Test
    void methodsTxtHoldsNameCountAndPathTokens() throws Exception {
        // v1_methods.txt writes spaces in paths as %20, and the data directory name 'pre process'
        // contains one.
        String dir = src.getPath().replace(" ", "%20");
        // Each line is the path, the 1-based entry number, the method name, a count, then the
        // path's folder names from the file name back toward the version folder.
        assertEquals(List.of(
            dir + "/v1/src/pkg/A.java 1 run 5 A.java pkg src",
            dir + "/v1/src/other/B.java 2 run 5 B.java other src",
            dir + "/v1/C.java 3 wrap 3 C.java"), lines(new File(src, "v1_functions/v1_methods.txt")));
    }

    @Test
    void missingNicadFileIsNamed() throws Exception {
        // Renaming hides v2's input only inside the try. The finally restores it because the other
        // tests share src.
        new File(src, "v2_functions.xml").renameTo(new File(src, "v2_functions.xml.off"));
        try {
            assertEquals(List.of(new File(src, "v2_functions.xml") + " is not found!"), click(ui, "Tool", "Pre Process Functions"));
        } finally {
            new File(src, "v2_functions.xml.off").renameTo(new File(src, "v2_functions.xml"));
        }
    }
}
