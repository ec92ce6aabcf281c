/*
 * Fits a model of age-specific cancer mortality to tabulated data inside one Swing frame whose
 * tabs lead the user from loading data files through adjusting them, estimating parameters and
 * grid-searching for fits. Loaded ages, case counts and populations go into the shared arrays t,
 * cases, cases_adj and pop; the survival, report error and total mortality views then divide
 * cases_adj in place, and the plots and fits read those arrays. A fit needs setupNArray to fill N
 * first; twostage then turns the fields c, rA, brth, deth, ninit and minit into hazard values on a
 * fine age grid, and select interpolates them into Pobs and intPobs at the data ages. evalgrid
 * runs twostage for every grid combination and writes the best result for each combination to a
 * text file, which bestfits and goodfits read back into the best-fit fields and the solutions
 * table. Buttons on every panel send action command strings to TabbedPaneListener or MenuListener,
 * which call panel methods and switch tabs by index.
 */
package CyviRel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The frame owns every shared value: each nested panel keeps a reference to it and reads and
 * writes its package fields directly, so a value one panel sets (bounds, arrays, line indices) is
 * exactly what the next panel or fit routine uses.
 */
public class Fit extends JFrame 
{

        //************************** Define GUI objects *************************
 

        MenuListener menuListener = new MenuListener() ;
        /**
         * Both listeners are created before any panel below because field initializers run in
         * textual order and each panel constructor registers owner.menuListener or
         * owner.tabbedPaneListener on its buttons; a panel declared above these lines would
         * receive null.
         */
        TabbedPaneListener tabbedPaneListener = new TabbedPaneListener() ;


        /**
         * Tab indices passed to setSelectedIndex follow the addTab order in the constructor: 0
         * Definitions, 1 Equations, 2 Data File, 3 Data File 2, 4 Quick View, 5 TOT Data, 6 Set
         * Parameters, 7 Survival Data, 8 Report Error Data, 9 Find Fits, 10 Single Fits, 11 Graph
         * Single Fit, 12 Graph Ratio Fit, 13 Quick Alpha-Beta View, 14 Alpha-Beta View, 15 Group
         * Fits, 16 A-B Mod. Inserting or reordering a tab shifts every index after it.
         */
        JTabbedPane tabbedPane = new JTabbedPane() ;

        /**
         * These panels are built during field initialization, before the constructor body runs, so
         * any Fit field they read in their own constructors still holds its Java default (0, null
         * or false) at that moment.
         */
        DataFileView dataFileView = new DataFileView(this) ;
        DataFileView2 dataFileView2 = new DataFileView2(this);
        SurvivalView survivalView =  new SurvivalView(this);
        TOTView totView =  new TOTView(this);
        ErrorView errorView =  new ErrorView(this);

        /**
         * graph is declared before the group, mod and select panels because their constructors
         * call owner.graph.addLine to reserve a line of their own on it.
         */
        GraphWindow graph = new GraphWindow(400,400) ;
        AminusBModWindow aminusBModWindow = new AminusBModWindow(this) ;
        GroupFitWindow groupFitWindow = new GroupFitWindow(this) ;
        GraphWindow graphTSquared = new GraphWindow(400,400) ;
        GraphWindow graphLogLinear = new GraphWindow(400,400) ;
        GraphWindow graphLogLinear2 = new GraphWindow(400,400) ;
        GraphWindow graphLogLog = new GraphWindow(400,400) ;
        GraphWindow graphCumObs = new GraphWindow (400,400);
        EstimateWindow estimateWindow = new EstimateWindow(this) ;
        EstimateLogWindow estimateLogWindow = new EstimateLogWindow(this) ;
        DataWindow dataWindow = new DataWindow(this) ;
        EquationsWindow equationsWindow = new EquationsWindow(this) ;
        DataWindow2 dataWindow2 = new DataWindow2(this) ;
        /**
         * Left null here and built in the constructor only after ninit, minit and survivalDefault
         * are set, because the window's number fields copy those values when it is created.
         */
        SetParametersWindow setParametersWindow;
        /**
         * Built in the constructor after the bound fields Frl through alpha get their starting
         * values, because its boxes are filled from them.
         */
        BestFitWindow bestFitWindow ;
        SelectFitWindow selectFitWindow = new SelectFitWindow(this);
        /**
         * Created as a field, before the constructor assigns Frl, fl, cl and the other bounds, so
         * its boxes start at 0.0; the same holds for compareRatioWindow below.
         */
        GraphSingleFitWindow graphSingleFitWindow = new GraphSingleFitWindow(this) ;
        SettingsWindow settingsWindow = new SettingsWindow(this);
        DefinitionsWindow definitionsWindow = new DefinitionsWindow(this);
        CompareRatioWindow compareRatioWindow = new CompareRatioWindow(this) ;
        /**
         * Holds the last worker started by runBestFit or runFindFitWorker.
         */
        SwingWorker runFindFitWorker = null;
        
//******************* define variables ***************

    ArrayList Ratio_global;
    /**
     * The four ratio lists are filled by DataFileView2.updateAndShowFile and shared by reference
     * with DataWindow2 and CompareRatioWindow. Entry i belongs to age t[i], or to a later age when
     * the second file starts after the first.
     */
    ArrayList Variance_global;
    ArrayList Ratio_plus_global;
    ArrayList Ratio_minus_global;
    /**
     * Scale applied to model probabilities before plotting, so fitted curves share the per-100,000
     * axis of the observed points; it is also the total that evenGroups splits among group rows.
     */
    double population = 100000;
    double pobs[] = new double[500] ;
    /**
     * Fine-grid ages written by twostage at indices 0 to ngrid; select scans at most 500 of them.
     */
    double age[]=new double[1000] ;
    /**
     * The data arrays hold 50 slots, so a data file longer than 50 lines cannot be loaded, and
     * nobs plus extension must not exceed 50 for select and the plotting loops.
     */
    double t[]=new double[50] ;
    double obs[]=new double[50] ;
    /**
     * Starts as a copy of cases in DataFileView.plot; the TOT, survival and report error loaders
     * divide it in place at matching ages, and the fits and the adjusted plot read it.
     */
    double cases[]=new double[50] ;
    double cases_adj[]=new double[50] ;
    double pop[]=new double[50] ;
    double t2[]=new double[50] ;
    double obs2[]=new double[50] ;
    double cases2[]=new double[50] ;
    double pop2[]=new double[50] ;
    double w[]=new double[50] ;
    double survival_age[]=new double[50] ;
    double tot[]=new double[50] ;
    double tot_age[]=new double[50] ;
    double tot_pop[]=new double[50] ;
    double report_error_year[]=new double[50] ; 
    double reportError[]=new double[50] ;
    double X[][]=new double[50][6] ;
    double S[][]=new double[6][6] ;
    double Sinv[][]=new double[6][6] ;
    double se[]=new double[6] ;
    /**
     * Rows of fit results with columns 0 Frac, 1 f, 2 c, 3 alminbe, 4 beta, 5 rA, 6 distance, 7
     * slope times 1e5 and 8 deta, in the order goodfits stores them; resetSolutions replaces it
     * with a 1000-row array.
     */
    double solutions[][]=new double[100000][9] ;
    double [][] solutions2=new double[100000][9] ;
    double fit[]=new double[50];
    double slp[]=new double[50];
    double xx[]=new double[50];
    double yy[]=new double[50];

    /**
     * Hazard and its integral at each data age, interpolated from the fine grid by select.
     */
    double hA[]=new double[50];
    double inthA[]=new double[50];
    /**
     * Model values at the data ages that every plotting and fitting loop combines with Frac, f and
     * survivalFraction; they hold whatever the last twostage call produced.
     */
    double Pobs[]=new double[50];
    double intPobs[]=new double[50];

    /**
     * Hazard and its cumulative integral on the fine grid, indices 0 to ngrid.
     */
    double hfineA[]=new double[1000];
    double inthfineA[]=new double[1000];
    /**
     * Survival fraction per data row; every model value uses (1 - survivalFraction[i]) in its
     * exponent, so the default 0.0 leaves the integral term unchanged.
     */
    double survivalFraction[]=new double[50];
    
    
    /**
     * brth and deth are set to ln 2 times (beta + alminbe) and ln 2 times beta before each
     * twostage call; Sprime reads them, so they must be set first.
     */
    double brth,deth ;
    /**
     * c scales DL and rA enters Sprime; every caller sets both before twostage.
     */
    double rA,rB,rC,rX,c ;
    /**
     * ninit is used in DL as the power ninit - 1 of x, and minit selects the extra factor in
     * Sprime.
     */
    double ninit,minit ;
    
    double survivalDefault,reportErrorDefault, totDefault;
    double Frac,f;
    /**
     * ngrid is the number of fine-grid steps in twostage and igrid the number of inner steps in
     * each convolution sum, so one twostage costs about ngrid times igrid evaluations of DL and
     * Sprime.
     */
    int ngrid,igrid;
    /**
     * Lower and upper search bounds, copied from BestFitWindow's boxes by setBounds and read by
     * evalgrid.
     */
    double Frl,Fru,fl,fu,cl,cu,alminbel, alminbeu,betal, betau;
    double rAl,rAu,alpha,alminb,hu,hl,ho,lu,ll,lo;
    /**
     * Best-fit values written by evalgrid for the current parameter combination and overwritten by
     * bestfits with the overall winner.
     */
    double stepo,stendo,stependo,Fraco,fo,co,alminbeo,betao,rAo,dio,slpo,detao,disto;
    double brtho,detho,alminbehu,alminbehl,stepu,stepl;
    double alminbeho,alminbelo,slopemax,detamax,basedist;

    /**
     * 1 makes evalgrid sum squared deviations; any other value makes it keep the largest absolute
     * deviation.
     */
    int windicator;
    int[] pindicator=new int[6];
    /**
     * Grid counts per parameter in the order Frac, f, c, alminbe, beta, rA; the array reference is
     * final but setBounds rewrites its entries.
     */
    final int[] nloop= {10,10,10,10,10,10};
    int[] nloopOriginal=nloop;
    

    /**
     * Line indices returned by graph.addLine: dataLine holds the raw observed points and
     * dataLineOBS the adjusted points plotted by BestFitWindow.plot.
     */
    int dataLine,  dataLine2, dataLine3, dataLineOBS, dataLineSquared, dataLineLogLinear, dataLineLogLinear2, dataLineLogLog ;
    int cumObsLine;
    /**
     * Column width that evalgrid pads each written value to.
     */
    int padLength = 20;
    /**
     * nobs is the number of data rows read from the first file, nobs2 from the second, and nfits
     * the number of rows of solutions in use.
     */
    int nobs , nfits, nobs2;    
    
    boolean reRan=false;
    boolean runABMod = false;
    
    /**
     * Set by the Cancel button and checked inside evalgrid's innermost loop, which then closes its
     * writer and returns.
     */
    boolean breakOut = false;

    /**
     * A lower weight age above 100 makes evalgrid use plain squared deviations; otherwise the ages
     * are turned into row indices by dividing by 5, as below.
     */
    double weightsAgel = 1000;
    double weightsAgeu = 1000;
    
    /**
     * Row index of an age assuming rows 5 years apart: 1000 gives 200 and 42 gives round(8.4) = 8.
     */
    int ageIndexl = new Long( Math.round( weightsAgel / 5 ) ).intValue();
    int ageIndexu = new Long( Math.round( weightsAgeu / 5 ) ).intValue();
    
    int pobsline;
    /**
     * Per row, log base 2 of the rise in rate per 100,000 from the previous row divided by 5,
     * filled by DataFileView.plot and read by the alpha-beta estimates.
     */
    double loggedArray[] = new double[50];
    double[] mu2Array = new double[50];
    double logLogArray[] = new double[50];
    double ageAtMax;
    int ageAtMaxInt;
    double realAgeAtMax;
    DoubleNumberField sField;
    DoubleNumberField areaField;
    DoubleNumberField xSquaredField;
    double areaGlobal;
    int graphSingleFitLine = -6;
    /**
     * maxt is the largest age and maxcases the largest rate per 100,000 of the last plotted file.
     */
    double maxt;
    double maxcases;
    /**
     * set_maxt keeps the first plotted file's maxt so later plots share its x axis.
     */
    double set_maxt;
    boolean first_time_maxt = true;
    /**
     * N holds cells at risk by whole year of age from 0 to 149, filled by setupNArray and summed
     * by DL and calculateX.
     */
    int ageMaxForN = 150;
    double N[] = new double[ageMaxForN];
    double NMax;
    /**
     * Age through which DL is nonzero; DL reads N up to index initiateableAge + 1, so it must be
     * at most 148.
     */
    int initiateableAge;
    /**
     * Set to the same array as solutions by SelectFitWindow's table update; runSaveDialog2 writes
     * from it.
     */
    double[][] sortedsolutions;
    /**
     * Shared scale fields: each setScale dialog replaces all four, and the plot its button
     * triggers reads them, so a plot method run before any setScale finds them null.
     */
    WholeNumberField xstartBox;
    WholeNumberField xendBox;
    WholeNumberField ystartBox;
    WholeNumberField yendBox;
    double area1;
    double area2;
	double ratioOfAreas;
    static String versionNumber = "3.0";

//******************* define other variables ***************

	boolean newEquation = false;
	boolean enterSurvivalDataFile = false;
	boolean enterReportErrorDataFile = false;
	boolean setupGrowthFunction = false;
	/**
	 * True once the adjusted points exist on dataLineOBS; unplot and duplicate use it to pick
	 * which line index to pass.
	 */
	boolean plotted_OBS = false;
	/**
	 * Number of rows past nobs that select fills and the fit plots draw, showing the model beyond
	 * the last data age.
	 */
	int extension = 10;
	double tempArea = 0;
	/**
	 * When true, the next CompareRatioWindow.plotFit stores its curve as the reference that later
	 * fits are divided by; SelectFitWindow.tempPlot sets it again.
	 */
	boolean first_time = true;

/**
 * Sets defaults, then builds menus and tabs. The order matters: the survival, report error and TOT
 * arrays and the bound fields are set before SetParametersWindow and BestFitWindow are built,
 * because those windows read the fields as they are constructed.
 */
public Fit()
{
    System.out.println("Loading....");
    survivalDefault = 0.0;
    reportErrorDefault = 1.0;
    totDefault = 0.0;
    // Survival 0.0 and report error 1.0 leave the model and counts unscaled until files or other
    // values are entered.
    setupSurvivalArray(survivalDefault);
    setupReportErrorArray(reportErrorDefault);
    setupTOTArray(totDefault);
    ninit = 2.0;
    minit = 1.0;
    // 200 fine-grid steps with 200 inner steps each, so one twostage call evaluates DL and Sprime
    // about 40,000 times.
    ngrid = 200;
    igrid = 200;
    pobsline = -12;
    setParametersWindow = new SetParametersWindow(this);
    Frl = 0.05;
    Fru = 1.0;
    fl = 0.05;
    fu = 1.0;
    cl = 0.1;
    cu = 10.0;
    alminbel = 0.1;
    alminbeu = 0.3;
    betal = 0.0;
    betau = 0.0;
    rAl = Math.pow(10.0, -10.0);
    rAu = Math.pow(10.0, -6.0);
    alpha = 9.143;
    bestFitWindow = new BestFitWindow(this);

    addWindowListener(new ExitOnCloseListener(this));

    //************************** Menus *************************
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic(KeyEvent.VK_F);
    fileMenu.getAccessibleContext().setAccessibleDescription("The file menu");
    menuBar.add(fileMenu);

    // Each item's action command must equal a string tested in MenuListener, which compares
    // commands rather than item text.
    JMenuItem newItem = new JMenuItem("New", new ImageIcon("C:\\javasource\\DrivingCoach\\graphics\\New16.gif"));
    newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK));
    newItem.addActionListener(menuListener);
    newItem.setActionCommand("New");
    fileMenu.add(newItem);

    JMenuItem openItem = new JMenuItem("Open", new ImageIcon("C:\\javasource\\DrivingCoach\\graphics\\Open16.gif"));
    openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.ALT_MASK));
    openItem.getAccessibleContext().setAccessibleDescription("Load a Mail file.");
    openItem.setActionCommand("Open");
    openItem.addActionListener(menuListener);
    fileMenu.add(openItem);

    JMenuItem closeItem = new JMenuItem("Close", KeyEvent.VK_C);
    closeItem.getAccessibleContext().setAccessibleDescription("Close a Mail file");
    closeItem.setActionCommand("Close");
    closeItem.addActionListener(menuListener);
    fileMenu.add(closeItem);

    JMenuItem exitItem = new JMenuItem("Exit", KeyEvent.VK_X);
    exitItem.setActionCommand("Exit");
    exitItem.addActionListener(menuListener);
    fileMenu.add(exitItem);

    JMenu settingsMenu = new JMenu("Settings");
    settingsMenu.setMnemonic(KeyEvent.VK_S);
    settingsMenu.getAccessibleContext().setAccessibleDescription("The settings menu");
    menuBar.add(settingsMenu);

    JMenuItem saveSettingsItem = new JMenuItem("Save Settings", KeyEvent.VK_N);
    saveSettingsItem.addActionListener(menuListener);
    saveSettingsItem.setActionCommand("Save Settings");
    settingsMenu.add(saveSettingsItem);

    JMenuItem loadSettingsItem = new JMenuItem("Load Settings", KeyEvent.VK_L);
    loadSettingsItem.setActionCommand("Load Settings");
    loadSettingsItem.addActionListener(menuListener);
    settingsMenu.add(loadSettingsItem);

    JMenuItem editSettingsItem = new JMenuItem("Edit Settings", KeyEvent.VK_C);
    editSettingsItem.setActionCommand("Edit Settings");
    editSettingsItem.addActionListener(menuListener);
    settingsMenu.add(editSettingsItem);

    //************************** Tabs *************************
    getContentPane().setLayout(new BorderLayout());
    tabbedPane.addTab("Definitions", null, definitionsWindow);
    tabbedPane.addTab("Equations", null, equationsWindow);
    tabbedPane.addTab("Data File", null, dataFileView, "Click to view or Modify Data in File");
    tabbedPane.addTab("Data File 2", null, dataFileView2);
    tabbedPane.addTab("Quick View", null, estimateWindow);
    tabbedPane.addTab("TOT Data", null, totView);
    tabbedPane.addTab("Set Parameters", null, setParametersWindow);
    tabbedPane.addTab("Survival Data", null, survivalView);
    tabbedPane.addTab("Report Error Data", null, errorView);
    tabbedPane.addTab("Find Fits", null, bestFitWindow);
    tabbedPane.addTab("Single Fits", null, selectFitWindow);
    tabbedPane.addTab("Graph Single Fit", null, graphSingleFitWindow);
    tabbedPane.addTab("Graph Ratio Fit", null, compareRatioWindow);
    tabbedPane.addTab("Quick Alpha-Beta View", null, estimateLogWindow);
    tabbedPane.addTab("Alpha-Beta View", null, graphLogLinear2);
    tabbedPane.addTab("Group Fits", null, groupFitWindow);
    tabbedPane.addTab("A-B Mod", null, aminusBModWindow);
    tabbedPane.setPreferredSize(new Dimension(500, 500));
    getContentPane().add(tabbedPane, BorderLayout.WEST);

    //************************** Data plot with popup menu *************************
    Vector popupItems = new Vector<>();
    // The popup item gets no action command of its own, so its text is the command that
    // MenuListener matches as Clear Excess Data Points.
    popupItems.add("Clear Excess Data Points");
    JPopupMenu graphPopup = createPopupMenu(popupItems, menuListener);
    graph.addMouseListener(new PopupListener(this, graphPopup));

    JPanel plotPanel = new JPanel();
    plotPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Data Plot"));
    plotPanel.add(graph);
    plotPanel.setPreferredSize(new Dimension(420, 420));
    getContentPane().add(plotPanel, BorderLayout.EAST);
}

/**
 * Shows a popup menu over the component clicked; both press and release are checked because
 * platforms differ in which of the two is the popup trigger.
 */
static class PopupListener extends MouseAdapter {
         JPopupMenu popup = null;
         private final Fit owner;
         
         PopupListener(Fit owner, JPopupMenu popup) {
             super();
             this.owner = owner;
             this.popup=popup;
         }

         public void mousePressed(MouseEvent e) {
             maybeShowPopup(e);
         }

         public void mouseReleased(MouseEvent e) {
             maybeShowPopup(e);
         }

         private void maybeShowPopup(MouseEvent e) {
             if (e.isPopupTrigger()) {
                 
                 popup.show(e.getComponent(),
                            e.getX(), e.getY());
             }
         }
     }

/**
 * Small separate frame holding one setting, fullSizeGraph, which GroupFitWindow's row plot reads
 * and Load Settings writes.
 */
public static class SettingsWindow extends JFrame implements ActionListener
{
    boolean fullSizeGraph ;
    JCheckBox checkBox ;
    private final Fit owner;
 
    SettingsWindow(Fit owner) 
    {
    JPanel mainPanel ;
    JButton button ;

    this.owner = owner;
    fullSizeGraph = true ;
    checkBox = new JCheckBox() ;
    checkBox.setSelected(fullSizeGraph) ;
    setSize(200,100);
    setTitle("Settings") ;
    
    mainPanel = new JPanel() ;
    mainPanel.add(new JLabel("Full Graph Size")) ;
    checkBox.addActionListener(this) ;
    mainPanel.add(checkBox) ;
    getContentPane().add(mainPanel) ;
    button = new JButton("OK") ;
    button.setActionCommand("OK") ;
    button.addActionListener(this) ;
    mainPanel.add(button) ;
    } 

/**
 * Only the OK button applies the check box; the check box's own clicks also reach this method but
 * carry a different command, so the setting changes only on OK.
 */
public void actionPerformed(ActionEvent event)
    {
    if (event.getActionCommand().compareTo("OK") == 0 )
    {
    fullSizeGraph = checkBox.isSelected() ;
    // Hides the frame; Edit Settings shows it again.
    show(false) ;
    }
    
    }

}

