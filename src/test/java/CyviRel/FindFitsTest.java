/*
 * Tests the fit search. Find Fits writes one grid line per parameter combination and lists the
 * fits sorted by distance, and F values in exponent form read back whole. Another test checks that
 * graphLine's survival line agrees with the hazard twostage computes, and Find Single Best Fit
 * leaves a single row. goodfits and bestfits are driven directly from grid files. Rows built by
 * row have nine columns: Fr, five fixed parameters, then distance (column 6), slope and deta.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindFitsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @After public void close() { fit.dispose(); }

    @Test public void findFitsListsTheKeptFitsByDistance() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Jobs.findFits(fit);

        // c, alpha-beta and cProm at 2 steps each, beta fixed: one line per combination
        List<String> lines = Files.readAllLines(new File(fit.bestFitWindow.filename).toPath());
        // 2 × 2 × 2 combinations give 8 lines, 8 fits and 8 table rows.
        assertEquals(8, lines.size());
        assertEquals(8, fit.nfits);
        Fit.SelectFitWindow.EntryTable table = fit.selectFitWindow.entryTable;
        assertEquals(8, table.getRowCount());
        double least = Double.MAX_VALUE;
        // Column 6 of each whitespace-split line is the distance. The first solution must hold the
        // smallest one, and each later solution must be no closer than the one before it.
        for (String line : lines) least = Math.min(least, Double.parseDouble(line.trim().split("\\s+")[6]));
        assertEquals(least, fit.solutions[0][6], 0);
        for (int i = 0; i < 8; i++) {
            if (i > 0) assertTrue(fit.solutions[i][6] >= fit.solutions[i - 1][6]);
            assertEquals(fit.solutions[i][0], Double.parseDouble((String) table.getValueAt(i, 0)), 0);
        }
        // the integrated hazard from age 0 to age 0 is 0
        assertEquals(0, fit.inthfineA[0], 0);
    }

    @Test public void fValuesInExponentFormAreListedWhole() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        // Bounds near 1e-4 print as Double text in exponent form. The table must keep the whole
        // text so that it parses back to the same value.
        fit.bestFitWindow.FrlBox.setValue(1.25e-4);
        fit.bestFitWindow.FruBox.setValue(2.5e-4);
        Jobs.findFits(fit);
        assertEquals(fit.nfits, fit.selectFitWindow.entryTable.getRowCount());
        for (int i = 0; i < fit.nfits; i++)
            assertEquals(fit.solutions[i][0], Double.parseDouble((String) fit.selectFitWindow.entryTable.getValueAt(i, 0)), 0);
    }

    @Test public void singleBestFitSurvivalLineIsTheHazardTwostageGivesAtThatAge() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        // 277 steps over 87.5 + 51 years put twostage's grid at every half year, so its age 10 is
        // the fifth point of the survival line, drawn every 2.5 years up to 110
        fit.ngrid = 277;
        fit.graphLine(1.0, 0.5, 1.0, 0.2, 0, 1e-7, 0, 0, fit.population);
        // 138.5 years over 277 steps is 0.5 years per step, so index 20 is age 10.
        double hazard = fit.hfineA[20];
        int line = fit.graph.addLine(new java.awt.image.BufferedImage(5, 5, java.awt.image.BufferedImage.TYPE_INT_RGB));
        fit.graphLine(1.0, 0.5, 1.0, 0.2, 0, 1e-7, 0, 0, line, 45, 120);
        GraphWindow.LinePoint point = Jobs.points(fit.graph, line).get(5);
        assertEquals(10.0, point.x, 0);
        // The drawn y is the hazard scaled by 1e5, compared with a relative tolerance of 1e-7.
        assertEquals(hazard * 1e5, point.y, Math.abs(hazard) * 1e-7);
    }

    @Test public void findSingleBestFitListsOneRowThatSingleFitsShows() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Jobs.findFits(fit);
        fit.tabbedPane.setSelectedIndex(9);
        // The click runs on the event thread. The test then waits until findBestFit is enabled
        // again and cancel is disabled, which marks the end of the run.
        javax.swing.SwingUtilities.invokeAndWait(fit.bestFitWindow.findBestFit::doClick);
        Jobs.waitFor(() -> fit.bestFitWindow.findBestFit.isEnabled() && !fit.bestFitWindow.cancel.isEnabled());
        assertEquals(1, fit.nfits);
        assertEquals(1, fit.selectFitWindow.entryTable.getRowCount());
        assertEquals(fit.Fraco, Double.parseDouble((String) fit.selectFitWindow.entryTable.getValueAt(0, 0)), 0);
        assertTrue(javax.swing.SwingUtilities.isDescendingFrom(fit.bestFitWindow.findBestFit, fit.bestFitWindow));
    }

    static String row(double fr, double distance, double slope, double deta) {
        return fr + " 0.5 1.0 0.2 0.0 1.0E-7 " + distance + " " + slope + " " + deta + "\n";
    }

    @Test public void goodfitsKeepsTheHundredSmallestDistancesInOrder() throws Exception {
        List<Integer> distances = new ArrayList<>();
        // 150 distances, 1 to 150, are shuffled with seed 7, so the order is the same on every
        // run. Each row's Fr equals its distance.
        for (int i = 1; i <= 150; i++) distances.add(i);
        Collections.shuffle(distances, new Random(7));
        StringBuilder text = new StringBuilder();
        for (int d : distances) text.append(row(d, d, 1, 1));
        fit = new Fit();
        // Only the 100 smallest distances remain, in ascending order, so solution i has distance i
        // + 1.
        fit.goodfits(Jobs.write(dir.getRoot(), "grid.txt", text.toString()), 0, 0);
        assertEquals(100, fit.nfits);
        for (int i = 0; i < 100; i++) assertEquals(i + 1, fit.solutions[i][6], 0);
    }

    @Test public void bestfitsRejectsRowsAtOrBelowTheSlopeAndDetaLimits() throws Exception {
        fit = new Fit();
        String text = row(1, 1, 2, 5) + row(2, 2, 3, 3) + row(3, 3, 3, 4) + row(4, 4, 3, 4);
        // With a slope limit of 2 and a deta limit of 3, row 1 (slope 2) and row 2 (deta 3) are
        // rejected. Of rows 3 and 4, row 3 is both first and nearest, giving Fr 3 and distance 3.
        // slpo is its slope of 3 scaled by 1e5.
        fit.bestfits(Jobs.write(dir.getRoot(), "grid.txt", text), 2, 3);
        assertEquals(3, fit.Fraco, 0);
        assertEquals(3, fit.dio, 0);
        assertEquals(3e5, fit.slpo, 1e-6);
    }
}
