/*
 * Runs the Tool menu's Run NiCad action with settings.txt pointing at the nicad script under
 * stubs/nicad, then checks the XML files it leaves beside each version folder. The first test
 * feeds those files through both Pre Process steps and both Extract steps, ending at the short
 * report. The second test wraps the script in a shell script that floods standard error. That
 * wrapper is named by a relative directory and runs on a data path containing an apostrophe, and
 * the test checks only that output files appear.
 */
package cysanix;

import static cysanix.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tool → Run NiCad with the stand-in under stubs/nicad, then the steps that read its output. */
class RunNiCadTest {

    /**
     * add and plus differ only in identifier names, so consistent renaming turns them into one
     * clone class. scale, with its if block, is the only function v2 changes.
     */
    static final String CALC = "package pkg;\n\npublic class Calc {\n"
        + "    public int add(int a, int b) {\n        int s = a + b;\n        return s;\n    }\n\n"
        + "    public int plus(int x, int y) {\n        int t = x + y;\n        return t;\n    }\n\n"
        + "    public int scale(int v) {\n        if (v > 0) {\n            return v * 2;\n        }\n        return 0;\n    }\n}\n";

    @Test
    void runsNicadOnEachVersionForTheLaterSteps() throws Exception {
        File src = dataDir("nicad");
        versions(src, "v1", "v2");
        write(new File(src, "v1/src/pkg/Calc.java"), CALC);
        write(new File(src, "v2/src/pkg/Calc.java"), CALC.replace("if (v > 0)", "if (v > 0 && v < 10)"));
        // The script's directory is given as a canonical path, resolved from the test working
        // directory.
        settings(src, new File("../../stubs/nicad").getCanonicalPath());
        CysaNixUI ui = mainWindow();
        click(ui, "Tool", "Run NiCad");
        for (String v : new String[] {"v1", "v2"}) {
            for (String f : new String[] {"_functions.xml", "_functions-consistent.xml", "_blocks.xml",
                "_functions-consistent-clones/" + v + "_functions-consistent-clones-0.3.xml"}) {
                assertTrue(new File(src, v + f).isFile(), v + f);
            }
        }
        assertTrue(new String(Files.readAllBytes(new File(src, "v1_functions.xml").toPath()))
            .contains("<source file=\"" + src + "/v1/src/pkg/Calc.java\" startline=\"4\" endline=\"7\">\npublic int add ( int a , int b ) {\n"));
        // Only add (4–7) and plus (9–12) form a class. Their pcids are 1 and 2 because they are
        // the file's first two functions.
        assertEquals(List.of("<clones>", "<class classid=\"1\" nclones=\"2\" nlines=\"4\" similarity=\"100\">",
            "<source file=\"" + src + "/v1/src/pkg/Calc.java\" startline=\"4\" endline=\"7\" pcid=\"1\"></source>",
            "<source file=\"" + src + "/v1/src/pkg/Calc.java\" startline=\"9\" endline=\"12\" pcid=\"2\"></source>",
            "</class>", "</clones>"),
            lines(new File(src, "v1_functions-consistent-clones/v1_functions-consistent-clones-0.3.xml")));
        // The order matters: each step reads files written by the ones before it.
        for (String step : new String[] {"Pre Process Functions", "Pre Process Blocks", "Extract Function Genealogies", "Extract Block Genealogies"}) {
            assertEquals(List.of("Successfully Completed!!!"), click(ui, "Tool", step), step);
        }
        // One line is expected, for the add/plus class, since only scale changed between the
        // versions.
        assertEquals(List.of("1 1 1 no_change same"), lines(new File(src, "short_reportv1_v2.txt")));
    }

    @Test
    @Timeout(60)
    void runsANoisyNicadFromARelativeDirectoryOnAPathWithAQuote() throws Exception {
        // The apostrophe in the directory name must reach the script intact through every command
        // line the application builds.
        File src = dataDir("nicad's data");
        versions(src, "v1");
        write(new File(src, "v1/src/pkg/Calc.java"), CALC);
        // NiCad's directory named without a '/', and a NiCad that fills the standard error pipe
        File nicad = new File("nicad-noisy/nicad");
        // The wrapper writes 200000 x bytes to standard error, then execs the stubs/nicad script
        // with the same arguments. If that stream is not drained, the child can block on the full
        // pipe, and @Timeout(60) turns the hang into a failure.
        write(nicad, "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x >&2\nexec '"
            + new File("../../stubs/nicad/nicad").getCanonicalPath() + "' \"$@\"\n");
        // Needed so the wrapper can be launched directly as a program.
        nicad.setExecutable(true);
        settings(src, "nicad-noisy");
        // stdout keeps the paths the script prints out of the test log; its result is not checked.
        stdout(() -> click(mainWindow(), "Tool", "Run NiCad"));
        assertTrue(new File(src, "v1_functions.xml").isFile());
        assertTrue(new File(src, "v1_blocks.xml").isFile());
    }
}
