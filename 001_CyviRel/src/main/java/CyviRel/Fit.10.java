package CyviRel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Main window of the CyviRel application.
 *
 * <p>Holds the model parameters, runs the fits and displays them.</p>
 */
public class Fit extends JFrame {

    TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();
	GraphWindow graph = new GraphWindow(400,400);
	BestFitWindow bestFitWindow;
	CompareRatioWindow compareRatioWindow=new CompareRatioWindow(this);
	int extension=10; // extra points plotted past the last observation

	double population=100000; //the population the N data values are scaled to
	double age[]=new double[1000]; // ages of the integration grid
	double t[]=new double[50];
	double obs[]=new double[50], cases[]=new double[50], cases_adj[]=new double[50], pop[]=new double[50], w[]=new double[50];
	double solutions[][]=new double[100000][9], fit[]=new double[50], slp[]=new double[50], Pobs[]=new double[50];
	double hfineA[]=new double[1000]; // integrand values on the age grid
	double inthfineA[]=new double[1000]; // cumulative integral of hfineA
	double brth, deth, rA, c, ninit, minit, Frac;
	int ngrid, igrid; // number of grid points for A(t) and number for generating A(t)
	double slopemax, detamax, basedist;
	int windicator;
	int nobs, nfits;
	boolean reRan=false;
	double maxcases;
	double N[]=new double[ageMaxForN], NMax;
	int initiateableAge;
	double[][] sortedsolutions;
	WholeNumberField xstartBox, xendBox, ystartBox, yendBox;
	boolean first_time=true;


	static class PopupListener extends MouseAdapter {
		JPopupMenu popup=null;
		private final Fit owner;

		PopupListener(Fit fit, JPopupMenu thePopup) {
			owner=fit;
			popup=thePopup;
		}
		/**
		 * The popup trigger fires on press on some platforms and on release on others, so both
		 * events are checked.
		 */
		public void mousePressed(MouseEvent inMouseEvent) {
			maybeShowPopup(inMouseEvent);
		}

		public void mouseReleased(MouseEvent inMouseEvent) {
			maybeShowPopup(inMouseEvent);
		}

		private void maybeShowPopup(MouseEvent inMouseEvent) {
			if (inMouseEvent.isPopupTrigger()) {
				popup.show(inMouseEvent.getComponent(),inMouseEvent.getX(), inMouseEvent.getY());
			}
		}
	}

	static class SelectFitWindow extends JPanel implements ActionListener {

	    int lineNumber;
        JButton reRun;
        JButton plot;
        JButton unPlot;
        JButton plotPobs;
        JButton save;
        JButton data;
	    JLabel directions;
	    EntryTable entryTable;
	    boolean make_plot;
	    JTable entryView;
        int checkcount;
        private final Fit owner;

