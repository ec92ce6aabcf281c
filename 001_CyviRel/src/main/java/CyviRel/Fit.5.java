package CyviRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

/**
 * Frame holding the data its views share. The views read files into these arrays and adjust
 * cases_adj in place.
 */
public  class Fit extends JFrame{   
    
     TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();    
     ArrayList Ratio_global;
     ArrayList Variance_global;
     /**
      * Every per-row array holds 50 entries, which caps the rows a file or a result table may
      * have.
      */
     double[] t = new double[50];
     double[] cases_adj = new double[50];
     double[] survival_age = new double[50];
     double[] tot = new double[50];
     double[] tot_age = new double[50];
     double[] tot_pop = new double[50];
     double[] report_error_year = new double[50];
     double[] reportError = new double[50];
     double[] fit = new double[50];
     double[] Pobs = new double[50];
     double[] intPobs = new double[50];
     double[] survivalFraction = new double[50];
     double Frac;
     double f;
     int nobs;
     WholeNumberField xstartBox;
     WholeNumberField xendBox;
     WholeNumberField ystartBox;
     WholeNumberField yendBox;
     /**
      * Number of rows the result tables show beyond nobs.
      */
     int extension = 10;

    
    public static class ErrorView extends JPanel{
    JScrollPane scrollPane;
    JTextArea dataView;
    JLabel filename;
    int numlines;
    WholeNumberField xstartbox;
    WholeNumberField xendbox;
    WholeNumberField ystartbox;
    WholeNumberField yendbox;
    double normalizedIncidents1;
    double normalizedIncidents2;
    double minRatio = 10000;
    double maxRatio = 0;
    // the Fit frame whose data arrays this view reads and adjusts
    private final Fit owner;
    
	    
	ErrorView(Fit fit){
	    owner = fit;
	    scrollPane = null;
	    dataView = new JTextArea();
	    filename = new JLabel("File Name");
	    numlines = 0;
	    this.setLayout(new BorderLayout());
	    scrollPane = new JScrollPane(dataView);
	    scrollPane.setPreferredSize(new Dimension(400,500));
	    add(filename,BorderLayout.NORTH);
	    add(scrollPane, BorderLayout.CENTER);
	    JPanel buttons = new JPanel();
	    
	    JButton loadFile = new JButton("Open File");
	    loadFile.setActionCommand("ErrorView.Open");
	    loadFile.addActionListener(fit.tabbedPaneListener);
	    buttons.add(loadFile);
	    
            JButton saveButton = new JButton("Save File");
		saveButton.setActionCommand("ErrorView.Save");
	    saveButton.addActionListener(fit.tabbedPaneListener);
	    buttons.add(saveButton);
	    
            JButton plotData = new JButton("Plot R(h,t)");
            plotData.setActionCommand("ErrorView.Plot");
	    plotData.addActionListener(fit.tabbedPaneListener);
	    buttons.add(plotData);
            
            JButton nextButton = new JButton("Next Step >>");
	    nextButton.addActionListener(fit.tabbedPaneListener);
	    nextButton.setActionCommand("ErrorView.Next");
	    
        
	    buttons.add(nextButton);
	   
	    buttons.setPreferredSize(new Dimension(400,50));
	
	    add(buttons, BorderLayout.SOUTH);
	}
	
	
	void clearAll(){
	    numlines = 0;
	    dataView.setText("");
	    
	}
	
