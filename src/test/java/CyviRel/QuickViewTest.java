/*
 * Before each test, DATA is opened and Data File's Next is sent, which fills the estimate tables.
 * The tests then check the Quick View table and the steepest slope taken from it. They also check
 * the alpha-beta estimate from two ticked rows of the log table and its bounds copied into Find
 * Fits, the least-squares estimate over ticked Quick View rows, and Fit.truncString's number
 * formatting. Expected values are recomputed from DATA where possible, so they follow the data.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Data File > Next Step, Quick View and Quick Alpha-Beta View. */
public class QuickViewTest {
    /**
     * Each test gets its own folder for the data file, deleted after the test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @Before public void estimate() throws Exception {
        fit = Jobs.start();
        Jobs.open(fit, Jobs.write(dir.getRoot(), "data.txt", Jobs.DATA));
        Jobs.send(fit.tabbedPaneListener, "DataFileView.Next");
    }

    /**
     * Disposing the frame keeps its windows out of later tests' Window.getWindows searches.
     */
    @After public void close() { fit.dispose(); }

    @Test public void nextStepFillsQuickViewAndTheSteepestSlope() {
        // Index 3 is Data File 2 in the tab order.
        assertEquals(3, fit.tabbedPane.getSelectedIndex());
        Fit.EstimateWindow.EntryTable table = fit.estimateWindow.entryTable;
        // One row per adjacent pair of the 18 data points, so 17 rows; row 11 spans data rows 11
        // and 12, ages 57.5 to 62.5.
        assertEquals(17, table.getRowCount());
        assertEquals("57.5", table.getValueAt(11, 0));
        assertEquals("62.5", table.getValueAt(11, 1));
        // steepest rise past age 20: 181 to 232 per 100,000 between 57.5 and 62.5
        assertEquals(1.02e-4, fit.slopemax, 1e-12);
        // detamax is where the steepest line reaches zero rate: 0.00181 / 1.02e-4 ≈ 17.745, and
        // 57.5 − 17.745 ≈ 39.755.
        assertEquals(57.5 - 0.00181 / 1.02e-4, fit.detamax, 1e-9);
        assertEquals(1.02e-4, fit.estimateWindow.maxSlope.getValue(), 1e-12);
        // The box shows 39.7 for 39.755, so the value is cut to one decimal, not rounded.
        assertEquals(39.7, fit.estimateWindow.maxDeta.getValue(), 1e-9);
    }

    /**
     * log2 of the rise in cases from data row − 1 to row, per year of the 5-year step; row must be
     * at least 1. For row 4: (8 − 5) / 5 = 0.6, and log2 0.6 ≈ −0.737.
     */
    static double logged(int row) {
        String[] rows = Jobs.DATA.split("\n");
        double step = Double.parseDouble(rows[row].split(" ")[1]) - Double.parseDouble(rows[row - 1].split(" ")[1]);
        return Math.log(step / 5) / Math.log(2);
    }

    @Test public void twoTickedRowsGiveAlphaBetaCopiedIntoFindFits() {
        Fit.EstimateLogWindow.EntryTable table = fit.estimateLogWindow.entryTable;
        // Row 0 is at 10.0, midway between 7.5 and 12.5, the start of the two-row offset noted
        // below.
        assertEquals("10.0", table.getValueAt(0, 0));
        // Column 2 holds the ticks; two ticked rows are enough to enable Estimate.
        table.setValueAt(Boolean.TRUE, 2, 2);
        table.setValueAt(Boolean.TRUE, 6, 2);
        assertTrue(fit.estimateLogWindow.estimate.isEnabled());
        Jobs.send(fit.tabbedPaneListener, "EstimateLogWindow.Estimate");

        // rows 2 and 6 show the data rows 4 and 8
        double mu = (logged(8) - logged(4)) / 20;
        double sum = 0;
        for (int i = 4; i < 8; i++) sum += Math.pow((logged(i + 1) - logged(i)) / 5 - mu, 2);
        // Twice the sample standard deviation (n − 1 = 3) of the four 5-year slopes between data
        // rows 4 and 8.
        double sd = 2 * Math.sqrt(sum / 3);
        assertEquals(mu, Double.parseDouble(fit.estimateLogWindow.aminusb.getText()), 1e-4);
        assertEquals(sd, Double.parseDouble(fit.estimateLogWindow.sdMU.getText()), 1e-4);
        // The Find Fits bounds are mu − sd and mu + sd.
        assertEquals(mu - sd, fit.bestFitWindow.alminbelBox.getValue(), 1e-4);
        assertEquals(mu + sd, fit.bestFitWindow.alminbeuBox.getValue(), 1e-4);
        // a bound below zero in exponent form keeps the minus of its exponent
        fit.bestFitWindow.setMU(-2.5e-4, mu + sd);
        assertEquals(-2.5e-4, fit.bestFitWindow.alminbelBox.getValue(), 0);
    }

