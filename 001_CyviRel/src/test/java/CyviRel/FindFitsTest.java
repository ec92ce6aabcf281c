package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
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
        assertEquals(8, lines.size());
        assertEquals(8, fit.nfits);
        Fit.SelectFitWindow.EntryTable table = fit.selectFitWindow.entryTable;
        assertEquals(8, table.getRowCount());
        double least = Double.MAX_VALUE;
        for (String line : lines) least = Math.min(least, Double.parseDouble(line.trim().split("\\s+")[6]));
        assertEquals(least, fit.solutions[0][6], 0);
        for (int i = 0; i < 8; i++) {
            if (i > 0) assertTrue(fit.solutions[i][6] >= fit.solutions[i - 1][6]);
            assertEquals(fit.solutions[i][0], Double.parseDouble((String) table.getValueAt(i, 0)), 0);
        }
    }
}
