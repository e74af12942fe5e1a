/*
 * Swing dialog that edits the two lines of ./settings.txt: a source directory on the first line
 * and a NiCad directory on the second. The constructor builds the widgets and then load fills both
 * read-only text fields from the file. Browse buttons share one directory chooser to set a field,
 * Ok writes both fields back in the same order and closes the window, and Cancel closes it without
 * writing. ClassifyBlocks in block reads the first of these lines as its source path.
 */
package cysanix;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class settings extends javax.swing.JFrame {
    
    public settings() {
        initComponents();
        load();
    }

    void init() {}
    
    void load() {
        // With the fields read-only, a path changes only by loading the file or picking a
        // directory with Browse.
        txtSrcPath.setEditable(false);
        txtNiCadPath.setEditable(false);
        // A missing or unreadable file is ignored and leaves the fields empty; a file with one
        // line gives readLine null for the second field, which setText shows as empty.
        try {
        BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
        txtSrcPath.setText(in.readLine());
        txtNiCadPath.setText(in.readLine());
        in.close();
        }
        catch(Exception e){}
    }
    
    /**
     * Creates the widgets, wires each button to its handler and lays them out with the
     * swing-layout GroupLayout; pack at the end sizes the window to that layout.
     */
    private void initComponents() {

        selFileChooser = new javax.swing.JFileChooser();
        lblSrcPath = new javax.swing.JLabel();
        txtSrcPath = new javax.swing.JTextField();
        brExpHome = new javax.swing.JButton();
        txtNiCadPath = new javax.swing.JTextField();
        brNiCadPath = new javax.swing.JButton();
        lblNiCadPath = new javax.swing.JLabel();
        btnOK = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing the window from its title bar disposes it, as Cancel does. Run on its own, the
        // program ends once this, its only window, is gone.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        lblSrcPath.setText("Source Path");

        brExpHome.setText("Browse");
        brExpHome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brExpHomeActionPerformed(evt);
            }
        });

        brNiCadPath.setText("Browse");
        brNiCadPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brNiCadPathActionPerformed(evt);
            }
        });

        lblNiCadPath.setText("NiCad Path");

        btnOK.setText("Ok");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally: labels in one column, text fields in the next at a preferred 375 pixels
        // and free to stretch, Browse buttons after an 18-pixel gap with 54 pixels after them; Ok
        // and Cancel sit in a row indented 238 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblSrcPath)
                    .add(lblNiCadPath))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, txtNiCadPath, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, txtSrcPath, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(brExpHome)
                    .add(brNiCadPath))
                .add(54, 54, 54))
            .add(layout.createSequentialGroup()
                .add(238, 238, 238)
                .add(btnOK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancel)
                .addContainerGap(233, Short.MAX_VALUE))
        );
        // Vertically: each label, field and Browse button share a baseline row, starting 44 pixels
        // from the top, with 34 pixels before the Ok and Cancel row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(44, 44, 44)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblSrcPath)
                    .add(txtSrcPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(brExpHome))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtNiCadPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(brNiCadPath)
                    .add(lblNiCadPath))
                .add(34, 34, 34)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOK))
                .addContainerGap(27, Short.MAX_VALUE))
        );

        pack();
    }

    private void brExpHomeActionPerformed(ActionEvent evt) {
        // The chooser is shared with the NiCad button, so it keeps the directory of whichever pick
        // came last.
        selFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = selFileChooser.showOpenDialog(this);
        
        // Cancelling or closing the chooser leaves the field unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            System.out.println("getCurrentDirectory(): " + selFileChooser.getCurrentDirectory());
            txtSrcPath.setText(selFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * New picks are discarded and the file is left as it was; opening the dialog again reloads it.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Overwrites ./settings.txt with exactly two lines, in the order load reads them. dispose sits
     * inside the try, so if writing fails the exception is swallowed and the window stays open
     * with no message.
     */
    private void btnOKActionPerformed(ActionEvent evt) {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter("./settings.txt"));
            out.write(txtSrcPath.getText());
            out.newLine();
            out.write(txtNiCadPath.getText());
            out.newLine();
            out.close();
            dispose();
        }
        catch(Exception e) {}
    }

    /**
     * Same flow as brExpHomeActionPerformed, but fills the NiCad path field.
     */
    private void brNiCadPathActionPerformed(ActionEvent evt) {
        selFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = selFileChooser.showOpenDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            System.out.println("getCurrentDirectory(): " + selFileChooser.getCurrentDirectory());
            txtNiCadPath.setText(selFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    public static void main(String args[]) {
        // The frame is built and shown on the Swing event dispatch thread, where Swing components
        // are meant to be created.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new settings().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private JButton brExpHome;
    private JButton brNiCadPath;
    private JButton btnCancel;
    private JButton btnOK;
    private JLabel lblSrcPath;
    private JLabel lblNiCadPath;
    /**
     * One chooser serves both Browse buttons; each handler sets directories-only mode before
     * showing it.
     */
    private JFileChooser selFileChooser;
    private JTextField txtNiCadPath;
    private JTextField txtSrcPath;
    // End of variables declaration                   
    
}