	/**
	 * Shows the file and applies its reporting errors to cases_adj.
	 */
	void updateAndShowFile(File openFile){
	    try {
		
		// Starts at 1 because the first line is read before the loop, so for a non-empty file
		// numlines equals its line count.
		numlines = 1;
		filename.setText(openFile.getName());
		BufferedReader fileIn = new BufferedReader(new FileReader(openFile));
		
		
		
		String line = fileIn.readLine();
		String text = new String("");
		// getDouble reads back this displayed text, header included, rather than the file, so the
		// header is part of what gets parsed.
		text = " Birth Year                          Reporting Error (%)\n----------------                     --------------------------\n" + line;
		line = fileIn.readLine();
		while(line != null) {
		
		    numlines++;
		    text = text + "\n";
		    text = text + line;
		    
		    line = fileIn.readLine();
		    
		}
		text = text + "\n";
		
		dataView.setText(text);
		dataView.setCaretPosition(0);
		
		// each line holds a birth year and its reporting error; matching case counts are scaled by it
		StringBuffer dataOut = new StringBuffer(dataView.getText());
		// One pair of numbers is read per file line. More than 50 lines overruns the arrays, and
		// by then the earlier rows have already changed cases_adj.
		for(int i = 0; i < numlines; i++){
		    owner.report_error_year[i] = owner.getDouble(dataOut);
		    owner.reportError[i] = owner.getDouble(dataOut);
		    for(int j = 0 ; j < owner.t.length; j++){
			// cases_adj is divided in place, and a row matches a t entry only by exact double
			// equality. Loading this file twice divides twice, and a year applies only when it
			// equals a t value exactly. Example: 120 cases with a reporting error of 0.8 become
			// 150.
			if(owner.report_error_year[i] == owner.t[j]) owner.cases_adj[j] =  owner.cases_adj[j] / owner.reportError[i];
		    }
		    
		    
		    
		}
		
		

		
	    } catch (Exception ex) {
		// A failure is only printed; the arrays keep whatever was written before it.
		ex.printStackTrace();
		return;
	    }
	    
	}
	
	public void plot(){
           
        	 JFrame dataWindow = new JFrame("Error Data");
		GraphWindow original = new GraphWindow(400,400);
                // The range boxes are created by setScale and shared by all three views, so this
                // plots with whichever range was set last.
                original.setStart(owner.xstartBox.getValue(),owner.ystartBox.getValue());
                original.setXLabel("Age (years)");
                original.setYLabel("R(h,t)");
		original.setEnd(owner.xendBox.getValue(),owner.yendBox.getValue());
		BufferedImage image  = new BufferedImage(5, 5,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
                g2.setColor(Color.red);
		Ellipse2D.Float shape5 = new Ellipse2D.Float(0,0,5,5);
		g2.fill(shape5);
		int i1 = original.addLine(image);
		original.setOffset(45,45);
		original.setInterval(Math.round(Math.round(owner.xendBox.getValue()/10)), 0.1);
		original.calibrate();
		original.drawAxis();
               
                
            
                   // Unused slots hold 0, so the loop stops after the loaded rows. A real year of
                   // 0 also stops it and hides every later row.
                   for(int i = 0; i < owner.report_error_year.length; i++){
                       if(owner.report_error_year[i] == 0) break;
                       original.addPoint(i1,owner.report_error_year[i],owner.reportError[i]);
                   }
                      
        	 dataWindow.getContentPane().add(original);
        	 
        	 dataWindow.setSize(450, 450);
        	 dataWindow.setVisible(true);
        }
        
        public void setScale(){
	   
	    // Each call replaces the shared boxes with defaults of x 0 to 105 and y 0 to 1. A scale
	    // dialog opened from any view therefore resets the range for all of them.
	    owner.xstartBox = new WholeNumberField(0,5);
	    owner.xendBox = new WholeNumberField(105,5);
	    
	    owner.ystartBox = new WholeNumberField(0,5);
	    owner.yendBox = new WholeNumberField(1,5);
	
	    JButton plotData = new JButton("Create Graph");
	    
	
	    JFrame setScale = new JFrame("Set Scale");
	    JPanel scalePane = new JPanel();
	
	    scalePane.setLayout(new GridLayout(8,3));
	    
	    JLabel xZone = new JLabel("X    ");
	    scalePane.add(xZone);
	    
	    scalePane.add(createEastWestPanel(new JLabel("Start:  "),owner.xstartBox));
	    scalePane.add(createEastWestPanel(new JLabel("End:  "),owner.xendBox));

	    
	    JLabel yZone = new JLabel("Y    ");
	    scalePane.add(yZone);
	    
	    scalePane.add(createEastWestPanel(new JLabel("Start:  "),owner.ystartBox));
	    scalePane.add(createEastWestPanel(new JLabel("End:  "),owner.yendBox));
	
	
	    // Every button shares one listener, so this command string is the only thing telling it
	    // which view to plot.
	    plotData.setActionCommand("ErrorPlotData.Plot");
	    plotData.addActionListener(owner.tabbedPaneListener);	
	    scalePane.add(plotData);
	    
	    
	    
	    setScale.getContentPane().add(scalePane);
	    
	    setScale.setSize(200,200);
	    setScale.setVisible(true);
	    
	
    }
       
	
    }
    