	    SelectFitWindow(Fit fit) {
		    owner=fit;
		    directions=new JLabel();
		    entryTable=new EntryTable(this);

		    entryView=null;
		    checkcount=0;

		    reRun=new JButton("<< Re-Run Find Fits");
		    plot=new JButton("Plot");
		    unPlot=new JButton("UnPlot");
		    plotPobs=new JButton("Plot Pobs");
            save=new JButton("Save Results");
            data=new JButton("Show Data");
		    make_plot=false;

            setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		    //Create top panel to display directions
            JLabel mylabel=new JLabel();
            JPanel mypanel=new JPanel();
			mylabel.setText("Please select the parameter list you want to fit "+
							"better.");
			mypanel.add(mylabel);
			mylabel=new JLabel();
			mylabel.setText("Click Plot to view the line, UnPlot to remove the "+
							"last line you added.");
			mypanel.add(mylabel);
			add(mypanel);

			//Create Table Panel
			entryView=new JTable(entryTable);
			entryView.setPreferredScrollableViewportSize(new Dimension(300, 290));
			entryView.addMouseListener(new PopupListener(owner, owner.initPopupMenu()));
			entryView.getSelectionModel().addListSelectionListener(entryTable);
			JScrollPane scrollPane=new JScrollPane(entryView);

			add(scrollPane);

		    //Create bottom panel to contain main functionality
		    //Re-Run
		    reRun.setActionCommand("SelectFitWindow.reRun");
		    // Only Plot and UnPlot are handled in this class; the other buttons go to the owner's
		    // listener.
		    reRun.addActionListener(owner.tabbedPaneListener);

		    //Plot
		    plot.setActionCommand("SelectFitWindow.Plot");
		    plot.addActionListener(this);

		    //UnPlot
		    unPlot.setActionCommand("SelectFitWindow.unPlot");
		    unPlot.addActionListener(this);

		    //PlotPobs
		    plotPobs.setActionCommand("SelectFitWindow.plotPobs");
		    plotPobs.addActionListener(owner.tabbedPaneListener);

		    //Save
		    save.setActionCommand("SelectFitWindow.save");
		    save.addActionListener(owner.tabbedPaneListener);

		    //Data
		    data.setActionCommand("SelectFitWindow.data");
		    data.addActionListener(owner.tabbedPaneListener);

		    //Holder Pane
		    JPanel buttonPanel=new JPanel();
		    buttonPanel.add(plot);
		    buttonPanel.add(unPlot);
		    buttonPanel.add(plotPobs);
		    buttonPanel.add(save);
		    buttonPanel.add(data);
		    add(buttonPanel);

		    //Initialize the line that will be used to graph
            BufferedImage myImage=new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);

            Graphics2D g3=myImage.createGraphics();
            g3.setColor(Color.blue);
            Ellipse2D circle=new Ellipse2D.Float(0,0,5,5);
            g3.fill(circle);
            // The blue dot marks this window's own line. Its number is what tempPlot draws into
            // and what valueChanged removes.
            lineNumber=owner.graph.addLine(myImage);
        }


	    public void clearAll() {
		    entryTable.rowCount=0;
		    entryTable.data=null;
		    entryTable.selectedIndex=0;
	    }

	    // Sets the search range to +/-5% around the selected fit, keeping beta fixed
	    public void reRun() {
		    double lowVals[] = new double[6];
		    double highVals[] = new double[6];

		    for (int i = 0; i < 6; i++) {
			    // Bounds are 95% and 105% of the selected fit, e.g. 2.0 gives 1.9 to 2.1. For a
			    // negative value the low bound ends up above the high one.
			    lowVals[i] = owner.solutions[entryTable.selectedIndex][i]*.95;
			    highVals[i] = owner.solutions[entryTable.selectedIndex][i]*1.05;
		    }

		    // Beta gets equal bounds, so the re-run cannot change it.
		    lowVals[4] = owner.solutions[entryTable.selectedIndex][4];
		    highVals[4] = owner.solutions[entryTable.selectedIndex][4];

		    owner.bestFitWindow.resetCheckBoxes();
		    owner.bestFitWindow.setVals(lowVals, highVals);
	    }

		void tempPlot(int row) {

            int myChoice=row;
            //Puts the data up on the graph
            owner.graphLine(owner.solutions[myChoice][0],  //F
                  owner.solutions[myChoice][1], //f
                  owner.solutions[myChoice][2], //c_initial
                  owner.solutions[myChoice][3], //alpha-beta
                  owner.solutions[myChoice][4], // beta (minit)
                  owner.solutions[myChoice][5], // prom
                  owner.solutions[myChoice][6], // distance
                  owner.solutions[myChoice][7],
                  owner.population, lineNumber);

            owner.first_time=true;
			// set values of compareRatio Window to reset the default values.
            owner.compareRatioWindow.FrBox.setValue(owner.solutions[myChoice][0]);
            owner.compareRatioWindow.fBox.setValue(owner.solutions[myChoice][1]);
            owner.compareRatioWindow.cBox.setValue(owner.solutions[myChoice][2]);
            owner.compareRatioWindow.alminbeBox.setValue(owner.solutions[myChoice][3]);
            owner.compareRatioWindow.betaBox.setValue(owner.solutions[myChoice][4]);
            owner.compareRatioWindow.rABox.setValue(owner.solutions[myChoice][5]);
            owner.compareRatioWindow.distBox.setValue(owner.solutions[myChoice][6]);
		}

