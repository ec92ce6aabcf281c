package CyviRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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

public class Fit extends javax.swing.JFrame {

    TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();
    GraphWindow graph = new GraphWindow(400, 400);
    BestFitWindow bestFitWindow;
		
    ArrayList Ratio_global;
    ArrayList Variance_global;
    ArrayList Ratio_plus_global;
    ArrayList Ratio_minus_global;
	
    //These are parallel arrays. They are all the same length.
	
    double t[] = new double[50];	//Time in yrs.

    double cases[] = new double[50];	//Number of cases at each time t.

    double pop[] = new double[50];	//Number of people at each time t.

    //These are used to hold the data from the second data set.

    double t2[] = new double[50];
	
    double cases2[] = new double[50];

    double pop2[] = new double[50];

    double fit[] = new double[50];
	
    double alminbel;	//Lower and upper bounds of MU
	
    double alminbeu;

    int nobs;	//Number of observations

    int nobs2;
	
    WholeNumberField xstartBox;
    WholeNumberField xendBox;
    WholeNumberField ystartBox;
    WholeNumberField yendBox;

    static class EstimateMu2Window extends JPanel 
	{
		JPanel directions = new JPanel();
		JTable entryView = null;
		EntryTable entryTable= new EntryTable(this);
		JButton estimate2 = new JButton("Calculate Mu");
		DoubleNumberField aminusb = new DoubleNumberField(0.0,5);
		DoubleNumberField sdMU=new DoubleNumberField(0.0,5);
		int checkcount = 0;
                private final Fit fit;
		
		EstimateMu2Window(Fit outerInstance)
		{
                        this.fit = outerInstance;
			entryView = new JTable(entryTable);	
			entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));				
			add(new JScrollPane(entryView));
			
			Container values = new JPanel();
			values.setLayout(new GridLayout(1,3));
			values.add(createEastWestPanel(new JLabel("MU"),aminusb));
			values.add(createEastWestPanel(new JLabel("2 SD of MU"),sdMU));
			add(values);
			
