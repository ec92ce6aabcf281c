package CyviRel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter {
	
	private final Fit fit;
	
	ExitOnCloseListener(Fit f) { fit = f; }
	
	/**
	 * Exits the JVM, which also stops any worker still running.
	 */
	public void windowClosing(WindowEvent e){
		
		//Closes Main Window Causing the whole program to exit when you close the window
		System.exit(0);
	
	}

}
