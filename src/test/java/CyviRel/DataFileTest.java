/*
 * Covers the File menu and both data-file tabs. The tests parse the standard data file, reopen a
 * shorter file, save, use New, clear extra graph points, derive second-population ratios and
 * variances with their table and ratio graph, and read numbers with getDouble. Before each test a
 * freshly started Fit opens Jobs.DATA, and it is disposed afterwards.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File menu, Data File and Data File 2 tabs. */
public class DataFileTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @Before public void open() throws Exception {
        fit = Jobs.start();
        Jobs.open(fit, Jobs.write(dir.getRoot(), "data.txt", Jobs.DATA));
    }

    @After public void close() { fit.dispose(); }

    @Test public void openParsesRowsAndPlotsOnePointPerRow() {
        // 18 rows run from age 2.5 to 87.5 in steps of 5, with a population of 100000 on the last
        // row.
        assertEquals(18, fit.nobs);
        assertEquals(2.5, fit.t[0], 0);
        assertEquals(87.5, fit.t[17], 0);
        assertEquals(300, fit.cases[17], 0);
        assertEquals(100000, fit.pop[17], 0);
        List<GraphWindow.LinePoint> points = Jobs.points(fit.graph, fit.dataLine);
        assertEquals(18, points.size());
        assertEquals(57.5, points.get(11).x, 0);
        assertEquals(181, points.get(11).y, 1e-9);
        // the rows end below 95, yet the padded slots leave the log-log range finite
        assertTrue(Double.isFinite(fit.graphLogLog.yEnd));
    }

    @Test public void aShorterSecondFileSetsTheAxesFromItsOwnRows() throws Exception {
        StringBuilder shorter = new StringBuilder();
        // Ten rows at ages 2.5 to 47.5, with 1 to 10 cases.
        for (int i = 0; i < 10; i++) shorter.append(2.5 + 5 * i).append(' ').append(i + 1).append(" 100000\n");
        Jobs.open(fit, Jobs.write(dir.getRoot(), "short.txt", shorter.toString()));
        // Both maxima come from the new file's own rows, not from the 18 rows opened before. The
        // negated comparison also lets a NaN y through.
        assertEquals(47.5, fit.maxt, 0);
        assertEquals(10, fit.maxcases, 0);
        for (GraphWindow.LinePoint point : Jobs.points(fit.graph, fit.dataLine)) assertTrue(!(point.y > 10));
    }

    @Test public void saveFileWritesTheViewText() throws Exception {
        File saved = new File(dir.getRoot(), "saved.txt");
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "DataFileView.Save"), saved);
        assertEquals(fit.dataFileView.dataView.getText(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test public void newClearsDataAndLines() {
        // New empties the view, resets nobs and the first age to 0, and leaves the graph with no
        // points.
        Jobs.send(fit.menuListener, "New");
        assertEquals("", fit.dataFileView.dataView.getText());
        assertEquals(0, fit.nobs);
        assertEquals(0, fit.t[0], 0);
        assertTrue(fit.graph.points.isEmpty());
    }

    @Test public void clearExcessDataPointsKeepsOnlyTheDataPoints() throws Exception {
        // These three commands build the observed points on dataLineOBS. The graphLine call then
        // adds fit points, and Clear Excess Data Points must leave exactly the observed ones.
        Jobs.send(fit.tabbedPaneListener, "DataFileView.Next");
        Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.setupNArray");
        Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.next");
        int data = Jobs.points(fit.graph, fit.dataLineOBS).size();
        fit.graphLine(0.5, 0.5, 1, 0.2, 0, 1e-7, 0, 0, fit.population);
        Jobs.send(fit.menuListener, "Clear Excess Data Points");
        assertEquals(data, fit.graph.points.size());
        assertEquals(data, Jobs.points(fit.graph, fit.dataLineOBS).size());
    }

    @Test public void secondPopulationGivesRatiosVariancesAndTheRatioWindow() throws Exception {
        // population 2 has twice the cases at every age
        StringBuilder doubled = new StringBuilder();
        // Each row splits on single spaces into age, cases and population. Only the cases are
        // doubled, so the populations stay equal.
        for (String row : Jobs.DATA.split("\n")) {
            String[] v = row.split(" ");
            doubled.append(v[0]).append(' ').append(2 * Integer.parseInt(v[1])).append(' ').append(v[2]).append('\n');
        }
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "DataFileView2.Open"), Jobs.write(dir.getRoot(), "data2.txt", doubled.toString()));
        assertEquals(18, fit.nobs2);
        for (int i = 0; i < 18; i++) {
            double cases = fit.cases[i];
            // Each ratio is c / 2c = 0.5, whatever c is.
            assertEquals(0.5, (Double) fit.Ratio_global.get(i), 1e-12);
            // with equal populations P and cases c and 2c the variance is 3/(8c) + 1/(2P)
            assertEquals(3 / (8 * cases) + 1 / (2 * 100000.0), (Double) fit.Variance_global.get(i), 1e-12);
        }

        Jobs.send(fit.tabbedPaneListener, "DataFileView2.Data");
        // Row 11 of the table lists age 57.5, ratio 0.5 and the standard deviation as text. The
        // deviation matches the square root of the variance only to 1e-3, so the displayed text
        // may be rounded.
        Fit.DataWindow2.EntryTable table = fit.dataWindow2.entryTable;
        assertEquals("57.5", table.getValueAt(11, 0));
        assertEquals("0.5", table.getValueAt(11, 1));
        assertEquals(Math.sqrt((Double) fit.Variance_global.get(11)), Double.parseDouble((String) table.getValueAt(11, 2)), 1e-3);
        // the Std Dev column is editable, and its editor hands over text
        table.setValueAt("0.1", 11, 2);
        assertEquals("0.1", table.getValueAt(11, 2));

        Jobs.send(fit.tabbedPaneListener, "DataFileView2.Plot");
        fit.xstartBox.setValue(21);
        Jobs.send(fit.tabbedPaneListener, "SetScaleRatio.Plot");
        GraphWindow ratio = Jobs.graphIn("Ratio");
        List<GraphWindow.LinePoint> line = Jobs.points(ratio, 0);
        List<GraphWindow.LinePoint> upper = Jobs.points(ratio, 1);
        assertEquals(fit.t[3], line.get(3).x, 0);
        assertEquals(0.5, line.get(3).y, 1e-12);
        assertEquals(0.5 + 2 * Math.sqrt((Double) fit.Variance_global.get(3)), upper.get(3).y, 1e-12);
        // with the x axis from 21 to 105 over 355 pixels: the green point for 57.5, 0.5 is centred
        // at (45 + 154, 400 - 45 - 88), and the first tick, at 31, at 45 + 42
        assertEquals(java.awt.Color.green.getRGB(), ratio.graphImage.getRGB(199, 267));
        assertEquals(java.awt.Color.yellow.getRGB(), ratio.graphImage.getRGB(87, 357));
    }

    @Test public void laterStartingSecondPopulationIsDrawnAndListedAtItsOwnAges() throws Exception {
        // population 2 starts two rows later, at 12.5, with 10 cases at every age
        StringBuilder later = new StringBuilder();
        // Sixteen rows from 12.5 to 87.5. The next age, 92.5, fails the test against 90.
        for (double age = 12.5; age < 90; age += 5) later.append(age).append(" 10 100000\n");
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "DataFileView2.Open"), Jobs.write(dir.getRoot(), "later.txt", later.toString()));
        Jobs.send(fit.tabbedPaneListener, "DataFileView2.Plot");
        Jobs.send(fit.tabbedPaneListener, "SetScaleRatio.Plot");
        // setScale and then plotRatio draw the Compare Ratio window's own graph, so both ratio
        // graphs are checked below.
        Jobs.send(fit.tabbedPaneListener, "CompareRatioWindow.setScale");
        Jobs.send(fit.tabbedPaneListener, "CompareRatioWindow.plotRatio");
        for (GraphWindow ratio : new GraphWindow[] {Jobs.graphIn("Ratio"), fit.compareRatioWindow.ratioGraph}) {
            assertEquals(12.5, Jobs.points(ratio, 0).get(0).x, 0);
            // At 12.5 the first file has 3 cases against 10 here, so the first ratio is 3 / 10 =
            // 0.3. Index 0 of Variance_global belongs to that first shared age.
            assertEquals(0.3, Jobs.points(ratio, 0).get(0).y, 1e-12);
            assertEquals(12.5, Jobs.points(ratio, 1).get(0).x, 0);
            // the band is 2 SD wide whichever population starts first
            assertEquals(0.3 + 2 * Math.sqrt((Double) fit.Variance_global.get(0)), Jobs.points(ratio, 1).get(0).y, 1e-12);
        }
        Jobs.send(fit.tabbedPaneListener, "DataFileView2.Data");
        assertEquals("12.5", fit.dataWindow2.entryTable.getValueAt(0, 0));
        assertEquals("0.3", fit.dataWindow2.entryTable.getValueAt(0, 1));
    }

    /**
     * The first two ages have zero cases. The test fails if opening the file takes longer than 10
     * seconds.
     */
    @Test(timeout = 10000) public void openWithZeroCasesReturnsWithAFiniteAlphaBetaRange() throws Exception {
        int[] cases = {0, 0, 1, 2, 3, 5, 8, 14, 22, 35, 56, 90, 131, 181, 232, 272, 292, 303};
        StringBuilder zeros = new StringBuilder();
        for (int i = 0; i < cases.length; i++) zeros.append(2.5 + 5 * i).append(' ').append(cases[i]).append(" 100000\n");
        Jobs.open(fit, Jobs.write(dir.getRoot(), "zeros.txt", zeros.toString()));
        // the range is set by the finite steps alone: the largest log2(51 / 5), the smallest log2(1 / 5)
        double log2 = Math.log(2);
        // Numerically, log2(10.2) ≈ 3.35 and |log2(0.2)| ≈ 2.32, so yEnd ≈ 3.35 + 1.5 × 2.32 ≈
        // 6.83.
        assertEquals(Math.log(10.2) / log2 + 1.5 * Math.abs(Math.log(0.2) / log2), fit.graphLogLinear2.yEnd, 1e-9);
    }

    @Test public void getDoubleReadsSuccessiveNumbersPastTheHeader() {
        // Successive calls on the same buffer return successive numbers, skipping the header words
        // and the dashed line. Three calls yield age, incidence and population in that order.
        StringBuffer text = new StringBuffer(" Age   Incidence   Population\n------ ----------\n2.5 1.0E-5 100000\n");
        assertEquals(2.5, fit.getDouble(text), 0);
        assertEquals(1.0e-5, fit.getDouble(text), 0);
        assertEquals(100000, fit.getDouble(text), 0);
    }
}
