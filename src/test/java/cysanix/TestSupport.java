/*
 * Shared helpers for the Swing tests. A global AWT event listener, registered once when the class
 * loads, answers each JDialog as soon as it opens, so actions that show message boxes or file
 * choosers finish without a user. The recorded messages and queued chooser answers live in static
 * fields shared by all tests. click clears the messages, clicks a menu item on the event dispatch
 * thread and returns what was recorded. The remaining helpers write the inputs the application
 * reads (settings.txt in the working directory, version.txt, version folders and NiCad-format XML)
 * and read results back.
 */
package cysanix;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper. Closes each modal dialog as it opens and keeps its message; answers each file
 * chooser with the files queued for it. Also writes settings.txt and NiCad-format data.
 */
final class TestSupport {

    /**
     * Synchronized because the listener adds to it on the event dispatch thread while click copies
     * it on the test thread.
     */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each poll takes the head entry, one File[] per chooser opened. Tests must queue answers
     * before the click that opens the chooser.
     */
    static final Deque<File[]> chooserAnswers = new ArrayDeque<File[]>();

    static {
        // WINDOW_OPENED fires while the modal dialog's show call is blocking. Closing the dialog
        // here returns control to the code that opened it.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            if (e.getID() != WindowEvent.WINDOW_OPENED || !(e.getSource() instanceof JDialog)) {
                return;
            }
            JDialog dialog = (JDialog) e.getSource();
            JOptionPane pane = find(dialog, JOptionPane.class);
            if (pane != null) {
                // String.valueOf records a non-string message by its toString, and a null message
                // as "null".
                messages.add(String.valueOf(pane.getMessage()));
                // Setting a value makes the option pane's dialog close itself and report OK to the
                // caller.
                pane.setValue(JOptionPane.OK_OPTION);
                return;
            }
            JFileChooser chooser = find(dialog, JFileChooser.class);
            File[] answer = chooserAnswers.poll();
            // With no queued answer the chooser is cancelled, so the application sees a cancelled
            // choice.
            if (answer == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFiles(answer);
                chooser.approveSelection();
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    private TestSupport() {
    }

    /**
     * Depth-first search in component order, c itself included; returns the first match or null.
     */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Blocks until r has run on the event dispatch thread. An exception thrown by r comes back
     * wrapped in InvocationTargetException.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks menu → item of the main window; returns the dialog messages it showed. */
    static List<String> click(CysaNixUI ui, String menu, String item) throws Exception {
        // Cleared first so only this action's dialogs are returned.
        messages.clear();
        onEdt(() -> {
            for (int i = 0; i < ui.getJMenuBar().getMenuCount(); i++) {
                JMenu m = ui.getJMenuBar().getMenu(i);
                // The menu text is tested in the loop condition, so items of other menus are never
                // looked at. The first item with exactly the given text is clicked.
                for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                    JMenuItem mi = m.getItem(j);
                    if (mi.getText().equals(item)) {
                        // doClick fires the action at once on this thread, so the action and any
                        // modal dialogs it opens run before the task ends.
                        mi.doClick();
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + menu + " -> " + item);
        });
        // An empty task queued after the click waits for events the action posted, for instance
        // with invokeLater, before the messages are copied.
        onEdt(() -> { });
        // A copy, so the next click's clear does not empty the returned list.
        return new ArrayList<String>(messages);
    }

    static CysaNixUI mainWindow() throws Exception {
        // A one-element array lets the lambda pass the window out of the event dispatch thread.
        CysaNixUI[] ui = new CysaNixUI[1];
        onEdt(() -> ui[0] = new CysaNixUI());
        return ui[0];
    }

    static Object field(Object o, String name) throws Exception {
        // Looks only in the object's own class, not in its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A fresh, empty data directory under the test working directory. */
    static File dataDir(String name) throws IOException {
        // Resolved against the test working directory.
        File dir = new File(name).getAbsoluteFile();
        if (dir.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
                // Reverse-sorted paths put children before their parents, so each directory is
                // already empty when its turn comes.
                walk.sorted(Collections.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        dir.mkdirs();
        return dir;
    }

    static void settings(File src, String nicad) throws IOException {
        // settings.txt goes in the working directory: the data directory on the first line, the
        // NiCad directory on the second, possibly empty.
        write(new File("settings.txt"), src.getPath() + "\n" + nicad + "\n");
    }

    static void versions(File src, String... names) throws IOException {
        // One version name per line, in the order given.
        write(new File(src, "version.txt"), String.join("\n", names) + "\n");
        for (String v : names) {
            new File(src, v).mkdirs();
        }
    }

    static void write(File f, String text) throws IOException {
        // getAbsoluteFile gives a bare relative name a parent directory to create.
        f.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static List<String> lines(File f) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String l : Files.readAllLines(f.toPath())) {
            // Lines are trimmed, so tests compare them without leading or trailing spaces.
            lines.add(l.trim());
        }
        return lines;
    }

    /** A function as NiCad prints it: header, a line unique to k, the extra lines, return. */
    static String fn(String name, int k, String... extra) {
        // For example, fn("f", 2) gives "public int f ( int a ) {\nint r = a * 2 ;\nreturn r
        // ;\n}", four lines.
        return "public int " + name + " ( int a ) {\nint r = a * " + k + " ;\n"
                + (extra.length == 0 ? "" : String.join("\n", extra) + "\n") + "return r ;\n}";
    }

    /**
     * Writes NiCad's function files for version v: the functions one after another in
     * src/v/src/pkg/A.java, the consistent file (the same entries) and the clone classes, each a
     * list of pcids.
     */
    static void nicadFunctions(File src, String v, String[] functions, int[]... classes) throws IOException {
        String file = src + "/" + v + "/src/pkg/A.java";
        StringBuilder xml = new StringBuilder();
        // Row 0 stays unused so pcid p, which counts from 1, indexes lines[p] directly.
        int[][] lines = new int[functions.length + 1][];
        int start = 3;
        for (int i = 0; i < functions.length; i++) {
            int end = start + functions[i].split("\n").length - 1;
            lines[i + 1] = new int[] {start, end};
            xml.append(entry(file, start, end, functions[i]));
            start = end + 2;
        }
        write(new File(src, v + "_functions.xml"), xml.toString());
        write(new File(src, v + "_functions-consistent.xml"), xml.toString());
        StringBuilder clones = new StringBuilder("<clones>\n");
        for (int c = 0; c < classes.length; c++) {
            // nlines is always written as 4, whatever the functions' real length.
            clones.append("<class classid=\"" + (c + 1) + "\" nclones=\"" + classes[c].length + "\" nlines=\"4\" similarity=\"100\">\n");
            for (int p : classes[c]) {
                clones.append("<source file=\"" + file + "\" startline=\"" + lines[p][0] + "\" endline=\"" + lines[p][1] + "\" pcid=\"" + p + "\"></source>\n");
            }
            clones.append("</class>\n");
        }
        write(new File(src, v + "_functions-consistent-clones/" + v + "_functions-consistent-clones-0.3.xml"), clones + "</clones>\n");
    }

    static String entry(String file, int start, int end, String code) {
        return "<source file=\"" + file + "\" startline=\"" + start + "\" endline=\"" + end + "\">\n" + code + "\n</source>\n";
    }

    /** What the action printed to System.out. */
    static String stdout(ThrowingRunnable action) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An auto-flushing UTF-8 stream captures what the action prints. The finally restores
        // System.out even when the action throws.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }

    /**
     * A Runnable whose body may throw checked exceptions.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