			Container estimate = new JPanel();
			estimate2.addActionListener(outerInstance.tabbedPaneListener);
			estimate2.setActionCommand("EstimateMu2Window.Estimate2");
			estimate.add(estimate2);
			add(estimate);
			// This stays disabled until exactly two rows are checked.
			estimate2.setEnabled(false);
		}
		
		void clearAll()
		{
			aminusb.setText("");
			sdMU.setText("");
			entryTable.rowCount=0;
			entryTable.data=null;
		}
		
		void calculateMU2(Point selspace)
		{
			// The table shows array element i+2 in row i, so a selected row index is shifted by 2
			// before reading mu2Array. The result is the change in mu2Array between the two
			// selected rows divided by the change in the squared ages.
			double mu2 = (fit.mu2Array[(int)selspace.getY()+2] - fit.mu2Array[(int)selspace.getX()+2])/(Math.pow(fit.t[(int)selspace.getY()],2) - Math.pow(fit.t[(int)selspace.getX()],2));
			aminusb.setText(truncString(String.valueOf(mu2),4));
			double sum=0;
			int count=0;
			// Each step between neighbouring entries in the selected range gives its own slope
			// against squared age. The spread of those slopes around mu2 gives the SD.
			for (int i = (int)selspace.getX()+2; i<((int)selspace.getY()+2); i++)
			{
				sum += Math.pow((fit.mu2Array[i+1]-fit.mu2Array[i])/(Math.pow(fit.t[i+1],2)-Math.pow(fit.t[i],2)) - mu2,2);
				count++;
			}
			// The reported value is 2 SD. The two selected rows must span at least two steps,
			// since count-1 is the divisor.
			double sd=2*Math.sqrt(sum/(count-1));
			sdMU.setText(truncString(String.valueOf(sd),4));
			// These bounds are MU minus and plus 2 SD, and they are also passed on to the best fit
			// window.
			fit.alminbel=mu2-sd;
			fit.alminbeu=mu2+sd;
			fit.bestFitWindow.setMU(fit.alminbel, fit.alminbeu);
		}

		
		public static class EntryTable extends AbstractTableModel
		{
			Vector columnNames = null;
			int rowCount = 0;
			Object[][] data = null;
                        private final EstimateMu2Window owner;
			
			public EntryTable(EstimateMu2Window outerInstance)
			{
                                this.owner = outerInstance;
				columnNames = new Vector();
				rowCount = 0;
				columnNames.add("Age");
				columnNames.add("Value");
				columnNames.add("Select");
			}
			
			public void updateTable(double t[], double mu[])
			{
				data = new Object[mu.length][3];
				int newRowCount = 0;
				// This stops at the end of mu or at the first zero in t or mu, two places past the
				// row. Later rows of data stay null.
				for (int i = 0;i+2<mu.length && (t[i+2] != 0 && mu[i+2]!=0);i++, newRowCount++) 
				{
					// The age shown comes from fit.t, not from the t argument, and is moved back
					// by 2.5.
					data[i][0] = String.valueOf(owner.fit.t[i+2]-2.5);
					data[i][1] = String.valueOf(mu[i+2]);
					data[i][2] = new Boolean(false);
				}		
				rowCount = newRowCount;
				fireTableDataChanged();
			}
	
			/**
			 * This returns the first and second checked rows in table order. A row that is not
			 * found stays 0.
			 */
			public Point getSelIndex()
			{
				int loopobs = owner.fit.nobs;
				int x=0,y=0;
				boolean firstFound = false;
				for (int i=0;i<loopobs;i++)
				{
					// The loop runs to fit.nobs, so data needs at least that many filled rows.
					if (data[i][2].equals(new Boolean(true)))
					{
						if (!firstFound) {x=i; firstFound=true;}
						else {y=i; break;}
					}
				}
				return new Point(x,y);
			}

			public int getColumnCount() 
			{
				return columnNames.size();
			}

			public int getRowCount() 
			{				
				return rowCount;
			}

			public String getColumnName(int col) 
			{
				return (String)columnNames.get(col);
			}

			public Object getValueAt(int row, int col) 
			{
				return data[row][col];
			}

			public Class getColumnClass(int c) 
			{
				// Row 0 decides the column class. The Boolean in column 2 is what makes JTable
				// draw a check box there.
				return getValueAt(0, c).getClass();
			}

			/**
			 * checkcount follows the number of checked boxes. Calculate Mu is enabled only when
			 * exactly two are checked, which calculateMU2 needs.
			 */
			public void setValueAt(Object value, int row, int col) 
			{
				data[row][col] = (Boolean)value;
				Boolean test = (Boolean)value;
				if (test.equals(new Boolean(false))) {owner.checkcount--;}
				else if (test.equals(new Boolean(true))) {owner.checkcount++;}
				if (owner.checkcount==2) {owner.estimate2.setEnabled(true);}
				else {owner.estimate2.setEnabled(false);}
				
			    fireTableCellUpdated(row, col);
			}
			
			 /*
			  * Only last column is editable
			  */
	        public boolean isCellEditable(int row, int col) 
	        {
	            if (col == 2) 
	            {
	                return true;
	            } 
	            else 
	            {
	                return false;
	            }
	        
	        }
			
		}
	}	
	
   public static class DataFileView2 extends javax.swing.JPanel {
	JScrollPane scrollPane = null;
        JTextArea dataView = new JTextArea();
        JLabel filename = new JLabel("File Name");
        int numlines = 0;

        WholeNumberField xstartbox;
        WholeNumberField xendbox;
        WholeNumberField ystartbox;
        WholeNumberField yendbox;

        ArrayList Ratio = new ArrayList();
        ArrayList Ratio_plus_dev = new ArrayList();
        ArrayList Ratio_minus_dev = new ArrayList();
        ArrayList Variance = new ArrayList();
        
        double normalizedIncidents1;
        double normalizedIncidents2;
        
        	double minRatio = 10000;
        	double maxRatio = 0;
                private final Fit fit;

        
        DataFileView2(Fit outerInstance) 
        {
            this.fit = outerInstance;
            setLayout(new BorderLayout());
            scrollPane = new JScrollPane(dataView);
            scrollPane.setPreferredSize(new java.awt.Dimension(400, 500));
            add(filename, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
			
            JPanel buttonPanel = new JPanel();			
            JButton openButton = new JButton("Open File");
			openButton.setActionCommand("DataFileView2.Open");
			openButton.addActionListener(outerInstance.tabbedPaneListener);
			buttonPanel.add(openButton);
			
			JButton saveButton = new JButton("Save File");
			saveButton.setActionCommand("DataFileView2.Save");
			saveButton.addActionListener(outerInstance.tabbedPaneListener);
			buttonPanel.add(saveButton);
				
			JButton plotRatio = new JButton("Plot Ratio");
			plotRatio.setActionCommand("DataFileView2.Plot");
			plotRatio.addActionListener(outerInstance.tabbedPaneListener);
			buttonPanel.add(plotRatio);
			
			JButton showRatio = new JButton("Show Ratio Data");
			showRatio.setActionCommand("DataFileView2.Data");
			showRatio.addActionListener(outerInstance.tabbedPaneListener);
			buttonPanel.add(showRatio);
				
			JButton nextStep = new JButton("Next Step >>");
			nextStep.addActionListener(outerInstance.tabbedPaneListener);
			nextStep.setActionCommand("DataFileView2.Next");			
			buttonPanel.add(nextStep);

			buttonPanel.setPreferredSize(new java.awt.Dimension(400, 85));
            add(buttonPanel, BorderLayout.SOUTH);
			}
			
		void clearAll()
        {
        	numlines = 0;
        	dataView.setText("");
        }

		void updateAndShowFile(File file)
		{
			try
			{
	        	// numlines starts at 1 to count the header line, which is also placed in the text
	        	// and read below.
	        	numlines = 1;
				filename.setText(file.getName());
				BufferedReader input = new BufferedReader(new FileReader(file));
				String headers = input.readLine();
				String line = new String();
				
				String table = "";
				
				table = " Age              Incidence              Population\n------       ----------          -------------\n"+headers;

				while((line = input.readLine()) != null)
                {
                	numlines++;
                	table = table + "\n";
                	table = table + line;
                }
                table = table + "\n";
                dataView.setText(table);
                dataView.setCaretPosition(0);
        		
        		StringBuffer sb = new StringBuffer(dataView.getText());
        		
        		// nobs2 ends up equal to numlines, so it includes the header line.
        		fit.nobs2 = 0;
        		// This reads numlines groups of age, cases and population from the displayed text,
        		// in order. The header line counts as one group, so the file can hold at most 50
        		// lines in all.
        		for(int i=0; i<numlines; i++)
    			{
        			fit.t2[i] = fit.getDouble(sb);
        			fit.cases2[i] = fit.getDouble(sb);
        			fit.pop2[i] = fit.getDouble(sb);
        			fit.nobs2++;
        			
        		}
        		
        		// Finds index of where the ages from population 1 lines up with population 2
        		
        		int t1Index0 = 0;
        		boolean t2GreaterThant1 = false;
        		
        		if (fit.t[0] >= fit.t2[0]) { t2GreaterThant1 = true; }
        		
        		if (t2GreaterThant1)
        		{
        			for (t1Index0=0;t1Index0<fit.t2.length; t1Index0++)
        			{
        				if (fit.t[0] == fit.t2[t1Index0]) {break;}
        			}
        		} else 
        		{
        			for (t1Index0=0;t1Index0<fit.t.length; t1Index0++)
        			{
        				if (fit.t[t1Index0] == fit.t2[0]) {break;}
        			}        			
        		}
	
				int minIndex = Math.min(fit.t.length,fit.t2.length);
        		// Unused slots in the 50 long arrays stay 0, so a zero age marks the end of the
        		// first data set.
        		for (int i=0; i<minIndex - t1Index0 -1; i++)
        		{
        						
					if (fit.t[i] == 0) {break;}

					if (t2GreaterThant1){
						// Both counts become rates per 100000 people, and their ratio is set 1
						// over set 2.
						normalizedIncidents1 = ((fit.cases[i])*(100000/fit.pop[i]));
						normalizedIncidents2 = ((fit.cases2[i+t1Index0])*(100000/fit.pop2[i+t1Index0]));
						Ratio.add(i,new Double(normalizedIncidents1/normalizedIncidents2));	
						
						Variance.add(i,new Double((((fit.cases[i])*Math.pow((fit.pop2[i+t1Index0]),2))/((Math.pow(fit.pop[i],2))*(Math.pow(fit.cases2[i+t1Index0],2)))) + 
								    (((Math.pow(fit.cases[i],2))*(Math.pow(fit.pop2[i+t1Index0],2)))/((Math.pow(fit.pop[i],3))*(Math.pow(fit.cases2[i+t1Index0],2)))) +
								    (((Math.pow(fit.cases[i],2))*(Math.pow(fit.pop2[i+t1Index0],2)))/((Math.pow(fit.pop[i],2))*(Math.pow(fit.cases2[i+t1Index0],3)))) +
								    (((Math.pow(fit.cases[i],2))*(fit.pop2[i+t1Index0]))/((Math.pow(fit.pop[i],2))*(Math.pow(fit.cases2[i+t1Index0],2))))));
						// In this branch the band is the ratio plus or minus 2 square roots of the
						// variance.
						Ratio_plus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() + (2*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
						Ratio_minus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() - (2*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
				
						// Only ages strictly between 40 and 90 count toward minRatio and maxRatio.
						// minRatio starts at 10000, so any ratio below that replaces it.
						if (fit.t[i] > 40 && fit.t[i] < 90) 
						{	
							double incidentRatio = ((Double)Ratio.get(i)).doubleValue();
							minRatio = Math.min(minRatio,incidentRatio);
							if (minRatio == incidentRatio) {maxRatio=minRatio;}
							maxRatio = Math.max(maxRatio,incidentRatio);
						}
						
					}
					else 
					{
						normalizedIncidents1 = ((fit.cases[i+t1Index0])*(100000/fit.pop[i+t1Index0]));
						normalizedIncidents2 = ((fit.cases2[i])*(100000/fit.pop2[i]));
						Ratio.add(i,new Double(normalizedIncidents1/normalizedIncidents2));	
						
						Variance.add(i,new Double((((fit.cases[i+t1Index0])*Math.pow((fit.pop2[i]),2))/((Math.pow(fit.pop[i+t1Index0],2))*(Math.pow(fit.cases2[i],2)))) + 
							    (((Math.pow(fit.cases[i+t1Index0],2))*(Math.pow(fit.pop2[i],2)))/((Math.pow(fit.pop[i+t1Index0],3))*(Math.pow(fit.cases2[i],2)))) +
							    (((Math.pow(fit.cases[i+t1Index0],2))*(Math.pow(fit.pop2[i],2)))/((Math.pow(fit.pop[i+t1Index0],2))*(Math.pow(fit.cases2[i],3)))) +
							    (((Math.pow(fit.cases[i+t1Index0],2))*(fit.pop2[i]))/((Math.pow(fit.pop[i+t1Index0],2))*(Math.pow(fit.cases2[i],2))))));
						// In this branch the band is the ratio plus or minus 1 square root of the
						// variance.
						Ratio_plus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() + (1*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
						Ratio_minus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() - (1*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
					
	        			if (fit.t[i] > 40 && fit.t[i] < 90) 
						{	
							double incidentRatio = ((Double)Ratio.get(i)).doubleValue();
							minRatio = Math.min(minRatio,incidentRatio);
							if (minRatio == incidentRatio) {maxRatio=minRatio;}
							maxRatio = Math.max(maxRatio,incidentRatio);
						}
						
					}

				}
				//Make them available outside of this panel
			
				fit.Ratio_global = Ratio;
				fit.Variance_global = Variance;
				fit.Ratio_plus_global = Ratio_plus_dev;
				fit.Ratio_minus_global = Ratio_minus_dev;
        	}
        	catch (Exception e) {e.printStackTrace();}
        	} 
			
	public void plot()
    {
    	
    	for (int dv=numlines; dv<50; dv++)
    	{
    		BufferedImage imagered2 = null;
    		imagered2 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    		Graphics2D imagegr2 = imagered2.createGraphics();
    		imagegr2.setColor(Color.red);
    		imagegr2.fill(new Ellipse2D.Float(0,0,5,5));
    		int lineRef = fit.graph.addLine(imagered2);
    		
        	for (int i=0; i<fit.t2.length; i++)
        	{
        		if (fit.t2[i] == 0) {break;}
        		double cases_per_1 = ((fit.cases2[i])*(100000/fit.pop2[i]));
        		fit.graph.addPoint(lineRef,fit.t2[i],cases_per_1);
        	}
        }
        
    }
        
    public void setScale()
    {
    	// Each call replaces the boxes on fit with new ones that default to X 0 to 105 and Y 0 to
    	// 2. plotRatio reads these boxes, so they must be set before it runs.
    	fit.xstartBox = new WholeNumberField(0,5);
    	fit.xendBox = new WholeNumberField(105,5);
    	
    	fit.ystartBox = new WholeNumberField(0,5);
    	fit.yendBox = new WholeNumberField(2,5);
    	
    	JButton createGraph = new JButton("Create Graph");
        
    	JFrame setScale = new JFrame("Set Scale");
    	JPanel xyPanel = new JPanel();
    	xyPanel.setLayout(new GridLayout(8,3));
    	xyPanel.add( new JLabel("X" + "    ") );
    	xyPanel.add( createEastWestPanel( new JLabel("Start:" + "  "),fit.xstartBox ));
    	xyPanel.add( createEastWestPanel( new JLabel("End:" + "  "),fit.xendBox));
    	xyPanel.add( new JLabel("Y" + "    ") );
    	xyPanel.add( createEastWestPanel( new JLabel("Start:" + "  "),fit.ystartBox ));
    	xyPanel.add( createEastWestPanel( new JLabel("End:" + "  "),fit.yendBox));
        createGraph.setActionCommand("SetScaleRatio.Plot");
		createGraph.addActionListener(fit.tabbedPaneListener);        
		xyPanel.add( createGraph );
    	
		setScale.getContentPane().add(xyPanel);
    	setScale.setSize(200,200);
    	setScale.setVisible(true);     
    }
        
    public void plotRatio()
    {
    	JFrame ratioPlot = new JFrame("Ratio");
    	
    	GraphWindow ratioPlotARL = new GraphWindow(400,400);
		
		ratioPlotARL.setStart(fit.xstartBox.getValue(),fit.ystartBox.getValue());
      	ratioPlotARL.setXLabel("Age (years)");
      	ratioPlotARL.setYLabel("Ratio OBS1 / OBS2");
		ratioPlotARL.setEnd(fit.xendBox.getValue(),fit.yendBox.getValue());
		
		//Create the ratio line plot
		
		BufferedImage imegg = null;
		imegg = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D imeggeg = imegg.createGraphics();
		imeggeg.setColor(Color.green);
		imeggeg.fill(new Ellipse2D.Float(0,0,5,5));
		// The green line is the ratio. The two blue lines added after it are the upper and lower
		// bands.
		int lineRef = ratioPlotARL.addLine(imegg);
		
 		ratioPlotARL.setOffset(45,45);
		
		// X ticks fall about every tenth of the X end value, and Y ticks every 0.1.
		ratioPlotARL.setInterval(Math.round(Math.round(fit.xendBox.getValue()/10)),.1);
		
		ratioPlotARL.calibrate();
		ratioPlotARL.drawAxis();

		BufferedImage imegg2 = null;
		imegg2 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D imeggeg2 = imegg2.createGraphics();
		imeggeg2.setColor(Color.blue);
		imeggeg2.fill(new Ellipse2D.Float(0,0,5,5));
		int lineRef2 = ratioPlotARL.addLine(imegg2);		
		
		BufferedImage imegg3= null;
		imegg3 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D imeggeg3 = imegg3.createGraphics();
		imeggeg3.setColor(Color.blue);
		imeggeg3.fill(new Ellipse2D.Float(0,0,5,5));
		int lineRef3 = ratioPlotARL.addLine(imegg3);

		// Finds index of where the ages from population 1 lines up with population 2
		
		int t1Index0 = 0;
		boolean t2GreaterThant1 = false;
		
		if (fit.t[0] >= fit.t2[0]) { t2GreaterThant1 = true; }
		
		if (t2GreaterThant1)
		{
			for (t1Index0=0;t1Index0<fit.t2.length; t1Index0++)
			{
				if (fit.t[0] == fit.t2[t1Index0]) {break;}
			}
		} else 
		{
			for (t1Index0=0;t1Index0<fit.t.length; t1Index0++)
			{
				if (fit.t[t1Index0] == fit.t2[0]) {break;}
			}        			
		}

		int minIndex = Math.min(fit.t.length,fit.t2.length);
		for (int i=0; i<minIndex - t1Index0 -1; i++)
		{			
			if (fit.t[i] == 0) {break;}
			
			ratioPlotARL.addPoint(lineRef,fit.t[i],((Double)Ratio.get(i)).doubleValue());
			ratioPlotARL.addPoint(lineRef2,fit.t[i],((Double)Ratio_plus_dev.get(i)).doubleValue());
			ratioPlotARL.addPoint(lineRef3,fit.t[i],((Double)Ratio_minus_dev.get(i)).doubleValue());
			
		}
		
		//Make them available outside of this panel
	
		fit.Ratio_global = Ratio;
		fit.Variance_global = Variance;
		
		ratioPlot.getContentPane().add(ratioPlotARL);
		ratioPlot.setSize(450,450);
    	ratioPlot.setVisible(true);
    }

	}
    
   }
