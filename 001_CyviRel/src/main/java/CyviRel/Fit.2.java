package CyviRel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class Fit  extends JFrame {
  //--------------------------------------------------------------------------- 
  TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();
  /**
   * Every Next/Previous branch below selects tabs by fixed index (1 to 10), so the order in which
   * panels are added to this pane must stay in step with those numbers.
   */
  JTabbedPane tabbedPane = new JTabbedPane();
//--------------------------------------------------------------------------- 
  public class TabbedPaneListener implements ActionListener
  {

      /**
       * Commands are matched by exact string equality, and the tests are separate ifs, not
       * else-ifs, so each must match the setActionCommand text exactly and no two commands may
       * share a string.
       */
      public void actionPerformed(ActionEvent evt) {
//===========================================================================
        // Data, survival, error and TOT views
//===========================================================================        
          if (evt.getActionCommand().compareTo("DataFileView.Save") == 0) {
           runSaveDialog(1);
         }
          if (evt.getActionCommand().compareTo("DataFileView.Next") == 0) {
           dataFileView.next();
           // next() runs before the tab switch, so tab 3 opens on the state it prepares.
           tabbedPane.setSelectedIndex(3);
         }
          if (evt.getActionCommand().compareTo("DataFileView.Plot") == 0) {
           dataFileView.plot();
         }
          if (evt.getActionCommand().compareTo("DataFileView2.Open") == 0) {
           // If this start directory does not exist, JFileChooser falls back to the user's default
           // directory.
           JFileChooser fileChoose = new JFileChooser("C:\\MyJava\\SampleDir\\CyviRel\\panceaf1890");
           if (fileChoose.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION) {
             File fileName = fileChoose.getSelectedFile();
             dataFileView2.updateAndShowFile(fileName);
             dataFileView2.plot();
           }
         }
          if (evt.getActionCommand().compareTo("DataFileView2.Save") == 0) {
           runSaveDialog(2);
         }
          if (evt.getActionCommand().compareTo("DataFileView2.Plot") == 0) {
           dataFileView2.setScale();
         }
          if (evt.getActionCommand().compareTo("DataFileView2.Data") == 0) {
           // The table is refreshed from t and loggedArray, both 50 long, before the panel is
           // shown.
           dataWindow2.entryTable.updateTable( t, loggedArray);
          // Each press builds a new frame around the same dataWindow2 instance; a Swing component
          // has one parent, so adding it here takes it out of any earlier frame.
          JFrame f = new JFrame("Data");
          f.getContentPane().add(dataWindow2);
          f.setSize(450, 450);
          f.setVisible(true);
         }
          if (evt.getActionCommand().compareTo("DataFileView2.Next") == 0) {
           tabbedPane.setSelectedIndex(4);
         }
          if (evt.getActionCommand().compareTo("SurvivalView.Save") == 0) {
           runSaveDialog(3);
         }
          if (evt.getActionCommand().compareTo("SurvivalView.Plot") == 0) {
           survivalView.setScale();
         }
          if (evt.getActionCommand().compareTo("SurvivalViewData.Plot") == 0) {
           survivalView.plot();
         }
          if (evt.getActionCommand().compareTo("SurvivalView.Open") == 0) {
           JFileChooser fileChoose = new JFileChooser("C:\\MyJava\\SampleDir\\CyviRel\\panceaf1890");
           if (fileChoose.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION) {
             File fileName = fileChoose.getSelectedFile();
             survivalView.updateAndShowFile(fileName);
           }
         }
          if (evt.getActionCommand().compareTo("SurvivalView.Next") == 0) {
          // With the report-error box ticked the user enters those values on tab 8 first;
          // otherwise the array is filled with reportErrorDefault and the fit view is plotted
          // before tab 9 opens.
          if (setParametersWindow.reportErrorCheckBox.isSelected()){
          tabbedPane.setSelectedIndex(8); }
          else{
          setupReportErrorArray(reportErrorDefault);
          bestFitWindow.plot();
          tabbedPane.setSelectedIndex(9);}
         }
          if (evt.getActionCommand().compareTo("ErrorView.Save") == 0) {
           runSaveDialog(3);
         }
          if (evt.getActionCommand().compareTo("ErrorView.Plot") == 0) {
           errorView.setScale();
         }
          if (evt.getActionCommand().compareTo("ErrorPlotData.Plot") == 0) {
           errorView.plot();
         }
          if (evt.getActionCommand().compareTo("ErrorView.Open") == 0) {
           JFileChooser fileChoose = new JFileChooser("C:\\MyJava\\SampleDir\\CyviRel\\panceaf1890");
           if (fileChoose.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION) {
             File fileName = fileChoose.getSelectedFile();
             errorView.updateAndShowFile(fileName);
           }
         }
          if (evt.getActionCommand().compareTo("ErrorView.Next") == 0) {
           bestFitWindow.plot();
           tabbedPane.setSelectedIndex(9);
         }
          if (evt.getActionCommand().compareTo("TOTView.Save") == 0) {
           runSaveDialog(3);
         }
          if (evt.getActionCommand().compareTo("TOTView.Plot") == 0) {
           totView.setScale();
         }
          if (evt.getActionCommand().compareTo("SetScaleTOT.Plot") == 0) {
           totView.plot();
         }
          if (evt.getActionCommand().compareTo("TOTView.Open") == 0) {
           JFileChooser fileChoose = new JFileChooser("C:\\MyJava\\SampleDir\\CyviRel\\panceaf1890");
           if (fileChoose.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION) {
             File fileName = fileChoose.getSelectedFile();
             totView.updateAndShowFile(fileName);
           }
         }
          if (evt.getActionCommand().compareTo("TOTView.Next") == 0) {
           tabbedPane.setSelectedIndex(6);
         }
          if (evt.getActionCommand().compareTo("SetScaleRatio.Plot") == 0) {
           dataFileView2.plotRatio();
         }
//===========================================================================
        // Previous   Next  StepDialog Definitions
//===========================================================================        
//--------------------------------------------------------------------        
          if (evt.getActionCommand().compareTo("DefinitionsWindow.Next") == 0) {
           tabbedPane.setSelectedIndex(1);
         }
          if (evt.getActionCommand().compareTo("EquationsWindow.Next") == 0) {
           tabbedPane.setSelectedIndex(2);
         }
  //--------------------------------------------------------------------
   //       estimateWindow.Next       
  //--------------------------------------------------------------------
          if (evt.getActionCommand().compareTo("EstimateWindow.Previous") == 0) {
             tabbedPane.setSelectedIndex(2);
         }
          if (evt.getActionCommand().compareTo("EstimateWindow.Next") == 0) {
           tabbedPane.setSelectedIndex(5);
         }
        
          if (evt.getActionCommand().compareTo("EstimateLogWindow.Estimate") == 0) {
           // The row selected in the entry table picks the value passed to calculateMU.
           estimateLogWindow.calculateMU(estimateLogWindow.entryTable.getSelIndex());
         }
          if (evt.getActionCommand().compareTo("EstimateLogWindow.Next") == 0) {
           tabbedPane.setSelectedIndex(10);
              
         }
          if (evt.getActionCommand().compareTo("SetParametersWindow.setupNArray") == 0) {
              if (setParametersWindow.maleCheckBox.isSelected()){
            // Both branches differ only in the final flag taken from maleCheckBox. A non-numeric
            // gamma or Nmax, or a non-integer initiateable age, throws NumberFormatException out
            // of this listener.
            setupNArray(Double.parseDouble(setParametersWindow.gammaBox.getText()),Double.parseDouble(setParametersWindow.nMaxBox.getText()),Integer.parseInt(setParametersWindow.initiateableAgeBox.getText()), true);}
             else {
            setupNArray(Double.parseDouble(setParametersWindow.gammaBox.getText()),Double.parseDouble(setParametersWindow.nMaxBox.getText()),Integer.parseInt(setParametersWindow.initiateableAgeBox.getText()), false);
             }
                      
         }
          if (evt.getActionCommand().compareTo("SetParametersWindow.next") == 0) {
            // Nothing below runs until setupGrowthFunction is true; the user only gets a warning
            // dialog.
            if (setupGrowthFunction != true) {
            Object[] selectionValues = { "OK" };
            JOptionPane.showOptionDialog(null, "Please Setup Growth Function", "Warning!",
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                    null, selectionValues, selectionValues[0]);
             }
            else
            {
           // These parses throw on empty or non-numeric text, leaving ninit and minit unchanged.
           ninit = Double.parseDouble(setParametersWindow.nNum.getText());
           minit = Double.parseDouble(setParametersWindow.mNum.getText());
          // A ticked survival box sends the user to tab 7 to load survival data; otherwise one
          // survivalDefault value read from the form fills the survival array.
          if (setParametersWindow.survivalCheckBox.isSelected()){
          tabbedPane.setSelectedIndex(7);
         }
          else{
          survivalDefault = Double.parseDouble(setParametersWindow.survivalNum.getText());
          setupSurvivalArray(survivalDefault);
         }
          // The report-error tab is only chosen here when survival is not ticked, because
          // SurvivalView.Next checks that box again later. In every other case the report-error
          // array is filled with reportErrorDefault now.
          if (setParametersWindow.reportErrorCheckBox.isSelected() & !setParametersWindow.survivalCheckBox.isSelected() ){
          tabbedPane.setSelectedIndex(8); }
          else{
          setupReportErrorArray(reportErrorDefault);}
          // Plot and jump straight to the fit tab only when neither survival nor report error
          // needs its own step.
          if (!setParametersWindow.survivalCheckBox.isSelected() & !setParametersWindow.reportErrorCheckBox.isSelected() ){
              bestFitWindow.plot();
               tabbedPane.setSelectedIndex(9);}
            }
         }
          if (evt.getActionCommand().compareTo("BestFitWindow.FindFit") == 0) {
           // Earlier results are cleared and solutions2 is reallocated before the search starts,
           // so a new run never mixes rows from the last one. 100000 x 9 doubles is about 7.2 MB.
           selectFitWindow.clearAll();
           resetSolutions();
          solutions2 = new double[100000][9];
              
          bestFitWindow.runFindFitWorker();
         }

          if (evt.getActionCommand().compareTo("BestFitWindow.FindBestFit") == 0) {
          bestFitWindow.runBestFit();
         }
          if (evt.getActionCommand().compareTo("BestFitWindow.Cancel") == 0) {
         // This only sets the shared flag and resets the buttons; it does not stop any thread
         // itself.
         breakOut = true;   
          bestFitWindow.findBestFit.setEnabled(true);
              bestFitWindow.findFit.setEnabled(true);
              bestFitWindow.cancel.setEnabled(false);
         }
          if (evt.getActionCommand().compareTo("SelectFitWindow.reRun") == 0) {
          selectFitWindow.reRun();
           tabbedPane.setSelectedIndex(9);
         }
          if (evt.getActionCommand().compareTo("SelectFitWindow.plotPobs") == 0) {
          selectFitWindow.setScale();
         }
          if (evt.getActionCommand().compareTo("SetScale.graph") == 0) {
           selectFitWindow.plotPobs();
            
         }
           if (evt.getActionCommand().compareTo("SelectFitWindow.save") == 0) {
           runSaveDialog2(); 
          }
          if (evt.getActionCommand().compareTo("SelectFitWindow.data") == 0) {
           // Same pattern as DataFileView2.Data: dataWindow is moved into each new frame.
           dataWindow.entryTable.updateTable( t, loggedArray);
          JFrame f = new JFrame("Data");
          f.getContentPane().add(dataWindow);
          f.setSize(450, 450);
          f.setVisible(true);
         }
          if (evt.getActionCommand().compareTo("GraphSingleFitWindow.plot") == 0) {
           graphSingleFitWindow.plot();
            
         }
           if (evt.getActionCommand().compareTo("GraphSingleFitWindow.unplot") == 0) {
           graphSingleFitWindow.unplot();
            
         }
          if (evt.getActionCommand().compareTo("GraphSingleFitWindow.plotPobs") == 0) {
           graphSingleFitWindow.plotPobs();
            
         }         
          if (evt.getActionCommand().compareTo("CompareRatioWindow.setScale") == 0) {
           compareRatioWindow.setScale();
            
         } 
          if (evt.getActionCommand().compareTo("CompareRatioWindow.plotRatio") == 0) {
           compareRatioWindow.plotRatio();
            
         }
         if (evt.getActionCommand().compareTo("CompareRatioWindow.plotFit") == 0) {
           compareRatioWindow.plotFit();
            
         } 
          if (evt.getActionCommand().compareTo("CompareRatioWindow.unplot") == 0) {
           compareRatioWindow.unplot();
            
         }
      }
  }
  //--------------------------------------------------------------------------- 
  private class PopupMenuListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // The item is matched by its visible label, so renaming the menu text disables this action.
      String name = ((JMenuItem) e.getSource()).getText();
      if (name.compareTo("Re-run Good Fits with this line") == 0) {
       selectFitWindow.reRun();
      }
    }
  }
  //--------------------------------------------------------------------- 
  static class PopupListener extends MouseAdapter {

    JPopupMenu popup = null;
    PopupListener(Fit owner, JPopupMenu popupMenu) {
      popup = popupMenu;
    }

    /**
     * Both press and release are checked because which event counts as the popup trigger differs
     * between platforms.
     */
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }
  //---------------------------------------------------------------------------  
  DataFileView dataFileView = new DataFileView(this);
  /**
   * These views are built during field initialization, which runs in textual order. A view that
   * registers owner.tabbedPaneListener in its constructor, as DefinitionsWindow does, gets a
   * non-null listener only because that field is declared above.
   */
  DataFileView2 dataFileView2 = new DataFileView2(this);
  SurvivalView survivalView= new SurvivalView(this);
  TOTView totView= new TOTView(this);
  ErrorView errorView= new ErrorView(this);
  EstimateLogWindow estimateLogWindow = new EstimateLogWindow(this);
  DataWindow dataWindow = new DataWindow(this);
  DataWindow2 dataWindow2 = new DataWindow2(this);
  /**
   * Not created here; both must be assigned before any command that uses them fires, or the
   * listener throws NullPointerException.
   */
  SetParametersWindow setParametersWindow; 
  BestFitWindow bestFitWindow;
  SelectFitWindow  selectFitWindow = new SelectFitWindow(this);
  GraphSingleFitWindow graphSingleFitWindow = new GraphSingleFitWindow(this);
  CompareRatioWindow compareRatioWindow = new CompareRatioWindow(this);
  SwingWorker runFindFitWorker = null;
  double[] t = new double[50];
  /**
   * Rows of results from the fit search; replaced on each FindFit.
   */
  double[][] solutions2 = new double[100000][9];
  double[] fit = new double[50];
  double ninit;
  double minit;
  double survivalDefault;
  double reportErrorDefault;
  /**
   * Set by Cancel.
   */
  boolean breakOut = false;
  double[] loggedArray = new double[50];
  /**
   * Gate for SetParametersWindow.next.
   */
  boolean setupGrowthFunction = false;