	 public static class TOTView extends JPanel{
    JScrollPane scrollPane;
    JTextArea dataView;
    JLabel filename;
    int numlines;
    WholeNumberField xstartbox;
    WholeNumberField xendbox;
    WholeNumberField ystartbox;
    WholeNumberField yendbox;
    double normalizedIncidents1;
    double normalizedIncidents2;
    double minRatio = 10000;
    double maxRatio = 0;
    // the Fit frame whose data arrays this view reads and adjusts
    private final Fit owner;
    
	    
	TOTView(Fit fit){
	    owner = fit;
	    scrollPane = null;
	    dataView = new JTextArea();
	    filename = new JLabel("File Name");
	    numlines = 0;
	    this.setLayout(new BorderLayout());
	    scrollPane = new JScrollPane(dataView);
	    scrollPane.setPreferredSize(new Dimension(400,500));
	    add(filename,BorderLayout.NORTH);
	    add(scrollPane, BorderLayout.CENTER);
	    JPanel buttons = new JPanel();
	    
	    JButton loadFile = new JButton("Open File");
	    loadFile.setActionCommand("TOTView.Open");
	    loadFile.addActionListener(fit.tabbedPaneListener);
	    buttons.add(loadFile);
	    
            JButton saveButton = new JButton("Save File");
		saveButton.setActionCommand("TOTView.Save");
	    saveButton.addActionListener(fit.tabbedPaneListener);
	    buttons.add(saveButton);
	    
            JButton plotData = new JButton("Plot TOT(h,t)");
            plotData.setActionCommand("TOTView.Plot");
	    plotData.addActionListener(fit.tabbedPaneListener);
	    buttons.add(plotData);
            
            JButton nextButton = new JButton("Next Step >>");
	    nextButton.addActionListener(fit.tabbedPaneListener);
	    nextButton.setActionCommand("TOTView.Next");
	    
        
	    buttons.add(nextButton);
	   
	    buttons.setPreferredSize(new Dimension(400,50));
	
	    add(buttons, BorderLayout.SOUTH);
	}
	
	
	void clearAll(){
	    numlines = 0;
	    dataView.setText("");
	    
	}
	
	/**
	 * Shows the file, turns mortality into a rate and applies it to cases_adj.
	 */
	void updateAndShowFile(File openFile){
	    try {
		
		numlines = 1;
		filename.setText(openFile.getName());
		BufferedReader fileIn = new BufferedReader(new FileReader(openFile));
		
		
		
		String line = fileIn.readLine();
		String text = new String("");
		text = " Age                Mortality                                       Population  \n------             ----------------                                --------------------\n" + line;
		line = fileIn.readLine();
		while(line != null) {
		
		    numlines++;
		    text = text + "\n";
		    text = text + line;
		    
		    line = fileIn.readLine();
		    
		}
		text = text + "\n";
		
		dataView.setText(text);
		dataView.setCaretPosition(0);
		
		// each line holds age, mortality and population; mortality is turned into a rate
		StringBuffer dataOut = new StringBuffer(dataView.getText());
		// Three numbers are read per line. More than 50 lines overruns the arrays after the
		// earlier rows have already adjusted cases_adj.
		for(int i = 0; i < numlines; i++){
		    owner.tot_age[i] = owner.getDouble(dataOut);
		    owner.tot[i] = owner.getDouble(dataOut);
		    owner.tot_pop[i] = owner.getDouble(dataOut);
		    // Mortality becomes a rate before it is used. Example: 50 deaths in a population of
		    // 1000 give 0.05, so 95 cases at that age become 95 / 0.95 = 100. A population of 0
		    // gives an infinite or NaN rate, not an exception.
		    owner.tot[i] = owner.tot[i]/owner.tot_pop[i];
		    for(int j = 0 ; j < owner.t.length; j++){
			// Like the other loaders, this divides cases_adj in place, so it compounds with every
			// earlier load from any of the three views.
			if(owner.tot_age[i] == owner.t[j]) owner.cases_adj[j] =  owner.cases_adj[j] / (1 - owner.tot[i]);
		    }
		    
		    
		    
		}
		
		

		
	    } catch (Exception ex) {
		ex.printStackTrace();
		return;
	    }
	    
	}
	
