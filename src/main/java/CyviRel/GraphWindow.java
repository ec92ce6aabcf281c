/*
 * Draws a scatter plot into a fixed-size off-screen image and paints that image as the component.
 * Callers set labels, start, end, interval and offset, then call calibrate before drawAxis or any
 * point, since the pixel mapping divides by the lengths calibrate computes. Each addLine call
 * registers a marker image whose index is the line number, and addPoint records a LinePoint and
 * stamps its marker. Removing lines redraws the axes, which wipes the image, then replays the
 * remaining points.
 */
package CyviRel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

@SuppressWarnings("serial")
class GraphWindow extends JComponent{

	/**
	 * Pixel margins left of the y axis and below the x axis.
	 */
	int xOffset;
	int yOffset;
	double xInterval;
	double yInterval;
	double xNumPixels;
	double yNumPixels;
	double xLength;
	double yLength;
	double xStart;
	double yStart;
	double xEnd;
	double yEnd;
	int x;
	int y;
	
	BufferedImage graphImage;
	Vector pointImages = new Vector();
	
	String xLabel = "";
	String yLabel = "";
	
	/**
	 * Every point added, kept so removals can redraw the survivors.
	 */
	Vector points = new Vector();
	
	int numLines = 0;
	
	public class LinePoint{
		int line;
		double x;
		double y;
		LinePoint(int line, double x, double y){this.line = line; this.x = x; this.y = y;}
	}
	
	GraphWindow(int x, int y){
		
		this.x = x;
		this.y = y;
		this.setSize(this.x, this.y);
		this.setPreferredSize(new Dimension(this.x, this.y));
		this.setMaximumSize(new Dimension(this.x, this.y));
		
		graphImage = new BufferedImage(this.x, this.y, BufferedImage.TYPE_INT_RGB);
		Graphics2D gGraphImage = graphImage.createGraphics();
		gGraphImage.setPaint(Color.black);
		gGraphImage.fillRect(0, 0, this.x, this.y);
		
		this.repaint();
		
	}
	
	public void setXLabel(String xLabel){this.xLabel = xLabel;}
	
	public void setYLabel(String yLabel){this.yLabel = yLabel;}
	
	public void setInterval(double xInterval, double yInterval){this.xInterval = xInterval; this.yInterval = yInterval;}
	
	public void setStart(double xStart, double yStart){this.xStart = xStart; this.yStart = yStart;}
	
	public void setEnd(double xEnd, double yEnd){this.xEnd = xEnd; this.yEnd = yEnd;}
	
	public void setOffset(int xOffset, int yOffset){this.xOffset = xOffset; this.yOffset = yOffset;}
	
	/**
	 * Example: width 400, xOffset 50, xStart 0 and xEnd 10 give 350 plot pixels over a length of
	 * 10, so x = 5 maps to column 175 past the axis.
	 */
	public void calibrate(){
		xNumPixels = x - xOffset;
		yNumPixels = y - yOffset;
		yLength = yEnd - yStart;
		xLength = xEnd - xStart;
	}
	
	public void clearData(){
	
		drawAxis();

	}
	
	/**
	 * Empties the point list and blanks the image without axes; the markers and numLines are kept,
	 * so earlier line indices still find their marker.
	 */
	public void clearAll(){
		
		points.clear();
		
		graphImage = new BufferedImage(this.x, this.y, BufferedImage.TYPE_INT_RGB);
		Graphics2D gGraphImage = graphImage.createGraphics();
		gGraphImage.setPaint(Color.black);
		gGraphImage.fillRect(0, 0, this.x, this.y);
		
		this.repaint();
		
	}
	
	public int addLine(BufferedImage pointImage){
		pointImages.add(pointImage);
		numLines++;

		return pointImages.size() -1;
	
	}
	
	public void removeExcessLines(int line){
		this.clearData();
		
		// After a removal the index steps back so the element shifted into slot i is not skipped.
		for (int i = 0; i < points.size(); i++){
			LinePoint point;
			
			point = (LinePoint) points.get(i);
			
			if (point.line != line){
				points.remove(i);
				i--;
			}
			else {
				drawPoint(point.line, point.x, point.y);
			}
		}
	}
	
	public void removeLine(int line){
	
		// Out-of-range indices are ignored before anything is wiped.
		if (line < 0 || line > numLines - 1){
		
			return;
		}
		
		this.clearData();
		
		for (int i = 0; i < points.size(); i++){
			LinePoint point;
			
			point = (LinePoint) points.get(i);
			
			if (point.line == line){
				points.remove(i);
				i--;
			}
			else {
				drawPoint(point.line, point.x, point.y);
			}
		}
	}	
	
