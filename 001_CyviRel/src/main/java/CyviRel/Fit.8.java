package CyviRel;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class Fit extends JFrame {
	
	//instantiate the listener
	TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();
	GraphWindow graph = new GraphWindow(400,400);
	EstimateWindow estimateWindow = new EstimateWindow(this);
	SelectFitWindow selectFitWindow = new SelectFitWindow(this);
	
	//instance variables
	SwingWorker runFindFitWorker = null;
	double[] t = new double[50]; //week
	double[] cases_adj = new double[50]; //cases
	double[] pop = new double[50]; //total pop
	/**
	 * Columns 0 to 5 hold the six parameters in nloop order and column 6 holds the rA value that
	 * runBestFit shows.
	 */
	double[][] solutions = new double[100000][9];
	double[] fit = new double[50];
	
	double Frl, //Lower Limit on F
	       Fru, //Upper limit on F
	       fl,  // Lower limit on f
	       fu,  // Upper limit on f.
	       cl,   //Lower limit on c_in
	       cu,   //Upper limit on c_in
	       alminbel, //Lower limit on alpha (mu in case of SIR model)
	       alminbeu, //Upper limit on alpha (mu in case of SIR model)
	       betal,    //Lower limit on beta
	       betau,    //Upper limit on beta
	       rAl,      //Lower limit on r_A
	       rAu,      //Upper limit on r_A
	       alpha,    //Parameter that controls beta in case of neg binl likelihood
	       alminbehu, //Upper setting for bounds
	       alminbehl, //Lower setting for bounds (=alpha in case of SEIR model)
	       slopemax,  //Threshold for slope of profile to exclude the example.
	       detamax;  //Threshold for second derivative of profile to exclude the example.
	
	int    windicator,  //windicator=1 if using RSS, otherwise =0
	       pindicator[] = new int[6];  //Indicator of which parameters are estimated vs. which are fixed
	
	/**
	 * The array reference is final but its elements are not. Index order is F, f, cInit,
	 * alpha-beta, beta, rA, and every six-slot array here follows it.
	 */
	final int[] nloop  = { 10, 10, 10,10,10,10}; //nloops are the number of steps between lower and upper
	/**
	 * Because this aliases nloop, the else branches in setBounds assign each element to itself. An
	 * unchecked parameter gets its step count back only because setBounds reads the
	 * WholeNumberFields into nloop before it checks the boxes.
	 */
	int[]  nloopOriginal=nloop; //refers to the same array as nloop, not a copy
	
	int    dataLine,
	       dataLineOBS,
	       nobs;
	
	boolean runABMod=false;
	double weightsAgel=1000,weightsAgeu=1000; 
	/**
	 * Weights are mapped to indices by rounding weight/5. For example, 1000 gives 200 and 37 gives
	 * round(7.4) = 7. setBounds recomputes these whenever the weights change.
	 */
	int ageIndexl=new Long(Math.round(weightsAgel/5)).intValue();
	int ageIndexu=new Long(Math.round(weightsAgeu/5)).intValue();

	double set_maxt; //used in setting graphs
	
	boolean plotted_OBS = false; //boolean indicator that we've plotted the obs data 
	
	static class BestFitWindow extends JPanel {
		//TextBoxes
		int textBoxSize;
		DoubleNumberField FrlBox,
		                  FruBox,
		                  flBox,
		                  fuBox,
		                  clBox,
		                  cuBox,				  
		                  alminbelBox,
		                  alminbeuBox,
		                  betalBox,
		                  betauBox,
		                  rAlBox,
		                  rAuBox,
		                  alphaBox,
		                  ageWeightlBox,
		                  ageWeightuBox;
		WholeNumberField Frnum,
		                 fnum,
		                 cnum,
		                 alminbenum,
		                 betanum,
		                 rAnum;
		/**
		 * setVals casts every entry to JTextField, so only text fields may be added here.
		 */
		Vector boxList;
		JCheckBox FrCheckBox,
		          fCheckBox,
		          cCheckBox,
		          alminbeCheckBox,
		          betaCheckBox,
		          rACheckBox,
		          ageBox,
		          rssBox;
		JButton findFit,
		        findBestFit,
		        cancel;
		JProgressBar progressBar;
		JPanel bottomDisplay;
		
		String filename;
		
		final Fit fit;

		BestFitWindow(Fit fit) {
			this.fit =  fit;

			//TextBoxes
			textBoxSize = 6;
			FrlBox = new DoubleNumberField(fit.Frl,textBoxSize);
			FruBox = new DoubleNumberField(fit.Fru,textBoxSize);
			flBox  = new DoubleNumberField(fit.fl,textBoxSize);
			fuBox  = new DoubleNumberField(fit.fu,textBoxSize);                 
			clBox  = new DoubleNumberField(fit.cl,textBoxSize);                 
			cuBox  = new DoubleNumberField(fit.cu,textBoxSize);		   
			alminbelBox  = new DoubleNumberField(fit.alminbel,textBoxSize);
			alminbeuBox  = new DoubleNumberField(fit.alminbeu,textBoxSize);
			betalBox  = new DoubleNumberField(fit.betal,textBoxSize);
			betauBox  = new DoubleNumberField(fit.betau,textBoxSize);	                
			rAlBox  = new DoubleNumberField(fit.rAl,textBoxSize);
			rAuBox  = new DoubleNumberField(fit.rAu,textBoxSize);	      
			alphaBox  = new DoubleNumberField(fit.alpha,textBoxSize);
			ageWeightlBox  = new DoubleNumberField(fit.weightsAgel,textBoxSize);	       
			ageWeightuBox  = new DoubleNumberField(fit.weightsAgeu,textBoxSize);

			Frnum    = new WholeNumberField(fit.nloop[0],3);
			fnum     = new WholeNumberField(fit.nloop[1],3);
			cnum     = new WholeNumberField(fit.nloop[2],3);
			alminbenum  = new WholeNumberField(fit.nloop[3],3);
			betanum  = new WholeNumberField(fit.nloop[4],3);
			rAnum    = new WholeNumberField(fit.nloop[5],3);

			//add them to a list
			boxList = new Vector();
			
			
			//CheckBoxes
			FrCheckBox =  new JCheckBox();
			fCheckBox =  new JCheckBox();
			cCheckBox =  new JCheckBox();
			alminbeCheckBox =  new JCheckBox();
			betaCheckBox =  new JCheckBox();
			rACheckBox  =  new JCheckBox();
			ageBox  =  new JCheckBox();
			rssBox  =  new JCheckBox();
			
			
			//buttons
			findFit = new JButton("Find Fits");
			findBestFit = new JButton("Find Single Best Fit");
			cancel = new JButton("Cancel");
			
			//ProgressBar
			progressBar = new JProgressBar();
			
			//now display
			bottomDisplay = new JPanel();
			
			
			//file for writing the fit results
			filename = "TempData.txt";

			//add the various elements to the Vector boxList
			boxList.add(FruBox);

			boxList.add(FrlBox);

			boxList.add(fuBox);

			boxList.add(flBox);

			boxList.add(clBox);

			boxList.add(cuBox);

			boxList.add(alminbelBox);

			boxList.add(alminbeuBox);                

			boxList.add(betalBox);

			boxList.add(betauBox);

			boxList.add(rAlBox);

			boxList.add(rAuBox);
			
			boxList.add(alphaBox);

			boxList.add(ageWeightlBox);

			boxList.add(ageWeightuBox);                
			
			
			//Now add the elements to the panel
			JPanel temppanel = new JPanel();
			JPanel tempPanel2= new JPanel();

			JPanel tempPanel3;
			JPanel holdPanel = new JPanel();
			// Each row fills three cells from left to right: name with its checkbox, lower box,
			// upper box.
			temppanel.setLayout(new GridLayout(9,3));
			
			//Some text
			tempPanel2.add(new JLabel("Bounds"));
	
			//F
			tempPanel3 = new JPanel();
			JLabel FLabel = new JLabel("Fixed: ");
			tempPanel3.add(new JLabel("F                    "));
			tempPanel3.add(FrCheckBox);
			temppanel.add(tempPanel3);
			temppanel.add(createEastWestPanel(new JLabel("Lower: "), FrlBox));
			temppanel.add(createEastWestPanel(new JLabel("Upper: "), FruBox));
			
			//f
			tempPanel3 = new JPanel();
			tempPanel3.add(new JLabel("f                    "));
			tempPanel3.add(fCheckBox);
			temppanel.add(tempPanel3);
			temppanel.add(createEastWestPanel(new JLabel("Lower: "), flBox));
			temppanel.add(createEastWestPanel(new JLabel("Upper: "), fuBox));
			
			//C
			tempPanel3 = new JPanel();
			tempPanel3.add(new JLabel("cInit              "));
			tempPanel3.add(cCheckBox);
			temppanel.add(tempPanel3);
			temppanel.add(createEastWestPanel(new JLabel("Lower: "), clBox));
			temppanel.add(createEastWestPanel(new JLabel("Upper: "), cuBox));
			
			
			//X1
			tempPanel3 = new JPanel();
			tempPanel3.add(new JLabel("Alpha - Beta  "));
			tempPanel3.add(alminbeCheckBox);
			temppanel.add(tempPanel3);
			temppanel.add(createEastWestPanel(new JLabel("Lower: "), alminbelBox));
			temppanel.add(createEastWestPanel(new JLabel("Upper: "), alminbeuBox));

			
			//X2
			tempPanel3 = new JPanel();
			tempPanel3.add(new JLabel(" cProm            "));
			tempPanel3.add(rACheckBox);
			temppanel.add(tempPanel3);
			temppanel.add(createEastWestPanel(new JLabel("Lower: "), rAlBox));
			temppanel.add(createEastWestPanel(new JLabel("Upper: "), rAuBox));               
			// Fixed beta	
			tempPanel3 = new JPanel();
			tempPanel3.add(new JLabel("Value for Beta:     "));
			// The beta checkbox is selected but never placed on the panel, so setBounds fixes beta
			// unless resetCheckBoxes clears it.
			betaCheckBox.setSelected(true);
			temppanel.add(tempPanel3);
			temppanel.add(createEastWestPanel(new JLabel(""), betalBox));
			temppanel.add(new JLabel(""));	      
			tempPanel3 = new JPanel();
			tempPanel3.add(new JLabel("     "));
			temppanel.add(tempPanel3);                

			this.add(temppanel);
			//Add iteration numbers

			temppanel = new JPanel();
			// Beta has no step field here because setBounds always sets nloop[4] to 1.
			temppanel.add(new JLabel("Iterations of F, f, cInit, Alpha-Beta, cProm"));
			temppanel.add(Frnum);
			temppanel.add(fnum);
			temppanel.add(cnum);
			temppanel.add(alminbenum);
			temppanel.add(rAnum);

			this.add(temppanel);               

			//Add rss check box
			//check the box if RSS is currently in use
			temppanel = new JPanel();
			temppanel.add(new JLabel("Check here to use RSS"));
			temppanel.add(rssBox);
			// The RSS box starts out matching the current windicator. setBounds writes the box
			// state back.
			if (fit.windicator==1) {
				rssBox.setSelected(true);
			} else {
				rssBox.setSelected(false);
			}
			this.add(temppanel);
			
			
					
			//Add age range boxes
			temppanel = new JPanel();
			

			temppanel.add(new JLabel("Age range on which to weight  "));
			holdPanel.add(temppanel);
			
	
			
			holdPanel.add(createEastWestPanel(new JLabel("Lower: "), ageWeightlBox));
			holdPanel.add(createEastWestPanel(new JLabel("Upper: "), ageWeightuBox));
			
			
			this.add(holdPanel);		


			//Finally, add buttons for fitting
			temppanel = new JPanel();

			// All three buttons share one listener, which tells them apart by these command
			// strings.
			findFit.setActionCommand("BestFitWindow.FindFit");
			findFit.addActionListener(fit.tabbedPaneListener);
			
			findBestFit.setActionCommand("BestFitWindow.FindBestFit");
			findBestFit.addActionListener(fit.tabbedPaneListener);
			
			
			cancel.setActionCommand("BestFitWindow.Cancel");
			cancel.addActionListener(fit.tabbedPaneListener);

			temppanel.add(findFit);
			temppanel.add(progressBar);
			temppanel.add(cancel);
			
			this.add(temppanel);
			
			// Cancel stays disabled until a run starts, and the workers' finished() disables it
			// again.
			cancel.setEnabled(false);
		}

		public void plot() {
			fit.plotted_OBS=true;
			fit.graph.clearData();
			
			double max_obs=0,max_pred=0;
			
			// This pass scans all 50 slots. When a slot has zero cases and zero pop, it gives
			// 0*Infinity = NaN, which never raises max_obs.
			for (int i=0;i<fit.t.length;i++) {
				//Calculate number of hospitalizations per 100,000 population
				//We'll assume total population is the same across the age strata
				double temp = fit.cases_adj[i]*(100000/fit.pop[i]);
				if (max_obs < temp ) max_obs= temp;
			}

			int intervalNum; //interval between tics
			int maxInterval=3; //scaling is a .3*x-fold of the number of major tick intervals
			
			//Set Axes limits
			fit.graph.setStart(0,0);
			fit.graph.setYLabel("OBS**(h,t) per 100,000");
			
			//scale the graph to the largest observed value
			intervalNum = Math.round(Math.round(max_obs/10));
			
			// The x axis runs 30 weeks past set_maxt.
			fit.graph.setEnd(fit.set_maxt+30,max_obs+(intervalNum*maxInterval));

			// A 5x5 yellow dot serves as the marker for observed points.
			BufferedImage shape_graph_obs =new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shape_graph_obs.createGraphics(); 
		    g.setColor(Color.yellow);
		    g.fill(new Ellipse2D.Float(0,0,5,5));			
			fit.dataLineOBS = fit.graph.addLine(shape_graph_obs);
			
			fit.graph.setInterval(10,intervalNum);
			fit.graph.calibrate();
			fit.graph.drawAxis();
			

			//Remove the old data line
			fit.graph.removeLine(fit.dataLine);

			// The loop stops at the first zero week, so data must be packed from index 0 with
			// nonzero weeks. A series whose first week is 0 plots nothing.
			for (int i=0;i<fit.t.length&&fit.t[i]!=0;i++) {
				//Calculate number of hospitalizations per 100,000 population
				//We'll assume total population is the same across the age strata
				double temp = fit.cases_adj[i]*(100000/fit.pop[i]);


				fit.graph.addPoint(fit.dataLineOBS, fit.t[i], temp);
			}
		}
		
		
		void runBestFit() {
			//find the single best fit and display it
			fit.resetSolutions();
			fit.selectFitWindow.entryTable.updateTable(fit.solutions);  // clear contents of table
			setBounds();
			fit.selectFitWindow.clearAll();
			fit.slopemax = fit.estimateWindow.maxSlope.getValue();
			fit.detamax = fit.estimateWindow.maxDeta.getValue();

			// Fit, best fit and cancel stay in this state until finished() runs. A non-null
			// runFindFitWorker marks a run in progress.
			findFit.setEnabled(false);
			findBestFit.setEnabled(false);
			cancel.setEnabled(true);
			
			fit.runFindFitWorker = new SwingWorker() {
				public Object construct() {
					try {
						MinDouble minDouble = new MinDouble();
						// The grid search reports the minimum through minDouble, and its results
						// land in fit.solutions.
						fit.evalgrid(fit.nobs, minDouble);
						
						//setup defaultGraphs - only the first solution sets the defaults
						double[] currentSolution = fit.solutions[0];
						fit.selectFitWindow.defaultGraphs = new DefaultGraphs(currentSolution[0], currentSolution[1], currentSolution[2], currentSolution[3], currentSolution[4],currentSolution[5], fit.pop);
						fit.selectFitWindow.plotted_pred = true;
						fit.selectFitWindow.plot();
						fit.selectFitWindow.setCheckBoxes();  // while were at it, lets set the
						// check boxes as well.
						fit.selectFitWindow.rANow = (new Double(fit.solutions[fit.selectFitWindow.currentSolution][6])).toString();
						//make sure graph looks properly scaled
						plot();
						fit.selectFitWindow.plot();

					}
					catch (Exception e) {
						// Errors are only printed. The buttons are restored in finished().
						e.printStackTrace();
					}
					return null;
				}
				public void finished() {
					findFit.setEnabled(true);
					findBestFit.setEnabled(true);
					cancel.setEnabled(false);
					fit.runFindFitWorker = null;
				}
				
			};
			
			fit.runFindFitWorker.start();
			

		}
		
		void runFindFitWorker() {
			findFit.setEnabled(false);
			findBestFit.setEnabled(false);
			cancel.setEnabled(true);
			
			fit.runFindFitWorker = new SwingWorker() {
				public Object construct() {
					// Bounds are read from the boxes inside this call, so edits made before the
					// worker starts are used.
					runFindFits();
					return null;
				}
				public void finished() {
					findFit.setEnabled(true);
					findBestFit.setEnabled(true);
					cancel.setEnabled(false);
					fit.runFindFitWorker = null;
				}
				
			};
			
			fit.runFindFitWorker.start();
			
		}
		
		
		void runFindFits() {
			//find the fits and list them in the table
			fit.resetSolutions();
			fit.selectFitWindow.entryTable.updateTable(fit.solutions);  // clear contents of table
			
			//get correct bounds
			setBounds();
			fit.selectFitWindow.clearAll();			 // clears displayed text and plots
			fit.slopemax = fit.estimateWindow.maxSlope.getValue();
			fit.detamax = fit.estimateWindow.maxDeta.getValue();
			
			try {
				
				File outputFile = new File(filename);
				
				//the results end up in fit.solutions
				outputFile.delete();
				
				FileWriter fstream = new FileWriter(filename, true); //append = true
				BufferedWriter out = new BufferedWriter(fstream);
				
				fit.evalgrid(fit.nobs,out);
				// bestfits and goodfits both filter with the slope and second-derivative limits
				// read from the estimate window.
				fit.bestfits(outputFile, fit.slopemax, fit.detamax);
				fit.goodfits(outputFile, fit.slopemax, fit.detamax);
				fstream.close();
				
				//output to table
				fit.selectFitWindow.entryTable.updateTable(fit.solutions);

				
			} 
			catch (Exception e){//Catch Java errors
				System.out.println("File error in runFindFits.");
				e.printStackTrace();
				}
			

		}
		
		void setProgress(int progress) {
			progressBar.setValue(progress);
		}


		/**
		 * Both arrays need at least six entries, in nloop order. The beta upper box is filled here
		 * even though setBounds never reads it.
		 */
		void setVals(double[] lows, double[] highs) {
			FrlBox.setText(""+lows[0]);
			FruBox.setText(""+highs[0]);  
			flBox.setText(""+lows[1]);                
			fuBox.setText(""+highs[1]);	
			clBox.setText(""+lows[2]);
			cuBox.setText(""+highs[2]);	
			alminbelBox.setText(""+lows[3]);
			alminbeuBox.setText(""+highs[3]);	
			betalBox.setText(""+lows[4]);
			betauBox.setText(""+highs[4]);				
			rAlBox.setText(""+lows[5]);
			rAuBox.setText(""+highs[5]);	
			     
		        // Putting each caret at 0 keeps the start of a long number visible in the narrow
		        // boxes.
		        for (int i = 0; i < boxList.size(); i++) {
		     	((JTextField)boxList.get(i)).setCaretPosition(0);
		        }	
		}
			     
		void setMU(double lower, double upper) {
			// Values are cut to 4 characters by truncString.
			alminbelBox.setText(truncString(String.valueOf(lower),4));
			alminbeuBox.setText(truncString(String.valueOf(upper),4));
		}
			     
		void setC(double lower,double upper) {
			clBox.setText(truncString(String.valueOf(lower),4));
			cuBox.setText(truncString(String.valueOf(upper),4));
		}
			     
		void setrA(double lower,double upper) {
			rAlBox.setText(String.valueOf(lower));
			rAuBox.setText(String.valueOf(upper));
		}
			     
		void setFr(double lower, double upper) {
			String lowerText = String.valueOf(lower);
			String upperText = String.valueOf(upper);
			// Only the first 6 characters are kept. For example, 0.123456789 shows as "0.1234".
			FrlBox.setText(lowerText.substring(0,Math.min(6,lowerText.length())));
			FruBox.setText(upperText.substring(0,Math.min(6,upperText.length())));
		}			     
			     
		void setf(double lower,double upper) {
			String lowerText = String.valueOf(lower);
			String upperText = String.valueOf(upper);
			flBox.setText(lowerText.substring(0,Math.min(6,lowerText.length())));
			fuBox.setText(upperText.substring(0,Math.min(6,upperText.length())));				
		}
		
		/**
		 * The RSS box is left as it is. Unchecking beta here lets beta vary on the next setBounds.
		 */
		void resetCheckBoxes() {
			FrCheckBox.setSelected(false);
			fCheckBox.setSelected(false);
			cCheckBox.setSelected(false);
			alminbeCheckBox.setSelected(false);
			betaCheckBox.setSelected(false);
			rACheckBox.setSelected(false);
			ageBox.setSelected(false);  // as we are resetting anyway, turn off the corresponding check boxes
			
			
		}
			     

		void setBounds() {
			//get the set bounds
			fit.Frl      = FrlBox.getValue();
			fit.Fru      = FruBox.getValue();
			fit.fl        = flBox.getValue();
			fit.fu        = fuBox.getValue();
			fit.cl        = clBox.getValue();
			fit.cu        = cuBox.getValue();
			// The alminbeh pair keeps the range as entered, before a fixed alpha-beta collapses
			// alminbeu onto alminbel below.
			fit.alminbehl = fit.alminbel  = alminbelBox.getValue();
			fit.alminbehu = fit.alminbeu  = alminbeuBox.getValue();                
			fit.betal     = betalBox.getValue();
			// Beta's upper bound is taken from the lower box, so beta runs as a single value.
			fit.betau     = betalBox.getValue();
			fit.rAl       = rAlBox.getValue();
			fit.rAu       = rAuBox.getValue();
			fit.alpha     = alphaBox.getValue();

			// The step counts must be read from the fields before the checkbox tests, which may
			// override them with 1.
			fit.nloop[0]  = Frnum.getValue();
			fit.nloop[1]  = fnum.getValue();
			fit.nloop[2]  = cnum.getValue();                
			fit.nloop[3]  = alminbenum.getValue();
			fit.nloop[4]  = 1;
			fit.nloop[5]  = rAnum.getValue();
					
			fit.weightsAgel = ageWeightlBox.getValue();
			fit.weightsAgeu = ageWeightuBox.getValue();
			fit.ageIndexl = new Long(Math.round(fit.weightsAgel/5)).intValue();
			fit.ageIndexu = new Long(Math.round(fit.weightsAgeu/5)).intValue();			
			
			//Get this checkbox setting
			
			if (rssBox.isSelected()){
				fit.windicator=1;
			} else {
				fit.windicator=0;
			}
			
			//Get the settings
			if (FrCheckBox.isSelected()){
				// A fixed parameter gets one step with its upper bound equal to its lower.
				// pindicator is only ever set to 1 here.
				fit.pindicator[0]=1;
				fit.nloop[0]=1;
				fit.Fru=fit.Frl;
			} else {
				fit.nloop[0] = fit.nloopOriginal[0]; //use the original manual setting
			}

			if (fCheckBox.isSelected()){
				fit.pindicator[1]=1;
				fit.nloop[1]=1;
				fit.fu=fit.fl;
			} else {
				fit.nloop[1] = fit.nloopOriginal[1]; //use the original manual setting
			}
			
			if (cCheckBox.isSelected()){
				fit.pindicator[2]=1;
				fit.nloop[2]=1;
				fit.cu=fit.cl;
			} else {
				fit.nloop[2] = fit.nloopOriginal[2]; //use the original manual setting
			}
			
			
			if (alminbeCheckBox.isSelected()){
				fit.pindicator[3]=1;
				fit.nloop[3]=1;
				fit.alminbeu=fit.alminbel;
			} else {
				fit.nloop[3] = fit.nloopOriginal[3]; //use the original manual setting
			}
			
			//beta should always be selected
			if (betaCheckBox.isSelected()){
				fit.pindicator[4]=1;
				fit.nloop[4]=1;
				fit.betau=fit.betal;	        
			} else {
				fit.nloop[4] = fit.nloopOriginal[4]; //use the original manual setting
			}
			
			if (rACheckBox.isSelected()){
				fit.pindicator[5]=1;
				fit.nloop[5]=1;
				fit.rAu=fit.rAl;
				
			} else {
				fit.nloop[5] = fit.nloopOriginal[5]; //use the original manual setting
			}
			
			//Check to see if we should restrict some ages
			if (ageBox.isSelected()){
				fit.runABMod=true;				
			} else {
				fit.runABMod=false;
			}
			
		}
	}
}
