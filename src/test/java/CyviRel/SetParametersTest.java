/*
 * Each test loads DATA, leaves the data tab and selects Set Parameters (tab 6). It then checks the
 * growth array that setupNArray builds and which tab Next leads to. Commands are sent directly,
 * except the Next that opens a warning dialog, which goes through the event thread so the test
 * thread can close the dialog.
 */
package CyviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Set Parameters tab: the growth function and where Next leads. */
public class SetParametersTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @Before public void open() throws Exception {
        fit = Jobs.start();
        Jobs.open(fit, Jobs.write(dir.getRoot(), "data.txt", Jobs.DATA));
        Jobs.send(fit.tabbedPaneListener, "DataFileView.Next");
        fit.tabbedPane.setSelectedIndex(6);
    }

    @After public void close() { fit.dispose(); }

    @Test public void growthFunctionReachesNMaxAt17ForMalesAnd15Otherwise() {
        double nMax = 8.5e10;
        fit.setParametersWindow.maleCheckBox.setSelected(true);
        Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.setupNArray");
        assertTrue(fit.setupGrowthFunction);
        assertEquals(nMax, fit.NMax, 0);
        assertEquals(17, fit.initiateableAge);
        assertTrue(fit.N[16] < nMax);
        // One year before the plateau the array is still rising: N[16] = NMax / 2^(0.16 × 0.5) ≈
        // NMax / 1.057.
        assertEquals(nMax / Math.pow(2, 0.16 * 0.5), fit.N[16], 1);
        assertEquals(nMax, fit.N[17], 0);
        // N[149] still equals NMax, so the array has at least 150 entries.
        assertEquals(nMax, fit.N[149], 0);

        // With male unticked, running setup again moves the plateau to age 15.
        fit.setParametersWindow.maleCheckBox.setSelected(false);
        Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.setupNArray");
        assertTrue(fit.N[14] < nMax);
        assertEquals(nMax, fit.N[15], 0);
    }

    @Test public void nextWithoutSetupWarnsAndStays() throws Exception {
        // Sent with invokeLater, since the warning dialog would otherwise hold the test thread;
        // the dialog is then found by its title.
        SwingUtilities.invokeLater(() -> Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.next"));
        JDialog[] warning = new JDialog[1];
        Jobs.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Warning!".equals(((JDialog) w).getTitle())) warning[0] = (JDialog) w;
            return warning[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> warning[0].dispose());
        Jobs.waitFor(() -> !warning[0].isShowing());
        // After the warning closes, the tab is still Set Parameters and nothing has been plotted.
        assertEquals(6, fit.tabbedPane.getSelectedIndex());
        assertFalse(fit.plotted_OBS);
    }

    /**
     * Reselects tab 6 before each call, so earlier calls don't change where next starts.
     */
    int next(boolean survival, boolean reportError) {
        fit.tabbedPane.setSelectedIndex(6);
        fit.setParametersWindow.survivalCheckBox.setSelected(survival);
        fit.setParametersWindow.reportErrorCheckBox.setSelected(reportError);
        Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.next");
        return fit.tabbedPane.getSelectedIndex();
    }

    @Test public void nextLeadsToSurvivalReportErrorOrFindFits() {
        Jobs.send(fit.tabbedPaneListener, "SetParametersWindow.setupNArray");
        // Survival takes precedence: both ticked leads to Survival Data (7), report error alone to
        // Report Error Data (8), and neither to Find Fits (9), which also plots the observations.
        assertEquals(7, next(true, true));
        assertEquals(8, next(false, true));
        assertEquals(9, next(false, false));
        assertTrue(fit.plotted_OBS);
    }
}