/**
 * Handles the File and Settings menus, the Open File button of the data view and the main graph's
 * popup item, matching each command exactly.
 */
public class MenuListener implements ActionListener
{
    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().compareTo("Exit") == 0)
        {
            System.exit(0);
        }
        else if (event.getActionCommand().compareTo("New") == 0
                || event.getActionCommand().compareTo("Close") == 0)
        {
            // start over: drop the loaded data and all plotted lines
            dataFileView.clearAll();
            // Every graph view is cleared and resetVars zeros the data arrays, so the next Open
            // starts from empty arrays.
            graph.clearAll();
            graphTSquared.clearAll();
            graphLogLinear.clearAll();
            graphLogLinear2.clearAll();
            graphLogLog.clearAll();
            graphCumObs.clearAll();
            estimateWindow.clearAll();
            estimateLogWindow.clearAll();
            selectFitWindow.clearAll();
            resetVars();
        }
        else if (event.getActionCommand().compareTo("Open") == 0)
        {
            // After a file is chosen it is shown and at once plotted, and the plot fills t, cases,
            // cases_adj and pop.
            JFileChooser chooser = new JFileChooser("C:\\MyJava\\SampleDir\\CyviRel\\panceaf1890");
            if (chooser.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION)
            {
                File selectedFile = chooser.getSelectedFile();
                setTitle("CancerFit Version " + versionNumber + " - " + selectedFile.getName());
                dataFileView.updateAndShowFile(selectedFile);
                dataFileView.plot();
            }
        }
        else if (event.getActionCommand().compareTo("Clear Excess Data Points") == 0)
        {
            // plotted_OBS is set here so later unplot and duplicate actions also pass dataLineOBS.
            plotted_OBS = true;
            if (true)
                graph.removeExcessLines(dataLineOBS);
            else
                graph.removeExcessLines(dataLine);
        }
        else if (event.getActionCommand().compareTo("Edit Settings") == 0)
        {
            settingsWindow.setLocation(getLocation().x + 400, getLocation().y + 50);
            settingsWindow.show();
        }
        else if (event.getActionCommand().compareTo("Save Settings") == 0)
        {
            // The open dialog is used with its button relabelled Save; the file gets one line such
            // as fullSizeGraph true, the form Load Settings parses.
            JFileChooser chooser = new JFileChooser();
            chooser.setApproveButtonText("Save");
            if (chooser.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION)
            {
                try {
                    BufferedWriter out = new BufferedWriter(new FileWriter(chooser.getSelectedFile()));
                    out.write("fullSizeGraph " + settingsWindow.fullSizeGraph + "\n");
                    out.close();
                } catch (Exception e) {
                    // Any write failure becomes an unchecked exception thrown out of the event
                    // handler.
                    throw new RuntimeException("Error writing file"); }
            }
        }
        else if (event.getActionCommand().compareTo("Load Settings") == 0)
        {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION)
            {
                try {
                    BufferedReader in = new BufferedReader(new FileReader(chooser.getSelectedFile()));
                    // Only a "fullSizeGraph true|false" line changes the setting.
                    for (String line = in.readLine(); line != null; line = in.readLine())
                    {
                        // Each line is split on whitespace; it must have exactly two tokens, the
                        // first equal to fullSizeGraph.
                        StringTokenizer st = new StringTokenizer(line);
                        if (st.countTokens() == 2 && st.nextToken().compareTo("fullSizeGraph") == 0)
                        {
                            // parseBoolean gives true only for the text true in any letter case;
                            // anything else turns the setting off.
                            settingsWindow.fullSizeGraph = Boolean.parseBoolean(st.nextToken());
                            settingsWindow.checkBox.setSelected(settingsWindow.fullSizeGraph);
                        }
                    }
                    in.close();
                } catch (Exception e) {
                    throw new RuntimeException("Error reading file"); }
            }
        }
    }
}

