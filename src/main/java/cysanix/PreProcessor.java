package cysanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Turns NiCad's function files of each version in version.txt into what Extract Function
 * Genealogies reads: V_functions_fix.xml, V_functions-consistent_fix.xml, V_functions/N.java and
 * V_functions/V_methods.txt.
 */
public class PreProcessor {

    String SRC_PATH = "";

    public void preProcessFunction(JFrame frame) throws IOException {
        List<String> version_name = readVersions(frame);
        if (version_name == null) {
            return;
        }
        Extraction ex = new Extraction();
        Pattern fileAttr = Pattern.compile("file=\"([^\"]*)\"");
        for (String v : version_name) {
            List<List<String>> entries = fixEntryFile(new File(SRC_PATH + "/" + v + "_functions.xml"), new File(SRC_PATH + "/" + v + "_functions_fix.xml"), frame);
            if (entries == null
                    || fixEntryFile(new File(SRC_PATH + "/" + v + "_functions-consistent.xml"), new File(SRC_PATH + "/" + v + "_functions-consistent_fix.xml"), frame) == null) {
                return;
            }
            File dir = new File(SRC_PATH + "/" + v + "_functions");
            dir.mkdirs();
            BufferedWriter methods = writer(new File(dir, v + "_methods.txt"));
            String verDir = SRC_PATH + "/" + v;
            for (int n = 1; n <= entries.size(); n++) {
                List<String> entry = entries.get(n - 1);
                BufferedWriter out = writer(new File(dir, n + ".java"));
                for (String line : entry) {
                    out.write(line);
                    out.newLine();
                }
                out.close();

                Matcher m = fileAttr.matcher(entry.get(0));
                String file = m.find() ? m.group(1) : "";
                // The path below the version directory, so that the same file gives the same
                // tokens in every version: file name first, then each directory outward.
                String[] path = ex.extractDirInfo(file.startsWith(verDir + "/") ? file.substring(verDir.length()) : file);
                String code = String.join("\n", entry.subList(1, entry.size() - 1));
                // Readers split the line on whitespace, so the file path, the field they skip,
                // is written with its spaces encoded.
                methods.write(file.replace(" ", "%20") + " " + n + " " + ex.methodName(code) + " " + (path.length + 2));
                for (int i = path.length - 1; i >= 0; i--) {
                    methods.write(" " + path[i]);
                }
                methods.newLine();
            }
            methods.close();
        }
        JOptionPane.showMessageDialog(frame, "Successfully Completed!!!");
    }

    /**
     * Reads SRC_PATH from settings.txt and the version names from SRC_PATH/version.txt. Shows a
     * dialog and returns null when either is missing.
     */
    List<String> readVersions(JFrame frame) {
        try {
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            in.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Settings file not found!!!");
            return null;
        }
        List<String> version_name = new ArrayList<String>();
        try {
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH + "/version.txt"));
            String line;
            while ((line = in.readLine()) != null) {
                version_name.add(line);
            }
            in.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Version File is not found!");
            return null;
        }
        return version_name;
    }

    /**
     * Rewrites a NiCad entry file (source lines, code, closing lines; no root, code not escaped)
     * as well-formed XML under one root, each source element holding its escaped code as its first
     * child. Returns the entries, each from its source line to its closing line, or null after a
     * dialog when the NiCad file is missing.
     */
    List<List<String>> fixEntryFile(File nicadFile, File fixFile, JFrame frame) throws IOException {
        if (!nicadFile.exists()) {
            JOptionPane.showMessageDialog(frame, nicadFile + " is not found!");
            return null;
        }
        List<List<String>> entries = new ArrayList<List<String>>();
        List<String> entry = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(nicadFile), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("<source ")) {
                entry = new ArrayList<String>();
                entries.add(entry);
            }
            if (entry != null) {
                entry.add(line);
                if (line.trim().equals("</source>")) {
                    entry = null;
                }
            }
        }
        in.close();

        BufferedWriter out = writer(fixFile);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.newLine();
        out.write("<sources>");
        out.newLine();
        for (List<String> e : entries) {
            out.write(e.get(0).trim());
            out.newLine();
            for (String code : e.subList(1, e.size() - 1)) {
                out.write(code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                out.newLine();
            }
            out.write("</source>");
            out.newLine();
        }
        out.write("</sources>");
        out.newLine();
        out.close();
        return entries;
    }

    BufferedWriter writer(File file) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
    }
}