	public void plot(){
           
        	 JFrame dataWindow = new JFrame("TOT Data");
		GraphWindow original = new GraphWindow(400,400);
                original.setStart(owner.xstartBox.getValue(),owner.ystartBox.getValue());
                original.setXLabel("Age (years)");
                original.setYLabel("TOT(h,t)");
		original.setEnd(owner.xendBox.getValue(),owner.yendBox.getValue());
		BufferedImage image  = new BufferedImage(5, 5,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
                g2.setColor(Color.red);
		Ellipse2D.Float shape5 = new Ellipse2D.Float(0,0,5,5);
		g2.fill(shape5);
		int i1 = original.addLine(image);
		original.setOffset(45,45);
		original.setInterval(Math.round(Math.round(owner.xendBox.getValue()/10)), 0.1);
		original.calibrate();
		original.drawAxis();
            
                
            
                   // An age of 0 stops the loop, so a row for age 0 and every row after it are not
                   // plotted.
                   for(int i = 0; i < owner.tot_age.length; i++){
                       if(owner.tot_age[i] == 0) break;
                       original.addPoint(i1,owner.tot_age[i],owner.tot[i]);
                   }
                      
        	 dataWindow.getContentPane().add(original);
        	 
        	 dataWindow.setSize(450, 450);
        	 dataWindow.setVisible(true);
        }
        
        public void setScale(){
	   
	    owner.xstartBox = new WholeNumberField(0,5);
	    owner.xendBox = new WholeNumberField(105,5);
	    
	    owner.ystartBox = new WholeNumberField(0,5);
	    owner.yendBox = new WholeNumberField(1,5);
	
	    JButton plotData = new JButton("Create Graph");
	    
	
	    JFrame setScale = new JFrame("Set Scale");
	    JPanel scalePane = new JPanel();
	
	    scalePane.setLayout(new GridLayout(8,3));
	    
	    JLabel xZone = new JLabel("X    ");
	    scalePane.add(xZone);
	    
	    scalePane.add(createEastWestPanel(new JLabel("Start:  "),owner.xstartBox));
	    scalePane.add(createEastWestPanel(new JLabel("End:  "),owner.xendBox));

	    
	    JLabel yZone = new JLabel("Y    ");
	    scalePane.add(yZone);
	    
	    scalePane.add(createEastWestPanel(new JLabel("Start:  "),owner.ystartBox));
	    scalePane.add(createEastWestPanel(new JLabel("End:  "),owner.yendBox));
	
	
	    // Every button shares one listener, so this command string is the only thing telling it
	    // which view to plot.
	    plotData.setActionCommand("SetScaleTOT.Plot");
	    plotData.addActionListener(owner.tabbedPaneListener);	
	    scalePane.add(plotData);
	    
	    
	    
	    setScale.getContentPane().add(scalePane);
	    
	    setScale.setSize(200,200);
	    setScale.setVisible(true);
	    
	
    }
       
     
	
    }
	
	
     public static class SurvivalView extends JPanel{
    JScrollPane scrollPane;
    JTextArea dataView;
    JLabel filename;
    int numlines;
    WholeNumberField xstartbox;
    WholeNumberField xendbox;
    WholeNumberField ystartbox;
    WholeNumberField yendbox;
    double normalizedIncidents1;
    double normalizedIncidents2;
    double minRatio = 10000;
    double maxRatio = 0;
    // the Fit frame whose data arrays this view reads and adjusts
    private final Fit owner;
    
	    
	SurvivalView(Fit fit){
	    owner = fit;
	    scrollPane = null;
	    dataView = new JTextArea();
	    filename = new JLabel("File Name");
	    numlines = 0;
	    this.setLayout(new BorderLayout());
	    scrollPane = new JScrollPane(dataView);
	    scrollPane.setPreferredSize(new Dimension(400,500));
	    add(filename,BorderLayout.NORTH);
	    add(scrollPane, BorderLayout.CENTER);
	    JPanel buttons = new JPanel();
	    
	    JButton loadFile = new JButton("Open File");
	    loadFile.setActionCommand("SurvivalView.Open");
	    loadFile.addActionListener(fit.tabbedPaneListener);
	    buttons.add(loadFile);
	    
            JButton saveButton = new JButton("Save File");
		saveButton.setActionCommand("SurvivalView.Save");
	    saveButton.addActionListener(fit.tabbedPaneListener);
	    buttons.add(saveButton);
	    
            JButton plotData = new JButton("Plot S(h,t)");
            plotData.setActionCommand("SurvivalView.Plot");
	    plotData.addActionListener(fit.tabbedPaneListener);
	    buttons.add(plotData);
            
            JButton nextButton = new JButton("Next Step >>");
	    nextButton.addActionListener(fit.tabbedPaneListener);
	    nextButton.setActionCommand("SurvivalView.Next");
	    
        
	    buttons.add(nextButton);
	   
	    buttons.setPreferredSize(new Dimension(400,50));
	
	    add(buttons, BorderLayout.SOUTH);
	}
	
	
	void clearAll(){
	    numlines = 0;
	    dataView.setText("");
	    
	}
	