    @Test public void refilledTablesStartWithNoRowTicked() {
        Fit.EstimateLogWindow.EntryTable table = fit.estimateLogWindow.entryTable;
        table.setValueAt(Boolean.TRUE, 2, 2);
        table.setValueAt(Boolean.TRUE, 6, 2);
        // A second Next refills the table with no rows ticked, so Estimate stays disabled until
        // two new rows are ticked.
        Jobs.send(fit.tabbedPaneListener, "DataFileView.Next");
        assertFalse(fit.estimateLogWindow.estimate.isEnabled());
        table.setValueAt(Boolean.TRUE, 3, 2);
        table.setValueAt(Boolean.TRUE, 7, 2);
        assertTrue(fit.estimateLogWindow.estimate.isEnabled());
    }

    @Test public void quickViewEstimatesAlphaBetaOverTheTickedIntervals() throws Exception {
        Fit.EstimateWindow window = fit.estimateWindow;
        // Estimate is clicked directly below rather than sent as a command, so it must be a
        // component of this window.
        assertTrue(javax.swing.SwingUtilities.isDescendingFrom(window.estimate, window));
        // Rows 4 and 8 of column 3 span data rows 4 through 9, the six points the expected slope
        // uses.
        window.entryTable.setValueAt(Boolean.TRUE, 4, 3);
        window.entryTable.setValueAt(Boolean.TRUE, 8, 3);
        // doClick runs the button's own listeners, on the event thread, unlike send.
        javax.swing.SwingUtilities.invokeAndWait(window.estimate::doClick);
        // least squares slope of log2 of the rates against age over rows 4 to 9
        String[] rows = Jobs.DATA.split("\n");
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 4; i <= 9; i++) {
            double x = Double.parseDouble(rows[i].split(" ")[0]), y = Math.log(Double.parseDouble(rows[i].split(" ")[1]) / 100000) / Math.log(2);
            sx += x; sy += y; sxx += x * x; sxy += x * y;
        }
        // Slope = (Σxy − ΣxΣy/n) / (Σxx − (Σx)²/n) with n = 6.
        assertEquals((sxy - sx * sy / 6) / (sxx - sx * sx / 6), Double.parseDouble(window.aminusb.getText()), 1e-4);
    }

    @Test public void truncStringKeepsDigitsAfterThePointAndTheExponent() {
        // Digits after the point are cut to the count given, not rounded, and the exponent is put
        // back; 0.5 and 42 come back unchanged.
        assertEquals("1.23E-5", Fit.truncString("1.23456E-5", 2));
        assertEquals("12.345", Fit.truncString("12.345678", 3));
        assertEquals("0.5", Fit.truncString("0.5", 3));
        assertEquals("42", Fit.truncString("42", 3));
        // a mantissa no longer than the digits kept, or ending within them, keeps one exponent
        assertEquals("1.2E-5", Fit.truncString("1.2E-5", 4));
        assertEquals("1.234E-5", Fit.truncString("1.234E-5", 4));
    }
}
