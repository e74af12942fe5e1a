/*
 * Main window of the tool: a Swing frame whose menus start the workflow steps. SRC_PATH and
 * NiCad_path come from the first two lines of ./settings.txt. The version, sort, NiCad and
 * current-version actions reread them before use. File actions write and sort
 * SRC_PATH/version.txt, the list of version directory names. View lists those names or opens
 * Viewer. Tool runs NiCad on each listed version, hands preprocessing and genealogy extraction to
 * PreProcessor, BlockPreProcessor, mainClass and BlockGen, and opens the settings window.
 */
package cysanix;

import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CysaNixUI extends javax.swing.JFrame {

    /**
     * First line of settings.txt, the directory that holds the version directories and
     * version.txt. It stays empty if the file is missing at startup and becomes null if the file
     * has no first line.
     */
    String SRC_PATH = "";
    /**
     * Second line of settings.txt: the directory the nicad script is run from.
     */
    String NiCad_path = "";

    /**
     * Creates new form CysaNixUI
     */
    public CysaNixUI() {
        // initComponents must run first so the menus exist. A missing settings file is ignored
        // here; the actions that reread it report the problem.
        initComponents();
        try {
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            NiCad_path = in.readLine();
            in.close();
        } catch (Exception e) {

        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        selFileChooser = new javax.swing.JFileChooser();
        menuBar = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        fileSelVer = new javax.swing.JMenuItem();
        fileSortVer = new javax.swing.JMenuItem();
        menuEdit = new javax.swing.JMenu();
        menuView = new javax.swing.JMenu();
        mCurVer = new javax.swing.JMenuItem();
        mViewGen = new javax.swing.JMenuItem();
        menuTool = new javax.swing.JMenu();
        mPreProcess = new javax.swing.JMenuItem();
        bPreProcess = new javax.swing.JMenuItem();
        toolRun = new javax.swing.JMenuItem();
        extBlkGen = new javax.swing.JMenuItem();
        runNiCad = new javax.swing.JMenuItem();
        toolSettings = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenu();

        // Closing this window ends the whole program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        menuFile.setText("File");

        fileSelVer.setText("Select Versions");
        // Each menu item forwards its event to the matching private handler below.
        fileSelVer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileSelVerActionPerformed(evt);
            }
        });
        menuFile.add(fileSelVer);

        fileSortVer.setText("Sort Versions");
        fileSortVer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileSortVerActionPerformed(evt);
            }
        });
        menuFile.add(fileSortVer);

        menuBar.add(menuFile);

        menuEdit.setText("Edit");
        menuBar.add(menuEdit);

        menuView.setText("View");

        mCurVer.setText("Current Versions");
        mCurVer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mCurVerActionPerformed(evt);
            }
        });
        menuView.add(mCurVer);

        mViewGen.setText("Genealogies");
        mViewGen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mViewGenActionPerformed(evt);
            }
        });
        menuView.add(mViewGen);

        menuBar.add(menuView);

        menuTool.setText("Tool");

        mPreProcess.setText("Pre Process Functions");
        mPreProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mPreProcessActionPerformed(evt);
            }
        });
        menuTool.add(mPreProcess);

        bPreProcess.setText("Pre Process Blocks");
        bPreProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bPreProcessActionPerformed(evt);
            }
        });
        menuTool.add(bPreProcess);

        toolRun.setText("Extract Function Genealogies");
        toolRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolRunActionPerformed(evt);
            }
        });
        menuTool.add(toolRun);

        extBlkGen.setText("Extract Block Genealogies");
        extBlkGen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                extBlkGenActionPerformed(evt);
            }
        });
        menuTool.add(extBlkGen);

        runNiCad.setText("Run NiCad");
        runNiCad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runNiCadActionPerformed(evt);
            }
        });
        menuTool.add(runNiCad);

        toolSettings.setText("Settings");
        toolSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolSettingsActionPerformed(evt);
            }
        });
        menuTool.add(toolSettings);

        menuBar.add(menuTool);

        menuHelp.setText("Help");
        menuBar.add(menuHelp);

        setJMenuBar(menuBar);

        // The content pane uses the swing-layout GroupLayout with one empty gap of preferred size
        // 550 by 400, which pack turns into the initial window size.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 550, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 400, Short.MAX_VALUE)
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void fileSelVerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileSelVerActionPerformed
        // readSettings has already shown its dialog, so a missing file just ends the action.
        if (!readSettings()) {
            return;
        }
        // Only directories can be picked, several at once, starting in SRC_PATH.
        selFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        selFileChooser.setMultiSelectionEnabled(true);
        selFileChooser.setCurrentDirectory(new File(SRC_PATH + "/."));
        // Cancelling leaves version.txt untouched. Approving overwrites it with the chosen names
        // in the order the chooser returns them.
        if (selFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            System.out.println("getCurrentDirectory(): " + selFileChooser.getCurrentDirectory());
            File f[] = selFileChooser.getSelectedFiles();
            try {
                // Only the last path element of each directory is kept, so later code that
                // prefixes SRC_PATH expects the directories to sit under it.
                BufferedWriter out = new BufferedWriter(new FileWriter(SRC_PATH + "/version.txt"));
                for (int i = 0; i < f.length; i++) {
                    out.write(f[i].getName());
                    out.newLine();
                }
                out.close();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Version File could not be written!");
            }
        }
    }//GEN-LAST:event_fileSelVerActionPerformed

    /**
     * Sorts the lines of SRC_PATH/version.txt in ascending order, so that consecutive lines are
     * consecutive versions.
     */
    private void fileSortVerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileSortVerActionPerformed
        if (!readSettings()) {
            return;
        }
        try {
            File versionFile = new File(SRC_PATH + "/version.txt");
            List<String> ver = Files.readAllLines(versionFile.toPath());
            // This is plain String order, so "v10" sorts before "v9" and "1.10" before "1.9";
            // names need equal-width numbers for the sort to follow the version order.
            Collections.sort(ver);
            // The whole file is rewritten with the sorted lines.
            Files.write(versionFile.toPath(), ver);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Version File is not found!");
        }
    }//GEN-LAST:event_fileSortVerActionPerformed

    /**
     * Reads ./settings.txt again, so that paths saved in Settings since startup take effect.
     * Shows a dialog and returns false when the file is missing.
     */
    private boolean readSettings() {
        // Both fields are replaced on every call, so the newest saved values win.
        try {
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            NiCad_path = in.readLine();
            in.close();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Settings file not found!!!");
            return false;
        }
    }

    private void toolSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toolSettingsActionPerformed
        // A new settings window opens on each click; values saved there take effect when later
        // actions reread settings.txt.
        settings sett = new settings();
        sett.setLocationRelativeTo(getRootPane());
        sett.setVisible(true);

    }//GEN-LAST:event_toolSettingsActionPerformed

    private void runNiCadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runNiCadActionPerformed
        
        try {
            // Same reread as readSettings, done inline; a missing file stops the action before any
            // NiCad run.
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            NiCad_path = in.readLine();
            in.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Settings file not found!!!");
            return;
        }

        char[] ch = NiCad_path.toCharArray();
        int i, count = 0;

        for (i = 0; i < ch.length; i++) {
            if (ch[i] == '/') {
                count++;
            }
            if (count == 3) {
                break;
            }
        }
        NiCad_path.substring(Math.min(i + 1, ch.length));

        String str = "";
        try {
            // Each line of version.txt names one version directory under SRC_PATH, and NiCad runs
            // once per line, in file order.
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH + "/version.txt"));

            while (true) {
                str = in.readLine();
                if (str == null) {
                    in.close();
                    break;
                }
                Runtime runtime = Runtime.getRuntime();

                try {
                    // NiCad runs from its own directory on the version, for functions and blocks. The
                    // paths are handed to the script as arguments $1 and $2, never as script text.
                    String[] commandArray = {"/bin/bash", "-c", "exec 2>&1; cd \"$1\" && ./nicad functions java \"$2\" && ./nicad blocks java \"$2\"",
                        "nicad", NiCad_path, SRC_PATH + "/" + str};
                    Process process = runtime.exec(commandArray);
                    // Output, standard error included, is echoed while NiCad runs, so a full pipe
                    // cannot stall it.
                    writeProcessOutput(process);
                    // Blocks until NiCad exits, so the versions are processed one after another,
                    // never in parallel.
                    process.waitFor();
                     System.out.println(SRC_PATH+"/"+str);
                     
                } catch (Exception e) {
                    // A failure for one version is only printed; the loop moves on to the next
                    // line.
                    e.printStackTrace();
                }
                
                System.out.println(str);
            }
        } catch (Exception e) {
            // A missing version.txt is reported only on the console, with no dialog.
            System.out.println("File not found!!!");
        }
        
    }//GEN-LAST:event_runNiCadActionPerformed

    private void mCurVerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mCurVerActionPerformed
        String str = "";
        // At most 500 names are held.
        String[] ver = new String[500];
        int i = 0;
        // The frame is created first so it can parent the dialogs even when the action stops
        // early.
        final JFrame f = new JFrame("JScrollPane");
        try {
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            NiCad_path = in.readLine();
            in.close();
        } catch (Exception e) {
               JOptionPane.showMessageDialog(f, "Settings file not found!!!");
               return;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH + "/version.txt"));

            str = "";
            while (true) {
                str = in.readLine();
                if (str == null) {
                    in.close();
                    break;
                }
                System.out.println(str);
                ver[i++] = str;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(f, "Version File is not found!");
            return;
        }
        // One column with one label per version, in file order.
        JPanel p = new JPanel(new GridLayout(0, 1));
        for (int j = 0; j < i; j++) {
            p.add(new JLabel(ver[j]));
        }

        JScrollPane jscrollpane = new JScrollPane(p);
        f.getContentPane().add(jscrollpane);
        // Allows 40 pixels per version, capped at 300. Five versions give a height of 200; eight
        // would give 320, so the cap applies. No versions give the height of one.
        if (i * 40 > 300) {
            f.setSize(300, 300);
        } else {
            f.setSize(300, Math.max(i, 1) * 40);
        }
        f.setLocationRelativeTo(getRootPane());
        f.setVisible(true);
    }//GEN-LAST:event_mCurVerActionPerformed

    private void mPreProcessActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mPreProcessActionPerformed
        // Each tool action below passes a new, never-shown JFrame as its parent. A failure is
        // shown in a dialog.
        PreProcessor pp = new PreProcessor();
        try {
            final JFrame f = new JFrame();
            pp.preProcessFunction(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
        }

    }//GEN-LAST:event_mPreProcessActionPerformed

    private void toolRunActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toolRunActionPerformed
        // Runs for the Extract Function Genealogies item; any exception from map is shown as its
        // text in a dialog over this window.
        mainClass mc = new mainClass();
        try {
            final JFrame f = new JFrame();
            mc.map(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
        }


    }//GEN-LAST:event_toolRunActionPerformed

    private void mViewGenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mViewGenActionPerformed
        // A new Viewer is created and shown on each click; no settings are read here.
        Viewer viewer = new Viewer();
        viewer.setVisible(true);


    }//GEN-LAST:event_mViewGenActionPerformed

    private void bPreProcessActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bPreProcessActionPerformed
        // Runs for Pre Process Blocks; like the other tool actions, the work is done on the event
        // thread.
        BlockPreProcessor pp = new BlockPreProcessor();
        try {
            final JFrame f = new JFrame();
            pp.preProcessBlock(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
        }

    }//GEN-LAST:event_bPreProcessActionPerformed

    private void extBlkGenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_extBlkGenActionPerformed
        BlockGen bg = new BlockGen();
        try {
            final JFrame f = new JFrame();
            bg.mapBlock(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
        }
        
    }//GEN-LAST:event_extBlkGenActionPerformed
    
    
    
    /**
     * Echoes the process's standard output line by line until end of stream, which normally comes
     * when the process exits. Standard error appears only because the NiCad command redirects it
     * into standard output. The caller still calls waitFor to confirm the exit.
     */
    void writeProcessOutput(Process process) throws Exception {
    InputStreamReader tempReader = new InputStreamReader(new BufferedInputStream(process.getInputStream()));
    BufferedReader reader = new BufferedReader(tempReader);
    while (true) {
      String line = reader.readLine();
      if (line == null) {
        break;
      }
      System.out.println(line);
    }
  }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        /*
         * Create and display the form
         */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new CysaNixUI().setVisible(true);
            }
        });
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JMenuItem bPreProcess;
    private javax.swing.JMenuItem extBlkGen;
    private javax.swing.JMenuItem fileSelVer;
    private javax.swing.JMenuItem fileSortVer;
    private javax.swing.JMenu menuHelp;
    private javax.swing.JMenu menuEdit;
    private javax.swing.JMenu menuView;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem toolSettings;
    private javax.swing.JMenuItem mCurVer;
    private javax.swing.JMenuItem mPreProcess;
    private javax.swing.JMenuItem mViewGen;
    private javax.swing.JMenu menuFile;
    private javax.swing.JMenu menuTool;
    private javax.swing.JMenuItem runNiCad;
    /**
     * One chooser instance serves every Select Versions click.
     */
    private javax.swing.JFileChooser selFileChooser;
    private javax.swing.JMenuItem toolRun;
    // End of variables declaration//GEN-END:variables
}