//--------------------------------------------------------------------
static public class DefinitionsWindow extends JPanel {
    //-------------------------------------------------------------- GUI
    JScrollPane scrollPane = null;
    JTextArea dataView = new JTextArea();
    
    /**
     * A relative path, resolved against the working directory.
     */
    File defFile = new File("CyviRel/Definitions.txt");
  //-------------------------------------------------------------- GUI
    
    //---------------------------------------------------- Constructor
    DefinitionsWindow(final Fit owner) {
      //---------------------------------------------------- GUI
      setLayout(new BorderLayout());
      // Read-only: the panel only displays the definitions.
      dataView.setEditable(false);
      scrollPane = new JScrollPane(dataView);
      scrollPane.setPreferredSize(new Dimension(400,500));
      add(scrollPane, BorderLayout.CENTER);
      loadFile(defFile);
      //---------------------------------------------------- GUI
     //---------------------------------------------------- Button
     JPanel SouthButtonPanel = new JPanel();
     JButton next = new JButton("Next Step >>");
     next.addActionListener(owner.tabbedPaneListener);
     // Must match the "DefinitionsWindow.Next" string tested in TabbedPaneListener.
     next.setActionCommand("DefinitionsWindow.Next");
      SouthButtonPanel.add(next);
      SouthButtonPanel.setPreferredSize(new Dimension(400,50));
      add(SouthButtonPanel, BorderLayout.SOUTH);
    }
    //---------------------------------------------------- Constructor