//--------------------------------------------------------------------------- 
  public class TabbedPaneListener implements ActionListener
  {

      /**
       * Every command is tested with an independent if, so each command string must be unique,
       * since one matching two tests would run both. The Next commands walk the tabs in the order
       * Data File 2, Quick View, TOT Data, Set Parameters, then Survival, Report Error or Find
       * Fits.
       */
      public void actionPerformed(ActionEvent evt) {
//===========================================================================
        // Data, survival, error and TOT views
//===========================================================================        
          if (evt.getActionCommand().compareTo("DataFileView.Save") == 0) {
           // The number picks which view's text is saved, as listed in runSaveDialog.
           runSaveDialog(1);
         }
          if (evt.getActionCommand().compareTo("DataFileView.Next") == 0) {
           // next fills the Quick View and Alpha-Beta tables from the loaded data before the tab
           // changes.
           dataFileView.next();
           tabbedPane.setSelectedIndex(3);
         }
          if (evt.getActionCommand().compareTo("DataFileView.Plot") == 0) {
           dataFileView.plot();
         }
          if (evt.getActionCommand().compareTo("DataFileView2.Open") == 0) {
           // Opening the second file also computes the ratio lists from the first file's t, cases
           // and pop, so the first file must have been opened and plotted already.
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
           // The table reads Ratio_global and Variance_global, not the arrays passed here.
           dataWindow2.entryTable.updateTable( t, loggedArray);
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
           // Plot first opens a scale dialog; its Create Graph button sends SurvivalViewData.Plot,
           // handled just below, which draws with the scale fields the dialog created. The report
           // error, TOT, ratio, Pobs and compare views use the same two steps.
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
          // With the report error box checked the user goes to its tab; otherwise report errors
          // are reset to the default, the adjusted data are plotted and Find Fits opens.
          if (setParametersWindow.reportErrorCheckBox.isSelected()){
          tabbedPane.setSelectedIndex(8); }
          else{
          // This refills only the reportError array; cases_adj keeps any division made by an
          // earlier report error file.
          setupReportErrorArray(reportErrorDefault);
          bestFitWindow.plot();
          tabbedPane.setSelectedIndex(9);}
         }
          if (evt.getActionCommand().compareTo("ErrorView.Save") == 0) {
           runSaveDialog(4);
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
           // Plotting the adjusted points before Find Fits opens puts them on dataLineOBS, the
           // line the fitted curves are drawn against.
           bestFitWindow.plot();
           tabbedPane.setSelectedIndex(9);
         }
          if (evt.getActionCommand().compareTo("TOTView.Save") == 0) {
           runSaveDialog(5);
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
           // Drawn with the scale fields created by DataFileView2.setScale.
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
          if (evt.getActionCommand().compareTo("EstimateWindow.Estimate") == 0) {
           // getSelIndex gives the first two checked rows; the Estimate button is enabled only
           // while exactly two are checked.
           estimateWindow.updateSlope(estimateWindow.entryTable.getSelIndex());
         }
        
          if (evt.getActionCommand().compareTo("EstimateLogWindow.Estimate") == 0) {
           estimateLogWindow.calculateMU(estimateLogWindow.entryTable.getSelIndex());
         }
          if (evt.getActionCommand().compareTo("EstimateLogWindow.Next") == 0) {
           tabbedPane.setSelectedIndex(10);
              
         }
          if (evt.getActionCommand().compareTo("SetParametersWindow.setupNArray") == 0) {
              // The male box selects the layout of N whose ramp ends at index 17 rather than 15;
              // the text fields are parsed here, so text that is not a number throws
              // NumberFormatException.
              if (setParametersWindow.maleCheckBox.isSelected()){
            setupNArray(Double.parseDouble(setParametersWindow.gammaBox.getText()),Double.parseDouble(setParametersWindow.nMaxBox.getText()),Integer.parseInt(setParametersWindow.initiateableAgeBox.getText()), true);}
             else {
            setupNArray(Double.parseDouble(setParametersWindow.gammaBox.getText()),Double.parseDouble(setParametersWindow.nMaxBox.getText()),Integer.parseInt(setParametersWindow.initiateableAgeBox.getText()), false);
             }
                      
         }
          if (evt.getActionCommand().compareTo("SetParametersWindow.next") == 0) {
            // setupNArray must have run first because DL sums N and divides by NMax, which is 0
            // until it runs.
            if (setupGrowthFunction != true) {
            Object[] selectionValues = { "OK" };
            JOptionPane.showOptionDialog(null, "Please Setup Growth Function", "Warning!",
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                    null, selectionValues, selectionValues[0]);
             }
            else
            {
           // n and m are read only on this path, so edits to those fields take effect when Next is
           // pressed.
           ninit = Double.parseDouble(setParametersWindow.nNum.getText());
           minit = Double.parseDouble(setParametersWindow.mNum.getText());
          // A checked survival box sends the user to the survival tab; otherwise the single S
          // value fills every row of survivalFraction.
          if (setParametersWindow.survivalCheckBox.isSelected()){
          tabbedPane.setSelectedIndex(7);
         }
          else{
          survivalDefault = Double.parseDouble(setParametersWindow.survivalNum.getText());
          setupSurvivalArray(survivalDefault);
         }
          // The report error tab is offered here only when survival was not checked; with survival
          // checked, the survival tab's Next decides.
          if (setParametersWindow.reportErrorCheckBox.isSelected() & !setParametersWindow.survivalCheckBox.isSelected() ){
          tabbedPane.setSelectedIndex(8); }
          else{
          setupReportErrorArray(reportErrorDefault);}
          // With neither file requested, the adjusted data are plotted and Find Fits opens
          // directly.
          if (!setParametersWindow.survivalCheckBox.isSelected() & !setParametersWindow.reportErrorCheckBox.isSelected() ){
              bestFitWindow.plot();
               tabbedPane.setSelectedIndex(9);}
            }
         }
          if (evt.getActionCommand().compareTo("BestFitWindow.FindFit") == 0) {
           // The table and solutions are cleared before the worker starts, so rows from an earlier
           // search are not shown.
           selectFitWindow.clearAll();
           resetSolutions();
          solutions2 = new double[100000][9];
              
          bestFitWindow.runFindFitWorker();
         }

          if (evt.getActionCommand().compareTo("BestFitWindow.FindBestFit") == 0) {
          bestFitWindow.runBestFit();
         }
          if (evt.getActionCommand().compareTo("BestFitWindow.Cancel") == 0) {
         // The flag stops evalgrid at its next check; the buttons are re-enabled at once, before
         // the search has returned.
         breakOut = true;   
          bestFitWindow.findBestFit.setEnabled(true);
              bestFitWindow.findFit.setEnabled(true);
              bestFitWindow.cancel.setEnabled(false);
         }
          if (evt.getActionCommand().compareTo("SelectFitWindow.reRun") == 0) {
          // reRun narrows the Find Fits bounds to ±5% around the row last changed in the Sel
          // column.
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
           // Shows the model values at each age computed from the last twostage call.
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
           // Plot Ratio opens the scale dialog first; its button sends
           // CompareRatioWindow.plotRatio, handled below.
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

    /**
     * Handles the Single Fits table's popup; the row used is selectedIndex, the row last changed
     * in the Sel column, not the highlighted table row.
     */
    public void actionPerformed(ActionEvent e) {
      String name = ((JMenuItem) e.getSource()).getText();
      int row = selectFitWindow.entryTable.selectedIndex;
      if (name.compareTo("Re-run Good Fits with this line") == 0) {
       selectFitWindow.reRun();
      }
      if (name.compareTo("Add Line to Group Fits Window") == 0) {
       addGroupFitLine(row);
      }
      if (name.compareTo("Add All Lines to Group Fit Window") == 0) {
       // Adds all nfits rows in their table order.
       for (int i = 0; i < nfits; i++) addGroupFitLine(i);
      }
      if (name.compareTo("Add Line to A-B Mod Window") == 0) {
       String[] line = new String[6];
       // Passes the first six columns, Frac through rA, as the row addLine expects.
       for (int j = 0; j < 6; j++) line[j] = solutions[row][j] + "";
       aminusBModWindow.entryTable.addLine(line);
      }
      if (name.compareTo("Delete Line") == 0) {
       // later fits move up one row
       System.arraycopy(solutions, row + 1, solutions, row, nfits - row - 1);
       // Example: nfits 5 and row 1 copy rows 2, 3 and 4 into 1, 2 and 3; the old last row stays
       // at index 4 but lies outside the new count.
       nfits--;
       selectFitWindow.clearAll();
       // clearAll resets rowCount first, since updateTable adds to it.
       selectFitWindow.entryTable.updateTable(solutions);
      }
    }
  }
  //--------------------------------------------------------------------------- 
  // Group Fits columns: F, f, cInit, Alpha-Beta, Beta, cProm, Max Slope, Threshold age, Population
  void addGroupFitLine(int row) {
    // Column 6 of solutions, the distance, is left out; slope and deta fill the Max Slope and
    // Threshold age columns, and the frame's population fills the last.
    String[] line = new String[9];
    for (int j = 0; j < 6; j++) line[j] = solutions[row][j] + "";
    line[6] = solutions[row][7] + "";
    line[7] = solutions[row][8] + "";
    line[8] = population + "";
    groupFitWindow.entryTable.addRow(line);
  }
//--------------------------------------------------------------------
static public class DefinitionsWindow extends JPanel {
    //-------------------------------------------------------------- GUI
    JScrollPane scrollPane = null;
    /**
     * Read-only text panel with fixed definitions and a Next button that moves to the Equations
     * tab.
     */
    JTextArea dataView = new JTextArea();
    
    File defFile = new File("CyviRel/Definitions.txt");
  //-------------------------------------------------------------- GUI
    
    //---------------------------------------------------- Constructor
    DefinitionsWindow(final Fit owner) {
      //---------------------------------------------------- GUI
      setLayout(new BorderLayout());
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
         
         
      // The caret is placed at 0 so the scroll pane starts at the top.
      dataView.setText(line);
      dataView.setCaretPosition(0);
    }
    //-------------------------------------------------- Definitions text

  }

/**
 * Read-only panel showing the model equations as plain text, with a Next button to the Data File
 * tab.
 */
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
  
  /**
   * Builds the equations text in code; the File argument is not read.
   */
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
 * Shows the first data file as text, parses its numbers back out of that text to fill the shared
 * arrays, and draws six views of the data.
 */
public static class DataFileView extends JPanel {
  JScrollPane scrollPane;
  JTextArea dataView;
  JLabel filename;
  /**
   * Count of lines read from the file, the first line included; 0 means nothing is loaded, and
   * plot then returns at once.
   */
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
    // This button sends Open to menuListener, the same path as the File menu, so opening here also
    // plots.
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
	  // Points already drawn on the main graph are dropped along with the text.
	  owner.graph.clearData();
  }
  
  /**
   * Reads every line into the text area under two header lines. plot later parses that text, so
   * the header must hold no digits, because getDouble starts each number at the first digit it
   * finds.
   */
  void updateAndShowFile(File file) {
    try {
    	// Starts at 1 for the first line read below the header and counts each further line.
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
        in.close();
        
        // The trailing newline lets getDouble find the end of the last number, as it reads up to
        // the next whitespace character.
        msg = msg + "\n";
        dataView.setText(msg);
        // Position the scrollbars at the first line for viewing.
        dataView.setCaretPosition(0);
    } catch (Exception ie) {
        ie.printStackTrace();
    }
  }
  
  /**
   * Parses age, cases and population from each of numlines rows, pads the arrays out to 50 ages,
   * then draws the rate, squared-age, log, log-difference, log-log and cumulative views. Each row
   * needs three numbers, and edits typed into the text area are what get parsed.
   */
  public void plot() 
  {    	
  	/*
  	*	Extract the data values from the data view
  	*/
  	StringBuffer old = new StringBuffer(dataView.getText());
    // nothing to plot before a file is opened or after File > New
    if (numlines == 0) return;
    
    // getDouble removes each number it reads from the buffer, so successive calls walk the text in
    // order: age, cases, population, row by row.
    owner.nobs=0;
    for (int i=0; i < numlines; i++) 
    { 
	      // The numbers are taken in file column order, so each line must list age, then cases,
	      // then population.
	      owner.t[i]=owner.getDouble(old);
	      owner.cases[i]=owner.getDouble(old);
	      owner.pop[i]=owner.getDouble(old);
	      // cases_adj starts unadjusted; the other views divide it later.
	      owner.cases_adj[i]=owner.cases[i];
	      owner.nobs++;
    }
    // the counts are unadjusted again, so no TOT, survival or report error file has divided them
    for(int j = 0; j < 50; j++){ owner.totView.divisor[j] = 1; owner.survivalView.divisor[j] = 1; owner.errorView.divisor[j] = 1; }
    
    // maxcases and maxt are recomputed from this file alone.
    owner.maxcases=0;
    owner.maxt=0;
  
    // Scans the rows just read, so the ages padded after an earlier file and its rows past
    // numlines do not count.
    for(int i=0; i<numlines;i++){
    	// Example: 12 cases among 40,000 people is 30 per 100,000; the largest such rate sets
    	// maxcases and ageAtMax.
    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
    	if(owner.maxcases < ratio){
    		owner.maxcases = ratio;
    		owner.ageAtMax = owner.t[i];
    		owner.ageAtMaxInt = i;
    	}
    	if(owner.maxt < owner.t[i])
    		owner.maxt = owner.t[i];
    }
    
    // set_maxt is fixed by the first plotted file, so every later plot keeps that file's x range.
    if(owner.first_time_maxt){
    	owner.set_maxt = owner.maxt;
    	owner.first_time_maxt = false;
    }

    // Fill the remaining ages in 5-year steps after the last data line
    double maxt_fill = owner.t[(numlines-1)];
    // Padding makes every later t[i] != 0.0 loop run through all 50 slots, not just the data rows.
    // The padded slots hold no cases or population, whatever an earlier, longer file left there.
    for(int k = numlines; k<50; k++){
    	// Example: a last age of 82.5 gives 87.5, 92.5 and so on up to slot 49.
    	maxt_fill+=5;
    	owner.t[k]=maxt_fill;
    	owner.cases[k]=0; owner.cases_adj[k]=0; owner.pop[k]=0;
    }
  
    /*
     *	Create panels displaying graphs
     */
    
    owner.graph.setStart(0.0,0.0);
    owner.graph.setXLabel("Age (years)");
    owner.graph.setYLabel("OBS(h,t) per 100,000");
    // One tenth of the largest rate, rounded, is both the tick step and a third of the headroom: a
    // maxcases of 347 gives steps of 35 and a y end of 452.
    int round_graph = Math.round(Math.round(owner.maxcases / 10.));
    owner.graph.setEnd(owner.set_maxt+30,owner.maxcases+round_graph*3);
    // Each line gets a 5-pixel yellow dot image as its point marker.
    BufferedImage image1 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr1 = image1.createGraphics();
    gr1.setColor(Color.yellow);
    gr1.fill(new Ellipse2D.Float(0,0,5,5));
    // dataLine keeps the index so BestFitWindow.plot can later remove these raw points.
    owner.dataLine = owner.graph.addLine(image1);
    owner.graph.setOffset(45,45);
    owner.graph.setInterval(10.,round_graph);
    owner.graph.calibrate();
    owner.graph.drawAxis();
    
    // The first 15 rows are plotted even with zero cases; past index 14 a zero count ends the
    // loop, which also stops it at the padded ages there since they hold no cases.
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
    
    // This loop and the next run over the padded ages as well, since they stop only at a zero age.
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
	    	// Log base 10 of the rate; a zero rate gives -Infinity.
	    	double logOfDouble = Math.log(logDouble)/Math.log(10);
	    	owner.graphLogLinear.addPoint(owner.dataLineLogLinear,owner.t[i],logOfDouble);
    }
    	
    // The running min and max set the y range of the log-difference view.
    double minLoggedValue = 0;
    double maxLoggedValue = 0;
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && !(owner.t[i]>85)); i++){
    		// Ages under 2.5 keep whatever loggedArray held before; a first row at 2.5 or above is
    		// set to 0.
    		if(!(owner.t[i]<2.5)){
    			if(i==0){
    				owner.loggedArray[i]=0;
    			}
    			else{
	    	    	double delta = owner.cases[i]*(100000 / owner.pop[i]);
	    			double deltaOfDouble = owner.cases[i-1]*(100000 / owner.pop[i-1]);
	    			// Per-year rise assuming rows 5 years apart. Example: 40 then 80 per 100,000
	    			// gives (80 - 40) / 5 = 8, whose log base 2 is 3.
	    			double diff = (delta - deltaOfDouble) / 5;
	    			owner.loggedArray[i] = Math.log(diff) / Math.log(2);
    			}
    		}
    		// Both bounds start at 0, so min is never above 0 and max never below 0. A zero step
    		// gives -Infinity and a falling one NaN; only finite values set the range.
    		if(Double.isFinite(owner.loggedArray[i])){
    			minLoggedValue = (Math.min(owner.loggedArray[i], minLoggedValue));
    			maxLoggedValue = (Math.max(owner.loggedArray[i], maxLoggedValue));
    		}
    }
    
    // Points are shifted up by |minLoggedValue| so the lowest value sits on the axis
    owner.graphLogLinear2.setStart(0.0,0.0);
    owner.graphLogLinear2.setXLabel("Age (years)");
    owner.graphLogLinear2.setYLabel("log(2) delta OBS*(t)/ delta t per 100,000");
    // The y end leaves room for the shift by |minLoggedValue|.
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
	    		// For rows 5 years apart, t[i] - 2.5 is the middle of the interval whose rise
	    		// loggedArray[i] holds.
	    		owner.graphLogLinear2.addPoint(owner.dataLineLogLinear2,owner.t[i]-2.5,owner.loggedArray[i]+Math.abs(minLoggedValue));
    }   
   
   double minLogLogValue = 0;
   double maxLogLogValue = 0;
    // logLogArray holds log base 10 of the rate itself, for ages from 2.5 through 95.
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
    		// A zero rate gives -Infinity and a padded slot NaN; only finite values set the range.
    		if(Double.isFinite(owner.logLogArray[i])){
    			minLogLogValue = (Math.min(owner.logLogArray[i], minLogLogValue));
    			maxLogLogValue = (Math.max(owner.logLogArray[i], maxLogLogValue));
    		}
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
    
   for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 && !(owner.t[i]>owner.maxt)); i++){
	    		if(owner.t[i]<2.5) continue;
	    		// The x value is log base 10 of the age less 2.5; points above maxt are not drawn.
	    		owner.graphLogLog.addPoint(owner.dataLineLogLog,(Math.log(owner.t[i]-2.5))/Math.log(10),owner.logLogArray[i]+Math.abs(minLogLogValue));
    }   
   
    // Sums the rates until the first NaN, which the first padded slot produces as 0 cases times
    // 100000 / 0 population, so cum covers the loaded rows.
    double cum = 0;
    for(int i=0; i<owner.t.length;i++){
    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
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
    // Example: a total of 2345 gives round_cum 23 and a y end of 2575.
    int round_cum = Math.round(Math.round(cum / 100.));
    owner.graphCumObs.setEnd(owner.maxt+20,cum+round_cum*10);
    BufferedImage image6 = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D gr6 = image6.createGraphics();
    gr6.setColor(Color.yellow);
    gr6.fill(new Ellipse2D.Float(0,0,5,5));
    // This line reuses image1, the first view's marker.
    owner.cumObsLine = owner.graphCumObs.addLine(image1);
    owner.graphCumObs.setOffset(45,45);
    owner.graphCumObs.setInterval(10.,round_graph*5);
    owner.graphCumObs.calibrate();
    owner.graphCumObs.drawAxis();
    
    double cumulative = 0;
    // The running sum is drawn at each age until the first zero age.
    for(int i=0; (i<owner.t.length && owner.t[i] !=0.0 ); i++){
	    	double ratio = owner.cases[i]*(100000 / owner.pop[i]);
	    	cumulative += ratio;
	    	owner.graphCumObs.addPoint(owner.cumObsLine,owner.t[i],cumulative);
   	}
  }
  
  /**
   * Fills the Quick View from estimate and the Alpha-Beta table from loggedArray; the Data File
   * Next button calls this before switching tabs.
   */
  public void next() {
    // estimate returns, in order, the local log slopes, the local slopes, the deta values, the
    // maximum slope and the maximum deta.
    Vector v = owner.estimate(owner.t, owner.cases, owner.pop);
    double slp[] = (double[]) v.get(0);
    double slope[] = (double[]) v.get(1);
    double detaval[] = (double[]) v.get(2);
    // The maximum slope is shown as its first four characters plus any exponent, e.g. 2.3456E-5 as
    // 2.34E-5; without an exponent it is cut at the decimal point, e.g. 12.7 as 12.
    String maxS = new StringBuffer().append(v.get(3)).append("").toString();
    int ESlocE = maxS.lastIndexOf("E");
    int ESlocPeriod = maxS.lastIndexOf(".");
    if(ESlocE>0)
    	owner.estimateWindow.maxSlope.setText(maxS.substring(0,4)+maxS.substring(ESlocE));
    else if(ESlocPeriod>0)
    	owner.estimateWindow.maxSlope.setText(maxS.substring(0,ESlocPeriod));
    else
    	owner.estimateWindow.maxSlope.setText(new StringBuffer().append(v.get(3)).append("").toString().substring(0,6));
    // maxDeta shows the first four characters, e.g. 57.1234 as 57.1, and needs a string at least
    // four characters long.
    owner.estimateWindow.maxDeta.setText(new StringBuffer().append(v.get(4)).append("").toString().substring(0,4));
    owner.estimateWindow.maxSlope.setCaretPosition(0);
    owner.estimateWindow.maxDeta.setCaretPosition(0);
    owner.estimateWindow.entryTable.updateTable(slp,slope,detaval);
    owner.estimateLogWindow.entryTable.updateTable(owner.t, owner.loggedArray);
  }
 }

    /**
     * Table of mu2Array values with a Calculate Mu button that becomes active when exactly two
     * rows are checked; the result sets the alminbe bounds of BestFitWindow.
     */
    static class EstimateMu2Window extends JPanel 
	{
		JPanel directions = new JPanel();
		JTable entryView = null;
		EntryTable entryTable= new EntryTable(this);
		JButton estimate2 = new JButton("Calculate Mu");
		DoubleNumberField aminusb = new DoubleNumberField(0.0,5);
		DoubleNumberField sdMU=new DoubleNumberField(0.0,5);
		/**
		 * Number of rows currently checked, kept by the table's setValueAt and reset to 0 when the
		 * table is refilled.
		 */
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
			// before reading mu2Array and t. The result is the change in mu2Array between the two
			// selected rows divided by the change in the squared ages.
			double mu2 = (fit.mu2Array[(int)selspace.getY()+2] - fit.mu2Array[(int)selspace.getX()+2])/(Math.pow(fit.t[(int)selspace.getY()+2],2) - Math.pow(fit.t[(int)selspace.getX()+2],2));
			aminusb.setText(truncString(String.valueOf(mu2),4));
			double sum=0;
			int count=0;
			for (int i = (int)selspace.getX()+2; i<((int)selspace.getY()+2); i++)
			{
				// Each term compares one interval's slope of mu2Array against squared age with the
				// overall value.
				sum += Math.pow((fit.mu2Array[i+1]-fit.mu2Array[i])/(Math.pow(fit.t[i+1],2)-Math.pow(fit.t[i],2)) - mu2,2);
				count++;
			}
			// Twice the sample standard deviation of the per-interval slopes; rows next to each
			// other give count 1 and a zero divisor.
			double sd=2*Math.sqrt(sum/(count-1));
			sdMU.setText(truncString(String.valueOf(sd),4));
			// The fit bounds become mu2 minus and plus that spread and are copied into the Find
			// Fits boxes.
			fit.alminbel=mu2-sd;
			fit.alminbeu=mu2+sd;
			fit.bestFitWindow.setMU(fit.alminbel, fit.alminbeu);
		}

		
		/**
		 * Table model for EstimateMu2Window with Age, Value and a Select check box per row.
		 */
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
				// Rows start at array index 2 and stop at the first zero age or zero value.
				for (int i = 0;i+2<mu.length && (t[i+2] != 0 && mu[i+2]!=0);i++, newRowCount++) 
				{
					data[i][0] = String.valueOf(owner.fit.t[i+2]-2.5);
					data[i][1] = String.valueOf(mu[i+2]);
					// A Boolean in the last column makes getColumnClass report Boolean, so the
					// JTable draws a check box there.
					data[i][2] = new Boolean(false);
				}		
				rowCount = newRowCount;
				// the new rows start unchecked
				owner.checkcount = 0;
				owner.estimate2.setEnabled(false);
				fireTableDataChanged();
			}
	
			/**
			 * Returns the first two checked rows as x and y, (0,0) when none is checked, scanning
			 * nobs rows.
			 */
			public Point getSelIndex()
			{
				int loopobs = owner.fit.nobs;
				int x=0,y=0;
				boolean firstFound = false;
				for (int i=0;i<loopobs;i++)
				{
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

			/**
			 * The class is taken from row 0, so the table must hold a row when the JTable asks.
			 */
			public Class getColumnClass(int c) 
			{
				return getValueAt(0, c).getClass();
			}

			public void setValueAt(Object value, int row, int col) 
			{
				data[row][col] = (Boolean)value;
				Boolean test = (Boolean)value;
				if (test.equals(new Boolean(false))) {owner.checkcount--;}
				else if (test.equals(new Boolean(true))) {owner.checkcount++;}
				// The button is active only while exactly two rows are checked.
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
	
   /**
    * Loads a second data file, pairs its rates with the first file's by age, and builds the ratio
    * and its band for the ratio views.
    */
   public static class DataFileView2 extends javax.swing.JPanel {
	JScrollPane scrollPane = null;
        JTextArea dataView = new JTextArea();
        JLabel filename = new JLabel("File Name");
        int numlines = 0;

        WholeNumberField xstartbox;
        WholeNumberField xendbox;
        WholeNumberField ystartbox;
        WholeNumberField yendbox;

        /**
         * Filled by updateAndShowFile and shared by reference through the Ratio_global fields, so
         * later loads into this panel change what those fields show.
         */
        ArrayList Ratio = new ArrayList();
        ArrayList Ratio_plus_dev = new ArrayList();
        ArrayList Ratio_minus_dev = new ArrayList();
        ArrayList Variance = new ArrayList();
        
        double normalizedIncidents1;
        double normalizedIncidents2;
        
        	/**
        	 * minRatio and maxRatio track the ratio over ages between 40 and 90 as rows are read.
        	 */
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
	        	// Counted the same way as in the first data view: the first line read below and
	        	// each further line.
	        	numlines = 1;
				filename.setText(file.getName());
				BufferedReader input = new BufferedReader(new FileReader(file));
				String headers = input.readLine();
				String line = new String();
				
				String table = "";
				
				// Two header lines without digits come first, since the numbers are parsed back
				// out of this text.
				table = " Age              Incidence              Population\n------       ----------          -------------\n"+headers;

				while((line = input.readLine()) != null)
                {
                	numlines++;
                	table = table + "\n";
                	table = table + line;
                }
                input.close();
                table = table + "\n";
                dataView.setText(table);
                dataView.setCaretPosition(0);
        		
        		StringBuffer sb = new StringBuffer(dataView.getText());
        		
        		// t2, cases2 and pop2 receive age, cases and population from each line.
        		fit.nobs2 = 0;
        		for(int i=0; i<numlines; i++)
    			{
        			fit.t2[i] = fit.getDouble(sb);
        			fit.cases2[i] = fit.getDouble(sb);
        			fit.pop2[i] = fit.getDouble(sb);
        			fit.nobs2++;
        			
        		}
        		
        		// Finds index of where the ages from population 1 lines up with population 2
        		
        		int t1Index0 = 0;
        		// Finds the offset between the two age lists. If the first file starts no later,
        		// t1Index0 is the index in t2 of t[0]; otherwise it is the index in t of t2[0].
        		// Example: t from 2.5 and t2 from 7.5 give t1Index0 = 1 in t, so t[i + 1] pairs
        		// with t2[i].
        		boolean t2GreaterThant1 = false;
        		
        		if (fit.t[0] >= fit.t2[0]) { t2GreaterThant1 = true; }
        		
        		if (t2GreaterThant1)
        		{
        			// When no exact match is found the index ends at 50 and the loop below runs no
        			// times.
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
        		// With an offset of 1 this runs up to 48 times; it also stops at the first zero
        		// age in t.
        		for (int i=0; i<minIndex - t1Index0 -1; i++)
        		{
        						
					if (fit.t[i] == 0) {break;}

					if (t2GreaterThant1){
						// Both counts are turned into rates per 100,000 before their ratio is
						// taken.
						normalizedIncidents1 = ((fit.cases[i])*(100000/fit.pop[i]));
						normalizedIncidents2 = ((fit.cases2[i+t1Index0])*(100000/fit.pop2[i+t1Index0]));
						// add(i, value) inserts at index i; on a first load the lists are empty
						// and this appends in order.
						Ratio.add(i,new Double(normalizedIncidents1/normalizedIncidents2));	
						
						// The variance of the ratio is the sum of four terms built from both case
						// counts and both populations.
						Variance.add(i,new Double((((fit.cases[i])*Math.pow((fit.pop2[i+t1Index0]),2))/((Math.pow(fit.pop[i],2))*(Math.pow(fit.cases2[i+t1Index0],2)))) + 
								    (((Math.pow(fit.cases[i],2))*(Math.pow(fit.pop2[i+t1Index0],2)))/((Math.pow(fit.pop[i],3))*(Math.pow(fit.cases2[i+t1Index0],2)))) +
								    (((Math.pow(fit.cases[i],2))*(Math.pow(fit.pop2[i+t1Index0],2)))/((Math.pow(fit.pop[i],2))*(Math.pow(fit.cases2[i+t1Index0],3)))) +
								    (((Math.pow(fit.cases[i],2))*(fit.pop2[i+t1Index0]))/((Math.pow(fit.pop[i],2))*(Math.pow(fit.cases2[i+t1Index0],2))))));
						Ratio_plus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() + (2*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
						Ratio_minus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() - (2*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
				
						// When a new minimum is found maxRatio is reset to it, so maxRatio ends as
						// the largest value after the last minimum: 1.2, 0.9, 1.1 leave min 0.9
						// and max 1.1.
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
						// Same computation with the offset applied to the first file's index
						// instead.
						normalizedIncidents1 = ((fit.cases[i+t1Index0])*(100000/fit.pop[i+t1Index0]));
						normalizedIncidents2 = ((fit.cases2[i])*(100000/fit.pop2[i]));
						Ratio.add(i,new Double(normalizedIncidents1/normalizedIncidents2));	
						
						Variance.add(i,new Double((((fit.cases[i+t1Index0])*Math.pow((fit.pop2[i]),2))/((Math.pow(fit.pop[i+t1Index0],2))*(Math.pow(fit.cases2[i],2)))) + 
							    (((Math.pow(fit.cases[i+t1Index0],2))*(Math.pow(fit.pop2[i],2)))/((Math.pow(fit.pop[i+t1Index0],3))*(Math.pow(fit.cases2[i],2)))) +
							    (((Math.pow(fit.cases[i+t1Index0],2))*(Math.pow(fit.pop2[i],2)))/((Math.pow(fit.pop[i+t1Index0],2))*(Math.pow(fit.cases2[i],3)))) +
							    (((Math.pow(fit.cases[i+t1Index0],2))*(fit.pop2[i]))/((Math.pow(fit.pop[i+t1Index0],2))*(Math.pow(fit.cases2[i],2))))));
						// As in the other branch, the band is the ratio plus or minus 2 square roots of
						// the variance.
						Ratio_plus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() + (2*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
						Ratio_minus_dev.add (i, new Double((((Double)Ratio.get(i)).doubleValue() - (2*Math.sqrt(((Double)Variance.get(i)).doubleValue())))));
					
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
			
	/**
	 * Adds 50 - numlines lines to the main graph, each drawing every population 2 rate per 100,000
	 * up to the first zero age with a red marker.
	 */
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
    	// New fields replace the frame's shared scale fields; the ratio plot reads them when
    	// Create Graph is pressed.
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
        
    /**
     * Builds a new graph frame with the ratio in green and the band above and below in blue;
     * setScale must have created the scale fields first.
     */
    public void plotRatio()
    {
    	JFrame ratioPlot = new JFrame("Ratio");
    	
    	GraphWindow ratioPlotARL = new GraphWindow(400,400);
		
		// Start and end come from the shared scale fields.
		ratioPlotARL.setStart(fit.xstartBox.getValue(),fit.ystartBox.getValue());
      	ratioPlotARL.setXLabel("Age (years)");
      	ratioPlotARL.setYLabel("Ratio OBS1 / OBS2");
		ratioPlotARL.setEnd(fit.xendBox.getValue(),fit.yendBox.getValue());
		
		//Create the ratio line plot
		
		BufferedImage ratioImage = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D ratioGraphics = ratioImage.createGraphics();
		ratioGraphics.setColor(Color.green);
		ratioGraphics.fill(new Ellipse2D.Float(0,0,5,5));
		int lineRef = ratioPlotARL.addLine(ratioImage);
		
 		ratioPlotARL.setOffset(45,45);
		
		ratioPlotARL.setInterval(Math.round(Math.round(fit.xendBox.getValue()/10)),.1);
		
		ratioPlotARL.calibrate();
		ratioPlotARL.drawAxis();

		BufferedImage plusImage = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D plusGraphics = plusImage.createGraphics();
		plusGraphics.setColor(Color.blue);
		plusGraphics.fill(new Ellipse2D.Float(0,0,5,5));
		int lineRef2 = ratioPlotARL.addLine(plusImage);		
		
		BufferedImage minusImage = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		Graphics2D minusGraphics = minusImage.createGraphics();
		minusGraphics.setColor(Color.blue);
		minusGraphics.fill(new Ellipse2D.Float(0,0,5,5));
		int lineRef3 = ratioPlotARL.addLine(minusImage);

		// Finds index of where the ages from population 1 lines up with population 2
		
		int t1Index0 = 0;
		boolean t2GreaterThant1 = false;
		
		// Same age alignment as updateAndShowFile, repeated here to place each ratio at its age.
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
			
			// Ratio[i] is for age t[i], or t[i + t1Index0] when population 2 starts later
			double age = fit.t[t2GreaterThant1 ? i : i + t1Index0];
			ratioPlotARL.addPoint(lineRef,age,((Double)Ratio.get(i)).doubleValue());
			ratioPlotARL.addPoint(lineRef2,age,((Double)Ratio_plus_dev.get(i)).doubleValue());
			ratioPlotARL.addPoint(lineRef3,age,((Double)Ratio_minus_dev.get(i)).doubleValue());
			
		}
		
		//Make them available outside of this panel
	
		fit.Ratio_global = Ratio;
		fit.Variance_global = Variance;
		
		ratioPlot.getContentPane().add(ratioPlotARL);
		ratioPlot.setSize(450,450);
    	ratioPlot.setVisible(true);
    }

	}

    
    /**
     * Loads a report error file and divides cases_adj by each reported fraction at matching ages,
     * recording it in divisor so a later load can undo it.
     */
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
    // what this view's last file divided cases_adj by at each index of t, 1 where it divided nothing
    double[] divisor = new double[50];
    
	    
	ErrorView(Fit fit){
	    owner = fit;
	    // All divisors start at 1, meaning nothing is divided yet.
	    for(int j = 0; j < divisor.length; j++) divisor[j] = 1;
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
	
	void updateAndShowFile(File openFile){
	    try {
		
		numlines = 1;
		filename.setText(openFile.getName());
		BufferedReader fileIn = new BufferedReader(new FileReader(openFile));
		
		
		
		String line = fileIn.readLine();
		String text = new String("");
		text = " Birth Year                          Reporting Error (%)\n----------------                     --------------------------\n" + line;
		line = fileIn.readLine();
		while(line != null) {
		
		    numlines++;
		    text = text + "\n";
		    text = text + line;
		    
		    line = fileIn.readLine();
		    
		}
		fileIn.close();
		text = text + "\n";
		
		dataView.setText(text);
		dataView.setCaretPosition(0);
		
		// each line holds a birth year and its reporting error; matching case counts are scaled by it
		StringBuffer dataOut = new StringBuffer(dataView.getText());
		// A file opened again in this view replaces its earlier adjustment instead of adding to it.
		for(int j = 0; j < owner.t.length; j++){ owner.cases_adj[j] = owner.cases_adj[j] * divisor[j]; divisor[j] = 1; }
		for(int i = 0; i < numlines; i++){
		    // Each line gives the year and then its reporting fraction, read in that order.
		    owner.report_error_year[i] = owner.getDouble(dataOut);
		    owner.reportError[i] = owner.getDouble(dataOut);
		    for(int j = 0 ; j < owner.t.length; j++){
			// cases_adj is divided in place, and a row matches a t entry only by exact double
			// equality, so a year applies only when it equals a t value exactly. Example: 120
			// cases with a reporting error of 0.8 become 150.
			if(owner.report_error_year[i] == owner.t[j]) { owner.cases_adj[j] =  owner.cases_adj[j] / owner.reportError[i]; divisor[j] = divisor[j] * owner.reportError[i]; }
		    }
		    
		    
		    
		}
		
		

		
	    } catch (Exception ex) {
		ex.printStackTrace();
		return;
	    }
	    
	}
	
	/**
	 * Needs setScale to have created the scale fields; plots each year's fraction until the first
	 * zero year.
	 */
	public void plot(){
           
        	 JFrame dataWindow = new JFrame("Error Data");
		GraphWindow original = new GraphWindow(400,400);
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
               
                
            
                   for(int i = 0; i < owner.report_error_year.length; i++){
                       if(owner.report_error_year[i] == 0) break;
                       original.addPoint(i1,owner.report_error_year[i],owner.reportError[i]);
                   }
                      
        	 dataWindow.getContentPane().add(original);
        	 
        	 dataWindow.setSize(450, 450);
        	 dataWindow.setVisible(true);
        }
        
        public void setScale(){
	   
	    owner.xstartBox = new WholeNumberField(0,5);
	    owner.xendBox = new WholeNumberField(105,5);
	    
	    owner.ystartBox = new WholeNumberField(0,5);
	    // The y range defaults to 0 to 1, the range of a fraction.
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
	
	
	    plotData.setActionCommand("ErrorPlotData.Plot");
	    plotData.addActionListener(owner.tabbedPaneListener);	
	    scalePane.add(plotData);
	    
	    
	    
	    setScale.getContentPane().add(scalePane);
	    
	    setScale.setSize(200,200);
	    setScale.setVisible(true);
	    
	
    }
       
	
    }
    
	 /**
	  * Loads total mortality by age, turns it into a rate, and divides cases_adj by one minus that
	  * rate at matching ages.
	  */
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
    // what this view's last file divided cases_adj by at each index of t, 1 where it divided nothing
    double[] divisor = new double[50];
    
	    
	TOTView(Fit fit){
	    owner = fit;
	    for(int j = 0; j < divisor.length; j++) divisor[j] = 1;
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
		fileIn.close();
		text = text + "\n";
		
		dataView.setText(text);
		dataView.setCaretPosition(0);
		
		// each line holds age, mortality and population; mortality is turned into a rate
		StringBuffer dataOut = new StringBuffer(dataView.getText());
		// A file opened again in this view replaces its earlier adjustment instead of adding to it.
		for(int j = 0; j < owner.t.length; j++){ owner.cases_adj[j] = owner.cases_adj[j] * divisor[j]; divisor[j] = 1; }
		for(int i = 0; i < numlines; i++){
		    // Each line gives age, deaths and population in that order.
		    owner.tot_age[i] = owner.getDouble(dataOut);
		    owner.tot[i] = owner.getDouble(dataOut);
		    owner.tot_pop[i] = owner.getDouble(dataOut);
		    // Example: 1200 deaths among 10,000 give 0.12, so 88 cases at that age become 88 /
		    // 0.88 = 100.
		    owner.tot[i] = owner.tot[i]/owner.tot_pop[i];
		    for(int j = 0 ; j < owner.t.length; j++){
			// Like the other loaders, this divides cases_adj in place, so it compounds with the
			// loads of the other two views.
			if(owner.tot_age[i] == owner.t[j]) { owner.cases_adj[j] =  owner.cases_adj[j] / (1 - owner.tot[i]); divisor[j] = divisor[j] * (1 - owner.tot[i]); }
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
            
                
            
                   // Plots the rate at each age until the first zero age.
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
	
	
	    plotData.setActionCommand("SetScaleTOT.Plot");
	    plotData.addActionListener(owner.tabbedPaneListener);	
	    scalePane.add(plotData);
	    
	    
	    
	    setScale.getContentPane().add(scalePane);
	    
	    setScale.setSize(200,200);
	    setScale.setVisible(true);
	    
	
    }
       
     
	
    }
	
	
     /**
      * Loads survival fractions by age and divides cases_adj by one minus each fraction at
      * matching ages; a fraction of 1 divides by zero.
      */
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
    // what this view's last file divided cases_adj by at each index of t, 1 where it divided nothing
    double[] divisor = new double[50];
    
	    
	SurvivalView(Fit fit){
	    owner = fit;
	    for(int j = 0; j < divisor.length; j++) divisor[j] = 1;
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
		fileIn.close();
		text = text + "\n";
		
		dataView.setText(text);
		dataView.setCaretPosition(0);
		
		// each line holds an age and its survival fraction; matching case counts are scaled by it
		StringBuffer dataOut = new StringBuffer(dataView.getText());
		// A file opened again in this view replaces its earlier adjustment instead of adding to it.
		for(int j = 0; j < owner.t.length; j++){ owner.cases_adj[j] = owner.cases_adj[j] * divisor[j]; divisor[j] = 1; }
		for(int i = 0; i < numlines; i++){
		    owner.survival_age[i] = owner.getDouble(dataOut);
		    owner.survivalFraction[i] = owner.getDouble(dataOut);
		    for(int j = 0 ; j < owner.t.length; j++){
			// Example: a fraction of 0.2 turns 80 cases into 100. The survivalFraction values also
			// enter every model value through (1 - survivalFraction[i]).
			if(owner.survival_age[i] == owner.t[j]) { owner.cases_adj[j] =  owner.cases_adj[j] / (1 - owner.survivalFraction[i]); divisor[j] = divisor[j] * (1 - owner.survivalFraction[i]); }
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
	
	
	    plotData.setActionCommand("SurvivalViewData.Plot");
	    plotData.addActionListener(owner.tabbedPaneListener);	
	    scalePane.add(plotData);
	    
	    
	    
	    setScale.getContentPane().add(scalePane);
	    
	    setScale.setSize(200,200);
	    setScale.setVisible(true);
	    
	
    }
       
     
	
    }
    
     
   /**
    * Panel showing a model table; the Single Fits Show Data button fills it and places it in a new
    * frame.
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
	 * Table model with a Variance column that lists t, Ratio_global and Variance_global; the
	 * arrays passed to updateTable are not read.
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

	    
	    /**
	     * Fills nobs + extension rows, so both ratio lists need at least that many entries.
	     */
	    public void updateTable(double[] t, double[] ratio){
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
		
		// the editable Variance column holds text, so the edited text is kept as it is
		data[row][col] = value;
		fireTableCellUpdated(row, col);	
    }
    
    public boolean isCellEditable(int row,int col) {
		
		if(col == 2) return true;
			else return false;
    }


	    
	    
	}
	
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

	    
	    /**
	     * Fills nobs + extension rows with each age and the model value, Pobs times Frac over the
	     * survival-weighted term, the expression the fit plots scale by ymax, so it reflects the
	     * last twostage call's parameters; the arrays passed in are not read.
	     */
	    public void updateTable(double[] t, double[] ratio){
		Fit fit = window.owner;
		data = new Object[fit.nobs+fit.extension][2];
		int i;
		for(i = 0; i < fit.nobs+fit.extension; i++){
		    
		    data[i][0] = String.valueOf(fit.t[i]);
		    // truncString keeps four decimals.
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
		fireTableCellUpdated(row, col);	
    }
    
    public boolean isCellEditable(int row,int col) {
		
		if(col == 2) return true;
			else return false;
    }


	    
	    
	}
	
   }


    /**
     * Quick Alpha-Beta View: lists loggedArray from array index 2 and, for two checked rows,
     * computes the average per-year change between them as alminbe and sets the Find Fits bounds
     * to it plus or minus twice the spread.
     */
    static class EstimateLogWindow extends JPanel {
        JPanel directions;
        JTable entryView = null;
        EntryTable entryTable;
        JButton estimate;
        JButton next;
        DoubleNumberField aminusb;
        DoubleNumberField sdMU;
        /**
         * Checked rows in the table; the button works only at exactly 2.
         */
        int checkcount;
        private final Fit owner;

        /**
         *  Constructor for the EstimateLogWindow object
         */
        EstimateLogWindow(Fit _owner) {
          owner = _owner;
            directions = new JPanel();
            entryTable = new EntryTable(this);
            estimate = new JButton("Calculate Alpha - Beta");
            next = new JButton("Next >>");
            aminusb = new DoubleNumberField(0.0, 5);
            sdMU = new DoubleNumberField(0.0, 5);
            checkcount = 0;

            entryView = new JTable(entryTable);
            entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));
            add(new JScrollPane(entryView));


            JPanel statsPanel = new JPanel();
            statsPanel.setLayout(new GridLayout(1, 3));
            statsPanel.add(createEastWestPanel(new JLabel("Alpha-Beta"), aminusb));
            statsPanel.add(createEastWestPanel(new JLabel("2 SD of Alpha-Beta"), sdMU));
            add(statsPanel);

            JPanel buttonPanel = new JPanel();
            estimate.addActionListener(owner.tabbedPaneListener);
            estimate.setActionCommand("EstimateLogWindow.Estimate");
            buttonPanel.add(estimate);
            next.addActionListener(owner.tabbedPaneListener);
            next.setActionCommand("EstimateLogWindow.Next");
            buttonPanel.add(next);
            add(buttonPanel);

            estimate.setEnabled(false);
        }


        void clearAll() {
            aminusb.setText("");
            sdMU.setText("");
            entryTable.rowCount = 0;
            entryTable.data = null;
        }


        /**
         * Row r of the table shows loggedArray[r + 2], so both indices are shifted by 2.
         */
        void calculateMU(Point p) {
            double total = (owner.loggedArray[(int) p.getY() + 2] - owner.loggedArray[(int) p.getX() + 2]);

            // Rows are taken as 5 years apart, so the change is divided by 5 per row. Example:
            // rows 3 and 7 holding 4.0 and 6.0 give 2.0 / 20 = 0.1.
            double rawMU = total / (5.0 * (p.getY() - p.getX()));
            aminusb.setText(truncString(String.valueOf(rawMU), 4));

            double rawSigma = 0.0;
            int dataPoints = 0;
            // Each interval's own slope is compared with that average.
            for (int i = (int) p.getX() + 2; i < (int) p.getY() + 2; i++) {
                rawSigma += Math.pow((((owner.loggedArray[i + 1] - owner.loggedArray[i]) / 5.0) - rawMU), 2);
                dataPoints += 1;
            }

            // Twice the sample standard deviation; adjacent rows give one interval and a zero
            // divisor.
            rawSigma = 2.0 * Math.sqrt((rawSigma / (dataPoints - 1)));
            sdMU.setText(truncString(String.valueOf(rawSigma), 4));

            // These bounds are what the next search uses once setBounds reads the boxes.
            owner.alminbel = rawMU - rawSigma;
            owner.alminbeu = rawMU + rawSigma;


            owner.bestFitWindow.setMU(owner.alminbel, owner.alminbeu);
        }


        public static class EntryTable extends AbstractTableModel {
            Vector columnNames;
            int rowCount;
            Object[][] data;
            private final EstimateLogWindow estimateWindow;


            /**
             *  Constructor for the EntryTable object
             */
            public EntryTable(EstimateLogWindow _estimateWindow) {
                estimateWindow = _estimateWindow;
                columnNames = new Vector();
                rowCount = 0;
                columnNames.add("Age");
                columnNames.add("Value");
                columnNames.add("Select");
            }

            public void updateTable(double[] time, double[] amounts) {
                data = new Object[amounts.length][3];
                int i = 0;
                // Stops at the first zero age or zero value; rows are labelled with the age less
                // 2.5.
                for (; (((i + 2) < amounts.length) && (time[i + 2] != 0)) && (amounts[i + 2] != 0); i++) {
                    data[i][0] = String.valueOf(estimateWindow.owner.t[i + 2] - 2.5);
                    data[i][1] = String.valueOf(amounts[i + 2]);
                    data[i][2] = new Boolean(false);
                }
                rowCount = i;
                // the new rows start unchecked
                estimateWindow.checkcount = 0;
                estimateWindow.estimate.setEnabled(false);
                fireTableDataChanged();
            }


            /**
             * Returns the first two checked rows, with -1 for a missing row.
             */
            public Point getSelIndex() {
                int low = -1;
                int up = -1;

                for (int i = 0; i < estimateWindow.owner.nobs; i++) {
                    if (data[i][2].equals(new Boolean(true))){
                        if (low != -1) {
                            up = i;
                            break;
                        }
                        else {
                            low = i;
                        }
                    }

                }
                return (new Point(low, up));
            }


            /**
             *  Gets the columnCount attribute of the EntryTable object
             *
             * @return    The columnCount value
             */
            public int getColumnCount() {
                return columnNames.size();
            }


            /**
             *  Gets the rowCount attribute of the EntryTable object
             *
             * @return    The rowCount value
             */
            public int getRowCount() {
                return rowCount;
            }


            /**
             *  Gets the columnName attribute of the EntryTable object
             *
             * @param  col  the column
             * @return      The columnName value
             */
            public String getColumnName(int col) {
                return (String) columnNames.get(col);
            }


            /**
             *  Gets value at the specified row and column.
             *
             * @param  row  the desired row
             * @param  col  the desired column
             * @return      The valueAt
             */
            public Object getValueAt(int row, int col) {
                return data[row][col];
            }


            /**
             *  Gets the cell's Class
             *
             * @param  col  the column
             * @return      The columnClass value
             */
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }


            public void setValueAt(Object value, int row, int col) {
                data[row][col] = (Boolean) value;
                Boolean b = (Boolean) value;
                if (b.equals(new Boolean(false))) {
                    estimateWindow.checkcount--;
                }
                else if (b.equals(new Boolean(true))) {
                    estimateWindow.checkcount++;
                }

                if (estimateWindow.checkcount == 2) {
                    estimateWindow.estimate.setEnabled(true);
                }
                else {
                    estimateWindow.estimate.setEnabled(false);
                }

                fireTableCellUpdated(row, col);
            }


            /**
             *  Tells whether a cell is editable or not
             *
             * @param  row  row of cell
             * @param  col  column of cell
             * @return      whether it is editable
             */
            public boolean isCellEditable(int row, int col) {
                if (col == 2) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
    }


    /**
     * Panel for the ratio table of the two data files, shown by Data File 2's Show Ratio Data
     * button.
     */
    static class DataWindow2 extends JPanel {
        JPanel directions;
        EntryTable entryTable;
        JTable entryView = null;
        private final Fit owner;

        /**
         *  Constructor for the DataWindow2 object
         */
        DataWindow2(Fit _owner) {
          owner = _owner;
          directions = new JPanel();
          entryTable = new EntryTable(this);
          entryView = new JTable(entryTable);
          entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));
          add(new JScrollPane(entryView));
        }


        void clearAll() {
            entryTable.rowCount = 0;
            entryTable.data = null;
        }


        public static class EntryTable extends AbstractTableModel {
          Vector columnNames;
          int rowCount;
          Object[][] data;
          private final DataWindow2 dataWindow;

            /**
             *  Constructor for the EntryTable object
             */
            public EntryTable(DataWindow2 _dataWindow) {
              dataWindow = _dataWindow;
              columnNames = new Vector();
              rowCount = 0;
              columnNames.add("Age");
              columnNames.add("Ratio (OBS1/OBS2)");
              columnNames.add("Std Dev");
            }

            public void updateTable(double[] time, double[] amounts) {
              data = new Object[dataWindow.owner.nobs + dataWindow.owner.extension][3];
              int i = 0;
              // Ratio_global[i] is for age t[i + offset]; offset is where t2[0] falls in t when
              // population 2 starts later, else 0.
              int offset = 0;
              if (dataWindow.owner.t[0] < dataWindow.owner.t2[0])
                for (offset = 0; offset < dataWindow.owner.t.length; offset++)
                  if (dataWindow.owner.t[offset] == dataWindow.owner.t2[0]) break;
              // Stops after nobs + extension rows or at age 106.
              for (; i < dataWindow.owner.nobs + dataWindow.owner.extension && dataWindow.owner.t[i + offset] < 106; i++) {
                data[i][0] = String.valueOf(dataWindow.owner.t[i + offset]);
                data[i][1] = truncString(String.valueOf(((Double) dataWindow.owner.Ratio_global.get(i)).doubleValue()), 3);
                // The column shows the square root of the variance.
                data[i][2] = truncString(String.valueOf(Math.sqrt(((Double) dataWindow.owner.Variance_global.get(i)))), 3);
              }
              rowCount = i;
              fireTableDataChanged();
            }


            public Point getSelIndex(){
                int low=-1;
                int up=-1;

                for (int i=0; i<dataWindow.owner.nobs; i++){
                    if (data[i][2].equals(new Boolean(true))){
                        if (low != -1){
                            up=i;
                            break;
                        }
                        else low=i;
                    }

                }

                return(new Point(low,up));
            }


            /**
             *  Gets the columnCount attribute of the EntryTable object
             *
             * @return    The columnCount value
             */
            public int getColumnCount() {
                return columnNames.size();
            }


            /**
             *  Gets the rowCount attribute of the EntryTable object
             *
             * @return    The rowCount value
             */
            public int getRowCount() {
                return rowCount;
            }


            /**
             *  Gets the columnName attribute of the EntryTable object
             *
             * @param  col  the column
             * @return      The columnName value
             */
            public String getColumnName(int col) {
                return (String) columnNames.get(col);
            }


            /**
             *  Gets value at the specified row and column.
             *
             * @param  row  the desired row
             * @param  col  the desired column
             * @return      The valueAt
             */
            public Object getValueAt(int row, int col) {
                return data[row][col];
            }


            /**
             *  Gets the cell's Class
             *
             * @param  col  the column
             * @return      The columnClass value
             */
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }


            public void setValueAt(Object value, int row, int col) {
                // the editable Std Dev column holds text, so the edited text is kept as it is
                data[row][col] = value;

                fireTableCellUpdated(row, col);
            }


            /**
             *  Tells whether a cell is editable or not
             *
             * @param  row  row of cell
             * @param  col  column of cell
             * @return      whether it is editable
             */
            public boolean isCellEditable(int row, int col) {
                if (col == 2) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
    }
    /**
     * Group Fits tab: each row is a parameter set with a population share. Selecting a row redraws
     * it on the panel's own graph line, Plot All draws the sum over all rows, and the buttons
     * spread a parameter or the population across rows.
     */
    static class GroupFitWindow extends JPanel implements ActionListener {

        JLabel directions;
        EntryTable entryTable;
        JTable entryView = null;
        WholeNumberField lines;
        DoubleNumberField min;
        DoubleNumberField max;
        JComboBox box = null;
        JPopupMenu menu = null;
        /**
         * Main graph line reserved for the selected row; removed and redrawn on every selection.
         */
        int lineNumber = 0;
        boolean graphFullSize = false;
        private final Fit owner;

        /**
         *  Constructor for the GroupFitWindow object
         */
        GroupFitWindow(Fit _owner) {
            super();
            owner = _owner;
            directions = new JLabel("Vary Parameters Among Subpopulations.");
            entryTable = new EntryTable(this);
            entryView = null;
            lines = new WholeNumberField(10, 3);
            min = new DoubleNumberField(0.0, 5);
            max = new DoubleNumberField(0.0, 5);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(directions);

            // Menu texts must equal the strings PopupMenuListener compares; DIVISION becomes a
            // separator.
            Vector popupEntries = new Vector();
            popupEntries.add("Add Blank Line");
            popupEntries.add("Re-run Best Fits with this line");
            popupEntries.add("Copy Line");
            popupEntries.add("Add Line to A-B Mod Window");
            popupEntries.add("DIVISION");
            popupEntries.add("Delete Line");
            popupEntries.add("Remove All Lines");
            menu = createPopupMenu(popupEntries, new PopupMenuListener());


            entryView = new JTable(entryTable);
            entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));
            entryView.addMouseListener(new PopupListener(owner,menu));
            // The table model also listens to row selection, which triggers tempPlot.
            entryView.getSelectionModel().addListSelectionListener(entryTable);
            add(new JScrollPane(entryView));
            JButton equalizeButton = new JButton("Equalize Sub-pops");
            JButton plotAllButton = new JButton("Plot All");
            JButton duplicateButton = new JButton("Duplicate");
            JButton applyButton = new JButton("Apply Changes");
            equalizeButton.setActionCommand("GroupFitWindow.Equalize");
            plotAllButton.setActionCommand("GroupFitWindow.PlotSummation");
            duplicateButton.setActionCommand("GroupFitWindow.Duplicate");
            applyButton.setActionCommand("GroupFitWindow.Apply");
            equalizeButton.addActionListener(this);
            plotAllButton.addActionListener(this);
            duplicateButton.addActionListener(this);
            applyButton.addActionListener(this);

            // The chosen index is used as the column changeParam writes, so this order must match
            // the first six columns.
            box = new JComboBox(new String[]{"Frac", "f", "cinit", "A-B", "Beta", "rA"});


            JPanel selectVariable = new JPanel();
            selectVariable.add(new JLabel("Variable to change: "));
            selectVariable.add(box);
            selectVariable.add(new JLabel("min: "));
            selectVariable.add(min);
            selectVariable.add(new JLabel("max: "));
            selectVariable.add(max);
            selectVariable.add(applyButton);
            add(selectVariable);

            JPanel subSubPop = new JPanel();
            subSubPop.add(new JLabel("Number of Lines: "));
            subSubPop.add(lines);
            subSubPop.add(duplicateButton);
            subSubPop.add(equalizeButton);
            subSubPop.add(plotAllButton);
            add(subSubPop);


            BufferedImage icon = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = icon.createGraphics();
            g2.setColor(Color.red);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

            lineNumber = owner.graph.addLine(icon);
        }


        /**
         *  Handles the button actions of this window
         *
         * @param  e  the ActionEvent that triggered the action
         */
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.compareTo("GroupFitWindow.AddLine") == 0) {
                entryTable.addBlankLine();
            }
            else if (command.compareTo("GroupFitWindow.PlotSummation") == 0) {
                entryTable.plotSummation();
            }
            else if (command.compareTo("GroupFitWindow.Equalize") == 0) {
                entryTable.evenGroups();
            }
            else if (command.compareTo("GroupFitWindow.Duplicate") == 0) {
                // Graph lines other than the observed points are cleared before the table is
                // rebuilt from the duplicated row; the points move to dataLineOBS once plotted.
                if (owner.plotted_OBS)
                    owner.graph.removeExcessLines(owner.dataLineOBS);
                else
                    owner.graph.removeExcessLines(owner.dataLine);
                // Uses the Number of Lines field as the number of copies.
                entryTable.duplicateLine(lines.getValue());
            }
            else if (command.compareTo("GroupFitWindow.Apply") == 0) {
                entryTable.changeParam(box.getSelectedIndex(), min.getValue(), max.getValue());
            }
        }
        private class PopupMenuListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                // Dispatches on the item's text.
                String menuString = ((JMenuItem) e.getSource()).getText();
                if (menuString.compareTo("Add Blank Line") == 0) {
                    entryTable.addBlankLine();
                }
                else if (menuString.compareTo("Delete Line") == 0) {
                    entryTable.deleteSelectedRow();
                }

                else if (menuString.compareTo("Equalize all Lines") == 0) {
                    entryTable.evenGroups();
                }

                else if (menuString.compareTo("Remove All Lines") == 0) {
                    entryTable.deleteAll();
                }

                else if (menuString.compareTo("Re-run Best Fits with this line") == 0) {
                    //get values of selected row and pass them into bestfits
                    entryTable.setReRunBounds();

                    // Tab 9 is Find Fits, whose bounds were just narrowed.
                    owner.tabbedPane.setSelectedIndex(9);
                }

                else if (menuString.compareTo("Copy Line") == 0) {
                    entryTable.copyCurrentlySelectedLine();
                }
                else if (menuString.compareTo("Add Line to A-B Mod Window") == 0) {
                    entryTable.sendCurrentlySelectedLine();
                }

            }
        }


        /**
         * Rows are String arrays of nine values: the six parameters, Max Slope, Threshold age and
         * Population; every edit is checked as a number.
         */
        public static class EntryTable extends AbstractTableModel implements ListSelectionListener {
            Vector columnNames;
            Vector data;
            int selectedIndex=0;
            private final GroupFitWindow groupWindow;

            /**
             *  Constructor for the EntryTable object
             */
            public EntryTable(GroupFitWindow _groupWindow) {
                groupWindow = _groupWindow;
                columnNames = new Vector();
                data = new Vector();
                columnNames.add("Frac");
                columnNames.add("f");
                columnNames.add("cinit");
                columnNames.add("A-B");
                columnNames.add("beta");
                columnNames.add("rA");
                columnNames.add("Max Slope");
                columnNames.add("Threshold age");
                columnNames.add("Population");
            }


            /**
             * Spreads one column over the rows: with 4 rows from 0 to 1 the values are 0, 0.25,
             * 0.5 and 0.75, so max itself is never reached. An empty table changes nothing.
             */
            public void changeParam(int index, double min, double max) {
                int size = data.size();
                double step = (max - min) / size;
                for (int i = 0; i < size; i++) {
                    ((String[]) data.get(i))[index] = min + (i * step) + "";
                }
                fireTableDataChanged();
            }

            /**
             * Appends a row and tells the table it was inserted.
             */
            public void addRow(String[] stringRow) {
                data.add(stringRow);
                fireTableRowsInserted(data.size(), data.size());
            }


            public void evenGroups() {
                double size = data.size();
                // Example: 100,000 over 4 rows gives 25000.0 each.
                double chunk = (groupWindow.owner.population / size);
                for (int i = 0; i < data.size(); i++) {
                    ((String[]) data.get(i))[8] = chunk + "";
                }
                fireTableDataChanged();
            }


            /**
             * Sets the Find Fits bounds to 95% and 105% of the highlighted row's first six values.
             */
            public void setReRunBounds() {
                int selectedRow = groupWindow.entryView.getSelectedRow();
                double[] minValues = new double[6];
                double[] maxValues = new double[6];
                double val = 0;
                for (int i = 0; i < 6; i++) {
                    val = Double.valueOf(((String[]) data.get(selectedRow))[i]).doubleValue();
                    maxValues[i] = val * 1.05;
                    minValues[i] = val * 0.95;
                }
                groupWindow.owner.bestFitWindow.setVals(minValues, maxValues);

            }


            /**
             * Replaces the whole table with the given number of copies of the highlighted row;
             * with no row highlighted the index is -1 and nothing changes.
             */
            public void duplicateLine(int duplicates) {
                int index = groupWindow.entryView.getSelectedRow();
                if (index < 0 || index > data.size()) {
                    return;

                }
                // The row is fetched before deleteAll so its values survive; each copy is a new
                // array.
                String[] selectedRow = ((String[]) data.get(index));
                deleteAll();
                for (int i = 0; i < duplicates; i++) {
                    String[] tempRow = new String[9];
                    for (int j = 0; j < selectedRow.length; j++) {
                        tempRow[j] = selectedRow[j];
                    }
                    data.add(tempRow);
                }
                fireTableRowsInserted(0, duplicates);
            }


            /**
             * Appends a copy of the highlighted row as a new array, so editing one copy leaves the
             * other unchanged.
             */
            public void copyCurrentlySelectedLine() {
                int index = groupWindow.entryView.getSelectedRow();
                String[] selectedRow = ((String[]) data.get(index));
                String[] tempRow = new String[9];
                for (int j = 0; j < selectedRow.length; j++) {
                    tempRow[j] = selectedRow[j];
                }
                addRow(tempRow);
            }


            /**
             * Sends the first six values, Frac through rA, to the A-B Mod table.
             */
            public void sendCurrentlySelectedLine() {
                int index = groupWindow.entryView.getSelectedRow();
                String[] selectedRow = ((String[]) data.get(index));
                String[] tempRow = new String[6];
                for (int j = 0; j < tempRow.length; j++) {
                    tempRow[j] = selectedRow[j];
                }
                groupWindow.owner.aminusBModWindow.entryTable.addLine(tempRow);
            }


            /**
             * Appends a row of nine 0.0 values for the user to fill in.
             */
            public void addBlankLine() {

                String bufferLine[] = new String[9];
                for (int i = 0; i < 9; i++) {
                    bufferLine[i] = String.valueOf(0D);
                }
                data.add(bufferLine);

                fireTableRowsInserted(data.size(), data.size());
            }


            /**
             * Adds each row's model curve at the observed ages, scaled by its population column,
             * into totals and draws the sum as a new green line.
             */
            void plotSummation() {
                // totals has one slot per observed row.
                double[] totals = new double[groupWindow.owner.nobs];
                for (int i = 0; i < data.size(); i++) {
                    // Columns 6 and 7 are passed as the slope and deta arguments and column 8 as
                    // the scale.
                    groupWindow.owner.evalGroupSummation(Double.valueOf(((String[]) data.get(i))[0]).doubleValue(),
                            Double.valueOf(((String[]) data.get(i))[1]).doubleValue(),
                            Double.valueOf(((String[]) data.get(i))[2]).doubleValue(), Double.valueOf(((String[]) data.get(i))[3]).doubleValue(),
                            Double.valueOf(((String[]) data.get(i))[4]).doubleValue(), Double.valueOf(((String[]) data.get(i))[5]).doubleValue(),
                            Double.valueOf(((String[]) data.get(i))[6]).doubleValue(), Double.valueOf(((String[]) data.get(i))[7]).doubleValue(),
                            Double.valueOf(((String[]) data.get(i))[8]).doubleValue(), totals);
                }
                BufferedImage icon = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = icon.createGraphics();
                g2.setColor(Color.green);
                g2.fill(new Ellipse2D.Float(0, 0, 5, 5));
                // A new line is added on every Plot All, so repeated clicks leave earlier sums on
                // the graph.
                int lineNumber = groupWindow.owner.graph.addLine(icon);
                for (int i = 0; i < groupWindow.owner.nobs; i++) {
                    groupWindow.owner.graph.addPoint(lineNumber, groupWindow.owner.t[i], totals[i]);
                }
            }


            void tempPlot(int row) {
                // With fullSizeGraph off the row's own population column scales the curve; with it
                // on, the frame's population does.
                if (!groupWindow.owner.settingsWindow.fullSizeGraph) {
                    groupWindow.owner.graphLine(Double.valueOf(((String[]) data.get(row))[0]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[1]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[2]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[3]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[4]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[5]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[6]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[7]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[8]).doubleValue(), groupWindow.lineNumber);
                }
                else {
                    groupWindow.owner.graphLine(Double.valueOf(((String[]) data.get(row))[0]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[1]).doubleValue(), Double.valueOf(((String[]) data.get(row))[2]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[3]).doubleValue(), Double.valueOf(((String[]) data.get(row))[4]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[5]).doubleValue(), Double.valueOf(((String[]) data.get(row))[6]).doubleValue(),
                           Double.valueOf(((String[]) data.get(row))[7]).doubleValue(), groupWindow.owner.population, groupWindow.lineNumber);
                }
            }


            /**
             * Replacing the Vector empties the table at once; the size before the swap is reported
             * as removed.
             */
            public void deleteAll() {
                int i = data.size();
                data = new Vector();
                fireTableRowsDeleted(0, i);
            }


            public void deleteSelectedRow() {
                int i = groupWindow.entryView.getSelectedRow();
                data.remove(i);
                fireTableRowsDeleted(i, i);
            }


            /**
             *  Gets the columnCount attribute of the EntryTable object
             *
             * @return    The columnCount value
             */
            public int getColumnCount() {
                return columnNames.size();
            }


            /**
             *  Gets the rowCount attribute of the EntryTable object
             *
             * @return    The rowCount value
             */
            public int getRowCount() {
                return data.size();
            }


            /**
             *  Gets the columnName attribute of the EntryTable object
             *
             * @param  col  the column
             * @return      The columnName value
             */
            public String getColumnName(int col) {
                return (String) columnNames.get(col);
            }


            /**
             *  Gets value at the specified row and column.
             *
             * @param  row  the desired row
             * @param  col  the desired column
             * @return      The valueAt
             */
            public Object getValueAt(int row, int col) {

                return ((String[]) data.get(row))[col];
            }


            /**
             *  Gets the cell's Class
             *
             * @param  col  the column
             * @return      The columnClass value
             */
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }


            public void setValueAt(Object value, int row, int col) {
                String s = (String) value;
                // Text that is not a number is refused with a message and the cell keeps its value,
                // since later Double.valueOf calls on the cell parse it again.
                try {
                    double d = Double.valueOf(s).doubleValue();
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(groupWindow.owner, s + " is not a number.", "Error!", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ((String[]) data.get(row))[col] = s;
                fireTableDataChanged();
            }


            /**
             *  Tells whether a cell is editable or not
             *
             * @param  row  row of cell
             * @param  col  column of cell
             * @return      whether it is editable
             */
            public boolean isCellEditable(int row, int col) {

                return true;

            }


            /**
             * Waits for the final selection event, then replaces the reserved line with the newly
             * selected row's curve.
             */
            public void valueChanged(ListSelectionEvent e){
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    return;
                }
                groupWindow.owner.graph.removeLine(groupWindow.lineNumber);
                tempPlot(groupWindow.entryView.getSelectedRow());

            }



        }
    }

	/**
	 * Quick View tab: lists each pair of neighbouring ages with the change in loggedArray per
	 * year, and for two checked rows fits a log-linear slope over the rows between them.
	 */
	static class EstimateWindow extends JPanel
	{
		JPanel directions;
		JTable entryView;
		EntryTable entryTable;
		JButton next,estimate,previous;
		DoubleNumberField aminusb,maxDeta,maxSlope;
		/**
		 * Rows currently checked; reset when the table is refilled.
		 */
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
			public void updateTable(double[] slp, double[] slope, double[] detaval)
			{
				// Rows hold six values but only the first four are columns; 4 and 5 keep the
				// scaled slope and deta from estimate.
				data = new Object[estimateWindow.owner.nobs][6];
				for(int i=0;i<estimateWindow.owner.nobs;i++)
				{
					data[i][0]=String.valueOf(estimateWindow.owner.t[i]);
					data[i][1]=String.valueOf(estimateWindow.owner.t[i+1]);
					// Example: loggedArray values 3.0 then 3.5 give 0.1.
					data[i][2]=truncString(String.valueOf((estimateWindow.owner.loggedArray[i+1]-estimateWindow.owner.loggedArray[i])/5.0),3);
					data[i][4]=truncString(String.valueOf(slope[i]*Math.pow(10.0,5.0)),4);
					data[i][5]=truncString(String.valueOf(detaval[i]),2);
					data[i][3]=new Boolean(false);
				}					
				// The last interval needs t[i+1], so one row fewer than nobs is shown.
				rowCount=estimateWindow.owner.nobs-1;
				// the new rows start unchecked
				estimateWindow.checkcount=0;
				estimateWindow.estimate.setEnabled(false);
				fireTableDataChanged();				
			}
			
			/**
			 * First two checked rows, (0,0) when none.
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
	            return getValueAt(0, c).getClass();
	        }
			
			/**
			 * Counts checks as in the other tables; two checks enable Calculate Estimate.
			 */
			public void setValueAt(Object value, int row, int col)
			{
				data[row][col] = (Boolean)value;
				Boolean temp=(Boolean)value;				
				if (temp.equals(new Boolean(false)))
					--estimateWindow.checkcount;
				else if (temp.equals(new Boolean(true)))
					++estimateWindow.checkcount;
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
			// maxDeta starts at 2.0 until next fills it.
			maxDeta = new DoubleNumberField(2.0,5);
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
			tempPanel.add(createEastWestPanel(new JLabel("Alpha - Beta"),aminusb));
			
			add(tempPanel);
					
			JPanel estimateButtonPanel = new JPanel();
			
			next.addActionListener(owner.tabbedPaneListener);
			previous.addActionListener(owner.tabbedPaneListener);
			estimate.addActionListener(owner.tabbedPaneListener);
			next.setActionCommand("EstimateWindow.Next");
			previous.setActionCommand("EstimateWindow.Previous");
			estimate.setActionCommand("EstimateWindow.Estimate");
			estimateButtonPanel.add(previous);	
			estimateButtonPanel.add(estimate);
			estimateButtonPanel.add(next);
			add(estimateButtonPanel);
			// Calculate Estimate stays disabled until two rows are checked.
			estimate.setEnabled(false);
		}
		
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
			// Fits over the rows from the first checked to one past the second, using obs as
			// estimate left it.
			double slopeAtPoint = owner.getAgeIntervals((int)p.getX(), (int)p.getY(), owner.t, owner.obs);
			aminusb.setText(truncString(String.valueOf(slopeAtPoint),4));
		}
	}
	
	/**
	 * Set Parameters tab: growth-function inputs for setupNArray, n, m and S, and the choice of
	 * survival and report error files; the listener reads the fields when its buttons are pressed.
	 */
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
			nMaxBox = new DoubleNumberField(8.5*Math.pow(10.0,10.0),textBoxSize);
			initiateableAgeBox = new WholeNumberField(17,textBoxSize);
			// Checked selects the N layout that reaches its maximum at index 17 instead of 15.
			maleCheckBox = new JCheckBox();
			survivalCheckBox = new JCheckBox();
			reportErrorCheckBox = new JCheckBox();
			
			nLabel1 = new JLabel("Input the desired value of n");
			nLabel2 = new JLabel("(the number of initiation events)");
			// These fields copy ninit, minit and survivalDefault when built, which is why the
			// frame creates this window after setting them.
			nNum = new DoubleNumberField(owner.ninit,3);
			
			mLabel1 = new JLabel("Input the desired value of m");
			mLabel2 = new JLabel("(the number of promotion events)");
			mNum = new DoubleNumberField(owner.minit,3);
			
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
			
			// The growth function button sends setupNArray, which must run before Next is
			// accepted.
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
	
	/**
	 * A-B Mod tab: rows like the group rows but with alminbe falling from a start value to an end
	 * value between two ages; selecting a row redraws it with graphLine2 on the panel's orange
	 * line.
	 */
	static class AminusBModWindow extends JPanel implements ActionListener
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
				// Dispatches on the item's text; the items come from the constructor's list.
				String text = ((JMenuItem)e.getSource()).getText();
				if (text.compareTo("Re-run Best Fits with this line")==0)
				{
					// bounds of ±5% on F, f, cinit, A-B Start, beta and rA
					String[] row = (String[])entryTable.data.get(entryView.getSelectedRow());
					int[] columns = {0,1,2,3,7,8};
					double[] lows = new double[6];
					double[] highs = new double[6];
					for (int i=0;i<6;i++)
					{
						double value = Double.valueOf(row[columns[i]]).doubleValue();
						lows[i]=value*0.95;
						highs[i]=value*1.05;
					}
					owner.bestFitWindow.setVals(lows, highs);
					owner.tabbedPane.setSelectedIndex(9);
				}
				if (text.compareTo("Add Blank Line")==0)
				{
					// A blank row has all 12 columns set to 0.0.
					String[] blank = new String[12];
					for (int i=0;i<12;i++)
						blank[i]=String.valueOf(0D);
					entryTable.addRow(blank);
				}
				if (text.compareTo("Delete Line")==0)
					entryTable.deleteSelectedRow();
				if (text.compareTo("Remove All Lines")==0)
					entryTable.deleteAll();
				if (text.compareTo("Copy Line")==0)
					entryTable.copyCurrentlySelectedLine();
			}
		}
		
		// this inner class handles list selection events so the program knows when
		// to compute a line for graphing, and to draw it.
		public static class EntryTable extends AbstractTableModel implements ListSelectionListener
		{
			/**
			 * Twelve String columns per row, in the order listed below.
			 */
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
			
			/**
			 * Turns a six-value row (Frac, f, c, alminbe, beta, rA) into 12 columns. The end value
			 * equals the start and both ages are 40, so getAlminbe returns the start value at
			 * every age and the curve matches the unmodified fit until edited.
			 */
			public void addLine(String[] str)
			{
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
				// Distance 999 and the frame's current slopemax and detamax fill the remaining
				// columns.
				temp[9]="999";
				temp[10]=modWindow.owner.slopemax + "";
				temp[11]=modWindow.owner.detamax + "";
				addRow(temp);
			}
			/**
			 * A needs at least nfits rows of 12 values each.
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
				fireTableDataChanged();
			}
			
			/**
			 * Appends a row and tells the table it was inserted.
			 */
			public void addRow(String[] temp)
			{
				data.add(temp);
				fireTableRowsInserted(data.size(),data.size());
			}
			
			/**
			 * Copies the highlighted row into a new 12-value array and appends it.
			 */
			public void copyCurrentlySelectedLine()
			{
				String[] temp = (String[])data.get(modWindow.entryView.getSelectedRow());
				String[] temp2 = new String[12];
				for (int k=0;k<temp.length;k++)
					temp2[k]=temp[k];
				addRow(temp2);
			}
			
			/**
			 * Column 9, Distance, is not passed; columns 10 and 11 go in as the slope and deta
			 * arguments.
			 */
			void tempPlot(int index)
			{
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
					Double.valueOf(((String[])data.get(index))[11]).doubleValue(),
					modWindow.lineNumber);
			}
			
			public void deleteAll()
			{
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
		        return getValueAt(0, c).getClass();
			}
			
			public void setValueAt(Object value, int row, int col)
			{
				// A value that does not parse as a number is refused with a message and the cell
				// keeps its value.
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
					return;
				}
				((String[])data.get(row))[col] = temp;
				fireTableDataChanged();
		     }
			
			public boolean isCellEditable(int row, int col)
			{ return true; }
			
			/** Redraw the line of the selected row */
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
					return;
				
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (lsm.isSelectionEmpty())
					return;
				else
				{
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
		
			// Menu strings must match PopupMenuListener's tests; DIVISION becomes a separator.
			Vector rightMouseMenuItems = new Vector();
			rightMouseMenuItems.add("Add Blank Line");
			rightMouseMenuItems.add("Re-run Best Fits with this line");
			rightMouseMenuItems.add("Copy Line");
			rightMouseMenuItems.add("DIVISION");
			rightMouseMenuItems.add("Delete Line");
			rightMouseMenuItems.add("Remove All Lines");
			
			menu = createPopupMenu(rightMouseMenuItems, new PopupMenuListener());
			
			entryView = new JTable(entryTable);
			entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));			
			entryView.addMouseListener(new PopupListener(owner,menu));
			entryView.getSelectionModel().addListSelectionListener(entryTable);
			
			add(new JScrollPane(entryView));
			copy.setActionCommand("AminusBModWindow.Copy");
			copy.addActionListener(this);
			
			add(copy);
			
			BufferedImage icon = new BufferedImage(5,5, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = icon.createGraphics();
			g2.setColor(Color.orange);
			g2.fill(new Ellipse2D.Float(0,0,5,5));
			// Reserved orange line on the main graph for the selected row.
			lineNumber=owner.graph.addLine(icon);
		}
		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().compareTo("AminusBModWindow.Copy")==0)
				entryTable.copyCurrentlySelectedLine();
		}
	}
	
	/**
	 * Find Fits tab: bounds and grid counts for each parameter. setBounds copies them into the
	 * frame, and runFindFits runs the grid search to a file, reads back the best and top fits, and
	 * fills the Single Fits table.
	 */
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
		/**
		 * Grid counts per parameter.
		 */
		WholeNumberField Frnum,
		                 fnum,
		                 cnum,
		                 alminbenum,
		                 betanum,
		                 rAnum;
		/**
		 * Boxes whose caret setVals resets to 0 so long numbers show from their start.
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
		
		/**
		 * Name of the file evalgrid writes and bestfits and goodfits read, relative to the working
		 * directory.
		 */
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

			// Each count box starts from nloop, 10 by default.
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
			temppanel.setLayout(new GridLayout(9,3));
			
			//Some text
			tempPanel2.add(new JLabel("Bounds"));
	
			//F
			tempPanel3 = new JPanel();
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
			// Checked and never added to the panel, so beta stays fixed at betalBox's value unless
			// resetCheckBoxes clears it.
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
			// Beta has no count here; setBounds sets its count to 1.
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
			// Reflects windicator when the window is built; setBounds reads the box back.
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

			// The three buttons go through the frame's listener, which calls runFindFitWorker or
			// runBestFit or sets the cancel flag.
			findFit.setActionCommand("BestFitWindow.FindFit");
			findFit.addActionListener(fit.tabbedPaneListener);
			
			findBestFit.setActionCommand("BestFitWindow.FindBestFit");
			findBestFit.addActionListener(fit.tabbedPaneListener);
			
			
			cancel.setActionCommand("BestFitWindow.Cancel");
			cancel.addActionListener(fit.tabbedPaneListener);

			temppanel.add(findFit);
			temppanel.add(findBestFit);
			temppanel.add(progressBar);
			temppanel.add(cancel);
			
			this.add(temppanel);
			
			// Cancel is enabled only once a search has been started.
			cancel.setEnabled(false);
		}

		/**
		 * Redraws the main graph with the adjusted counts: finds the largest rate per 100,000,
		 * rescales both axes, adds the points on a new dataLineOBS and removes the raw dataLine.
		 */
		public void plot() {
			fit.plotted_OBS=true;
			// Existing points are cleared before the rescale.
			fit.graph.clearData();
			
			double max_obs=0,max_pred=0;
			
			// Padded slots give NaN, which fails the comparison and leaves max_obs unchanged.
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
			
			// The x axis runs 30 years past set_maxt.
			fit.graph.setEnd(fit.set_maxt+30,max_obs+(intervalNum*maxInterval));

			BufferedImage shape_graph_obs =new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shape_graph_obs.createGraphics(); 
		    g.setColor(Color.yellow);
		    g.fill(new Ellipse2D.Float(0,0,5,5));			
			// dataLineOBS is the index unplot and Clear Excess pass later.
			fit.dataLineOBS = fit.graph.addLine(shape_graph_obs);
			
			fit.graph.setInterval(10,intervalNum);
			fit.graph.calibrate();
			fit.graph.drawAxis();
			

			//Remove the old data line
			fit.graph.removeLine(fit.dataLine);

			// The loop stops at the first zero age, so data must be packed from index 0 with
			// nonzero ages. A series whose first age is 0 plots nothing.
			for (int i=0;i<fit.t.length&&fit.t[i]!=0;i++) {
				//Calculate number of hospitalizations per 100,000 population
				//We'll assume total population is the same across the age strata
				double temp = fit.cases_adj[i]*(100000/fit.pop[i]);


				fit.graph.addPoint(fit.dataLineOBS, fit.t[i], temp);
			}
		}
		
		
		/**
		 * Reads the bounds and the maximum slope and deta, disables the search buttons and starts
		 * a BestFitWorker.
		 */
		void runBestFit() {
			//find the single best fit and display it
			fit.resetSolutions();
			fit.selectFitWindow.entryTable.updateTable(fit.solutions);  // clear contents of table
			setBounds();
			fit.selectFitWindow.clearAll();
			// Text in the Quick View fields becomes the slope and deta limits of the search.
			fit.slopemax = fit.estimateWindow.maxSlope.getValue();
			fit.detamax = fit.estimateWindow.maxDeta.getValue();

			findFit.setEnabled(false);
			findBestFit.setEnabled(false);
			cancel.setEnabled(true);
			
			fit.runFindFitWorker = new BestFitWorker(this);
			
			fit.runFindFitWorker.start();
			

		}
		
		/**
		 * Disables the search buttons and starts a FindFitsWorker.
		 */
		void runFindFitWorker() {
			findFit.setEnabled(false);
			findBestFit.setEnabled(false);
			cancel.setEnabled(true);
			
			fit.runFindFitWorker = new FindFitsWorker(this);
			
			fit.runFindFitWorker.start();
			
		}
		
		
		/**
		 * Runs the whole search: evalgrid writes one line per parameter combination to filename,
		 * then bestfits and goodfits read that file, so the writer must be closed, as evalgrid
		 * does, before they start.
		 */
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
				
				// Deleting the old file and then appending gives a fresh file each run.
				File outputFile = new File(filename);
				
				//the results end up in fit.solutions
				outputFile.delete();
				
				FileWriter fstream = new FileWriter(filename, true); //append = true
				BufferedWriter out = new BufferedWriter(fstream);
				
				fit.evalgrid(fit.nobs,out);
				// bestfits keeps the single lowest distance among lines passing the slope and deta
				// limits in Fraco, fo, co and the other best-fit fields; goodfits keeps the 100
				// lowest distances in solutions.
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
		
		/**
		 * Called from evalgrid with the percentage of its outer loop done.
		 */
		void setProgress(int progress) {
			progressBar.setValue(progress);
		}


		/**
		 * Index order in both arrays is Frac, f, c, alminbe, beta, rA.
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
			     
		        // setCaretPosition(0) shows each box from its first character.
		        for (int i = 0; i < boxList.size(); i++) {
		     	((JTextField)boxList.get(i)).setCaretPosition(0);
		        }	
		}
			     
		/**
		 * truncString keeps four decimals, e.g. 0.123456 as 0.1234.
		 */
		void setMU(double lower, double upper) {
			alminbelBox.setText(truncString(String.valueOf(lower),4));
			alminbeuBox.setText(truncString(String.valueOf(upper),4));
		}
			     
		void setC(double lower,double upper) {
			clBox.setText(truncString(String.valueOf(lower),4));
			cuBox.setText(truncString(String.valueOf(upper),4));
		}
			     
		/**
		 * cProm bounds are shown in full, e.g. 1.0E-10.
		 */
		void setrA(double lower,double upper) {
			rAlBox.setText(String.valueOf(lower));
			rAuBox.setText(String.valueOf(upper));
		}
			     
		/**
		 * Keeps at most six characters, e.g. 0.123456789 as 0.1234.
		 */
		void setFr(double lower, double upper) {
			String lowerText = String.valueOf(lower);
			String upperText = String.valueOf(upper);
			FrlBox.setText(lowerText.substring(0,Math.min(6,lowerText.length())));
			FruBox.setText(upperText.substring(0,Math.min(6,upperText.length())));
		}			     
			     
		void setf(double lower,double upper) {
			String lowerText = String.valueOf(lower);
			String upperText = String.valueOf(upper);
			flBox.setText(lowerText.substring(0,Math.min(6,lowerText.length())));
			fuBox.setText(upperText.substring(0,Math.min(6,upperText.length())));				
		}
		
		void resetCheckBoxes() {
			FrCheckBox.setSelected(false);
			fCheckBox.setSelected(false);
			cCheckBox.setSelected(false);
			alminbeCheckBox.setSelected(false);
			betaCheckBox.setSelected(false);
			rACheckBox.setSelected(false);
			ageBox.setSelected(false);  // as we are resetting anyway, turn off the corresponding check boxes
			
			
		}
			     

		/**
		 * Copies every box into the frame. A checked parameter is held fixed: its grid count
		 * becomes 1 and its upper bound equals its lower, e.g. cInit checked with lower 0.5 runs
		 * only c = 0.5.
		 */
		void setBounds() {
			//get the set bounds
			fit.Frl      = FrlBox.getValue();
			fit.Fru      = FruBox.getValue();
			fit.fl        = flBox.getValue();
			fit.fu        = fuBox.getValue();
			fit.cl        = clBox.getValue();
			fit.cu        = cuBox.getValue();
			fit.alminbehl = fit.alminbel  = alminbelBox.getValue();
			fit.alminbehu = fit.alminbeu  = alminbeuBox.getValue();                
			fit.betal     = betalBox.getValue();
			fit.betau     = betalBox.getValue();
			fit.rAl       = rAlBox.getValue();
			fit.rAu       = rAuBox.getValue();
			fit.alpha     = alphaBox.getValue();

			fit.nloop[0]  = Frnum.getValue();
			fit.nloop[1]  = fnum.getValue();
			fit.nloop[2]  = cnum.getValue();                
			fit.nloop[3]  = alminbenum.getValue();
			fit.nloop[4]  = 1;
			fit.nloop[5]  = rAnum.getValue();
					
			fit.weightsAgel = ageWeightlBox.getValue();
			fit.weightsAgeu = ageWeightuBox.getValue();
			// Age to row index at 5 years per row: 42 gives 8.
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


    /**
     * The panel that plots the fit for a single data set
     */
    static class GraphSingleFitWindow extends JPanel {
        int textBoxSize = 6;
        DoubleNumberField FrBox;
        DoubleNumberField fBox;
        DoubleNumberField cBox;
        DoubleNumberField alminbeBox;
        DoubleNumberField betaBox;
        DoubleNumberField rABox;
        DoubleNumberField distBox;
        DoubleNumberField nNum;
        DoubleNumberField mNum;
        DoubleNumberField rBNum;
        DoubleNumberField rCNum;
        JButton plotButton = new JButton("Plot");
        JButton unplotButton = new JButton("Unplot");
        JButton pobsButton = new JButton("Pobs");
        Vector boxList = new Vector();
        JPanel bottomDisplay = new JPanel();
        String filename = "TempData.txt";

        private final Fit owner;

        /**
         * Graph Single Fit tab: plots the model for the typed values on a new red line and shows
         * its distance from obs, or plots Pobs alone.
         */
        GraphSingleFitWindow(Fit owner) {
            this.owner = owner;
            FrBox = new DoubleNumberField(owner.Frl, textBoxSize);
            fBox = new DoubleNumberField(owner.fl, textBoxSize);
            cBox = new DoubleNumberField(owner.cl, textBoxSize);
            alminbeBox = new DoubleNumberField(owner.alminbel, textBoxSize);
            betaBox = new DoubleNumberField(owner.betal, textBoxSize);
            rABox = new DoubleNumberField(owner.rAl, textBoxSize);
            distBox = new DoubleNumberField(0.0, textBoxSize);
            nNum = new DoubleNumberField(owner.ninit, 3);
            mNum = new DoubleNumberField(owner.minit, 3);
            rBNum = new DoubleNumberField(owner.rB, textBoxSize);
            rCNum = new DoubleNumberField(owner.rC, textBoxSize);
            boxList.add(FrBox);
            boxList.add(fBox);
            boxList.add(cBox);
            boxList.add(alminbeBox);
            boxList.add(betaBox);
            boxList.add(rABox);
            boxList.add(distBox);
            JPanel pan = new JPanel();
            pan.setLayout(new GridLayout(8, 3));
            pan.add(createEastWestPanel(new JLabel("F Value: "), FrBox));
            pan.add(createEastWestPanel(new JLabel("f Value: "), fBox));
            pan.add(createEastWestPanel(new JLabel("cInit Value: "), cBox));
            pan.add(createEastWestPanel(new JLabel("Alpha - Beta Value: "), alminbeBox));
            pan.add(createEastWestPanel(new JLabel("cProm Value: "), rABox));
            pan.add(createEastWestPanel(new JLabel("Beta Value:"), betaBox));
            pan.add(createEastWestPanel(new JLabel("Distance:"), distBox));
            this.add(pan);

            JPanel buttonPan = new JPanel();
            plotButton.setActionCommand("GraphSingleFitWindow.plot");
            plotButton.addActionListener(owner.tabbedPaneListener);
            buttonPan.add(plotButton);
            unplotButton.setActionCommand("GraphSingleFitWindow.unplot");
            unplotButton.addActionListener(owner.tabbedPaneListener);
            buttonPan.add(unplotButton);
            pobsButton.setActionCommand("GraphSingleFitWindow.plotPobs");
            pobsButton.addActionListener(owner.tabbedPaneListener);
            buttonPan.add(pobsButton);
            this.add(buttonPan);
        }

        void plot() {
            double Afl = FrBox.getValue();
            double Sfl = fBox.getValue();
            double Cfl = cBox.getValue();
            double Pfl = rABox.getValue();
            double Bfl = betaBox.getValue();
            double Dfl = alminbeBox.getValue();
            double maxSlope, maxDeta;
            // The slope and deta limits are parsed from the Quick View fields, so those must hold
            // numbers.
            maxSlope = Double.parseDouble(owner.estimateWindow.maxSlope.getText());
            maxDeta = Double.parseDouble(owner.estimateWindow.maxDeta.getText());
            double distance;
            BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = img.createGraphics();
            g2.setColor(Color.red);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));
            owner.graphSingleFitLine = owner.graph.addLine(img);
            // This overload returns the sum of squared differences between the unscaled model and
            // obs over the observed rows, shown as Distance.
            distance = owner.graphLine(Afl, Sfl, Cfl, Dfl, Bfl, Pfl, maxSlope, maxDeta, owner.population, owner.graphSingleFitLine, true);
            distBox.setText(truncString(distance + "", 2));
        }

        void unplot() {
            // the observed points move to dataLineOBS once Set Parameters > Next has plotted them
            if (owner.plotted_OBS)
                owner.graph.removeExcessLines(owner.dataLineOBS);
            else
                owner.graph.removeExcessLines(owner.dataLine);
        }

        void plotPobs() {
            // F and f are 1, so graphPobs draws Pobs times population alone.
            double Afl = 1.0;
            double Sfl = 1.0;
            double Cfl = cBox.getValue();
            double Pfl = rABox.getValue();
            double Bfl = betaBox.getValue();
            double Dfl = alminbeBox.getValue();

            double maxSlope, maxDeta;
            maxSlope = Double.parseDouble(owner.estimateWindow.maxSlope.getText());
            maxDeta = Double.parseDouble(owner.estimateWindow.maxDeta.getText());
            owner.graphPobs(Afl, Sfl, Cfl, Dfl, Bfl, Pfl, maxSlope, maxDeta, owner.population);
        }
    }


    /**
     * The "compare observations" panel
     */
    static class CompareRatioWindow extends JPanel {

        int textBoxSize = 6;
        DoubleNumberField FrBox;
        DoubleNumberField fBox;
        DoubleNumberField cBox;
        DoubleNumberField alminbeBox;
        DoubleNumberField betaBox;
        DoubleNumberField rABox;
        DoubleNumberField distBox;
        DoubleNumberField nNum;
        DoubleNumberField mNum;
        DoubleNumberField rBNum;
        DoubleNumberField rCNum;
        JButton plotRatioButton = new JButton("Plot Ratio");
        JButton unplotButton = new JButton("Unplot Fit Ratio");
        JButton plotFitRatioButton = new JButton("Plot Fit Ratio");
        Vector boxList = new Vector();
        JPanel bottomDisplay = new JPanel();
        String filename = "TempData.txt";

        /**
         * Marker image and graphics reused for each line added.
         */
        BufferedImage img;
        Graphics2D g2;
        /**
         * Created by plotRatio; plotFit draws into it.
         */
        GraphWindow ratioGraph;

        /**
         * Reference fit that later ratio curves are divided by, taken on the first plotFit after
         * first_time is set.
         */
        ArrayList originalfit;
        /**
         * Line index of the current fit ratio in ratioGraph; starts at 0.
         */
        int ratioFitlinenumber;


        private final Fit owner;

        CompareRatioWindow(Fit owner) {
            this.owner = owner;
            // Filled from the frame's bounds when built, and from a selected fit by
            // SelectFitWindow.tempPlot.
            FrBox = new DoubleNumberField(owner.Frl, textBoxSize);
            fBox = new DoubleNumberField(owner.fl, textBoxSize);
            cBox = new DoubleNumberField(owner.cl, textBoxSize);
            alminbeBox = new DoubleNumberField(owner.alminbel, textBoxSize);
            betaBox = new DoubleNumberField(owner.betal, textBoxSize);
            rABox = new DoubleNumberField(owner.rAl, textBoxSize);
            distBox = new DoubleNumberField(0.0, textBoxSize);
            nNum = new DoubleNumberField(owner.ninit, 3);
            mNum = new DoubleNumberField(owner.minit, 3);
            rBNum = new DoubleNumberField(owner.rB, textBoxSize);
            rCNum = new DoubleNumberField(owner.rC, textBoxSize);
            originalfit = new ArrayList();
            boxList.add(FrBox);
            boxList.add(fBox);
            boxList.add(cBox);
            boxList.add(alminbeBox);
            boxList.add(betaBox);
            boxList.add(rABox);
            boxList.add(distBox);
            JPanel pan = new JPanel();
            pan.setLayout(new GridLayout(8, 3));
            pan.add(createEastWestPanel(new JLabel("F Value: "), FrBox));
            pan.add(createEastWestPanel(new JLabel("f Value: "), fBox));
            pan.add(createEastWestPanel(new JLabel("cInit Value: "), cBox));
            pan.add(createEastWestPanel(new JLabel("Alpha - Beta Value: "), alminbeBox));
            pan.add(createEastWestPanel(new JLabel("cProm Value: "), rABox));
            pan.add(createEastWestPanel(new JLabel("Beta Value:"), betaBox));
            pan.add(createEastWestPanel(new JLabel("Distance:"), distBox));
            this.add(pan);

            JPanel buttonPan = new JPanel();
            plotRatioButton.setActionCommand("CompareRatioWindow.setScale");
            plotRatioButton.addActionListener(owner.tabbedPaneListener);
            buttonPan.add(plotRatioButton);

            plotFitRatioButton.setActionCommand("CompareRatioWindow.plotFit");
            plotFitRatioButton.addActionListener(owner.tabbedPaneListener);
            buttonPan.add(plotFitRatioButton);
            this.add(buttonPan);
        }

        /**
         * X 0 to 100 and Y 0 to 2 by default; Create Graph sends CompareRatioWindow.plotRatio.
         */
        public void setScale() {
            owner.xstartBox = new WholeNumberField(0, 5);
            owner.xendBox = new WholeNumberField(100, 5);
            owner.ystartBox = new WholeNumberField(0, 5);
            owner.yendBox = new WholeNumberField(2, 5);
            JButton okButton = new JButton("Create Graph");
            JFrame startFrame = new JFrame("Set Scale");
            JPanel setScalePanel = new JPanel();
            setScalePanel.setLayout(new GridLayout(8, 3));
            setScalePanel.add(new JLabel("X    "));
            setScalePanel.add(createEastWestPanel(new JLabel("Start:  "), owner.xstartBox));
            setScalePanel.add(createEastWestPanel(new JLabel("End:  "), owner.xendBox));
            setScalePanel.add(new JLabel("Y    "));
            setScalePanel.add(createEastWestPanel(new JLabel("Start:  "), owner.ystartBox));
            setScalePanel.add(createEastWestPanel(new JLabel("End:  "), owner.yendBox));
            okButton.setActionCommand("CompareRatioWindow.plotRatio");
            okButton.addActionListener(owner.tabbedPaneListener);
            setScalePanel.add(okButton);
            startFrame.getContentPane().add(setScalePanel);
            startFrame.setSize(200, 200);
            startFrame.setVisible(true);
        }

        /**
         * Draws the data ratio and its band in a new frame, reading the scale fields from setScale
         * and the lists from DataFileView2.
         */
        public void plotRatio() {
            JFrame newGraph = new JFrame("Ratio");
            ratioGraph = new GraphWindow(400, 400);
            ratioGraph.setStart(owner.xstartBox.getValue(), owner.ystartBox.getValue());
            ratioGraph.setXLabel("Age (years)");
            ratioGraph.setYLabel("Ratio OBS1 / OBS2");
            ratioGraph.setEnd(owner.xendBox.getValue(), owner.yendBox.getValue());
            img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            g2 = img.createGraphics();
            g2.setColor(Color.green);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));
            int originalLine = ratioGraph.addLine(img);
            ratioGraph.setOffset(45, 45);
            ratioGraph.setInterval(Math.round(Math.round(owner.xendBox.getValue() / 10)), 0.1);
            ratioGraph.calibrate();
            ratioGraph.drawAxis();
            img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            g2 = img.createGraphics();
            g2.setColor(Color.blue);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));
            int originalLine_plus = ratioGraph.addLine(img);
            img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            g2 = img.createGraphics();
            g2.setColor(Color.blue);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));
            int originalLine_minus = ratioGraph.addLine(img);
            boolean isFirst1; // whether the first sight time is in t or t2

            if(owner.t[0] >= owner.t2[0])
            {
                isFirst1=true;
            }
            else{
                isFirst1=false;
            }

            // now jump to the appropriate place in the arrays
            int offset;
            if(isFirst1)
            {
                for(offset = 0; offset < owner.t2.length;offset++ )
                    if(owner.t[0] == owner.t2[offset]) break;
            }
            else
            {
                for(offset = 0; offset < owner.t.length; offset++)
                    if(owner.t[offset] == owner.t2[0]) break;

            }
            int numberofpoints = Math.min(owner.t.length,owner.t2.length);
            // The count shrinks by offset; the ratio lists are read from index 0 and entry i is
            // for age t[i], or t[i + offset] when t2 starts later. A zero time ends the loop, so
            // unused trailing slots in t must stay 0.0. The ratio lists need at least as many
            // Double entries as points drawn.
            for (int i = 0; i < numberofpoints-offset-1 && owner.t[i] != 0.0; i++) {
                double age = owner.t[isFirst1 ? i : i + offset];
                ratioGraph.addPoint(originalLine, age, (Double) owner.Ratio_global.get(i));
                ratioGraph.addPoint(originalLine_plus, age,  (Double) owner.Ratio_plus_global.get(i));
                ratioGraph.addPoint(originalLine_minus, age, (Double) owner.Ratio_minus_global.get(i));
            }
            newGraph.getContentPane().add(ratioGraph);
            newGraph.setSize(450, 450);
            newGraph.setVisible(true);
        }

        /**
         * ratioGraph is created only in plotRatio, so Plot Fit Ratio does nothing until Plot Ratio
         * has made it.
         */
        void plotFit() {
            if (ratioGraph == null) return;
            double Afl = FrBox.getValue();
            double Sfl = fBox.getValue();
            // c and rA go straight into the frame, where twostage reads them.
            owner.c = cBox.getValue();
            owner.rA = rABox.getValue();
            double Bfl = betaBox.getValue();
            double Dfl = alminbeBox.getValue();
            owner.brth = Math.log(2) * (Bfl + Dfl);
            owner.deth = Math.log(2) * Bfl;

            ArrayList ratiofit = new ArrayList();
            img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            g2 = img.createGraphics();
            g2.setColor(Color.red);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

            // Only a line number above 2 is removed, so the first call, with the field still 0,
            // removes nothing.
            if (this.ratioFitlinenumber > 2) ratioGraph.removeLine(ratioFitlinenumber);
            ratioFitlinenumber = ratioGraph.addLine(img);

            /*now the fit stage*/
            owner.twostage(owner.nobs);
            // twostage has just used the c, rA, brth and deth set above; each row's model value is
            // scaled by population.
            for (int i = 0; i < owner.nobs + owner.extension; i++) {
                double fit = owner.Pobs[i] * Afl / (Afl + (1 - Afl) * Math.exp((1 - owner.survivalFraction[i]) * owner.intPobs[i] / Sfl));
                ratiofit.add(new Double(fit * owner.population));
            }
            // the first fit is kept as the reference for later ratios
            if (owner.first_time) {
                owner.first_time = false;
                this.originalfit = new ArrayList();
                for (int i = 0; i < ratiofit.size(); i++) {
                    originalfit.add(ratiofit.get(i));
                }
            }
            for (int i = 0; i < ratiofit.size(); i++) {
                // The reference curve's own ratio is 1 wherever it is nonzero; later calls show
                // how a new fit compares with it at each age.
                double ratio = ((Double) ratiofit.get(i)) / ((Double) originalfit.get(i));
                ratioGraph.addPoint(ratioFitlinenumber, owner.t[i], ratio);
            }

            ratioGraph.repaint();
        }

        void unplot() {
            ratioGraph.removeExcessLines(owner.dataLine);
        }
    }

	/**
	 * Single Fits tab: table of the best fits from the last search. Selecting a row redraws it on
	 * the panel's blue line, Plot adds a separate line that UnPlot can remove, and the popup menu
	 * passes rows to the group and mod tabs.
	 */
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
	    /**
	     * True while a line added by Plot can still be removed by UnPlot.
	     */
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
			// The popup items are handled by the frame's PopupMenuListener.
			entryView.addMouseListener(new PopupListener(owner, owner.initPopupMenu()));
			// Selecting a row plots it through the table model's valueChanged.
			entryView.getSelectionModel().addListSelectionListener(entryTable);
			JScrollPane scrollPane=new JScrollPane(entryView);

			add(scrollPane);

		    //Create bottom panel to contain main functionality
		    //Re-Run
		    reRun.setActionCommand("SelectFitWindow.reRun");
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
            // Reserved blue line that row selections redraw.
            lineNumber=owner.graph.addLine(myImage);
        }


	    /**
	     * rowCount must be reset before updateTable, which adds to it.
	     */
	    public void clearAll() {
		    entryTable.rowCount=0;
		    entryTable.data=null;
		    entryTable.selectedIndex=0;
	    }

	    // Sets the search range to +/-5% around the selected fit, keeping beta fixed
	    public void reRun() {
		    double lowVals[] = new double[6];
		    double highVals[] = new double[6];

		    // Bounds are 95% and 105% of the selected row's first six values.
		    for (int i = 0; i < 6; i++) {
			    lowVals[i] = owner.solutions[entryTable.selectedIndex][i]*.95;
			    highVals[i] = owner.solutions[entryTable.selectedIndex][i]*1.05;
		    }

		    // Beta is kept at its exact value instead of ±5%.
		    lowVals[4] = owner.solutions[entryTable.selectedIndex][4];
		    highVals[4] = owner.solutions[entryTable.selectedIndex][4];

		    // Check boxes are cleared first so no parameter stays held fixed from earlier.
		    owner.bestFitWindow.resetCheckBoxes();
		    owner.bestFitWindow.setVals(lowVals, highVals);
	    }

		/**
		 * Draws a table row on the reserved line, marks the next ratio fit as a new reference and
		 * copies the row into the Graph Ratio Fit boxes.
		 */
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
            // The y end is ten times maxcases, rounded.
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

		/**
		 * Plots Frac times Pobs times population at nobs + extension ages from the last twostage
		 * call, in a new frame scaled by setScale's fields.
		 */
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

            // nobs + extension rows, matching what select filled.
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
			// Each Plot adds a new line through the nine-argument graphLine, unlike row selection,
			// which reuses lineNumber.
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
				// Only one UnPlot per Plot takes effect, and it removes the graph's last line.
				if (make_plot){
					owner.graph.removeLastLine();
					make_plot=false;
				}
			}
			else if (actionCommand.compareTo("SelectFitWindow.plotPobs") == 0){

			}
		}






