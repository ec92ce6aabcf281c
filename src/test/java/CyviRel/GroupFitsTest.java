/*
 * Checks the Group Fits tab, filled with rows 0 and 1 of the Single Fits table. Each row is ticked
 * in column 9 and added through the menu. The tests cover the summed curve, Equalize with the
 * population setting, and Duplicate followed by Apply.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Group Fits tab, with two fits handed over from Single Fits. */
public class GroupFitsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;
    Fit.GroupFitWindow group;

    @Before public void twoRows() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Jobs.findFits(fit);
        group = fit.groupFitWindow;
        for (int row = 0; row < 2; row++) {
            fit.selectFitWindow.entryTable.setValueAt(Boolean.TRUE, row, 9);
            Jobs.menu(fit.selectFitWindow.entryView, "Add Line to Group Fits Window");
        }
    }

    @After public void close() { fit.dispose(); }

    /** The preview line of a selected row. */
    List<GraphWindow.LinePoint> preview(int row) throws Exception {
        // Selecting a row redraws its preview on the group's line number.
        Jobs.select(group.entryView, row);
        return Jobs.points(fit.graph, group.lineNumber);
    }

    @Test public void plotAllAddsTheSumOfTheRowsCurves() throws Exception {
        double[] sum = new double[fit.nobs];
        for (int row = 0; row < 2; row++) {
            List<GraphWindow.LinePoint> line = preview(row);
            // Only the first nobs points of each preview are summed. The summation must be the
            // graph's last line, with exactly one point per observed age and a relative tolerance
            // of 1e-9.
            for (int i = 0; i < fit.nobs; i++) sum[i] += line.get(i).y;
        }
        Jobs.send(group, "GroupFitWindow.PlotSummation");
        List<GraphWindow.LinePoint> total = Jobs.points(fit.graph, fit.graph.numLines - 1);
        assertEquals(fit.nobs, total.size());
        for (int i = 0; i < fit.nobs; i++) {
            assertEquals(fit.t[i], total.get(i).x, 0);
            assertEquals(sum[i], total.get(i).y, Math.abs(sum[i]) * 1e-9);
        }
    }

    @Test public void rowsUseTheirOwnPopulationWhenFullGraphSizeIsOff() throws Exception {
        Jobs.send(group, "GroupFitWindow.Equalize");
        // Equalize splits the population across the two rows, so row 1's column 8 reads population
        // / 2 as text.
        assertEquals(fit.population / 2 + "", group.entryTable.getValueAt(1, 8));
        double full = preview(0).get(10).y;
        // With full graph size off, each row uses its own column-8 population, so row 0's point 10
        // halves. Row 1 is selected in between so that row 0 is then selected afresh.
        fit.settingsWindow.checkBox.setSelected(false);
        Jobs.send(fit.settingsWindow, "OK");
        preview(1);
        assertEquals(full / 2, preview(0).get(10).y, full * 1e-9);
    }

    @Test public void duplicateKeepsTheObservedPointsThenApplySpreadsAColumn() throws Exception {
        int data = Jobs.points(fit.graph, fit.dataLineOBS).size();
        Jobs.select(group.entryView, 1);
        group.lines.setValue(4);
        Jobs.send(group, "GroupFitWindow.Duplicate");
        assertEquals(data, Jobs.points(fit.graph, fit.dataLineOBS).size());
        // The table ends with 4 rows. The last one carries row 1's column-2 value, and the
        // observed points are unchanged.
        assertEquals(4, group.entryTable.getRowCount());
        assertEquals(fit.solutions[1][2] + "", group.entryTable.getValueAt(3, 2));
        group.box.setSelectedIndex(0);
        group.min.setValue(0);
        group.max.setValue(1);
        Jobs.send(group, "GroupFitWindow.Apply");
        // Apply on column 0 with min 0 and max 1 gives the 4 rows 0, 0.25, 0.5 and 0.75, so max
        // itself is never reached.
        for (int i = 0; i < 4; i++) assertEquals(i * 0.25, Double.parseDouble((String) group.entryTable.getValueAt(i, 0)), 1e-12);
    }
}
