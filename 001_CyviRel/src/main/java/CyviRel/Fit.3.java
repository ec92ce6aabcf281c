package CyviRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Parallel arrays: index i holds one data row (age, cases, population) across t, cases, cases_adj
 * and pop, with room for 50 rows.
 */
public class Fit extends JFrame {
  MenuListener menuListener = new MenuListener();
  TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();
  GraphWindow graph = new GraphWindow(400,400);
  GraphWindow graphTSquared = new GraphWindow(400, 400);
  GraphWindow graphLogLinear = new GraphWindow(400, 400);
  GraphWindow graphLogLinear2 = new GraphWindow(400, 400);
  GraphWindow graphLogLog = new GraphWindow(400, 400);
  GraphWindow graphCumObs = new GraphWindow(400, 400);
  EstimateWindow estimateWindow = new EstimateWindow(this);
  EstimateLogWindow estimateLogWindow = new EstimateLogWindow(this);
  double t[]=new double[50];
  double cases[]=new double[50];
  double cases_adj[]=new double[50];
  double pop[]=new double[50];
  double fit[]=new double[50];
  int dataLine;
  int dataLineSquared;
  int dataLineLogLinear;
  int dataLineLogLinear2;
  int dataLineLogLog;
  int cumObsLine;
  int nobs;
  double[] loggedArray = new double[50];
  double[] logLogArray = new double[50];
  double ageAtMax;
  int ageAtMaxInt;
  double maxt;
  double maxcases;
  double set_maxt;
  /**
   * Only the first plot() copies maxt into set_maxt, so the x-axis end of the main graph stays
   * fixed by the first file plotted.
   */
  boolean first_time_maxt = true;

public static class EquationsWindow extends JPanel {
  JScrollPane scrollPane;
  JTextArea dataView;
  File defFile;
  private final Fit owner;
  
  EquationsWindow(Fit instance) {
    owner = instance;
    scrollPane = null;
    dataView = new JTextArea();
    defFile = new File("CyviRel/Equations.txt");
    setLayout(new BorderLayout());
    dataView.setEditable(false);
    scrollPane = new JScrollPane(dataView);
    scrollPane.setPreferredSize(new Dimension(400, 500));
    add(scrollPane,BorderLayout.CENTER);
    this.loadFile(defFile);
    
    JPanel pnlControl = new JPanel();
    JButton button = new JButton("Next Step >>");
    button.addActionListener(instance.tabbedPaneListener);
    button.setActionCommand("EquationsWindow.Next"); 
    pnlControl.add(button);
    pnlControl.setPreferredSize(new Dimension(400,50));
    add(pnlControl, BorderLayout.SOUTH);
  }
  
  void loadFile(File file){
    String msg = new String("");
    msg += "\n";
    msg += "EQUATIONS"; msg += "\n";
    msg += "\n";
    msg += "\n";
    msg += "                                                             F(h,t) * Pobs(h,t) ";  msg += "\n";
    msg += "OBS(h,t) =      -------------------------------------------------------------------------------------- "; msg += "\n";
    msg += "                           F(h,t) + (1 - F(h,t)) * e^(1/( f(h,t) * S Pobs(h,t)*(1- SUR(h,t)) dt))" ; msg += "\n"; msg += "\n";
    msg += "                                       OBS(h,t)"; msg += "\n";
    msg += "OBS*(h,t) =     ---------------------------------- "; msg += "\n";
    msg += "                           REP(h,t) * (1 - SUR(h,t))"; msg += "\n"; msg += "\n";
    msg += "                                                   OBS(h,t)"; msg += "\n";
    msg += "OBS**(h,t) =    ----------------------------------------------------- "; msg += "\n";
    msg += "                           REP(h,t) * (1 - SUR(h,t)) * (1 - TOT(h,t)) "; msg += "\n"; msg += "\n";
    msg += "Pobs(h,t) =  1 - e^Vobs(h,t)"; msg += "\n"; msg += "\n";
    msg += "Vobs(h,t) =  Cinit * (alpha - beta)/alpha * S a * Na * { d(1 - e^(-Cprom* (alpha / (alpha - beta))^2 *2^((alpha - beta)*(t - a)))) / d (t- a)} da   (n = 2, m = 1)"; msg += "\n"; msg += "\n";
    msg += "Cinit =  2*Ri*Rj*Nmax   (n = 2) "; msg += "\n"; msg += "\n";
    msg += "Cprom =  S a * Na * { d(1 - e^(-rA* (alpha / (alpha - beta))^2 *2^((alpha - beta)*(t - a) + 1))) / d (t- a)} da    (m = 1)"; msg += "\n"; msg += "\n";
    msg += "X =  2*Ri*Rj*((alpha-beta)/alpha) * S a * Na da"; msg += "\n"; msg += "\n";
    dataView.setText(msg);
    dataView.setCaretPosition(0);
  }
}

/**
 * Shows the raw data file and drives plotting; "Open" goes to menuListener, the other buttons to
 * tabbedPaneListener by action command.
 */
public static class DataFileView extends JPanel {
  JScrollPane scrollPane;
  JTextArea dataView;
  JLabel filename;
  int numlines;
  private final Fit owner;
  
