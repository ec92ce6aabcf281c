/*
 * Starts the main window and checks its two menus, the titles and order of all 17 tabs, and that
 * the data graph is showing. It also checks that the Next of each of the first two tabs moves one
 * tab to the right.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The main window as it starts, and the first two tabs. */
public class StartTest {
    Fit fit;

    @After public void close() { fit.dispose(); }

    @Test public void startShowsMenusTabsAndTheDataPlot() {
        fit = Jobs.start();
        assertEquals("File", fit.getJMenuBar().getMenu(0).getText());
        assertEquals("Settings", fit.getJMenuBar().getMenu(1).getText());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < fit.tabbedPane.getTabCount(); i++) tabs.add(fit.tabbedPane.getTitleAt(i));
        // Other tests select tabs by index in this order, for example 6 Set Parameters, 9 Find
        // Fits and 10 Single Fits, so reordering tabs breaks them.
        assertEquals(Arrays.asList("Definitions", "Equations", "Data File", "Data File 2", "Quick View", "TOT Data",
                "Set Parameters", "Survival Data", "Report Error Data", "Find Fits", "Single Fits", "Graph Single Fit",
                "Graph Ratio Fit", "Quick Alpha-Beta View", "Alpha-Beta View", "Group Fits", "A-B Mod"), tabs);
        assertTrue(fit.graph.isShowing());

        Jobs.send(fit.tabbedPaneListener, "DefinitionsWindow.Next");
        assertEquals(1, fit.tabbedPane.getSelectedIndex());
        Jobs.send(fit.tabbedPaneListener, "EquationsWindow.Next");
        assertEquals(2, fit.tabbedPane.getSelectedIndex());
    }
}
