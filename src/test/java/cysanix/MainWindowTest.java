/*
 * Drives the main window through menu clicks and checks the files and windows that result. The
 * settings dialog writes both chosen paths to settings.txt, and closing it leaves the main window
 * up. Select Versions and Sort Versions write version.txt, and Current Versions shows its lines as
 * labels. File choosers take the answers queued in chooserAnswers, in the order the dialogs open.
 */
package cysanix;

import static cysanix.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

/** The main window's File and View menus, and Tool → Settings. */
class MainWindowTest {

    /**
     * Tells a freshly opened window from older ones by requiring it to be displayable and absent
     * from the snapshot. The first match in Window.getWindows order wins.
     */
    static <T extends Window> T newWindow(Class<T> type, List<Window> before) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isDisplayable() && !before.contains(w)) {
                return type.cast(w);
            }
        }
        throw new AssertionError("no new " + type.getSimpleName());
    }

    @Test
    void settingsWritesBothPathsAndItsCloseLeavesTheMainWindowOpen() throws Exception {
        File src = dataDir("settings-src");
        File nicad = dataDir("settings-nicad");
        CysaNixUI ui = mainWindow();
        onEdt(() -> ui.setVisible(true));
        List<Window> before = List.of(Window.getWindows());
        click(ui, "Tool", "Settings");
        settings s = newWindow(settings.class, before);
        chooserAnswers.add(new File[] {src});
        chooserAnswers.add(new File[] {nicad});
        // Both browse buttons are clicked before OK, taking the two queued answers in order, home
        // path then NiCad path, which is the line order settings.txt is expected to hold.
        onEdt(() -> {
            try {
                ((JButton) field(s, "brExpHome")).doClick();
                ((JButton) field(s, "brNiCadPath")).doClick();
                ((JButton) field(s, "btnOK")).doClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(List.of(src.getPath(), nicad.getPath()), lines(new File("settings.txt")));

        click(ui, "Tool", "Settings");
        settings again = newWindow(settings.class, before);
        // Sends the event a title-bar close would send instead of calling dispose, so the window's
        // own close handling must be what disposes it.
        onEdt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
        assertFalse(again.isDisplayable());
        assertTrue(ui.isShowing());
        onEdt(ui::dispose);
    }

    @Test
    void selectVersionsWritesTheChosenDirectoriesUnderTheSavedPath() throws Exception {
        File src = dataDir("versions-select");
        versions(src, "v1", "v2", "v3");
        // version.txt and settings.txt are removed first, so the checked file can only come from
        // this run.
        new File(src, "version.txt").delete();
        new File("settings.txt").delete();
        CysaNixUI ui = mainWindow();
        // settings saved after the window was built
        settings(src, "");
        // The directories are chosen out of order and the check compares sets, so only which names
        // were written is tested, not their order.
        chooserAnswers.add(new File[] {new File(src, "v3"), new File(src, "v1"), new File(src, "v2")});
        click(ui, "File", "Select Versions");
        assertEquals(Set.of("v1", "v2", "v3"), Set.copyOf(lines(new File(src, "version.txt"))));
    }

    @Test
    void sortVersionsOrdersVersionTxt() throws Exception {
        File src = dataDir("versions-sort");
        write(new File(src, "version.txt"), "v3\nv1\nv2\n");
        settings(src, "");
        click(mainWindow(), "File", "Sort Versions");
        assertEquals(List.of("v1", "v2", "v3"), lines(new File(src, "version.txt")));
    }

    @Test
    void currentVersionsListsVersionTxt() throws Exception {
        File src = dataDir("versions-current");
        write(new File(src, "version.txt"), "v1\nv2\nv3\n");
        settings(src, "");
        CysaNixUI ui = mainWindow();
        List<Window> before = List.of(Window.getWindows());
        click(ui, "View", "Current Versions");
        // The new frame's scroll pane holds a panel whose children are all labels, one per line of
        // version.txt, in file order.
        JPanel panel = (JPanel) find(newWindow(JFrame.class, before), JScrollPane.class).getViewport().getView();
        List<String> shown = new ArrayList<String>();
        for (java.awt.Component c : panel.getComponents()) {
            shown.add(((JLabel) c).getText());
        }
        assertEquals(List.of("v1", "v2", "v3"), shown);
    }
}
