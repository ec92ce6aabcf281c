/*
 * Runs the fit search through the window, then re-enables the search buttons, reloads the
 * solutions table, selects tab 10, disables cancel and clears breakOut.
 */
package CyviRel;

class FindFitsWorker extends SwingWorker {
	
	private final Fit.BestFitWindow window;
	
	FindFitsWorker(Fit.BestFitWindow w) { window = w; }
	
	public Object construct() {
		
		window.runFindFits();
		
		return null;
	
	}

	public void finished() {
		
		
		window.findFit.setEnabled(true);
		window.findBestFit.setEnabled(true);
		
		window.fit.selectFitWindow.clearAll();
		

		window.fit.selectFitWindow.entryTable.updateTable(window.fit.solutions);

		window.fit.tabbedPane.setSelectedIndex(10);

		window.cancel.setEnabled(false);
		window.fit.breakOut = false;
		
	
	}

}
