/*
 * Rewrites the blocks file of each version listed in version.txt into the fixed XML form, reusing
 * PreProcessor's settings reading and entry-file rewrite. The first missing blocks file shows its
 * own dialog and ends the run.
 */
package cysanix;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Turns NiCad's V_blocks.xml of each version in version.txt into V_blocks_fix.xml, which Extract
 * Block Genealogies reads.
 */
public class BlockPreProcessor {

    public void preProcessBlock(JFrame frame) throws IOException {
        PreProcessor pp = new PreProcessor();
        // pp.SRC_PATH is only set inside readVersions, so this call must come before any path is
        // built from it.
        List<String> version_name = pp.readVersions(frame);
        if (version_name == null) {
            return;
        }
        for (String v : version_name) {
            if (pp.fixEntryFile(new File(pp.SRC_PATH + "/" + v + "_blocks.xml"), new File(pp.SRC_PATH + "/" + v + "_blocks_fix.xml"), frame) == null) {
                return;
            }
        }
        JOptionPane.showMessageDialog(frame, "Successfully Completed!!!");
    }
}
