/*
 * Checks that the survival, report-error and TOT files each change fit.cases_adj only at ages that
 * occur in the data, and that each of the three tabs' Save commands writes that tab's text. Before
 * each test a freshly started Fit opens the standard data file, then the survival, error and TOT
 * files in that order. The Fit is disposed after each test.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TOT Data, Survival Data and Report Error Data tabs. */
public class AdjustDataTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @Before public void openEachFile() throws Exception {
        fit = Jobs.start();
        Jobs.open(fit, Jobs.write(dir.getRoot(), "data.txt", Jobs.DATA));
        // the 3.0 rows match no age in the data
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "SurvivalView.Open"), Jobs.write(dir.getRoot(), "survival.txt", "12.5 0.2\n3.0 0.5\n"));
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "ErrorView.Open"), Jobs.write(dir.getRoot(), "error.txt", "17.5 0.8\n3.0 0.5\n"));
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "TOTView.Open"), Jobs.write(dir.getRoot(), "tot.txt", "22.5 50 1000\n3.0 500 1000\n"));
    }

    @After public void close() { fit.dispose(); }

    @Test public void eachFileDividesCasesOnlyAtMatchingAges() {
        // Ages run 2.5 + 5i, so 12.5, 17.5 and 22.5 are indexes 2, 3 and 4, which hold 3, 5 and 8
        // cases. A survival value of 0.2 divides by 1 - 0.2. An error value of 0.8 divides by 0.8.
        // A TOT row of 50 in 1000 is a fraction of 0.05, which divides by 1 - 0.05.
        assertEquals(3 / (1 - 0.2), fit.cases_adj[2], 1e-12);
        assertEquals(5 / 0.8, fit.cases_adj[3], 1e-12);
        assertEquals(8 / (1 - 0.05), fit.cases_adj[4], 1e-12);
        // Every other slot up to 49 must hold exactly its raw count, so the two 3.0 rows left no
        // trace.
        for (int i = 0; i < 50; i++)
            if (i < 2 || i > 4) assertEquals(fit.cases[i], fit.cases_adj[i], 0);
    }

    @Test public void aFileOpenedAgainReplacesItsViewsAdjustment() throws Exception {
        // Reopening the error file with 0.5 replaces the old 0.8 divisor at index 3 rather than
        // stacking on it. The survival adjustment at index 2 is untouched.
        Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, "ErrorView.Open"), Jobs.write(dir.getRoot(), "error2.txt", "17.5 0.5\n"));
        assertEquals(5 / 0.5, fit.cases_adj[3], 1e-12);
        assertEquals(3 / (1 - 0.2), fit.cases_adj[2], 1e-12);
    }

    @Test public void eachSaveFileWritesItsOwnTabText() throws Exception {
        String[] commands = {"SurvivalView.Save", "ErrorView.Save", "TOTView.Save"};
        javax.swing.JTextArea[] views = {fit.survivalView.dataView, fit.errorView.dataView, fit.totView.dataView};
        // Each file is named after its command plus .txt, and its UTF-8 bytes must equal the
        // view's text exactly.
        for (int i = 0; i < 3; i++) {
            String command = commands[i];
            File saved = new File(dir.getRoot(), command + ".txt");
            Jobs.choose(() -> Jobs.send(fit.tabbedPaneListener, command), saved);
            assertEquals(views[i].getText(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        }
    }
}
