/*
 * Checks that the full-size-graph setting survives Save Settings and Load Settings through real
 * file choosers answered by Jobs.choose. fullGraphSize applies the checkbox through the settings
 * window's OK command, as a user would. Loading a file that holds no settings leaves the current
 * value, both the field and the checkbox, unchanged.
 */
package CyviRel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Fit fit;

    @After public void close() { fit.dispose(); }

    void fullGraphSize(boolean on) {
        fit.settingsWindow.checkBox.setSelected(on);
        Jobs.send(fit.settingsWindow, "OK");
    }

    @Test public void saveAndLoadSettingsKeepFullGraphSize() throws Exception {
        fit = Jobs.start();
        File saved = new File(dir.getRoot(), "settings.txt");
        fullGraphSize(false);
        Jobs.choose(() -> Jobs.send(fit.menuListener, "Save Settings"), saved);
        fullGraphSize(true);
        Jobs.choose(() -> Jobs.send(fit.menuListener, "Load Settings"), saved);
        assertFalse(fit.settingsWindow.fullSizeGraph);
        assertFalse(fit.settingsWindow.checkBox.isSelected());

        fullGraphSize(true);
        // The file holds no settings text, so the ticked value set just before stays.
        Jobs.choose(() -> Jobs.send(fit.menuListener, "Load Settings"), Jobs.write(dir.getRoot(), "other.txt", "nothing here\n"));
        assertTrue(fit.settingsWindow.fullSizeGraph);
        assertTrue(fit.settingsWindow.checkBox.isSelected());
    }
}
