/*
 * After Find Fits, checks the Graph Single Fit tab's plot and unplot and the Compare Ratio
 * window's fit line. Each test starts from a Fit whose solutions were filled by the setup, and it
 * is disposed afterwards.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;

import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Graph Single Fit and Graph Ratio Fit tabs, after Find Fits. */
public class GraphFitTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @Before public void findFits() throws Exception {
        fit = Jobs.readyToFit(dir.getRoot());
        Jobs.findFits(fit);
    }

    @After public void close() { fit.dispose(); }

    @Test public void plotShowsTheSquaredDistanceOfItsLineToTheData() {
        Fit.GraphSingleFitWindow window = fit.graphSingleFitWindow;
        double[] row = fit.solutions[0];
        // The six boxes take columns 0 to 5 of the nearest fit.
        window.FrBox.setValue(row[0]);
        window.fBox.setValue(row[1]);
        window.cBox.setValue(row[2]);
        window.alminbeBox.setValue(row[3]);
        window.betaBox.setValue(row[4]);
        window.rABox.setValue(row[5]);
        Jobs.send(fit.tabbedPaneListener, "GraphSingleFitWindow.plot");
        List<GraphWindow.LinePoint> line = Jobs.points(fit.graph, fit.graphSingleFitLine);
        assertEquals(fit.nobs + fit.extension, line.size());
        // The expected distance sums, over observed ages only, the squared gap between the line's
        // y divided by population and the adjusted incidence cases_adj / pop. The extension points
        // are left out, and the shown value must agree within 1%.
        double distance = 0;
        for (int i = 0; i < fit.nobs; i++)
            distance += Math.pow(line.get(i).y / fit.population - fit.cases_adj[i] / fit.pop[i], 2);
        assertEquals(distance, Double.parseDouble(window.distBox.getText()), distance * 0.01);
    }

    @Test public void unplotRemovesFitLinesAndKeepsTheDataPoints() {
        int data = Jobs.points(fit.graph, fit.dataLineOBS).size();
        Jobs.send(fit.tabbedPaneListener, "GraphSingleFitWindow.plot");
        Jobs.send(fit.tabbedPaneListener, "GraphSingleFitWindow.unplot");
        // After unplot the graph holds only the observed points.
        assertEquals(data, fit.graph.points.size());
        assertEquals(data, Jobs.points(fit.graph, fit.dataLineOBS).size());
    }

    @Test public void firstFitRatioIsAllOnes() throws Exception {
        // The second population is identical to the first, so the fitted ratio must be exactly 1.
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "DataFileView2.Open"), Jobs.write(dir.getRoot(), "data2.txt", Jobs.DATA));
        SwingUtilities.invokeAndWait(() -> fit.selectFitWindow.entryView.setRowSelectionInterval(0, 0));
        // before Plot Ratio there is no ratio graph to draw on, and nothing happens
        Jobs.send(fit.tabbedPaneListener, "CompareRatioWindow.plotFit");
        Jobs.send(fit.tabbedPaneListener, "CompareRatioWindow.setScale");
        Jobs.send(fit.tabbedPaneListener, "CompareRatioWindow.plotRatio");
        // Only after setScale and plotRatio does plotFit draw, across all nobs + extension ages.
        Jobs.send(fit.tabbedPaneListener, "CompareRatioWindow.plotFit");
        Fit.CompareRatioWindow window = fit.compareRatioWindow;
        List<GraphWindow.LinePoint> line = Jobs.points(window.ratioGraph, window.ratioFitlinenumber);
        assertEquals(fit.nobs + fit.extension, line.size());
        for (GraphWindow.LinePoint point : line) assertEquals(1.0, point.y, 0);
    }
}
