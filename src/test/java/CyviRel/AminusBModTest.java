/*
 * Exercises the A-B Mod tab, where alpha-beta steps from a high value down to a low one between
 * two ages. One test compares a row's plotted line with lines drawn with alpha-beta held fixed.
 * Another drives the tab's table through its menu and Copy button. A third calls
 * Fit.MathMods.getAlminbe directly after setting its static fields. Only the tests that need a Fit
 * create one, so close checks for null before disposing.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A-B Mod tab: alpha-beta that varies with age. */
public class AminusBModTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @After public void close() { if (fit != null) fit.dispose(); }

    /** The points graphLine draws with alpha-beta held at ab. */
    List<GraphWindow.LinePoint> constant(double[] row, double ab) {
        // A new line on the shared graph receives the points. Column 3 of the row is replaced by
        // ab, and the other columns are passed as they are.
        int line = fit.graph.addLine(new java.awt.image.BufferedImage(5, 5, java.awt.image.BufferedImage.TYPE_INT_RGB));
        fit.graphLine(row[0], row[1], row[2], ab, row[4], row[5], 0, 0, fit.population, line);
        return Jobs.points(fit.graph, line);
    }

    @Test public void selectingARowPlotsAlphaBetaFallingBetweenTheAges() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Jobs.findFits(fit);
        double[] row = fit.solutions[0];
        Jobs.menu(fit.selectFitWindow.entryView, "Add Line to A-B Mod Window");
        Fit.AminusBModWindow.EntryTable table = fit.aminusBModWindow.entryTable;
        // Column 4 holds the low alpha-beta, half the row's value. Columns 5 and 6 hold the drop's
        // start and end ages, 40 and 60.
        table.setValueAt(row[3] / 2 + "", 0, 4);
        table.setValueAt("40", 0, 5);
        table.setValueAt("60", 0, 6);
        Jobs.select(fit.aminusBModWindow.entryView, 0);
        // the row's Threshold age is handed on as the threshold
        assertEquals(Double.parseDouble((String) table.getValueAt(0, 11)), fit.detamax, 0);
        List<GraphWindow.LinePoint> line = Jobs.points(fit.graph, fit.aminusBModWindow.lineNumber);
        List<GraphWindow.LinePoint> high = constant(row, row[3]);
        List<GraphWindow.LinePoint> low = constant(row, row[3] / 2);
        // The line covers every observed age plus the extension slots.
        assertEquals(fit.nobs + fit.extension, line.size());
        // Before age 40 the line must match the constant-high line exactly, and after 60 the
        // constant-low line. Ages inside the drop are not compared.
        for (int i = 0; i < line.size(); i++) {
            if (fit.t[i] < 40) assertEquals(high.get(i).y, line.get(i).y, 0);
            if (fit.t[i] > 60) assertEquals(low.get(i).y, line.get(i).y, 0);
        }
        // The two constant lines must differ at point 20, or the comparisons above would pass
        // whatever alpha-beta was used.
        assertNotEquals(high.get(20).y, low.get(20).y, 0);
    }

    @Test public void copyAndTheMenuAddReRunAndRemoveLines() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Fit.AminusBModWindow window = fit.aminusBModWindow;
        Fit.AminusBModWindow.EntryTable table = window.entryTable;
        Jobs.menu(window.entryView, "Add Blank Line");
        assertEquals(1, table.getRowCount());
        // A blank line fills all 12 columns with the text 0.0.
        for (int col = 0; col < 12; col++) assertEquals("0.0", table.getValueAt(0, col));
        String[] values = {"0.5", "0.8", "2.0", "0.2", "0.1", "40", "60", "0.3", "1.0E-7"};
        for (int col = 0; col < values.length; col++) table.setValueAt(values[col], 0, col);

        Jobs.select(window.entryView, 0);
        // Copy is clicked on the event thread and appends a duplicate of the selected row.
        javax.swing.SwingUtilities.invokeAndWait(window.copy::doClick);
        assertEquals(2, table.getRowCount());
        assertEquals("2.0", table.getValueAt(1, 2));

        Jobs.menu(window.entryView, "Re-run Best Fits with this line");
        Fit.BestFitWindow bounds = fit.bestFitWindow;
        // Re-run turns the row into search bounds, with lower bounds at 0.95 times the value and
        // upper bounds at 1.05 times. For example Fr 0.5 gives 0.475, f 0.8 gives 0.84, alpha-beta
        // 0.2 gives 0.21, beta (column 7) 0.3 gives 0.285, and rA (column 8) gives 0.95e-7. The
        // tab switches to index 9.
        assertEquals(0.5 * 0.95, bounds.FrlBox.getValue(), 1e-12);
        assertEquals(0.8 * 1.05, bounds.fuBox.getValue(), 1e-12);
        assertEquals(0.2 * 1.05, bounds.alminbeuBox.getValue(), 1e-12);
        assertEquals(0.3 * 0.95, bounds.betalBox.getValue(), 1e-12);
        assertEquals(1e-7 * 0.95, bounds.rAlBox.getValue(), 1e-20);
        assertEquals(9, fit.tabbedPane.getSelectedIndex());

        Jobs.menu(window.entryView, "Delete Line");
        assertEquals(1, table.getRowCount());
        Jobs.menu(window.entryView, "Remove All Lines");
        assertEquals(0, table.getRowCount());
    }

    /**
     * With high 10, low 2 and a drop from 40 to 60, age 50 is halfway: 10 - 8 × 0.5 = 6. Age 40
     * still gives high and age 60 already gives low. The static fields keep these values after the
     * test.
     */
    @Test public void alphaBetaIsHighBeforeTheDropLinearInsideAndLowAfter() {
        Fit.MathMods.high = 10;
        Fit.MathMods.low = 2;
        Fit.MathMods.dropStart = 40;
        Fit.MathMods.dropEnd = 60;
        assertEquals(10, Fit.MathMods.getAlminbe(30), 1e-12);
        assertEquals(10, Fit.MathMods.getAlminbe(40), 1e-12);
        assertEquals(6, Fit.MathMods.getAlminbe(50), 1e-12);
        assertEquals(2, Fit.MathMods.getAlminbe(60), 1e-12);
        assertEquals(2, Fit.MathMods.getAlminbe(70), 1e-12);
    }
}
