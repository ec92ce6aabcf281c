/*
 * Helpers that let the tests drive the Fit window as a user would. start builds and shows the
 * frame, write and open load a data file, and send runs a listener's command directly on the
 * calling thread. waitFor polls until a condition holds and then drains the event queue.
 * readyToFit chains these through the tabs up to Find Fits, and findFits starts a run and waits
 * for it to end. menu, select, points, graphIn and choose reach popup menus, table selection,
 * graph points, frames and file choosers, which a test cannot click.
 */
package CyviRel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Drives the program as a user does: Fit built as main builds it, buttons sent by command. */
class Jobs {

    /** 18 rows at 5-year ages: age cases population. */
    static final String DATA = "2.5 1 100000\n7.5 2 100000\n12.5 3 100000\n17.5 5 100000\n22.5 8 100000\n"
            + "27.5 14 100000\n32.5 22 100000\n37.5 35 100000\n42.5 56 100000\n47.5 90 100000\n52.5 131 100000\n"
            + "57.5 181 100000\n62.5 232 100000\n67.5 272 100000\n72.5 292 100000\n77.5 303 100000\n"
            + "82.5 309 100000\n87.5 300 100000\n";

    /**
     * Making the frame visible lets its components report isShowing, which StartTest checks on the
     * graph; each caller owns the frame and disposes it after the test.
     */
    static Fit start() {
        Fit fit = new Fit();
        fit.setTitle("CancerFit Version " + Fit.versionNumber);
        fit.setSize(930, 600);
        fit.setVisible(true);
        return fit;
    }

    /**
     * Files.write with no options creates or truncates, so an existing file of that name is
     * replaced; the File is returned so the call can feed open directly.
     */
    static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** What File > Open does once its dialog has chosen the file. */
    static void open(Fit fit, File file) {
        // plot runs after the file is loaded, so it draws the data just read.
        fit.dataFileView.updateAndShowFile(file);
        fit.dataFileView.plot();
    }

    /**
     * The handler runs synchronously on the calling thread with the listener as event source, so
     * its effects can be asserted on the next line; no button is involved.
     */
    static void send(ActionListener listener, String command) {
        listener.actionPerformed(new ActionEvent(listener, ActionEvent.ACTION_PERFORMED, command));
    }

    /**
     * Polls every 50 ms and fails with an AssertionError once 60 seconds pass without done
     * holding.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
        // The empty invokeAndWait returns only after events already queued on the event thread
        // have run, so the caller sees their effects; for the same reason this must not be called
        // from the event thread itself.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Open data, estimate, set up the growth function and parameters: Find Fits is then ready. */
    static Fit readyToFit(File dir) throws Exception {
        Fit fit = start();
        open(fit, write(dir, "data.txt", DATA));
        // Leaves the data tab, which fills the estimate tables (see QuickViewTest).
        send(fit.tabbedPaneListener, "DataFileView.Next");
        // setupNArray has to come before next: without it next opens a warning dialog and stays on
        // Set Parameters, as SetParametersTest shows.
        send(fit.tabbedPaneListener, "SetParametersWindow.setupNArray");
        send(fit.tabbedPaneListener, "SetParametersWindow.next");
        Fit.BestFitWindow window = fit.bestFitWindow;
        // These whole-number fields are set only after next has run, so they are in place when
        // findFits starts the search.
        for (WholeNumberField box : new WholeNumberField[] {window.Frnum, window.fnum, window.cnum, window.alminbenum, window.rAnum})
            box.setValue(2);
        return fit;
    }

    static void findFits(Fit fit) throws Exception {
        // Tab 9 is Find Fits in the order StartTest lists; the run finishes off the calling
        // thread, so the end is taken as the tab reaching 10 (Single Fits) with the findFit button
        // enabled.
        fit.tabbedPane.setSelectedIndex(9);
        send(fit.tabbedPaneListener, "BestFitWindow.FindFit");
        waitFor(() -> fit.tabbedPane.getSelectedIndex() == 10 && fit.bestFitWindow.findFit.isEnabled());
    }

    /** Clicks the item of the right-click menu that table shows. */
    static void menu(javax.swing.JTable table, String item) throws Exception {
        // Checks every mouse listener that is a Fit.PopupListener and clicks the first popup item
        // whose text equals item, on the event thread; an AssertionError follows if no item
        // matches.
        for (java.awt.event.MouseListener listener : table.getMouseListeners())
            if (listener instanceof Fit.PopupListener)
                for (java.awt.Component c : ((Fit.PopupListener) listener).popup.getComponents())
                    if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem) c).getText())) {
                        SwingUtilities.invokeAndWait(((javax.swing.JMenuItem) c)::doClick);
                        return;
                    }
        throw new AssertionError("no menu item " + item);
    }

    static void select(javax.swing.JTable table, int row) throws Exception {
        // Runs on the event thread and waits, so selection listeners have finished when this
        // returns.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /**
     * graph.points holds the points of every line together; this keeps, in list order, those whose
     * line field equals line.
     */
    static java.util.List<GraphWindow.LinePoint> points(GraphWindow graph, int line) {
        java.util.List<GraphWindow.LinePoint> found = new java.util.ArrayList<>();
        for (Object point : graph.points)
            if (((GraphWindow.LinePoint) point).line == line) found.add((GraphWindow.LinePoint) point);
        return found;
    }

    /** The graph of the newest open window with this title. */
    static GraphWindow graphIn(String title) {
        // Window.getWindows is walked in full and each match overwrites graph, so the last showing
        // JFrame with that title wins; the result is null if none matches, and the cast fails if
        // that frame's first content component is not a GraphWindow.
        GraphWindow graph = null;
        for (Window window : Window.getWindows())
            if (window instanceof javax.swing.JFrame && window.isShowing() && title.equals(((javax.swing.JFrame) window).getTitle()))
                graph = (GraphWindow) ((javax.swing.JFrame) window).getContentPane().getComponent(0);
        return graph;
    }

    /** Runs action on the event thread and answers the file chooser it opens with file. */
    static void choose(Runnable action, File file) throws Exception {
        // invokeLater keeps the test thread free, since the action opens a modal chooser that
        // holds its caller until it is answered.
        SwingUtilities.invokeLater(action);
        // A one-slot array lets the lambda hand back the chooser it found, as a lambda cannot
        // assign a local variable.
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> (chooser[0] = openChooser()) != null);
        // Setting the file and approving on the event thread closes the dialog as if its approve
        // button were pressed.
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
        // After the dialog closes, the action goes on to use the file; the final flush in waitFor
        // runs only after that, so the caller can assert on the result.
        waitFor(() -> openChooser() == null);
    }

    /**
     * Returns the first file chooser inside any showing JDialog, or null when none is open.
     */
    private static JFileChooser openChooser() {
        for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing()) {
                JFileChooser chooser = find(window);
                if (chooser != null) return chooser;
            }
        return null;
    }

    /**
     * Depth-first search through nested containers, returning the first JFileChooser met or null.
     */
    private static JFileChooser find(java.awt.Container container) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JFileChooser) return (JFileChooser) c;
            if (c instanceof java.awt.Container) {
                JFileChooser found = find((java.awt.Container) c);
                if (found != null) return found;
            }
        }
        return null;
    }
}
