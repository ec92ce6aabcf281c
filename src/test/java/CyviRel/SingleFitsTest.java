/*
 * Every test first builds a ready Fit with Jobs.readyToFit and runs Find Fits, so fit.solutions
 * holds nfits rows, which are shown in the Single Fits table. The tests cover row selection and
 * Plot/unPlot on the shared graph, Re-Run's new bounds, and the Save output. They also cover the
 * right-click menu, which copies rows into Group Fits and A-B Mod or deletes a row.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Single Fits tab, after Find Fits. */
public class SingleFitsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @Before public void findFits() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Jobs.findFits(fit);
    }

    @After public void close() { fit.dispose(); }

    @Test public void selectingARowDrawsItsLine() throws Exception {
        SwingUtilities.invokeAndWait(() -> fit.selectFitWindow.entryView.setRowSelectionInterval(1, 1));
        // The drawn line has one point per observed and extended age, nobs + extension, under
        // selectFitWindow.lineNumber.
        assertEquals(fit.nobs + fit.extension, Jobs.points(fit.graph, fit.selectFitWindow.lineNumber).size());
        // Selecting a row also copies its column 0 into the ratio window's FrBox.
        assertEquals(fit.solutions[1][0], fit.compareRatioWindow.FrBox.getValue(), 0);
        SwingUtilities.invokeAndWait(() -> fit.selectFitWindow.entryView.setRowSelectionInterval(2, 2));
        // Selecting a second row still leaves exactly nobs + extension points on that line number.
        assertEquals(fit.nobs + fit.extension, Jobs.points(fit.graph, fit.selectFitWindow.lineNumber).size());
    }

    @Test public void plotAddsOneLineAndUnPlotRemovesIt() {
        int points = fit.graph.points.size();
        Jobs.send(fit.selectFitWindow, "SelectFitWindow.Plot");
        // Plot's new line is the last one, numLines − 1, and unPlot brings the point count back to
        // where it started.
        int line = fit.graph.numLines - 1;
        assertEquals(fit.nobs + fit.extension, Jobs.points(fit.graph, line).size());
        assertEquals(points + fit.nobs + fit.extension, fit.graph.points.size());
        Jobs.send(fit.selectFitWindow, "SelectFitWindow.unPlot");
        assertEquals(points, fit.graph.points.size());
    }

    @Test public void reRunSetsFivePercentBoundsWithBetaFixed() {
        // The row ticked in column 9 is the fit Re-Run reads.
        fit.selectFitWindow.entryTable.setValueAt(Boolean.TRUE, 2, 9);
        Jobs.send(fit.tabbedPaneListener, "SelectFitWindow.reRun");
        double[] row = fit.solutions[2];
        Fit.BestFitWindow window = fit.bestFitWindow;
        // Bounds are 5% either side of the fit: for example, Fr runs from 0.95 × row[0] to 1.05 ×
        // row[0]; betalBox and betauBox both take row[4].
        assertEquals(row[0] * 0.95, window.FrlBox.getValue(), 1e-12);
        assertEquals(row[0] * 1.05, window.FruBox.getValue(), 1e-12);
        assertEquals(row[2] * 0.95, window.clBox.getValue(), 1e-12);
        assertEquals(row[5] * 1.05, window.rAuBox.getValue(), 1e-20);
        assertEquals(row[4], window.betalBox.getValue(), 0);
        assertEquals(row[4], window.betauBox.getValue(), 0);
        // Re-Run returns to Find Fits, tab 9.
        assertEquals(9, fit.tabbedPane.getSelectedIndex());
    }

    @Test public void saveResultsWritesTheBoundsAndTheFits() throws Exception {
        File saved = new File(dir.getRoot(), "results.txt");
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "SelectFitWindow.save"), saved);
        List<String> lines = Files.readAllLines(saved.toPath());
        // The F line has two spaces after the colon, then the upper box text, four spaces and the
        // lower box text.
        assertTrue(lines.contains("F:  " + fit.bestFitWindow.FruBox.getText() + "    " + fit.bestFitWindow.FrlBox.getText()));
        // Fit rows start two lines after the "The Fits" heading and run to the end of the file,
        // one per fit; field 6 of each, split on whitespace, must equal solutions[i][6] exactly.
        int fits = lines.indexOf("The Fits") + 2;
        assertEquals(fits + fit.nfits, lines.size());
        for (int i = 0; i < fit.nfits; i++)
            assertEquals(fit.solutions[i][6], Double.parseDouble(lines.get(fits + i).trim().split("\\s+")[6]), 0);
    }

    @Test public void menuHandsRowsToGroupFitsAndABModAndDeletesARow() throws Exception {
        fit.selectFitWindow.entryTable.setValueAt(Boolean.TRUE, 1, 9);
        double[] row = fit.solutions[1];
        Jobs.menu(fit.selectFitWindow.entryView, "Add Line to Group Fits Window");
        Fit.GroupFitWindow.EntryTable group = fit.groupFitWindow.entryTable;
        assertEquals(1, group.getRowCount());
        // Cells hold text made with + "", so the checks compare strings; solution columns 7 and 8
        // land in table columns 6 and 7, and column 8 takes fit.population.
        assertEquals(row[0] + "", group.getValueAt(0, 0));
        assertEquals(row[5] + "", group.getValueAt(0, 5));
        assertEquals(row[7] + "", group.getValueAt(0, 6));
        assertEquals(row[8] + "", group.getValueAt(0, 7));
        assertEquals(fit.population + "", group.getValueAt(0, 8));
        Jobs.menu(fit.selectFitWindow.entryView, "Add All Lines to Group Fit Window");
        assertEquals(1 + fit.nfits, group.getRowCount());
        // Add All appends every fit after the single row already there, so table row 8 holds
        // solutions[7].
        assertEquals(fit.solutions[7][3] + "", group.getValueAt(8, 3));

        Jobs.menu(fit.selectFitWindow.entryView, "Add Line to A-B Mod Window");
        Fit.AminusBModWindow.EntryTable mod = fit.aminusBModWindow.entryTable;
        assertEquals(1, mod.getRowCount());
        assertEquals(row[3] + "", mod.getValueAt(0, 3));
        // A-B Mod puts row[3] into both columns 3 and 4.
        assertEquals(row[3] + "", mod.getValueAt(0, 4));
        assertEquals(row[4] + "", mod.getValueAt(0, 7));
        assertEquals(row[5] + "", mod.getValueAt(0, 8));

        double[] next = fit.solutions[2];
        Jobs.menu(fit.selectFitWindow.entryView, "Delete Line");
        // Table row 8 held solutions[7], so nfits was 8 before the delete; removing ticked row 1
        // leaves 7.
        assertEquals(7, fit.nfits);
        assertEquals(7, fit.selectFitWindow.entryTable.getRowCount());
        // Rows after the deleted one move up, so index 1 now holds the same array object that was
        // at index 2.
        assertTrue(fit.solutions[1] == next);
    }
}