		public void setScale(){

			//Create four WholeNumberField's for this purpose
            owner.xstartBox=new WholeNumberField(0,5);
            owner.xendBox=new WholeNumberField(200,5);
            owner.ystartBox= new WholeNumberField(0,5);
            // The inner round gives a long; the outer round, through float, turns it into an int.
            // Example: maxcases 12.34 gives 123.
            owner.yendBox = new WholeNumberField(Math.round(Math.round(owner.maxcases*10)),5);

			JButton plotButton=new JButton("Create Graph");
			JFrame myframe=new JFrame("Set Scale");
			JPanel mainPanel=new JPanel();
			mainPanel.setLayout(new GridLayout(8,3));
			mainPanel.add(new JLabel("X    "));
			mainPanel.add(Fit.createEastWestPanel(new JLabel("Start:  "),owner.xstartBox));
			mainPanel.add(Fit.createEastWestPanel(new JLabel("End:  "),owner.xendBox));
			mainPanel.add(new JLabel("Y    "));
			mainPanel.add(Fit.createEastWestPanel(new JLabel("Start:  "),owner.ystartBox));
			mainPanel.add(Fit.createEastWestPanel(new JLabel("End:  "),owner.yendBox));
			plotButton.setActionCommand("SetScale.graph");
			plotButton.addActionListener(owner.tabbedPaneListener);
			mainPanel.add(plotButton);

			myframe.getContentPane().add(mainPanel);
			myframe.setSize(200,200);
			myframe.setVisible(true);
		}

		public void plotPobs(){
			JFrame mywindow=new JFrame("Pobs");
			GraphWindow tempgraph= new GraphWindow(400,400);

            tempgraph.setStart(owner.xstartBox.getValue(),owner.ystartBox.getValue());
            tempgraph.setXLabel("Age (years)");
            tempgraph.setYLabel("POBS*(t) per 100,000");
            tempgraph.setEnd(owner.xendBox.getValue(),owner.yendBox.getValue());

		BufferedImage myImage = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D g3=myImage.createGraphics();
		g3.setColor(Color.green);
		Ellipse2D circle=new Ellipse2D.Float(0f,0f,5f,5f);
		g3.fill(circle);

            int mylinenumber= tempgraph.addLine(myImage);

            tempgraph.setOffset(45,45);
            tempgraph.setInterval(Math.round(Math.round(owner.xendBox.getValue()/10)),Math.round(Math.round(owner.yendBox.getValue()/10)));
            tempgraph.calibrate();
            tempgraph.drawAxis();

            // t and Pobs hold 50 entries, so nobs+extension must not exceed 50.
            for (int tempcount=0;tempcount < owner.nobs+owner.extension;tempcount++){
					tempgraph.addPoint(mylinenumber,owner.t[tempcount],owner.Frac*owner.Pobs[tempcount]*owner.population);
				}
			mywindow.getContentPane().add(tempgraph);
			mywindow.setSize(450,450);
			mywindow.setVisible(true);
		}


