package CyviRel;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TOT Data, Survival Data and Report Error Data tabs. */
public class AdjustDataTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @After public void close() { fit.dispose(); }

    @Test public void eachFileDividesCasesOnlyAtMatchingAges() throws Exception {
        fit = Jobs.start();
        Jobs.open(fit, Jobs.write(dir.getRoot(), "data.txt", Jobs.DATA));
        // the 3.0 rows match no age in the data
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "SurvivalView.Open"), Jobs.write(dir.getRoot(), "survival.txt", "12.5 0.2\n3.0 0.5\n"));
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "ErrorView.Open"), Jobs.write(dir.getRoot(), "error.txt", "17.5 0.8\n3.0 0.5\n"));
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "TOTView.Open"), Jobs.write(dir.getRoot(), "tot.txt", "22.5 50 1000\n3.0 500 1000\n"));
        assertEquals(3 / (1 - 0.2), fit.cases_adj[2], 1e-12);
        assertEquals(5 / 0.8, fit.cases_adj[3], 1e-12);
        assertEquals(8 / (1 - 0.05), fit.cases_adj[4], 1e-12);
        for (int i = 0; i < 50; i++)
            if (i < 2 || i > 4) assertEquals(fit.cases[i], fit.cases_adj[i], 0);
    }
}