    //-------------------------------------------------- Definitions text (built in code; the file argument is not read)
    void loadFile(File LoadFile) {
        
      String line = new String("");

         line +="\n"; 
         line +="TERMS";
         line +="\n";
      line +="Preneoplastic Colony:  Pre-cancerous colony that has a net growth rate of alpha-beta";
         line +="\n";
      line +="Neoplastic Colony:     Cancerous colony that leads to death";
         line +="\n";
      line +="Initiation:            Creation of first surviving preneoplastic cell";
         line +="\n";
      line +="Promotion:             Creation of first surviving neoplastic cell";
         line +="\n";
         line +="\n";
         line +="POPULATION PARAMETERS";
         line +="\n";
     line +="G:    Fraction of the population that is genetically at risk";
         line +="\n";
     line +="E:    Fraction of the population that is environmentally at risk";
         line +="\n";
     line +="F:    Fraction of the population at lifetime risk (F = Sum(Gi x Ei)) ";
         line +="\n";
     line +="f:    Factor accounting for forms of mortality with shared risk";
         line +="\n";
     line +="h:    Calendar year of birth";
         line +="\n";
     line +="t:    Age (years) at death";
         line +="\n";
     line +="OBS(h,t):    OBServed mortality rate for a specific cancer";
         line +="\n";
     line +="TOT(h,t):    TOTal recorded mortality rate";
         line +="\n";
     line +="SUR(h,t):    SURvival fraction for specific cancer";
         line +="\n";
     line +="REP(h,t):    REPorted fraction of deaths with interpretable causes";
         line +="\n";
         line +="\n";
         line +="PARAMETERS";
         line +="\n";
      line +="a[max]:           The age through which initiation is able to occur";
         line +="\n";
      line +="Na:                The number of cells at risk of initiation at age a";
         line +="\n";
      line +="Nmax:            The maximum number of cells at risk of initiation";
         line +="\n";
      line +="cInit:              Constant of initiation";
         line +="\n";
      line +="Alpha:         Rate of cell division for cells at risk of promotion in preneoplastic colonies";
         line +="\n";
      line +="Beta:              Rate of cell death for cells at risk of promotion in preneoplastic colonies";
         line +="\n";
      line +="Alpha-Beta:    Net growth rate of cells at risk of promotion in preneoplastic colonies  (alpha-beta = \ufffd)";
         line +="\n";
      line +="cProm:           Constant of promotion";
         line +="\n";
      line +="n:                  Number of required initiation events (n = 1, 2, 3, ...)";
         line +="\n";
      line +="m:                 Number of required promotion events (m = 0, 1, 2, ...)";
         line +="\n";
         
         
      dataView.setText(line);
      // setText leaves the caret at the end, which scrolls to the bottom; moving it to 0 shows the
      // text from the top.
      dataView.setCaretPosition(0);
    }
    //-------------------------------------------------- Definitions text

  }
}