	// Event-handling code for Plot and UnPlot
		public void actionPerformed(ActionEvent inActionEvent) {

			String actionCommand=inActionEvent.getActionCommand();
			if (actionCommand.compareTo("SelectFitWindow.Plot") == 0){
				//Plot Command
                int myChoice=entryTable.selectedIndex;
                //Puts the data up on the graph
                owner.graphLine(owner.solutions[myChoice][0],  //F
                      owner.solutions[myChoice][1], //f
                      owner.solutions[myChoice][2], //c_initial
                      owner.solutions[myChoice][3], //alpha-beta
                      owner.solutions[myChoice][4], // beta (minit)
                      owner.solutions[myChoice][5], // prom
                      owner.solutions[myChoice][6], // distance
                      owner.solutions[myChoice][7],
                      owner.population);
                make_plot=true;
			}

			else if (actionCommand.compareTo("SelectFitWindow.unPlot") == 0){
				// make_plot lets UnPlot remove only the line added by the last Plot; a second
				// UnPlot does nothing.
				if (make_plot){
					owner.graph.removeLastLine();
					make_plot=false;
				}
			}
			else if (actionCommand.compareTo("SelectFitWindow.plotPobs") == 0){

			}
		}






public static class EntryTable extends AbstractTableModel implements ListSelectionListener  {
    Vector columnNames=new Vector();
    int rowCount=0;
    Object[][] data=null;
    int selectedIndex=0;
    private final SelectFitWindow selectWindow;

	public EntryTable(SelectFitWindow window) {
		selectWindow=window;
		columnNames.add("F");
		columnNames.add("f");
		columnNames.add("cInit");
		columnNames.add("Alpha-Beta");
		columnNames.add("Beta");
		columnNames.add("cProm");
		columnNames.add("Distance");
		columnNames.add("X");
		columnNames.add("Area");
		columnNames.add("Sel");
	}


    public void updateTable(double solutions[][]) {
		Fit owner=selectWindow.owner;
		// Rows past the first 100 stay null, yet all nfits rows are announced as inserted.
		// rowCount is only ever added to here, so clearAll must run before each refill.
		data=new Object[owner.nfits][10];
		// This shares the solutions array rather than copying it, so sorting one reorders the
		// other.
		owner.sortedsolutions=owner.solutions;
		for (int i=0;i<Math.min(owner.nfits,100);i++){
			for (int j=0;j<7;j++){
				boolean fFlag = ((j==0) | (j==1));
				// F and f are cut to six characters, e.g. 0.123456789 becomes "0.1234".
				if (fFlag) {
					if (Double.toString(owner.sortedsolutions[i][j]).length() > 6) {
						data[i][j] = Double.toString(owner.sortedsolutions[i][j]).substring(0,6);
					}
					else {
						data[i][j] = Double.toString(owner.sortedsolutions[i][j]);
					}
				}
				else {
					// An exponent form keeps its first four characters and the exponent, e.g.
					// 1.23456E-4 becomes "1.23E-4". A plain form keeps three decimals, e.g.
					// 12.345678 becomes "12.345". Digits are cut, not rounded.
					int posE = Double.toString(owner.sortedsolutions[i][j]).lastIndexOf("E");
					int posDec = Double.toString(owner.sortedsolutions[i][j]).lastIndexOf(".");
					int len = Double.toString(owner.sortedsolutions[i][j]).length();

					if (posE > 0) {
						if (posE > 4) {
							data[i][j] = Double.toString(owner.sortedsolutions[i][j]).substring(0,4) + Double.toString(owner.sortedsolutions[i][j]).substring(posE);
						}
						else {
							data[i][j] = Double.toString(owner.sortedsolutions[i][j]);
						}
					}
					else if (posDec > 0) {
						if (len > posDec+4) {
							data[i][j] = Double.toString(owner.sortedsolutions[i][j]).substring(0,posDec+4);
						}
						else {
							data[i][j] = Double.toString(owner.sortedsolutions[i][j]);
						}
					}
					else {
						data[i][j] = Double.toString(owner.sortedsolutions[i][j]);
					}
				}
			}

			// Rescales cProm to prom*ab/(ab+b) from the already cut display strings, so it carries
			// their rounding. Example: prom 0.5, ab 1, b 1 gives 0.25.
			if (owner.minit == 0) {
				data[i][5] = Double.parseDouble((String)data[i][5])/((Double.parseDouble((String)data[i][3])+Double.parseDouble((String)data[i][4]))/(Double.parseDouble((String)data[i][3])))+"";
			}

			data[i][7] = Fit.truncString(Double.toString(owner.calculateX(owner.initiateableAge, owner.sortedsolutions[i][3]/(owner.sortedsolutions[i][3]+owner.sortedsolutions[i][4]), owner.sortedsolutions[i][2])),4);

			// Columns 0 to 5 go in as their cut display values, while 6 and 7 go in at full
			// precision.
			double area = 5*owner.getArea(Double.parseDouble((String)data[i][0]), Double.parseDouble((String)data[i][1]), Double.parseDouble((String)data[i][2]),
										Double.parseDouble((String)data[i][3]), Double.parseDouble((String)data[i][4]), Double.parseDouble((String)data[i][5]), owner.sortedsolutions[i][6],
										owner.sortedsolutions[i][7]);
			data[i][8] = Fit.truncString(Double.toString(area),4);

			data[i][9]=(new Boolean(false));

			rowCount++;
		}
		fireTableRowsInserted(0,owner.nfits-1);
	}