	/**
	 * Shows the file and applies its survival fractions to cases_adj.
	 */
	void updateAndShowFile(File openFile){
	    try {
		
		numlines = 1;
		filename.setText(openFile.getName());
		BufferedReader fileIn = new BufferedReader(new FileReader(openFile));
		
		
		
		String line = fileIn.readLine();
		String text = new String("");
		text = "  Age             Survival Fraction\n -------         -------------------------\n" + line;
		line = fileIn.readLine();
		while(line != null) {
		
		    numlines++;
		    text = text + "\n";
		    text = text + line;
		    
		    line = fileIn.readLine();
		    
		}
		text = text + "\n";
		
		dataView.setText(text);
		dataView.setCaretPosition(0);
		
		// each line holds an age and its survival fraction; matching case counts are scaled by it
		StringBuffer dataOut = new StringBuffer(dataView.getText());
		for(int i = 0; i < numlines; i++){
		    owner.survival_age[i] = owner.getDouble(dataOut);
		    owner.survivalFraction[i] = owner.getDouble(dataOut);
		    for(int j = 0 ; j < owner.t.length; j++){
			// A survival fraction of 1 divides by zero and gives an infinite count; double
			// division raises no exception. Example: a fraction of 0.2 turns 80 cases into 100.
			if(owner.survival_age[i] == owner.t[j]) owner.cases_adj[j] =  owner.cases_adj[j] / (1 - owner.survivalFraction[i]);
		    }
		    
		    
		    
		}
		
		

		
	    } catch (Exception ex) {
		ex.printStackTrace();
		return;
	    }
	    
	}
	