	public int removeLastLine(){
		removeLine(numLines - 1);
		// numLines and the marker list are unchanged, so the returned index is the line just
		// cleared.
		return numLines - 1;
	}
	
	public void drawPoint(int line, double x, double y){
		
		int tx = (int) (((x - xStart) / xLength) * xNumPixels);
		
		int ty = (int) (((y - yStart) / yLength) * yNumPixels);
		
		BufferedImage pointImage = (BufferedImage) pointImages.get(line);
		
		int pointImageHeight = pointImage.getHeight();
		
		int locX = tx - pointImage.getWidth() / 2 + xOffset;
		
		// Image rows grow downward, so the row is flipped and the marker centred: with y 300,
		// yOffset 30, ty 100 and a 5-pixel marker, locY = 300 - 102 - 30 = 168.
		int locY = this.y - (ty + pointImageHeight / 2) - yOffset;
		
		Graphics2D gGraphImage = graphImage.createGraphics();
		
		gGraphImage.drawImage(pointImage, locX, locY, this);
		
		this.repaint();
		
	}
	
	public void addPoint(int line, double x, double y){
		
		points.add(new LinePoint(line, x, y));
		
		drawPoint(line, x, y);
		
	}
	
	public void drawAxis(){
		
		Graphics2D gGraphImage = graphImage.createGraphics();
		gGraphImage.setPaint(Color.black);
		// Blanking the whole image erases any points drawn earlier, so the removal methods redraw
		// kept points after calling this.
		gGraphImage.fillRect(0, 0, x, y);
		
		gGraphImage.setPaint(Color.yellow);
		gGraphImage.setFont(new Font("Times New Roman", Font.PLAIN, 10));
		
		gGraphImage.drawString(xLabel, x/2 - (int) ((gGraphImage.getFontMetrics().charWidth('A')*xLabel.length())/2), (int) (y - gGraphImage.getFontMetrics().getHeight() + 3.0));

		AffineTransform oldTransform = gGraphImage.getTransform();
		
		// Rotating -90 degrees about the centre writes the y label bottom to top along the left
		// edge; the saved transform is restored before the axes are drawn.
		gGraphImage.rotate(Math.toRadians(-90.0),x/2,y/2); 
		
		gGraphImage.drawString(yLabel, x/2 - (int) ((gGraphImage.getFontMetrics().charWidth('A')*yLabel.length())/2), (int) (gGraphImage.getFontMetrics().getHeight() + 1.0));
		
		gGraphImage.setTransform(oldTransform);
		
		
		//Main Axis
		
		gGraphImage.drawLine(xOffset,(y -yOffset),xOffset, 0);
		gGraphImage.drawLine(xOffset, (y - yOffset), x, (y - yOffset));
		
		int i = 0;
		
		// Baseline for the x tick labels, one font height plus 4 pixels below the x axis.
		double yAxis = (y - (yOffset - gGraphImage.getFontMetrics().getHeight() - 4.0));
		

		
		// Ticks step from xStart by xInterval until one falls within 10 pixels of the right edge,
		// so xInterval must be positive for the loop to end.
		while (true){
			
			double currentX = xStart + i*xInterval;
			
			String markX = Fit.truncString(currentX + "", 3);
			
			int tx = (int) (((currentX - xStart) / xLength) * xNumPixels);
			tx += xOffset;
			if (tx > x - 10) break;
			
			
			gGraphImage.drawString(markX, (tx - (int) (markX.length()/2.0)*gGraphImage.getFontMetrics().charWidth('0')), (int) (yAxis));
			
			// The first tick, at the origin, gets a label but no mark.
			if (i == 0){
				i++;
				continue;
			}
			
			
			gGraphImage.drawLine(tx,(y -(yOffset - 2)),tx, (y -(yOffset + 2)));
			
			i++;
		}
		
		int xAxis = xOffset - 5 * gGraphImage.getFontMetrics().charWidth('0');
		
		i = 0;
		
		while (true){
			
			double currentY = yStart + i*yInterval;
			
			String markY = Fit.truncString(currentY + "", 3);
			
			int ty = (int) (y - ((currentY - yStart) / yLength) * yNumPixels - yOffset);
			

			if (ty < 10) break;
			

			gGraphImage.drawString(markY, xAxis, ty + (int) (gGraphImage.getFontMetrics().getHeight()/2.0));
		
			if (i == 0){
				i++;
				continue;
			}
			
			gGraphImage.drawLine((xOffset - 2),ty, (xOffset + 2), ty);
			
			i++;
		}
		
		this.repaint();
		
		
	}
	
	public void paintComponent(Graphics g){
		
		Graphics2D g2 = (Graphics2D) g;
		
		g2.drawImage(graphImage, 0, 0, this);
		

	}
}