  DataFileView(Fit instance) {
    owner = instance;
    scrollPane = null;
    dataView = new JTextArea();
    filename = new JLabel("File Name");
    numlines = 0;

    setLayout(new BorderLayout());

    scrollPane = new JScrollPane(dataView);
    scrollPane.setPreferredSize(new Dimension(400, 500));
    add(filename,BorderLayout.NORTH);
    add(scrollPane,BorderLayout.CENTER);

    JPanel pnlControl = new JPanel();

    JButton button = new JButton("Open File");
    button.setActionCommand("Open"); 
    button.addActionListener(instance.menuListener);
    pnlControl.add(button);
    
    button = new JButton("Save File");
    button.setActionCommand("DataFileView.Save"); 
    button.addActionListener(instance.tabbedPaneListener);
    pnlControl.add(button);
    
    button = new JButton("Plot");
    button.setActionCommand("DataFileView.Plot"); 
    button.addActionListener(instance.tabbedPaneListener);
    pnlControl.add(button);
    
    button = new JButton("Next Step >>");
    button.addActionListener(instance.tabbedPaneListener);
    button.setActionCommand("DataFileView.Next"); 
    pnlControl.add(button);
    pnlControl.setPreferredSize(new Dimension(400,50));
    
    add(pnlControl, BorderLayout.SOUTH);
  }
	
  void clearAll() {
	  numlines = 0;
	  dataView.setText("");
	  owner.graph.clearData();
  }
  
  /**
   * numlines starts at 1 because the first line is read before the loop, and it counts every file
   * line after the two prepended header lines.
   */
  void updateAndShowFile(File file) {
    try {
    	numlines = 1;
        
        String msg, line;
        filename.setText((file.getName()));
        BufferedReader in = new BufferedReader(new FileReader(file));
        line = in.readLine();
        msg = " Age             Incidence                Population"+"\n"+
                    "------       ----------           --------------"+"\n"+line;
        
        line = in.readLine();
        while (line !=null) {
        	numlines++;
            msg = msg + "\n";
            msg = msg + line;
            line = in.readLine();
            }
        
        msg = msg + "\n";
        dataView.setText(msg);
        // Position the scrollbars at the first line for viewing.
        dataView.setCaretPosition(0);
    } catch (Exception ie) {
        ie.printStackTrace();
    }
  }
  