	public void plot(){
           
        	 JFrame dataWindow = new JFrame("Survival Data");
		GraphWindow original = new GraphWindow(400,400);
                original.setStart(owner.xstartBox.getValue(),owner.ystartBox.getValue());
	        original.setXLabel("Age (years)");
                original.setYLabel("S(h,t)");
		original.setEnd(owner.xendBox.getValue(),owner.yendBox.getValue());
		BufferedImage image  = new BufferedImage(5, 5,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
                g2.setColor(Color.red);
		Ellipse2D.Float shape5 = new Ellipse2D.Float(0,0,5,5);
		g2.fill(shape5);
		int i1 = original.addLine(image);
		original.setOffset(45,45);
		original.setInterval(Math.round(Math.round(owner.xendBox.getValue()/10)), 0.1);
		original.calibrate();
		original.drawAxis();
            
                
            
                   // An age of 0 stops the loop, so a row for age 0 and every row after it are not
                   // plotted.
                   for(int i = 0; i < owner.survival_age.length; i++){
                       if(owner.survival_age[i] == 0) break;
                       original.addPoint(i1,owner.survival_age[i],owner.survivalFraction[i]);
                   }
                      
        	 dataWindow.getContentPane().add(original);
        	 
        	 dataWindow.setSize(450, 450);
        	 dataWindow.setVisible(true);
        }
        
        public void setScale(){
	   
	    owner.xstartBox = new WholeNumberField(0,5);
	    owner.xendBox = new WholeNumberField(105,5);
	    
	    owner.ystartBox = new WholeNumberField(0,5);
	    owner.yendBox = new WholeNumberField(1,5);
	
	    JButton plotData = new JButton("Create Graph");
	    
	
	    JFrame setScale = new JFrame("Set Scale");
	    JPanel scalePane = new JPanel();
	
	    scalePane.setLayout(new GridLayout(8,3));
	    
	    JLabel xZone = new JLabel("X    ");
	    scalePane.add(xZone);
	    
	    scalePane.add(createEastWestPanel(new JLabel("Start:  "),owner.xstartBox));
	    scalePane.add(createEastWestPanel(new JLabel("End:  "),owner.xendBox));

	    
	    JLabel yZone = new JLabel("Y    ");
	    scalePane.add(yZone);
	    
	    scalePane.add(createEastWestPanel(new JLabel("Start:  "),owner.ystartBox));
	    scalePane.add(createEastWestPanel(new JLabel("End:  "),owner.yendBox));
	
	
	    // Every button shares one listener, so this command string is the only thing telling it
	    // which view to plot.
	    plotData.setActionCommand("SurvivalViewData.Plot");
	    plotData.addActionListener(owner.tabbedPaneListener);	
	    scalePane.add(plotData);
	    
	    
	    
	    setScale.getContentPane().add(scalePane);
	    
	    setScale.setSize(200,200);
	    setScale.setVisible(true);
	    
	
    }
       
     
	
    }
    
     
   /**
    * Panel holding the results table; the table models reach the frame's data through its owner.
    */
   static class DataWindow extends JPanel{

        JPanel directions;
	JTable entryView;
        EntryTable entryTable;
        // the Fit frame whose results the tables show
        private final Fit owner;

	DataWindow(Fit fit){
		owner = fit;
		directions = new JPanel();
		entryView = null;
		entryTable = new EntryTable(this);
		entryView = new JTable(entryTable);
		
		entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));
		JScrollPane entryScroll = new JScrollPane(entryView);
		add(entryScroll);
		
	}
	
	void clearAll(){
            entryTable.rowCount = 0;
            entryTable.data = null;
	}
	
	
	/**
	 * Three-column model holding age, value and variance, with the values taken from Ratio_global
	 * and Variance_global.
	 */
	public static class EntryTable2 extends AbstractTableModel {
	    
	    Vector columnNames;
	    
	    int rowCount;
	    Object[][] data;
	    private final DataWindow window;
	    
	    public EntryTable2(DataWindow window){
		this.window = window;
		columnNames = new Vector();
		rowCount = 0;
		columnNames.add("Age");
		columnNames.add("Value");
		columnNames.add("Variance");
	    }

	    
	    public void updateTable(double[] t, double[] ratio){
		// Ratio_global and Variance_global must each hold at least nobs + extension Double
		// entries. A shorter list or another element type throws here.
		data = new Object[window.owner.nobs+window.owner.extension][3];
		int i;
		for(i = 0; i < window.owner.nobs+window.owner.extension; i++){
		    
		    data[i][0] = String.valueOf(window.owner.t[i]);
		    data[i][1] = String.valueOf(((Double)window.owner.Ratio_global.get(i)).doubleValue());
		    data[i][2] = String.valueOf(((Double)window.owner.Variance_global.get(i)).doubleValue());
		    
		}

                rowCount = i;
		fireTableDataChanged();
	    }