    public int getColumnCount() {
		return columnNames.size();
	}

    public int getRowCount() {
		return rowCount;
	}

    public String getColumnName(int col) {
		return (String) columnNames.get(col);
	}

    public Object getValueAt(int row, int col) {
		return data[row][col];
	}

    public Class getColumnClass(int c) {
		// Takes the class from row 0, so at least one row must be filled before the table asks.
		return getValueAt(0, c).getClass();
	}


    public void setValueAt(Object value, int i, int j) {
		data[i][j] = value;
		selectedIndex=i;
		// Checking a box clears every other Sel box, so at most one stays checked. The edited row
		// becomes the selection even when it is being unchecked.
		if (value.equals(new Boolean(true))){
			for (int ri=0;ri<rowCount;ri++)
				if (ri !=i) data[ri][9]=new Boolean(false);
		}
		fireTableDataChanged();
	}

	//Only the selection column is editable
    public boolean isCellEditable(int row, int col) {
        if (col == 9) {
            return true;
        } else {
            return false;
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty()){
			return;
		}
		else {
			// The window's own marker line is cleared before tempPlot redraws it, so only the
			// selected row is shown. Adjusting events and empty selections are skipped.
			selectWindow.owner.graph.removeLine(selectWindow.lineNumber);
			int my_choice = selectWindow.entryView.getSelectedRow();
			selectWindow.tempPlot(my_choice);
		}

    }


}
}

	static class MathMods  {

    	static double high, low, dropStart, dropEnd;

		public static double getAlminbe(double age) {

			//slope of the drop from high to low
			double slopeOfLine;

			// The line runs from high at dropStart to low at dropEnd. Example: high 10, low 2,
			// drop 40 to 60 gives a slope of -0.4 and a value of 6 at age 50.
			if (dropStart == dropEnd)
				slopeOfLine = high - low;
			else if (high == low)
				slopeOfLine = 0;
			else
				slopeOfLine = (high - low)/(dropStart - dropEnd);

			//If age is greater than starting age and less than end age then calc. the drop
			//If age > end drop then it needs to be set at low
			//anything below start drop is set high
            if (age >= dropStart && age <= dropEnd)
            	return (high - slopeOfLine*dropStart+slopeOfLine*age);
            else if (age > dropEnd)
            	return low;
            else
            	return high;

		}


	}

    public static class SettingsWindow extends JFrame implements ActionListener {
	boolean fullSizeGraph;

	JCheckBox checkBox;
	private final Fit owner;


	SettingsWindow(Fit fit) {
	    owner=fit;
	    fullSizeGraph=true;
	    checkBox=new JCheckBox();
	    setSize(200,100);
	    setTitle("Settings");

	    JPanel mypanel=new JPanel();
	    mypanel.add(new JLabel("Full Graph Size"));
	    checkBox.addActionListener(this);
	    mypanel.add(checkBox);
	    getContentPane().add(mypanel);

	    JButton ok=new JButton("OK");
	    ok.setActionCommand("OK");
	    ok.addActionListener(this);
	    mypanel.add(ok);
	}

	public void actionPerformed(ActionEvent inActionEvent) {
	    String actionCommand=inActionEvent.getActionCommand();
	    if (actionCommand.compareTo("OK") == 0) {
		// The checkbox sends its own action events, but fullSizeGraph only changes when OK is
		// pressed.
		this.fullSizeGraph=checkBox.isSelected();
		// The window is hidden, not disposed, so it keeps its setting and can be shown again.
		this.show(false);
	    }
	}

    }



