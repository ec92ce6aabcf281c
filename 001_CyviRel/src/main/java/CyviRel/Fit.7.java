package CyviRel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class Fit extends JFrame {
	/**
	 * This object listens to events involving the JTabbedPane object.
	 */
	TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();
	/**
	 * The graph to illustrate the data and the error bars
	 */
	GraphWindow graph = new GraphWindow(400,400);
	/**
	 * The age at which each datapoint occured
	 */
	double t[] = new double[50];
	/**
	 * The incidence of each datapoint
	 */
	double obs[] = new double[50];
	/**
	 * The fitted value of the data
	 */
	double fit[] = new double[50];
	/**
	 * ninit is used to set the default value of n, the number of initiation events.
	 */
	double ninit;
	/**
	 * minit is used to set the default value of m, the number of promotion events.
	 */
	double minit;
	/**
	 * survivalDefault is used to set the default value of S, the survivor fraction.
	 */
	double survivalDefault;
	/**
	 * slopemax is the slope of the deviation threshold line used in the computation
	 * of the regions of validity of the estimate.
	 */
	double slopemax;
	/**
	 * detamax is the y-intercept of the deviation threshold line used in the computation
	 * of the regions of validity of the estimate.
	 */
	double detamax;
	
	/**
	 * The number of data points entered.
	 */
	int nobs;
	/**
	 * The number of fits found for the data.
	 */
	int nfits;
	/**
	 * Holds the logged values of the observations.
	 */
	double [] loggedArray = new double[50];
		
	private class PopupMenuListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
		    // The menu item is matched by its exact label text.
		    if((((JMenuItem)e.getSource()).getText()).compareTo("Re-run Good Fits with this line")==0)
		       selectFitWindow.reRun();
		}
	}
	
	static class PopupListener extends MouseAdapter {
	    JPopupMenu popup=null;
	
	    PopupListener(Fit fit,JPopupMenu p) {
	        popup = p;
	    }
	
	    /**
	     * Both press and release are checked because which event is the popup trigger differs
	     * between platforms.
	     */
	    public void mousePressed(MouseEvent e) {
	        maybeShowPopup(e);
	    }
	
	    public void mouseReleased(MouseEvent e) {
	        maybeShowPopup(e);
	    }
	
	    private void maybeShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger())
	             popup.show(e.getComponent(),e.getX(), e.getY());
	    }
	}

	static class EstimateWindow extends JPanel
	{
		JPanel directions;
		JTable entryView;
		EntryTable entryTable;
		JButton next,estimate,previous;
		DoubleNumberField aminusb,maxDeta,maxSlope;
		int checkcount;
		private final Fit owner;
		
		static public class EntryTable extends AbstractTableModel
		{
			Vector columnNames;
			int rowCount;
			Object [][] data;
			private final EstimateWindow estimateWindow;
			
			// Sets up the column names; rowCount is the number of rows in the table
			// and starts at zero.
			public EntryTable(EstimateWindow estimateWindow)
			{
				this.estimateWindow = estimateWindow;
				columnNames = new Vector();
				rowCount = 0;
		
				columnNames.add("Starting Age");
				columnNames.add("Ending Age");
				columnNames.add("Alpha - Beta");
				columnNames.add("Select");
             }
			
			// Fills the table rows from the ages, the logged observations and the
			// given arrays; interval i goes from t[i] to t[i+1].
			public void updateTable(double[] Array1, double[] Array2, double[] Array3)
			{
				// Row i reads t[i+1] and loggedArray[i+1], so both arrays must hold nobs+1 values.
				// With 50 slots, nobs can be at most 49.
				data = new Object[estimateWindow.owner.nobs][6];
				for(int i=0;i<estimateWindow.owner.nobs;i++)
				{
					data[i][0]=String.valueOf(estimateWindow.owner.t[i]);
					data[i][1]=String.valueOf(estimateWindow.owner.t[i+1]);
					// Alpha - Beta is the step in the logged observations divided by 5. For
					// example, logged values 2.0 and 3.0 give 0.2.
					data[i][2]=truncString(String.valueOf((estimateWindow.owner.loggedArray[i+1]-estimateWindow.owner.loggedArray[i])/5.0),3);
					data[i][4]=truncString(String.valueOf(Array2[i]*Math.pow(10.0,5.0)),4);
					data[i][5]=truncString(String.valueOf(Array3[i]),2);
					data[i][3]=(Boolean)(new Boolean(false));
				}					
				// Only the first nobs-1 rows are shown, although nobs rows are filled.
				rowCount=estimateWindow.owner.nobs-1;
				fireTableDataChanged();				
			}
			
			/**
			 * Returns the first two checked rows as (first, second). With one checked row, second
			 * stays 0, and with none, the result is (0,0). The estimate button is enabled only at
			 * exactly two checks, which keeps this pair meaningful.
			 */
			public Point getSelIndex()
			{
				int first=0,second=0;
				boolean found=false;
				for(int i=0;i<estimateWindow.owner.nobs;i++)
				{
					if (data[i][3].equals(new Boolean(true)))
					{
						if (!found)
						{
							first=i;
							found=true;
						}
						else
						{
							second=i;
							break;
						}
					}
				}
				return new Point(first,second);
			}
			
			public int getColumnCount() { return columnNames.size(); }
		
			public int getRowCount() { return rowCount; }
		
			public String getColumnName(int col) { return (String)columnNames.get(col); }
		
			public Object getValueAt(int row,int col) 
			{
	            return data[row][col];
	        }
	
			/*
	         * JTable uses this method to determine the default renderer/
	         * editor for each cell.  If we didn't implement this method,
	         * then the last column would contain text ("true"/"false"),
		     * rather than a check box.
	         */
	        public Class getColumnClass(int c) 
			{
	            // Needs data to be non-null with at least one row.
	            return getValueAt(0, c).getClass();
	        }
			
			public void setValueAt(Object value, int row, int col)
			{
				// Only column 3 is editable, so the value is always the Boolean from its check
				// box.
				data[row][col] = (Boolean)value;
				Boolean temp=(Boolean)value;				
				// checkcount tracks how many boxes are checked. Each uncheck lowers it and each
				// check raises it.
				if (temp.equals(new Boolean(false)))
					--estimateWindow.checkcount;
				else if (temp.equals(new Boolean(true)))
					++estimateWindow.checkcount;
				// Calculate Estimate is enabled only when exactly two intervals are checked, since
				// an estimate needs a start row and an end row.
				if (estimateWindow.checkcount==2)
					estimateWindow.estimate.setEnabled(true);
				else
					estimateWindow.estimate.setEnabled(false);
				fireTableCellUpdated(row, col);
		     }
			
			public boolean isCellEditable(int row, int col) 
			{
				if (col == 3)
					return true;
				else
					return false;
	        }
		}
		
		EstimateWindow(Fit owner)
		{
			this.owner = owner;
			directions = new JPanel();
			entryView = null;
			entryTable = new EntryTable(this);
			next = new JButton("Next  >>");
			estimate = new JButton("Calculate Estimate");
			previous = new JButton("<< Previous");
			aminusb = new DoubleNumberField(0.0,5);
			maxDeta = new DoubleNumberField(2.0,5);
			// maxDeta starts at 2.0, and maxSlope and aminusb start at 0.0.
			maxSlope = new DoubleNumberField(0.0,5);
			checkcount=0;
			
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			
			JLabel directionsa = new JLabel("Here are the current bounds on the parameters.");
			JLabel directionsb = new JLabel("If you would like to change the bounds, enter them in the appropriate columns.");
			JLabel directionsc = new JLabel("If you would like to hold a parameter constant,");
			JLabel directionse = new JLabel("change the value in the first column, and check the corresponding box.");
			JLabel directionsd = new JLabel("If you wish to examine the case where alpha - beta varies with time,");
			JLabel directionsf = new JLabel("you must check the boxes next to Mod A - B and Age.");
			
			directions.setLayout(new BoxLayout(directions,BoxLayout.Y_AXIS));
			directions.add(directionsb);
			directions.add(directionsc);		
			directions.add(directionse);
			directions.add(directionsd);
			directions.add(directionsf);
			
			new JPanel().add(directions);
			
			entryView = new JTable (entryTable);
			entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));
			
			add(new JScrollPane(entryView));
			
			JPanel tempPanel = new JPanel();
			tempPanel.setLayout(new GridLayout(1,3));
			
			add(tempPanel);
					
			JPanel estimateButtonPanel = new JPanel();
			
			// Navigation goes through the owner's shared listener; the commands set below identify
			// which button fired.
			next.addActionListener(owner.tabbedPaneListener);
			previous.addActionListener(owner.tabbedPaneListener);
			next.setActionCommand("EstimateWindow.Next");
			previous.setActionCommand("EstimateWindow.Previous");
			estimateButtonPanel.add(previous);	
			estimateButtonPanel.add(next);
			add(estimateButtonPanel);
			estimate.setEnabled(false);
		}
		
		/**
		 * Dropping data together with setting rowCount to 0 keeps getRowCount from pointing at
		 * missing rows.
		 */
		void clearAll()
		{
			maxSlope.setText("");
			maxDeta.setText("");
			entryTable.rowCount=0;
			entryTable.data=null;
		}
		
		// This method sets the text of the field A-B from the age interval
		// whose bounds are given by the point's coordinates.
		void updateSlope(Point p)
		{
			// p carries the row indices from getSelIndex: x is the first checked row and y is the
			// second.
			double slopeAtPoint = owner.getAgeIntervals((int)p.getX(), (int)p.getY(), owner.t, owner.obs);
			aminusb.setText(truncString(String.valueOf(slopeAtPoint),4));
		}
	}
	
	static class SetParametersWindow extends JPanel
	{
		int textBoxSize;
		JLabel growthLabel1,growthLabel2,growthLabel3,nLabel1,nLabel2,mLabel1,mLabel2,sLabel1,sLabel2;
		DoubleNumberField gammaBox,nMaxBox,nNum,mNum,survivalNum;
		WholeNumberField initiateableAgeBox;
		JCheckBox maleCheckBox,survivalCheckBox,reportErrorCheckBox;
		JButton setupNArray,next;
		Vector boxList;
		JPanel bottomDisplay;
		private final Fit owner;
		
		SetParametersWindow(Fit owner)
		{
			this.owner = owner;
			textBoxSize = 6;
			// fill the label strings
			// This text informs the user that he needs to fill the following labels
			// properly, either using the default value, or setting them to his
			// choice.
			growthLabel1 = new JLabel("Input the following three parameter");
			growthLabel2 = new JLabel("to uniquely define the growth of cells");
			growthLabel3 = new JLabel("at risk as a function of age");
			
			gammaBox = new DoubleNumberField(1.0,textBoxSize);			
			// The NMax default is 8.5 x 10^10 cells.
			nMaxBox = new DoubleNumberField(8.5*Math.pow(10.0,10.0),textBoxSize);
			initiateableAgeBox = new WholeNumberField(17,textBoxSize);
			maleCheckBox = new JCheckBox();
			survivalCheckBox = new JCheckBox();
			reportErrorCheckBox = new JCheckBox();
			
			nLabel1 = new JLabel("Input the desired value of n");
			nLabel2 = new JLabel("(the number of initiation events)");
			// nNum, mNum and survivalNum copy the owner's defaults once, here. The owner's ninit,
			// minit and survivalDefault must be set before this window is built, and later changes
			// to them do not reach these fields.
			nNum = new DoubleNumberField((double)owner.ninit,3);
			
			mLabel1 = new JLabel("Input the desired value of m");
			mLabel2 = new JLabel("(the number of promotion events)");
			mNum = new DoubleNumberField((double)owner.minit,3);
			
			sLabel1 = new JLabel("Input the desired value of S");
			sLabel2 = new JLabel("(the survival fraction)");
			survivalNum = new DoubleNumberField(owner.survivalDefault,3);
			
			setupNArray = new JButton("Setup the Growth Function of Cells at Risk");
			next = new JButton("Next >>");
			boxList = new Vector();
			bottomDisplay = new JPanel();
			
			// collect the number fields that define the growth function
			boxList.add(gammaBox);
			boxList.add(nMaxBox);
			boxList.add(initiateableAgeBox);
			
			setLayout(new GridLayout(3,1));
		
			// A new panel is added to contain the growth function fields
			JPanel tempPanel1 = new JPanel();
			tempPanel1.setLayout(new GridLayout(9,1));
			
			// add the label strings
			tempPanel1.add(growthLabel1);
			tempPanel1.add(growthLabel2);
			tempPanel1.add(growthLabel3);
			
			tempPanel1.add(createEastWestPanel(new JLabel("Gamma: (Correction value for Topology)"),gammaBox));
			tempPanel1.add(createEastWestPanel(new JLabel("NMax: (Maximum Number of Cells at Risk)"),nMaxBox));
			tempPanel1.add(createEastWestPanel(new JLabel("Initiatable Age: (Age through which Initiation Occurs)"),initiateableAgeBox));
			tempPanel1.add(createEastWestPanel(new JLabel("Check if sex is Male"),maleCheckBox));
			
			// The owner's tabbedPaneListener tells buttons apart by their action command, so these
			// strings must match what it checks.
			setupNArray.setActionCommand("SetParametersWindow.setupNArray");
			
			setupNArray.addActionListener(owner.tabbedPaneListener);
			tempPanel1.add(setupNArray);
			
			add(tempPanel1);
			
			JPanel tempPanel2 = new JPanel();
			tempPanel2.setLayout(new GridLayout(11,3));
			
			// add the label strings
			tempPanel2.add(nLabel1);
			tempPanel2.add(nLabel2);
			tempPanel2.add(createEastWestPanel(new JLabel("n: "),nNum));
			
			tempPanel2.add(mLabel1);
			tempPanel2.add(mLabel2);
			tempPanel2.add(createEastWestPanel(new JLabel("m: "),mNum));
			
			tempPanel2.add(sLabel1);
			tempPanel2.add(sLabel2);
			tempPanel2.add(createEastWestPanel(new JLabel("S: "),survivalNum));
			
			
			tempPanel2.add(createEastWestPanel(new JLabel("Check if you want to enter Survival Data File"),survivalCheckBox));
			tempPanel2.add(createEastWestPanel(new JLabel("Check if you want to enter Reporting Error Data File"),reportErrorCheckBox));		
			
			add(tempPanel2);

			JPanel tempPanel3 = new JPanel();
	        next.setActionCommand("SetParametersWindow.next");
			next.addActionListener(owner.tabbedPaneListener);
			tempPanel3.add(next);
			
			add(tempPanel3);
		}
	}
	
	static class AminusBModWindow extends JPanel
	{
		JLabel directions;
		EntryTable entryTable;
		JTable entryView;
		WholeNumberField lines;
		DoubleNumberField min,max;
		JComboBox box;
		JPopupMenu menu;
		JButton copy;
		int lineNumber;
		private final Fit owner;
		
		private class PopupMenuListener implements ActionListener 
		{
			public void actionPerformed(ActionEvent e) 
			{
				String text = ((JMenuItem)e.getSource()).getText();
				if (text.compareTo("Re-run Fits Line")==0)
				{
					
				}
				// Items are matched by label, so this text must equal the "Copy Line" entry added
				// to the menu.
				if (text.compareTo("Copy Line")==0)
					entryTable.copyCurrentlySelectedLine();
			}
		}
		
		// this inner class handles list selection events so the program knows when
		// to compute a line for graphing, and to draw it.
		public static class EntryTable extends AbstractTableModel implements ListSelectionListener
		{
			Vector columnNames;
			Vector data;
			int selectedIndex;
			private final AminusBModWindow modWindow;
			
			public EntryTable(AminusBModWindow modWindow)
			{
				this.modWindow = modWindow;
				columnNames = new Vector();
				data = new Vector();
				selectedIndex = 0;
			
				columnNames.add("Frac");
				columnNames.add("f");
				columnNames.add("cinit");
				columnNames.add("A-B Start");
				columnNames.add("A-B End");
				columnNames.add("Age Start");
				columnNames.add("Age End");
				columnNames.add("beta");
				columnNames.add("rA");
				columnNames.add("Distance");
				columnNames.add("Max Slope");
				columnNames.add("Threshold age");
             }
			
			public void addLine(String[] str)
			{
				// Builds a full 12-column row from the 6 input values. A-B Start and A-B End both
				// take str[3], both ages start at "40", and Distance starts at "999".
				String[] temp = new String[12];
				temp[0]=str[0];
				temp[1]=str[1];
				temp[2]=str[2];
				temp[3]=str[3];
				temp[4]=str[3];
				temp[5]="40";
				temp[6]="40";
				temp[7]=str[4];
				temp[8]=str[5];
				temp[9]="999";
				// Max Slope and Threshold age take the owner's current slopemax and detamax as
				// text.
				temp[10]=modWindow.owner.slopemax + "";
				temp[11]=modWindow.owner.detamax + "";
				addRow(temp);
			}
			/**
			 * A must hold at least nfits rows of at least 12 values each. The old rows are
			 * replaced, not appended to.
			 */
			public void updateTable(double[][] A)
			{
				data = new Vector();
				for(int i=0;i<modWindow.owner.nfits;i++)
				{
					String[] temp = new String[12];
					for(int j=0;j<12;j++)
						temp[j]=A[i][j]+"";
					data.add(temp);
				}
			}
			
			public void addRow(String[] temp)
			{
				data.add(temp);
				fireTableRowsInserted(data.size(),data.size());
			}
			
			public void copyCurrentlySelectedLine()
			{
				// A row must be selected; getSelectedRow returns -1 otherwise.
				String[] temp = (String[])data.get(modWindow.entryView.getSelectedRow());
				String[] temp2 = new String[12];
				// The row is copied element by element because rows are mutable arrays that
				// setValueAt writes into. Sharing the array would make edits to one row show in
				// the other.
				for (int k=0;k<temp.length;k++)
					temp2[k]=temp[k];
				addRow(temp2);
			}
			
			void tempPlot(int index)
			{
				int i=index;
				// Each cell is parsed with Double.valueOf, so a non-numeric cell throws
				// NumberFormatException here. The same lineNumber is passed each time so the plot
				// replaces this window's single graph line.
				modWindow.owner.graphLine2(
					Double.valueOf(((String[])data.get(index))[0]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[1]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[2]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[3]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[4]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[5]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[6]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[7]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[8]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[10]).doubleValue(),
					Double.valueOf(((String[])data.get(index))[8]).doubleValue(),
					modWindow.lineNumber);
			}
			
			public void deleteAll()
			{
				// The size is read before the vector is replaced, so the event can describe the
				// rows that were removed.
				int size = data.size();
				data = new Vector();
				fireTableRowsDeleted(0, size);
			}
			
			public void deleteSelectedRow()
			{
				int row = modWindow.entryView.getSelectedRow();
				data.remove(row);
				fireTableRowsDeleted(row, row);
			}
							
			public int getColumnCount() { return columnNames.size(); }
		
			public int getRowCount() { return data.size(); }
		
			public String getColumnName(int col) { return (String)columnNames.get(col); }
		
			public Object getValueAt(int row,int col) 
			{
	            return ((String[])data.get(row))[col];
	        }
	
			public Class getColumnClass(int c) 
			{
		        // Reads row 0, so the table must hold at least one row when the JTable asks for
		        // column classes.
		        return getValueAt(0, c).getClass();
			}
			
			public void setValueAt(Object value, int row, int col)
			{
				// The dialog only warns: the value is stored even when it does not parse as a
				// number.
				String temp = (String)value;
				try
				{
					Double test = Double.valueOf(temp);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(modWindow.owner,
							temp + " is not a number.",
							"Error!",
							JOptionPane.ERROR_MESSAGE);
				}
				((String[])data.get(row))[col] = temp;
				fireTableDataChanged();
		     }
			
			public boolean isCellEditable(int row, int col)
			{ return true; }
			
			/** Redraw the line of the selected row */
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips intermediate events while the selection is still changing, so the line is
				// redrawn once per final selection.
				if (e.getValueIsAdjusting())
					return;
				
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (lsm.isSelectionEmpty())
					return;
				else
				{
					// The previous line is removed first so that only the selected row's line is
					// shown in this window's graph slot.
					modWindow.owner.graph.removeLine(modWindow.lineNumber);
					tempPlot(modWindow.entryView.getSelectedRow());
				}
			}
		}
		
		AminusBModWindow(Fit owner)
		{
			this.owner = owner;
			directions = new JLabel("Directions Go Here");
			entryTable = new EntryTable(this);
			entryView = null;
			lines = new WholeNumberField(10,3);
			min = new DoubleNumberField(0.0,5);
			max = new DoubleNumberField(0.0,5);
			box = null;
			menu = null;
			copy = new JButton("Copy Line");
			lineNumber=0;
			
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			
			add(directions);
		
			Vector rightMouseMenuItems = new Vector();
			rightMouseMenuItems.add("Add Blank Line");
			rightMouseMenuItems.add("Re-run Best Fits with this line");
			rightMouseMenuItems.add("Copy Line");
			rightMouseMenuItems.add("DIVISION");
			rightMouseMenuItems.add("Delete Line");
			rightMouseMenuItems.add("Remove All Lines");
			
			menu = buildPopupMenu(rightMouseMenuItems, new PopupMenuListener());
			
			entryView = new JTable(entryTable);
			entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));			
			entryView.addMouseListener(new PopupListener(owner,menu));
			// The table model also listens to row selection, so choosing a row plots it.
			entryView.getSelectionModel().addListSelectionListener(entryTable);
			
			add(new JScrollPane(entryView));
			copy.setActionCommand("AminusBModWindow.Copy");
			
			add(copy);
			
			BufferedImage icon = new BufferedImage(5,5, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = icon.createGraphics();
			g2.setColor(Color.orange);
			g2.fill(new Ellipse2D.Float(0,0,5,5));
			// Registers one line slot on the graph, with a 5 by 5 orange disc as its icon.
			// lineNumber identifies that slot for later removal and redrawing.
			lineNumber=owner.graph.addLine(icon);
		}
		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().compareTo("AminusBModWindow.reRun")==0)
				entryTable.copyCurrentlySelectedLine();
		}
	}
}