  /**
   * At most 50 rows fit the owner's arrays, so numlines above 50 overruns them.
   */
  public void plot() 
  {    	
  	/*
  	*	Extract the data values from the data view
  	*/
  	StringBuffer old = new StringBuffer(dataView.getText());
    
    owner.nobs=0;
    for (int i=0; i < numlines; i++) 
    { 
	      owner.t[i]=owner.getDouble(old);
	      owner.cases[i]=owner.getDouble(old);
	      owner.pop[i]=owner.getDouble(old);
	      owner.cases_adj[i]=owner.cases[i];
	      owner.nobs++;
    }
    
    owner.maxcases=0;
    owner.maxt=0;
  
    // Scans all 50 slots; in unused slots pop is 0, so the ratio is 0 * Infinity = NaN, and since
    // NaN comparisons are false those slots never change maxcases or ageAtMax.
    for(int i=0; i<owner.t.length;i++){
    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
    	if(owner.maxcases < ratio){
    		owner.maxcases = ratio;
    		owner.ageAtMax = owner.t[i];
    		owner.ageAtMaxInt = i;
    	}
    	if(owner.maxt < owner.t[i])
    		owner.maxt = owner.t[i];
    }
    
    // maxt is taken before the age padding below, so it reflects the data rows only.
    if(owner.first_time_maxt){
    	owner.set_maxt = owner.maxt;
    	owner.first_time_maxt = false;
    }

    // Fill the remaining ages in 5-year steps after the last data line
    double maxt_fill = owner.t[(numlines-1)];
    // Padding makes every later t[i] != 0.0 loop run through all 50 slots, not just the data rows.
    for(int k = numlines; k<50; k++){
    	maxt_fill+=5;
    	owner.t[k]=maxt_fill;
    }
  
    /*
     *	Create panels displaying graphs
     */
    
    owner.graph.setStart(0.0,0.0);
    owner.graph.setXLabel("Age (years)");
    owner.graph.setYLabel("OBS(h,t) per 100,000");
    // Nested rounding turns the long into an int, e.g. maxcases 347 gives 34.7, rounded to 35; the
    // y-axis then ends at 347 + 105 = 452 with ticks every 35.
    int round_graph = Math.round(Math.round(owner.maxcases / 10.));
    owner.graph.setEnd(owner.set_maxt+30,owner.maxcases+round_graph*3);
    BufferedImage image1 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr1 = image1.createGraphics();
    gr1.setColor(Color.yellow);
    gr1.fill(new Ellipse2D.Float(0,0,5,5));
    owner.dataLine = owner.graph.addLine(image1);
    owner.graph.setOffset(45,45);
    owner.graph.setInterval(10.,round_graph);
    owner.graph.calibrate();
    owner.graph.drawAxis();
    
    // This loop stops at the first zero-case row past index 14, while zero-case rows up to index
    // 14 are still drawn.
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && (owner.cases[i] != 0 || i <= 14)); i++){
	    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
	    	owner.graph.addPoint(owner.dataLine,owner.t[i],ratio);
    	}
    