// Calctools Area -----------------------------------------------------

    public void resetVars(){
        // Only the first 50 entries are cleared, so age and the fine grid keep any entries past
        // index 49.
        for (int i=0;i<t.length;i++)
        {
        obs[i]=0;
        age[i]=0;
        t[i]=0;
        cases[i]=0;
        cases_adj[i]=0;
        pop[i]=0;
        w[i]=0;
        fit[i]=0;
        }
        nobs=0;
        reRan=false;
        nfits=0;
        resetSolutions();
    }

    public void resetSolutions(){
        // Every reset leaves room for 1000 fits, fewer than the 100000 rows allocated at
        // construction.
        solutions=new double[1000][9];
    }

  public Vector estimate(double age[], double cases_adj[], double pop[]) {
  /*
	Estimation step: computes the observed rates and the point of steepest growth.
  */
    int i;

    // initialize subroutine
    windicator=0;
    basedist=0.0;
    // Observations run from index 1 to nobs, and index 0 is never used. pop[i] must be nonzero.
    for (i=1;i<=nobs;i++) {
      obs[i]=cases_adj[i]/pop[i];
      w[i]=0.0; // initialize weighted distances from observations (by year) to fitted curve
      basedist=Math.max(basedist, Math.abs(obs[i]));
    }

    // determine max growth point for at-risk population at time t
    slopemax=0.0;
    detamax=0.0;

    double [] detaval = new double[nobs];
    double [] slope = new double[nobs];

    for (i=1;i<=nobs;i++) {
      // i<nobs keeps obs[i+1] in range. A zero obs gives an infinite log slope.
      if ((i<nobs) && (age[i]>20)) { // only ages over twenty, excluding the last point
	slp[i]=(Math.log(obs[i+1])-Math.log(obs[i]))/(age[i+1]-age[i]);// local slope of cases/pop in logs
	slope[i]=(obs[i+1]-obs[i])/(age[i+1]-age[i]);	// local slope of cases/pop
	// Example: age 30, obs 0.002 and slope 0.0001 give an intercept at age 10.
	detaval[i]=age[i]-(obs[i]/slope[i]);		// projects the local line back to the age axis
        if (slope[i]>slopemax) {
	  slopemax=slope[i];
	  detamax=detaval[i];
	} // detamax identifies the point at which the local slope is maximized
      }
    }

    Vector summary=new Vector();
    // slp is the field array itself, not a copy, so later runs of estimate overwrite what callers
    // hold.
    summary.add(slp);
    summary.add(slope);
    summary.add(detaval);
    summary.add(Double.toString(slopemax));
    summary.add(Double.toString(detamax));
    return summary;
  }


  public double getAgeIntervals(int lb, int ub, double x[], double y[]) {

  /*
  Least squares slope of log base 2 of y against x over the points lb to ub+1.
  */
    double sumx = 0.0;
    double sumX2 = 0.0;
    double sumXY = 0.0;
    double sumY = 0.0;

    for (int i = lb; i <= ub + 1; i++) {
            sumx += x[i];
            sumY += (Math.log(y[i])/Math.log(2));
            sumX2 += Math.pow(x[i],2);
            sumXY += x[i]*Math.log(y[i])/Math.log(2);
    }

    // Counts the ub-lb+2 points from lb to ub+1. Every y must be positive for the log. Example: x
    // 0,1 with y 1,2 gives a slope of 1, one doubling per unit.
    double n = 2 + ub - lb;
    double b1 = (sumXY - (sumx*sumY/n)) / (sumX2 - (sumx*sumx)/n);
    return b1;
  }


  public void twostage(int year) {

    int jgr, i;
    double din, safety, frac;

      // grid step over the ages up to fifty years past the given year
      din=(t[year-1]+1.0+50.0)/ngrid;
      for (jgr=0;jgr<=ngrid;jgr++) {
	age[jgr]=jgr*din;
	safety=-1.0*DL(0.0)*Sprime(age[jgr])/2.0;
	for (i=1;i<igrid;i++) {
	  frac=(double)i/igrid;
	  safety=safety-DL(age[jgr]*frac)*Sprime(age[jgr]*(1.0-frac));
	}
	// safety starts from and subtracts the trapezoid terms, so hfineA holds the negated trapezoid
	// sum of DL(u)*Sprime(age-u), with step age/igrid.
	hfineA[jgr]=(age[jgr]*(safety-DL(age[jgr])*Sprime(0.0)/2)/igrid);
      }

      inthfineA[0]=hfineA[0];
      for (i=1;i<=ngrid;i++) {
	inthfineA[i]=inthfineA[i-1]+hfineA[i];
      }

      // approximating the integral of Sprime * DL
      for (i=0;i<=ngrid;i++) {
        inthfineA[i]=din*(inthfineA[i]-(hfineA[i]+hfineA[1])/2.0);
      }

      select(year);

  }

  public double DL(double x) {

    if (x < initiateableAge+1) {
    	double Eprime = 0.0;
    	int n = 0;
    	double adj = 0;

    	// The double round turns the floored value into an int. Example: x=2.5 gives
    	// N[0]+N[1]+N[2]+0.5*N[3], so N must have at least floor(x)+2 entries.
    	n = (int) Math.round(Math.round(Math.floor(x)));
    	adj = x - Math.floor(x);

    	//Sums the values of the population for ages between 0 and x
    	for (int i=0;i<=n;i++) {
      		Eprime=Eprime+N[i];
    	}
    	//adds the fractional part of the next year
    	Eprime=Eprime+N[n+1]*adj;

    	// normalizes by NMax and applies the delay function
    	Eprime=c*(Eprime/NMax)*Math.pow(x,(ninit-1.0));
    	return Eprime;
    }
    else
    	return 0.0;
  }

  public double Sprime(double tau) {
    //This function obtains the Sprime, S'.
    double Sprimeans, S0, a1, a2, lambda1, lambda2, theta, expterm;

    // lambda1 and lambda2 divided by (1-rA)*brth are the two roots of
    // (1-rA)*brth*S^2-(brth+deth)*S+deth, because theta^2 equals (brth+deth)^2-4*(1-rA)*brth*deth.
    theta=Math.sqrt(Math.pow((brth-deth),2)+4.0*rA*deth*brth);
    lambda1=(brth+deth+theta)/2.0;
    lambda2=(brth+deth-theta)/2.0;

    a1=1.0-lambda2/((1.0-rA)*brth);
    a2=lambda1/((1.0-rA)*brth)-1.0;

    expterm=Math.exp(theta*(-1.0)*tau);

    // At tau = 0 this works out to exactly 1, since both numerator and denominator reduce to
    // theta. As tau grows it falls toward lambda2/((1-rA)*brth), the smaller root of the quadratic
    // below. rA equal to 1 makes the division by zero.
    S0=(lambda1*a1*expterm+lambda2*a2)/((1.0-rA)*brth*(a1*expterm+a2));

    //Sprimeans is the answer, however then it is adjusted by a constant of minit
    Sprimeans=(1-rA)*brth*Math.pow(S0,2)-(brth+deth)*S0+deth;

    if (minit!=1 && minit!=0) {
      // Only applied when minit is neither 0 nor 1, so both of those leave the raw value. At tau =
      // 0, where S0 is 1, the power term is 0 for minit above 1 and infinite for minit below 1.
      Sprimeans=minit*Sprimeans*Math.pow((1-S0),(minit-1));
    }

    return Sprimeans;

  }

}