/**
 * Table model for the fits: formats each solutions row as text, adds X and Area columns and a
 * single Sel check box; row selection plots the row.
 */
public static class EntryTable extends AbstractTableModel implements ListSelectionListener  {
    Vector columnNames=new Vector();
    int rowCount=0;
    Object[][] data=null;
    /**
     * Row last changed in the Sel column; reRun and the popup menu use it.
     */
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


    /**
     * Fills up to 100 rows from owner.solutions, not from the argument, and adds to rowCount;
     * clearAll sets it back to 0.
     */
    public void updateTable(double solutions[][]) {
		Fit owner=selectWindow.owner;
		data=new Object[owner.nfits][10];
		// sortedsolutions becomes the same array, which runSaveDialog2 reads.
		owner.sortedsolutions=owner.solutions;
		// At most 100 rows are filled, while data is sized for nfits rows.
		for (int i=0;i<Math.min(owner.nfits,100);i++){
			for (int j=0;j<7;j++){
				boolean fFlag = ((j==0) | (j==1));
				// F and f are cut to six characters, e.g. 0.123456789 becomes "0.1234"; an
				// exponent form such as 1.25E-4 is kept whole.
				if (fFlag) {
					if (Double.toString(owner.sortedsolutions[i][j]).length() > 6 && Double.toString(owner.sortedsolutions[i][j]).indexOf("E") == -1) {
						data[i][j] = Double.toString(owner.sortedsolutions[i][j]).substring(0,6);
					}
					else {
						data[i][j] = Double.toString(owner.sortedsolutions[i][j]);
					}
				}
				else {
					// Other columns keep four characters and the exponent when the exponent form
					// is long, e.g. 1.2345E-7 as 1.23E-7, or three decimals otherwise, e.g.
					// 0.123456 as 0.123.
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

			// With minit 0 the cProm column is divided by (A + B) / A taken from the shown text of
			// columns 3 and 4, e.g. 2, 1 and 3 give 3 / 1.5 = 2, as runSaveDialog2 writes it.
			if (owner.minit == 0) {
				data[i][5] = Double.parseDouble((String)data[i][5])/((Double.parseDouble((String)data[i][3])+Double.parseDouble((String)data[i][4]))/(Double.parseDouble((String)data[i][3])))+"";
			}

			// X is calculateX with J = alminbe / (alminbe + beta) and the row's c.
			data[i][7] = Fit.truncString(Double.toString(owner.calculateX(owner.initiateableAge, owner.sortedsolutions[i][3]/(owner.sortedsolutions[i][3]+owner.sortedsolutions[i][4]), owner.sortedsolutions[i][2])),4);

			// getArea reruns twostage and sets the frame's Frac, f, c, rA, brth and deth, so after
			// this loop they hold the last row's values.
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
		return getValueAt(0, c).getClass();
	}


    /**
     * Checking a box clears every other one, so at most one row is selected; selectedIndex takes
     * the row even when its box is cleared.
     */
    public void setValueAt(Object value, int i, int j) {
		data[i][j] = value;
		selectedIndex=i;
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

    /**
     * Replaces the reserved line with the selected row's curve once the selection settles.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty()){
			return;
		}
		else {
			selectWindow.owner.graph.removeLine(selectWindow.lineNumber);
			int my_choice = selectWindow.entryView.getSelectedRow();
			selectWindow.tempPlot(my_choice);
		}

    }


}
}

	/**
	 * Holds one alminbe profile in static fields shared by every caller; graphLine2 sets them
	 * before reading.
	 */
	static class MathMods  {

    	static double high, low, dropStart, dropEnd;

		/**
		 * Returns high before dropStart, low after dropEnd, and a straight line between. Example:
		 * high 0.3, low 0.1 and ages 40 to 60 give a slope of -0.01 and 0.2 at age 50.
		 */
		public static double getAlminbe(double age) {

			//slope of the drop from high to low
			double slopeOfLine;

			// When both ages are equal the only age on the line is dropStart itself, where the
			// result is high.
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



// Calctools Area -----------------------------------------------------

    public void resetVars(){
        // Zeroes the first 50 slots of each array, matching t's length; the fine-grid age array
        // keeps its later entries.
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
        // 1000 rows, more than the 100 goodfits keeps.
        solutions=new double[1000][9];
    }

  /**
   * Computes obs as cases over population for rows 1 to nobs, then, for ages over 20, the local
   * slope of obs, its log slope and where each local line meets the age axis; the steepest slope
   * sets slopemax and detamax. The parameters shadow the fields: DataFileView.next passes t and
   * cases, so cases_adj here is owner.cases.
   */
  public Vector estimate(double age[], double cases_adj[], double pop[]) {
  /*
	Estimation step: computes the observed rates and the point of steepest growth.
  */
    int i;

    // initialize subroutine
    windicator=0;
    basedist=0.0;
    // Row 0 is skipped by this loop and the next.
    for (i=1;i<=nobs;i++) {
      obs[i]=cases_adj[i]/pop[i];
      w[i]=0.0; // initialize weighted distances from observations (by year) to fitted curve
      basedist=Math.max(basedist, Math.abs(obs[i]));
    }

    // determine max growth point for at-risk population at time t
    slopemax=0.0;
    // detamax stays 0.0 when no slope is positive.
    detamax=0.0;

    // Sized nobs; only indices 1 to nobs - 1 are set and index 0 stays 0.
    double [] detaval = new double[nobs];
    double [] slope = new double[nobs];

    for (i=1;i<=nobs;i++) {
      // The last row is skipped because each slope needs row i + 1.
      if ((i<nobs) && (age[i]>20)) { // only ages over twenty, excluding the last point
	slp[i]=(Math.log(obs[i+1])-Math.log(obs[i]))/(age[i+1]-age[i]);// local slope of cases/pop in logs
	slope[i]=(obs[i+1]-obs[i])/(age[i+1]-age[i]);	// local slope of cases/pop
	// Example: obs 0.001 at 50 and 0.0015 at 55 give a slope of 1e-4 per year and deta 50 - 10 =
	// 40.
	detaval[i]=age[i]-(obs[i]/slope[i]);		// projects the local line back to the age axis
        if (slope[i]>slopemax) {
	  slopemax=slope[i];
	  detamax=detaval[i];
	} // detamax identifies the point at which the local slope is maximized
      }
    }

    Vector summary=new Vector();
    summary.add(slp);
    summary.add(slope);
    summary.add(detaval);
    // The two maxima are returned as strings, which next formats for the Quick View fields.
    summary.add(Double.toString(slopemax));
    summary.add(Double.toString(detamax));
    return summary;
  }


  /**
   * Fits the points from lb to ub + 1 inclusive. Example: (40, 8), (45, 16) and (50, 32) have log
   * base 2 values 3, 4 and 5 and give a slope of 0.2; any y at or below 0 makes the log
   * non-finite.
   */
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
	hfineA[jgr]=(age[jgr]*(safety-DL(age[jgr])*Sprime(0.0)/2)/igrid);
      }

      inthfineA[0]=hfineA[0];
      for (i=1;i<=ngrid;i++) {
	inthfineA[i]=inthfineA[i-1]+hfineA[i];
      }

      // approximating the integral of Sprime * DL
      for (i=0;i<=ngrid;i++) {
        inthfineA[i]=din*(inthfineA[i]-(hfineA[i]+hfineA[0])/2.0);
      }

      select(year);

  }

  public double DL(double x) {

    if (x < initiateableAge+1) {
    	double Eprime = 0.0;
    	int n = 0;
    	double adj = 0;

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

    theta=Math.sqrt(Math.pow((brth-deth),2)+4.0*rA*deth*brth);
    lambda1=(brth+deth+theta)/2.0;
    lambda2=(brth+deth-theta)/2.0;

    a1=1.0-lambda2/((1.0-rA)*brth);
    a2=lambda1/((1.0-rA)*brth)-1.0;

    expterm=Math.exp(theta*(-1.0)*tau);

    S0=(lambda1*a1*expterm+lambda2*a2)/((1.0-rA)*brth*(a1*expterm+a2));

    //Sprimeans is the answer, however then it is adjusted by a constant of minit
    Sprimeans=(1-rA)*brth*Math.pow(S0,2)-(brth+deth)*S0+deth;

    if (minit!=1 && minit!=0) {
      Sprimeans=minit*Sprimeans*Math.pow((1-S0),(minit-1));
    }

    return Sprimeans;

  }

//***********************************************************************************************
//*** select
//*** Interpolates the fine-grid hazard function onto the data ages and sets the fitting function
//***********************************************************************************************
    public void select(int dataRows)
    {
      for(int i=0; i<dataRows+extension; i++)
      {
        int j=-1;
        do{j+=1;}while(age[j]<=t[i] && j<500);
        int k=j;
        int k1=k-1;
        hA[i]=hfineA[k1]*(age[k]-t[i])+hfineA[k]*(t[i]-age[k1]);
        hA[i]=hA[i]/(age[k]-age[k1]);
        inthA[i]=inthfineA[k1]*(age[k]-t[i])+inthfineA[k]*(t[i]-age[k1]);
        inthA[i]=inthA[i]/(age[k]-age[k1]);
      }
      
      
      double c0 = 1.0/calculateX(initiateableAge, (brth*Math.log(2) - deth*Math.log(2))/(brth*Math.log(2)),c);
      

        if(newEquation)
        {
          for(int i=0; i<dataRows+extension; i++)
          {
            Pobs[i] = 1- Math.pow(Math.E, -1*hA[i]);
            intPobs[i] = inthA[i];
          }
          return;
        }

      for(int i=0; i<dataRows+extension; i++)
      {
        Pobs[i]=hA[i];
        intPobs[i]=inthA[i];
      }

    }

//**************************************************************************************************
//*** evalgrid
//*** This is a big deal.  This routine does a grid search for the best fit of a given data file.
//**************************************************************************************************
    public void evalgrid(int nobs, BufferedWriter out)
    {
        double diff,sum,slope,sumprev,x,slpmax,etamax;
        double Fracstep=(Fru-Frl)/(Math.max(nloop[0],2)-1);   //set fine for a grid evaluation
        double fstep=(fu-fl)/(Math.max(nloop[1],2)-1);
        double cstep=(cu-cl)/(Math.max(nloop[2],2)-1);
        double alminbestep=(alminbeu-alminbel)/(Math.max(nloop[3],2)-1);
        double betastep=(betau-betal)/(Math.max(nloop[4],2)-1);
        double rAstep=(rAu-rAl)/(Math.max(nloop[5],2)-1);
        
        //set up data array
        for(int i=0;i<obs.length;i++)
        {
            obs[i]=cases_adj[i]/pop[i];
        }
        try 
        {
            for (int nca =0 ; nca < nloop[2] ; nca ++) 
            {
                int prog = (int) ((double)nca/nloop[2]*100);
                bestFitWindow.setProgress(prog);
            	for(int ncalmbe=0;ncalmbe<nloop[3];ncalmbe++)
            	{
            		for(int ncbet=0;ncbet<nloop[4];ncbet++)
            		{
            			for(int ncrA=0;ncrA<nloop[5];ncrA++)
            			{
                                  c=cl+nca*cstep;
                                  double alminbe=alminbel+ncalmbe*alminbestep;
                                  double bet=betal+ncbet*betastep;
                                  calculateX(initiateableAge, alminbe/(alminbe - bet),c);

                                  rA=rAl+ncrA*rAstep;
                                  
				  disto=Math.pow(10.0,10.0);
				  brth=(bet+alminbe)*Math.log(2.0);
				  deth=bet*Math.log(2.0);
		  	  	  twostage(nobs);		//preset the hazard function
                            for(int ncFr=0;ncFr<nloop[0];ncFr++)
                            {
                                    Frac=Frl+ncFr*Fracstep;
                                    for(int ncf=0;ncf<nloop[1];ncf++)
                                    {
                                            f=fl+ncf*fstep;
                                            sum=0.0;
                                            sumprev=0.0;
                                            diff=0.0;
                                            slope=0.0;
                                            slpmax=etamax=0.0;
                                            for(int i=nobs-1;i>=0;i--)
                                            {
						    			if(breakOut)
						    			{
						    				bestFitWindow.setProgress(100);
						    				out.close();
						    				return;
						    			}

                                                //predicted values
                                                if(newEquation)
                                                {
                                                  x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp( (1.0 - survivalFraction[i])*intPobs[i]/f)); 
                                                }
                                                x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp( (1.0 - survivalFraction[i])*intPobs[i]/f)); 
                                                if(i<nobs-1)slope=(sumprev-x)/(t[i+1]-t[i]);
                                                sumprev=x;
                                                if(slope>slpmax){slpmax=slope;etamax=t[i]-obs[i]/slpmax;}
						    	 
                                                //weight optimized on the data being fit (windicator 1) or on the largest deviation (otherwise)
                                                if(windicator==1)
                                                {
                                                  if(weightsAgel>100.0)
                                                  {
                                                    diff+=Math.pow(x-obs[i],2);
                                                  }
                                                  else 
                                                  {
                                                    if(i>ageIndexl&&i<ageIndexu)
                                                    {
                                                            diff+=Math.pow(x-obs[i],2)/(cases_adj[i]/Math.pow(pop[i],2));
                                                    }
                                                    else if (i<=ageIndexl)
                                                    {
                                                            diff+=Math.pow(x-obs[i],2)/(cases_adj[ageIndexl]/Math.pow(pop[ageIndexl],2));
                                                    }
                                                    else if (ageIndexu<nobs)
                                                    {
                                                            diff+=Math.pow(x-obs[i],2)/(cases_adj[ageIndexu]/Math.pow(pop[ageIndexu],2));
                                                    }
                                                  }
                                                } 

	                            if(windicator==1)
	                                    diff=diff;
	                            else
	                                    diff=Math.max(diff,Math.abs(x-obs[i]));
	                            if(diff>=disto) break;		//escape evaluation if not in running
	                                }
	                                if(diff<disto)
	                                {
	                                        disto=diff;
	                                        Fraco=Frac;
	                                        fo=f;
	                                        co=c;
	                                        alminbeo=alminbe;
	                                        betao=bet;
	                                        rAo=rA;
	                                        slpo=slpmax;
	                                        detao=etamax;
	                                }
	                            }
			    }
	    out.write(
		padString(Fraco+"",padLength)+" "+
		padString(fo+"",padLength)+" "+
		padString(co+"",padLength)+" "+
		padString(alminbeo+"",padLength)+" "+
		padString(betao+"",padLength)+" "+
		padString(rAo+"",padLength)+" "+
		padString(disto+"",padLength)+" "+
		padString(slpo+"",padLength)+" "+
		padString(detao+"",padLength)+
		"\n");
			}
		}
            	}
            }
            // The breakOut return above closes the writer too, so the lines written before a cancel
            // reach the file.
            out.close();
        }
         catch (Exception e) 
	 {
        	System.out.println("File error in evalgrid.");
          	e.printStackTrace();
         }
        bestFitWindow.setProgress(100);
}    

//************************************************************************************************************
//*** bestfits . 
//*** This routine takes the data file produced by "evalgrid" and picks out the best fit whose slope and
//*** deta exceed the given minimums.  
//*** The best fit is determined by calculated least square as in evalgrid and possibly an age
//*** dependent critertia based on initial slope and deta.
//************************************************************************************************************
    public void bestfits(File infile, double slopeminbe, double detaminbe)
    {
        try 
        {
            BufferedReader in = new BufferedReader(new FileReader(infile));      
            String tmp;
            tmp=in.readLine();
            double disto;
            StringTokenizer st;
            
            disto=1E30;

            while (tmp!=null)
            {
                st = new StringTokenizer(tmp);

                double Fr=Double.parseDouble(st.nextToken());	//step through each fit
                double f=Double.parseDouble(st.nextToken());
                double c=Double.parseDouble(st.nextToken());
                double brt=Double.parseDouble(st.nextToken());
                double det=Double.parseDouble(st.nextToken());
                double rA=Double.parseDouble(st.nextToken());
                double di=Double.parseDouble(st.nextToken());
                double slp=Double.parseDouble(st.nextToken());
                double deta=Double.parseDouble(st.nextToken());
                    
                    if(di<disto&&slp>slopeminbe&&deta>detaminbe)	//check if new fit is better
                    {
                        disto=di;
                        dio=di;
                        Fraco=Fr;
                        fo=f;
                        co=c;
                        brtho=brt;
                        detho=det;
                        rAo=rA;
                        slpo=slp*Math.pow(10.0,5.0);
                        detao=deta;
                    }	
                    tmp=in.readLine();
            }
            in.close();
         }
         catch (Exception e) 
	 {
        	System.out.println("I/O error in bestfits");
          	System.out.println(e.toString());
		e.printStackTrace();
        }
}    

//************************************************************************************
//*** goodfits
//*** This routine looks through the parameter search space and picks out
//*** the 100 best solutions.
//************************************************************************************
    public void goodfits(File infile, double slopeminbe, double detaminbe)
    {
    	nfits=0;	//start with no fits at first
        try 
        {
            BufferedReader in = new BufferedReader(new FileReader(infile));      
            String tmp;
            tmp=in.readLine();
            StringTokenizer st;
            solutions[0][6]=0.0;

            while (tmp!=null)
            {
            	st=new StringTokenizer(tmp);

            	double Fr=Double.parseDouble(st.nextToken());		//step through the search file
            	double f=Double.parseDouble(st.nextToken());
            	double c=Double.parseDouble(st.nextToken());
            	double brt=Double.parseDouble(st.nextToken());
            	double det=Double.parseDouble(st.nextToken());
            	double rA=Double.parseDouble(st.nextToken());
            	double di=Double.parseDouble(st.nextToken());
            	double slp=Double.parseDouble(st.nextToken());
            	double deta=Double.parseDouble(st.nextToken());
                    
		        if(nfits<100)							//if we don't have 100 fits yet just sort and add to the list.
		        {
		        	int k=0;
		        	for (int i=0; i<nfits; i++) 
		        	{
		        		if (di>solutions[i][6]) 
		        		{
		        			k++; 
		        		}
		        		else 
		        		{
		        			break;
		        		}
		        	}
		        
		        	if(k!=nfits)										//if new value is less than a top but not 100 yet bump every one over
		        	{													
		        		for(int i=nfits; i>k; i--)							//a little slow, but only at beginning	
		        		{
		        			solutions[i][0] = solutions[i-1][0];
		        			solutions[i][1] = solutions[i-1][1];
		        			solutions[i][2] = solutions[i-1][2];
		        			solutions[i][3] = solutions[i-1][3];
		        			solutions[i][4] = solutions[i-1][4];
		        			solutions[i][5] = solutions[i-1][5];
		        			solutions[i][6] = solutions[i-1][6];
		        			solutions[i][7] = solutions[i-1][7];
		        			solutions[i][8] = solutions[i-1][8];
		        		}

		        		solutions[k][0] = Fr;
		        		solutions[k][1] = f;
		        		solutions[k][2] = c;
		        		solutions[k][3] = brt;
		        		solutions[k][4] = det;
		        		solutions[k][5] = rA;
		        		solutions[k][6] = di;		        		
		        		solutions[k][7] = slp*Math.pow(10.0,5.0);
		        		solutions[k][8] = deta;

		        		nfits++;
		        	} 
		        	else
		        	{													//if new value was greater add it at the end.	
		        		solutions[k][0] = Fr;
		        		solutions[k][1] = f;
		        		solutions[k][2] = c;
		        		solutions[k][3] = brt;
		        		solutions[k][4] = det;
		        		solutions[k][5] = rA;
		        		solutions[k][6] = di;
		        		solutions[k][7] = slp*Math.pow(10.0,5.0);
		        		solutions[k][8] = deta;

		        		nfits++;
		        	}
		        }
		        else
		        {
		        	if(di<solutions[nfits-1][6])			//if the list is full see if the new value is better than the worst othe best (the [nfits-1]
		        	{										//element of solutions, then insert in right place and bump the last value off the end.
		        		int k=nfits-1;
		        		for (int i=k-1; i>=0; i--) 
		        		{
		        			if (di<solutions[i][6]) 
		        			{
		        				k--; 
		        			}
		        			else 
		        			{
		        				break;
		        			}
		        		}
				    
		        		for (int i=nfits-1; i>k; i--) 
		        		{
		        			solutions[i][0] = solutions[i-1][0];
		        			solutions[i][1] = solutions[i-1][1];
		        			solutions[i][2] = solutions[i-1][2];
		        			solutions[i][3] = solutions[i-1][3];
		        			solutions[i][4] = solutions[i-1][4];
		        			solutions[i][5] = solutions[i-1][5];
		        			solutions[i][6] = solutions[i-1][6];
		        			solutions[i][7] = solutions[i-1][7];
		        			solutions[i][8] = solutions[i-1][8];
		        		}

		        		solutions[k][0] = Fr;
		        		solutions[k][1] = f;
		        		solutions[k][2] = c;
		        		solutions[k][3] = brt;
		        		solutions[k][4] = det;		        		
		        		solutions[k][5] = rA;
		        		solutions[k][6] = di;
		        		solutions[k][7] = slp*Math.pow(10.0,5.0);
		        		solutions[k][8] = deta;
		        	}
		         }
            
		      	tmp=in.readLine();	
            }
            in.close();
            double[] temp = new double[solutions[0].length];
	       	for(int i = nfits; i>0  ; i--)								//bubble sort to make sure the array is good
	        {
	        	for (int j=0; j<i-1; j++) 
	        	{
	        		if (solutions[j][6]>solutions[j+1][6]) 
	        		{
	        			temp = solutions[j];
	        			solutions[j]=solutions[j+1];
	        			solutions[j+1]=temp;
	        		}
	        	}
	        }
        }
        catch (Exception e) 
	 {
        	System.out.println("I/O error in goodfits");
          	System.out.println(e.toString());
		e.printStackTrace();
	 }
        System.out.println("done");
    }   

//**********************************************************************************
//*** survival
//*** This routine contains the central equations regarding selection and
//*** the grid scheme to handle them.
//***
//**********************************************************************************
    public void survival(double[] x, double[] y, double xmax) {
    	double dx=xmax/ngrid;
	
		for (int i=0; i<ngrid-1; i++) {
	    	double dxi=i*dx;
	    	
			// Sums the trapezoid terms of DL(s)*Sprime(dxi-s) over [0, dxi] in igrid steps and
			// negates the result; multiplied by the step dxi/igrid it gives y[i+1].
			double sm=-1.0*DL(0.0)*Sprime(dxi)/2.0;
	        for (int k=1; k<igrid; k++) {
				double xim=(double)k/igrid;
				sm=sm-DL(dxi*xim)*Sprime(dxi*(1.0-xim));
	        }
	        sm=sm-DL(dxi)*Sprime(0.0)/2.0;
	       
	        y[i+1]=sm*dxi/igrid;	
	        x[i+1]=dxi;
	    }	      
      
        inthA[0]=y[0];
        for(int i=1; i<ngrid; i++){inthA[i]=inthA[i-1]+y[i];}  
    
        for(int i=1; i<=ngrid-1; i++)
        {
           inthA[i]=inthA[i]-(y[i]+y[0])/2.0;
           y[i]=y[i]*Frac/(Frac+(1.0-Frac)*Math.exp(inthA[i]*dx/f)) ;  
        }

		for(int i=0; i<ngrid-1; i++)
		{
			System.out.println(x[i]+" "+y[i]);
		}
	 }
     
     public void setupNArray(double N1, double NMAX, int initiateableAge, boolean zeroed)
     {
      setupGrowthFunction = true;
      NMax = NMAX;
      this.initiateableAge = initiateableAge;
      if(zeroed)
      {
        for(int i = 0; i<2;i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*15 + 1.2*N1*(1.5-i));
        }
        for(int i = 2; i<17;i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*(16.5-i));
        }
        for (int i = 17; i<ageMaxForN; i++)
        {
          N[i] = NMAX;
        }
      }
      else
      {
        for (int i = 0; i<2;i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*15 + 1.2*N1*(1.5-i));
        }
        for (int i = 2; i<15; i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*(14.5-i));
        }
        for (int i = 15;i<ageMaxForN;i++)
        {
          N[i] = NMAX;
        }
      }
    }
     public double calculateX(int ageMAXX, double J, double C)
     {
       double sum = 0;
       for (int g = 0; g<=ageMAXX;g++)
       {
         sum = sum +N[g]*C/NMax*J*g;
       }
       return 1-Math.pow(Math.E, -1*sum);
     }

    public void graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax)
	{
		brth=Math.log(2.0)*(bet+alminbe);
		deth=Math.log(2.0)*bet;
                Frac=Fr;
		this.f=f;
		this.c=c;
		this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

                BufferedImage image = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.blue);
		g2.fill(new Ellipse2D.Float(0,0,5,5));
                int coutindx=graph.addLine(image);

                double c0=1.0;
                if(newEquation)
                {
                  c0 = calculateX(initiateableAge, (brth - deth)/brth,c);
                }

                  for(int i=0;i<nobs+extension;i++)
                    {
                          double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) *ymax ; //recall that theory is now scaled up
                          graph.addPoint(coutindx,t[i],x);

                    }

		graph.repaint();
	}
    
    public void graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax,int lineIndex)
    {
            brth=Math.log(2.0)*(bet+alminbe);
            deth=Math.log(2.0)*bet;
                Frac=Fr;
            this.f=f;
            this.c=c;
            this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

                double c0=1.0;

            if(newEquation)
            {
              c0 = calculateX(initiateableAge, (brth - deth)/brth,c);
            }

        tempArea=0;

          for(int i=0;i<nobs+extension;i++)
            {
                  double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) * ymax ; //recall that theory is now scaled up
                  tempArea = tempArea + x;
                  graph.addPoint(lineIndex,t[i],x);

            }


            graph.repaint();
    }
    
    //adds the value graphLine plots at each observed age into totals, without plotting
    public void evalGroupSummation(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax,double[] totals)
    {
            brth=Math.log(2.0)*(bet+alminbe);
            deth=Math.log(2.0)*bet;
                Frac=Fr;
            this.f=f;
            this.c=c;
            this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

          for(int i=0;i<nobs;i++)
            {
                  totals[i]+=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) * ymax ;
            }
    }

    //as graphLine, but alpha-beta falls from abStart to abEnd between ageStart and ageEnd
    public void graphLine2(double Fr,double f,double c,double abStart,double abEnd,double ageStart,double ageEnd,double bet,double rA,double slopeminbe,double detaminbe,int lineIndex)
    {
            MathMods.high=abStart;
            MathMods.low=abEnd;
            MathMods.dropStart=ageStart;
            MathMods.dropEnd=ageEnd;
                Frac=Fr;
            this.f=f;
            this.c=c;
            this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

          for(int i=0;i<nobs+extension;i++)
            {
                  double alminbe=MathMods.getAlminbe(t[i]);
                  brth=Math.log(2.0)*(bet+alminbe);
                  deth=Math.log(2.0)*bet;
                  twostage(nobs);
                  double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) * population ;
                  graph.addPoint(lineIndex,t[i],x);
            }

            graph.repaint();
    }

    public double graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax,int lineIndex, boolean area)
    {
            brth=Math.log(2.0)*(bet+alminbe);
            deth=Math.log(2.0)*bet;
                Frac=Fr;
            this.f=f;
            this.c=c;
            this.rA=rA;
        double x1;
        double rn=0.0;
                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

                double c0=1.0;

            if(newEquation)
            {
              c0 = calculateX(initiateableAge, (brth - deth)/brth,c);
            }

        tempArea=0;

          for(int i=0;i<nobs+extension;i++)
            {
                  double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) * ymax ; //recall that theory is now scaled up
                  tempArea = tempArea + x;
                  graph.addPoint(lineIndex,t[i],x);
                  if(i<nobs)

            {
                              double dif=x/(ymax) - obs[i];
                              rn=rn+Math.pow(dif,2);
            }
            }
           double slp=0.0,eta=0.0,slpprev=0.0,etameth1=0.0,etameth2=0.0;

              for(int i=1;i<nobs;i++)
              {
                       double x=Pobs[i+1] * ymax  - Pobs[i] * ymax ;  //recall that theory is now scaled up
                       x1=x/(t[i+1]-t[i]);
                if(x1>slp)
                {
                        slp=x1;
                                eta=t[i]-(Pobs[i] * ymax )/slp;
                        etameth1=(i-1)*5-2.5;
                }

              }



            graph.repaint();

            return rn;
    }



    //plots the survival curve computed on a grid of pop points
    public void graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, int lineIndex, int pop,int prop)
	{
		int i;
		
		brth=Math.log(2.0)*(bet+alminbe);
		deth=Math.log(2.0)*bet;
                Frac=Fr;
		this.f=f;
		this.c=c;
		this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                double[] age = new double[pop];
                double[] hA  = new double[pop];

                //survival works on the ngrid field, so it is set for this call and restored afterwards
                int oldngrid = ngrid;
                ngrid = pop-1;

                survival(age,hA,110);
		System.out.println("Uses survival in graphLine around line 2900");
              for(i=0;i<pop;i++)
		{
                            graph.addPoint(lineIndex,age[i],hA[i]*Math.pow(10.0,5.0));

		}

              for(i=0; i<ngrid-1;i++)
		{
			System.out.println(age[i] +" " +hA[i]);
		}

                ngrid = oldngrid;

		graph.repaint();
	}

  public void graphPobs(double Fr, double f, double c, double alminbe, double bet, double rA, double slopeminbe, double detaminbe, double factor){
    // Birth and death rates are bet+alminbe and bet times ln 2, so the net rate brth-deth is
    // alminbe*ln2. For example, alminbe=1 and bet=0.5 give about 1.04 and 0.35.
    brth = Math.log(2)*(bet+alminbe);
    deth = Math.log(2)*bet;
    Frac = Fr;
    this.f = f;
    this.c = c;
    this.rA = rA;
    // slopeminbe is scaled by 1e5, so 2e-5 becomes 2.0.
    slopemax=slopeminbe*Math.pow(10.0,5.0);
    detamax=detaminbe;
    twostage(40);

    BufferedImage buffImage = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = buffImage.createGraphics();
    g2d.setColor(Color.green);
    g2d.fill(new Ellipse2D.Float(0,0,5,5));

    int index = graph.addLine(buffImage);
    double x;
    if (newEquation) {
        x=calculateX(initiateableAge,(brth-deth)/brth,c); }
    for (int z = 0; z < 40; ++z) {
      graph.addPoint(index,t[z],Frac*Pobs[z]*factor);
    }
     graph.repaint();
  }

  public double getArea(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe){

     brth = Math.log(2)*(bet+alminbe);
     deth = Math.log(2)*bet;
     Frac = Fr;
     this.f = f;
     this.c = c;
     this.rA = rA;
     slopemax=slopeminbe*Math.pow(10.0,5.0);
     detamax=detaminbe;

    twostage(40);

    double area = 0;
    for (int z = 0; z < 40; ++z) {
      area += Pobs[z]*Frac/(Frac+(1-Frac)*Math.exp((1-survivalFraction[z])*intPobs[z]/f));
    }
    return(area);
  }

  public void setupSurvivalArray(final double s){
    for (int z = 0; z < 50; ++z) {
      survivalFraction[z] = s;
    }
  }

  public void setupReportErrorArray(final double r){
    for (int z = 0; z < 50; ++z) {
      reportError[z] = r;
    }
  }
  public void setupTOTArray(final double r){
    for (int z = 0; z < 50; ++z) {
      tot[z] = r;


    }
  }


  public static JPanel createEastWestPanel(JComponent east,
                                           JComponent west)
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(east, BorderLayout.WEST);
    panel.add(west, BorderLayout.EAST);
    return panel;
  }

  public static String truncString(final String s,final int i){
    if (s==null) { String r=null; }
    int i1=s.indexOf(".");
    String r;
    if (i1==-1) {r=s; } else
    if (i==0) {s.substring(0,i1);}
    r=s.indexOf("E")==-1 ? s : s.substring(0,s.indexOf("E"));
    if (r.length()>i1+i+1) {r=r.substring(0,i1+i+1);}
    String rr=r;
    int i2=s.indexOf("E");
    if (i2==-1) {return rr;} else
    {
      rr=rr+s.substring(i2);
      return rr;
    }
  }

  private void runSaveDialog(int v){
    JFileChooser fc = new JFileChooser();
    fc.setApproveButtonText("Save");
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String a =fc.getSelectedFile().getAbsolutePath();
      try{
        File f = new File(a);
        f.delete();
        FileWriter fstream = new FileWriter(a,true);
        BufferedWriter out = new BufferedWriter(fstream);
        // A v of 1 saves the first data view, 3 to 5 the survival, report error and TOT views;
        // any other value saves the second.
        if (v==1){
          out.write(dataFileView.dataView.getText());
        }
        else if (v==3){
          out.write(survivalView.dataView.getText());
        }
        else if (v==4){
          out.write(errorView.dataView.getText());
        }
        else if (v==5){
          out.write(totView.dataView.getText());
        }
        else{
          out.write(dataFileView2.dataView.getText());
        }
        out.close();
      }catch (Exception f){
        throw new RuntimeException("Error writing file"); }
    }

  }

  private void runSaveDialog2(){
    JFileChooser fc = new JFileChooser();
    fc.setApproveButtonText("Save");
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String a =fc.getSelectedFile().getAbsolutePath();
      try{
        File f = new File(a);
        f.delete();
        FileWriter fstream = new FileWriter(a,true);
        BufferedWriter out = new BufferedWriter(fstream);
        out.write("The Growth Function\n");
        out.write("Gamma:  "+setParametersWindow.gammaBox.getText()+"\n");
        out.write("NMax:  "+setParametersWindow.nMaxBox.getText()+"\n");
        out.write("Initiateable Age:  "+setParametersWindow.initiateableAgeBox.getText()+"\n");
        out.write("\nThe Upper and Lower Limits\n");
        out.write("F:  "+bestFitWindow.FruBox.getText()+"    "+bestFitWindow.FrlBox.getText()+"\n");
        out.write("f:  "+bestFitWindow.fuBox.getText()+"    "+bestFitWindow.flBox.getText()+"\n");
        out.write("cInit:  "+bestFitWindow.cuBox.getText()+"    "+bestFitWindow.clBox.getText()+"\n");
        out.write("Alpha-Beta:  "+bestFitWindow.alminbeuBox.getText()+"    "+bestFitWindow.alminbelBox.getText() +"\n");
        out.write("cProm:  "+bestFitWindow.rAuBox.getText()+"    "+bestFitWindow.rAlBox.getText()+"\n");
        out.write("Beta:  "+bestFitWindow.betauBox.getText()+"\n");
        out.write("\nThe Looping Values\n");
        out.write("F:  "+bestFitWindow.Frnum.getText()+"\n");
        out.write("f:  "+bestFitWindow.fnum.getText()+"\n");
        out.write("cInit:  "+bestFitWindow.cnum.getText()+"\n");
        out.write("Alpha-Beta:  "+bestFitWindow.alminbenum.getText()+"\n");
        out.write("cProm:  "+bestFitWindow.rAnum.getText()+"\n");
        out.write("\nThe Fits\n");
        out.write("F           f          cInit         Alpha-Beta     Beta        cProm        Distance     X \n");
        for (int i = 0; i < nfits; ++i) {
          for (int j = 0; j < 7; ++j) {

            // Write calculated cPromotion
            if ((minit==0) && (j==5)) {
                // Column 3 is Alpha-Beta and column 4 is Beta, so bAB is alpha/(alpha-beta). For
                // example, 2 and 1 give 1.5, and a column 5 of 3 is written as 2 in place of the
                // stored value.
                double bAB = (sortedsolutions[i][3]+sortedsolutions[i][4])/sortedsolutions[i][3];
                double calced_cPromo = sortedsolutions[i][5]/bAB;
                out.write(calced_cPromo+"    ");
            }
            else
              out.write(sortedsolutions[i][j]+"    ");
          }
          double zVal = calculateX(initiateableAge, sortedsolutions[i][3]/ (sortedsolutions[i][3]+ sortedsolutions[i][4]), sortedsolutions[i][2]);
          out.write(truncString(Double.toString(zVal),4));
          out.write("\n");
        }
        out.close();

      }catch (Exception e){
        throw new RuntimeException("Error writing file"); }
    }
  }

  private static JPopupMenu createPopupMenu(Vector popupItems,
                                            ActionListener listener)
  {
    JPopupMenu popup = new JPopupMenu();
    for (int i = 0; i < popupItems.size(); ++i) {
      String name = (String)popupItems.get(i);
      if (name.compareTo("DIVISION") == 0) {
        popup.addSeparator();
      }
      else {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(listener);
        popup.add(item);
      }
    }
    return popup;
  }

  private JPopupMenu initPopupMenu() {
    JPopupMenu popup = new JPopupMenu();

    JMenuItem item = new JMenuItem("Add Line to Group Fits Window");
    item.addActionListener(new PopupMenuListener());
    popup.add(item);

    item = new JMenuItem("Add All Lines to Group Fit Window");
    item.addActionListener(new PopupMenuListener());
    popup.add(item);

    item = new JMenuItem("Add Line to A-B Mod Window");
    item.addActionListener(new PopupMenuListener());
    popup.add(item);

    popup.addSeparator();

    item = new JMenuItem("Re-run Good Fits with this line");
    item.addActionListener(new PopupMenuListener());
    popup.add(item);

    item = new JMenuItem("Delete Line");
    item.addActionListener(new PopupMenuListener());
    popup.add(item);

    return popup;
  }

  double getDouble(StringBuffer buffer){
    int i=0;
    while(!Character.isDigit(buffer.charAt(i))) i++;
    int begin = i;
    while(!Character.isWhitespace(buffer.charAt(i))) i++;
    int end = i;
    double d = Double.parseDouble(buffer.substring(begin,end));
    buffer.replace(begin,end, "");
    return d;
  }

  String padString(final String s,final int i){
    String d=s;
    for(int u=d.length();u<i;u++){ d=d+" "; }
    return d;
  }

  public static void main(String[] args) {


    Fit mypanel = new Fit();

    mypanel.setTitle("CancerFit Version " + versionNumber);
    mypanel.setSize(930,600);
    mypanel.setVisible(true);

  }

}