    owner.graphTSquared.setStart(0.0,0.0);
    owner.graphTSquared.setXLabel("Age^2 (years)");
    owner.graphTSquared.setYLabel("OBS*(t) per 100,000");
    owner.graphTSquared.setEnd(Math.pow(owner.maxt,2)+200,owner.maxcases+20);
    BufferedImage image2 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr2 = image2.createGraphics();
    gr2.setColor(Color.yellow);
    gr2.fill(new Ellipse2D.Float(0,0,5,5));
    owner.dataLineSquared = owner.graphTSquared.addLine(image2);
    owner.graphTSquared.setOffset(45,45);
    owner.graphTSquared.setInterval(1000.,10.);
    owner.graphTSquared.calibrate();
    owner.graphTSquared.drawAxis();
    
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 ); i++){
	    	double ratiosquared = owner.cases[i]*(100000 / owner.pop[i]);
	    	owner.graphTSquared.addPoint(owner.dataLineSquared,Math.pow(owner.t[i],2),ratiosquared);
    }
    
    owner.graphLogLinear.setStart(0.0,0.0);
    owner.graphLogLinear.setXLabel("Age (years)");
    owner.graphLogLinear.setYLabel("log(10) OBS*(t) per 100,000");
    owner.graphLogLinear.setEnd(owner.maxt+20,(Math.log(owner.maxcases+20)/Math.log(10)));
    BufferedImage image3 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr3 = image3.createGraphics();
    gr3.setColor(Color.yellow);
    gr3.fill(new Ellipse2D.Float(0,0,5,5));
    owner.dataLineLogLinear = owner.graphLogLinear.addLine(image3);
    owner.graphLogLinear.setOffset(45,45);
    owner.graphLogLinear.setInterval(10.,1.);
    owner.graphLogLinear.calibrate();
    owner.graphLogLinear.drawAxis();
    
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 ); i++){
	    	double logDouble = owner.cases[i]*(100000 / owner.pop[i]);
	    	double logOfDouble = Math.log(logDouble)/Math.log(10);
	    	owner.graphLogLinear.addPoint(owner.dataLineLogLinear,owner.t[i],logOfDouble);
    }
    	
    double minLoggedValue = 0;
    double maxLoggedValue = 0;
    // Only rows up to age 85 are used; rows below 2.5 keep the earlier loggedArray value, which is
    // 0 from creation.
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && !(owner.t[i]>85)); i++){
    		if(!(owner.t[i]<2.5)){
    			if(i==0){
    				owner.loggedArray[i]=0;
    			}
    			else{
	    	    	double delta = owner.cases[i]*(100000 / owner.pop[i]);
	    			double deltaOfDouble = owner.cases[i-1]*(100000 / owner.pop[i-1]);
	    			// The difference between rows is divided by 5, the age step this assumes, then
	    			// taken as log base 2; e.g. rates 40 and 120 give (120 - 40) / 5 = 16 and log2
	    			// 16 = 4.
	    			double diff = (delta - deltaOfDouble) / 5;
	    			owner.loggedArray[i] = Math.log(diff) / Math.log(2);
    			}
    		}
    		// Both bounds start at 0, so min is never above 0 and max never below 0.
    		minLoggedValue = (Math.min(owner.loggedArray[i], minLoggedValue));
    		maxLoggedValue = (Math.max(owner.loggedArray[i], maxLoggedValue));
    }
    
    // Points are shifted up by |minLoggedValue| so the lowest value sits on the axis
    owner.graphLogLinear2.setStart(0.0,0.0);
    owner.graphLogLinear2.setXLabel("Age (years)");
    owner.graphLogLinear2.setYLabel("log(2) delta OBS*(t)/ delta t per 100,000");
    owner.graphLogLinear2.setEnd(owner.maxt+20,maxLoggedValue+1.5*(Math.abs(minLoggedValue)));
    BufferedImage image4 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr4 = image4.createGraphics();
    gr4.setColor(Color.yellow);
    gr4.fill(new Ellipse2D.Float(0,0,5,5));
    owner.dataLineLogLinear2 = owner.graphLogLinear2.addLine(image4);
    owner.graphLogLinear2.setOffset(45,45);
    owner.graphLogLinear2.setInterval(10.,1.);
    owner.graphLogLinear2.calibrate();
    owner.graphLogLinear2.drawAxis();
    
   for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && !(owner.t[i]>85)); i++){
	    		if(owner.t[i]<2.5) continue;
	    		// With 5-year rows, t - 2.5 places each point at the middle of the interval its
	    		// difference spans.
	    		owner.graphLogLinear2.addPoint(owner.dataLineLogLinear2,owner.t[i]-2.5,owner.loggedArray[i]+Math.abs(minLoggedValue));
    }   
   
   double minLogLogValue = 0;
   double maxLogLogValue = 0;
    // Unlike the slope array, this range runs up to age 95 and stores log base 10 of the rate
    // itself.
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && !(owner.t[i]>95)); i++){
    		if(!(owner.t[i]<2.5)){
    			if(i==0){
    				owner.logLogArray[i]=0;
    			}
    			else{
	    	    	double logLogVal = owner.cases[i]*(100000 / owner.pop[i]);
	    			double logLog2 = Math.log(logLogVal) / Math.log(10);
	    			owner.logLogArray[i] = logLog2;
    			}
    		}
    		minLogLogValue = (Math.min(owner.logLogArray[i], minLogLogValue));
    		maxLogLogValue = (Math.max(owner.logLogArray[i], maxLogLogValue));
    }
    
    owner.graphLogLog.setStart(0.0,0.0);
    owner.graphLogLog.setXLabel("log(10) Age (years)");
    owner.graphLogLog.setYLabel("log(10) delta OBS*(t) per 100,000");
    owner.graphLogLog.setEnd((Math.log(owner.maxt+20)/Math.log(10)),maxLogLogValue+1.5*(Math.abs(minLogLogValue)));
    BufferedImage image5 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr5 = image5.createGraphics();
    gr5.setColor(Color.yellow);
    gr5.fill(new Ellipse2D.Float(0,0,5,5));
    owner.dataLineLogLog = owner.graphLogLog.addLine(image5);
    owner.graphLogLog.setOffset(45,45);
    owner.graphLogLog.setInterval(.25,1.);
    owner.graphLogLog.calibrate();
    owner.graphLogLog.drawAxis();
    
   // Points stop at maxt, the largest data age, so the padded ages are not drawn here.
   for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && !(owner.t[i]>owner.maxt)); i++){
	    		if(owner.t[i]<2.5) continue;
	    		// The x value is log10(t - 2.5), so the point at t = 2.5 would give negative
	    		// infinity.
	    		owner.graphLogLog.addPoint(owner.dataLineLogLog,(Math.log(owner.t[i]-2.5))/Math.log(10),owner.logLogArray[i]+Math.abs(minLogLogValue));
    }   
   
    double cum = 0;
    for(int i=0; i<owner.t.length;i++){
    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
    	// Double.toString gives "NaN" only for NaN, so the sum stops at the first slot where cases
    	// and pop are both 0.
    	if(Double.toString(ratio).equals("NaN")){
    		break;
    	}
    	else{
    		cum += ratio;
    	}
    }
    
    owner.graphCumObs.setStart(0.0,0.0);
    owner.graphCumObs.setXLabel("Age (years)");
    owner.graphCumObs.setYLabel("Cum of OBS*(t) per 100,000");
    // For example, cum 2345 gives 23.45, rounded to 23, and the axis ends at 2345 + 230.
    int round_cum = Math.round(Math.round(cum / 100.));
    owner.graphCumObs.setEnd(owner.maxt+20,cum+round_cum*10);
    BufferedImage image6 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr6 = image6.createGraphics();
    gr6.setColor(Color.yellow);
    gr6.fill(new Ellipse2D.Float(0,0,5,5));
    owner.cumObsLine = owner.graphCumObs.addLine(image1);
    owner.graphCumObs.setOffset(45,45);
    // The tick step reuses round_graph from the main graph and is scaled by 5.
    owner.graphCumObs.setInterval(10.,round_graph*5);
    owner.graphCumObs.calibrate();
    owner.graphCumObs.drawAxis();
    
    double cumulative = 0;
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 ); i++){
	    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
	    	cumulative += ratio;
	    	owner.graphCumObs.addPoint(owner.cumObsLine,owner.t[i],cumulative);
   	}
  }
  
  public void next() {
    // estimate returns, in order, the parameters, iterations, confidence values, the maximum slope
    // and the maximum deta.
    Vector v = owner.estimate(owner.t, owner.cases, owner.pop);
    double par[] = (double[]) v.get(0);
    double itr[] = (double[]) v.get(1);
    double ci[] = (double[]) v.get(2);
    String maxS = new StringBuffer().append(v.get(3)).append("").toString();
    int ESlocE = maxS.lastIndexOf("E");
    int ESlocPeriod = maxS.lastIndexOf(".");
    // A value in exponent form keeps its first four characters plus the exponent, e.g. "1.2345E-4"
    // becomes "1.23E-4"; otherwise only the part before the period is kept, e.g. "123.456" becomes
    // "123".
    if(ESlocE>0)
    	owner.estimateWindow.maxSlope.setText(maxS.substring(0,4)+maxS.substring(ESlocE));
    else if(ESlocPeriod>0)
    	owner.estimateWindow.maxSlope.setText(maxS.substring(0,ESlocPeriod));
    else
    	owner.estimateWindow.maxSlope.setText(new StringBuffer().append(v.get(3)).append("").toString().substring(0,6));
    // Keeps the first four characters, e.g. "0.123456" becomes "0.12"; the text must be at least
    // four characters long.
    owner.estimateWindow.maxDeta.setText(new StringBuffer().append(v.get(4)).append("").toString().substring(0,4));
    owner.estimateWindow.maxSlope.setCaretPosition(0);
    owner.estimateWindow.maxDeta.setCaretPosition(0);
    owner.estimateWindow.entryTable.updateTable(par,itr,ci);
    // loggedArray is only filled by plot(), so the log window shows the slopes from the last plot.
    owner.estimateLogWindow.entryTable.updateTable(owner.t, owner.loggedArray);
  }
 }
}