	    public Point getSelIndex(){
		
		Point marked = new Point(-1,-1);
		
		// Returns the first two rows, among the first nobs, whose third cell holds Boolean true. x
		// stays -1 if no row is marked, and y stays -1 if only one is.
		for(int i = 0; i < window.owner.nobs; i++){
		    if(data[i][2].equals(new Boolean(true))){
			if(marked.x == -1) marked.x = i;
			else {
			    marked.y = i;
			    break;
			}
		    }
		}
		return marked;
	    }
	    
	    public int getColumnCount(){
		return columnNames.size();
	    }

	    public int getRowCount(){
		return rowCount;
	    }
	    
	    public String getColumnName(int col){
		return (String)columnNames.get(col);
	    }
		
	    public Object getValueAt(int row, int col){
		return data[row][col];
	    }
	    
	    /**
	     * The class comes from row 0; after updateTable every cell holds a String.
	     */
	    public Class getColumnClass(int col){
		return getValueAt(0,col).getClass();
	    }
		
	    public void setValueAt(Object value, int row, int col){
		
		data[row][col] = (Boolean)value;
		Boolean cell = (Boolean)value;
		fireTableCellUpdated(row, col);	
    }
    
    public boolean isCellEditable(int row,int col) {
		
		if(col == 2) return true;
			else return false;
    }


	    
	    
	}
	
	   /**
	    * Two-column model holding age and the fitted value computed from the frame's arrays.
	    */
	   public static class EntryTable extends AbstractTableModel {
	    
	    Vector columnNames;
	    
	    int rowCount;
	    Object[][] data;
	    private final DataWindow window;
	    
	    public EntryTable(DataWindow window){
		this.window = window;
		columnNames = new Vector();
		rowCount = 0;
		columnNames.add("Age");
		columnNames.add("Value");
	    }

	    
	    public void updateTable(double[] t, double[] ratio){
		Fit fit = window.owner;
		// Rows run to nobs + extension, so with the 50-entry arrays nobs must be at most 40.
		data = new Object[fit.nobs+fit.extension][2];
		int i;
		for(i = 0; i < fit.nobs+fit.extension; i++){
		    
		    data[i][0] = String.valueOf(fit.t[i]);
		    // Fitted value per row: Pobs*Frac / (Frac + (1-Frac)*exp((1-S)*intPobs/f)), where S is
		    // the survival fraction. Example: Frac 0.5, Pobs 0.01 and S 1 give exp(0) = 1, a
		    // denominator of 1 and a value of 0.005.
		    data[i][1] = truncString(String.valueOf((fit.Pobs[i]*fit.Frac)/(fit.Frac+(1-fit.Frac)*Math.exp((1-fit.survivalFraction[i])*fit.intPobs[i]/fit.f))),4);
		    
		}

                rowCount = i;
		fireTableDataChanged();
	    }

	    public Point getSelIndex(){
		
		Point marked = new Point(-1,-1);
		
		for(int i = 0; i < window.owner.nobs; i++){
		    if(data[i][2].equals(new Boolean(true))){
			if(marked.x == -1) marked.x = i;
			else {
			    marked.y = i;
			    break;
			}
		    }
		}
		return marked;
	    }
	    
	    public int getColumnCount(){
		return columnNames.size();
	    }

	    public int getRowCount(){
		return rowCount;
	    }
	    
	    public String getColumnName(int col){
		return (String)columnNames.get(col);
	    }
		
	    public Object getValueAt(int row, int col){
		return data[row][col];
	    }
	    
	    public Class getColumnClass(int col){
		return getValueAt(0,col).getClass();
	    }
		
	    public void setValueAt(Object value, int row, int col){
		
		data[row][col] = (Boolean)value;
		Boolean cell = (Boolean)value;
		fireTableCellUpdated(row, col);	
    }
    
    /**
     * This model has only two columns, so no cell passes this check and nothing is editable.
     */
    public boolean isCellEditable(int row,int col) {
		
		if(col == 2) return true;
			else return false;
    }


	    
	    
	}
	
   }

     
}
