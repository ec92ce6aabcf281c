/*
 * Runs the fit search through the best-fit window, then in finished re-enables both search buttons
 * and calls bestfits with the window's file. It then registers a new graph line with a green dot
 * marker, stores the chosen fit as the single solution row, graphs it, disables cancel and clears
 * breakOut.
 */
package CyviRel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;

class BestFitWorker extends SwingWorker {
	
	private final Fit.BestFitWindow window;
	
	BestFitWorker(Fit.BestFitWindow w) { window = w; }
	
	public Object construct() {
		
		window.runFindFits();
		
		return null;
	
	}

	public void finished() {
		
		
		window.findFit.setEnabled(true);
		window.findBestFit.setEnabled(true);
		window.fit.bestfits(new File(window.filename), window.fit.slopemax, window.fit.detamax);
		
		
		BufferedImage pointImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		Graphics2D gPointImage = pointImage.createGraphics();
		gPointImage.setColor(Color.green);
		gPointImage.fill(new Ellipse2D.Float(0, 0, 5, 5));

		// The returned index ties the curve drawn by graphLine below to this green marker.
		int graphLine = window.fit.graph.addLine(pointImage);

		window.fit.solutions[0][0] = window.fit.Fraco;
		window.fit.solutions[0][1] = window.fit.fo;
		window.fit.solutions[0][2] = window.fit.co;
		window.fit.solutions[0][3] = window.fit.brtho;
		window.fit.solutions[0][4] = window.fit.detho;
		window.fit.solutions[0][5] = window.fit.rAo;
		window.fit.solutions[0][6] = window.fit.disto;
		// The slope is stored scaled by 100000, so a slope of 0.00002 shows as 2 in the table,
		// while graphLine below still gets the unscaled slpo.
		window.fit.solutions[0][7] = window.fit.slpo*100000;
		window.fit.solutions[0][8] = window.fit.detao;

		window.fit.nfits = 1;

		window.fit.selectFitWindow.clearAll();
		window.fit.selectFitWindow.entryTable.updateTable(window.fit.solutions);
		
		window.fit.graphLine(window.fit.Fraco, window.fit.fo, window.fit.co, window.fit.brtho, window.fit.detho, window.fit.rAo, window.fit.slpo, window.fit.detao, graphLine,  45, 120);

		window.cancel.setEnabled(false);
		window.fit.breakOut = false;
		
	
	}

}
