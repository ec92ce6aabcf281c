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

public class Fit extends JFrame 
{

        //************************** Define GUI objects *************************
 

        MenuListener menuListener = new MenuListener() ;
        TabbedPaneListener tabbedPaneListener = new TabbedPaneListener() ;


        JTabbedPane tabbedPane = new JTabbedPane() ;

        /**
         * These views receive this while Fit is still being initialized, before any assignment in
         * the constructor body has run. When they are built, fields such as ngrid or Frl still
         * hold their default zeros.
         */
        DataFileView dataFileView = new DataFileView(this) ;
        DataFileView2 dataFileView2 = new DataFileView2(this);
        SurvivalView survivalView =  new SurvivalView(this);
        TOTView totView =  new TOTView(this);
        ErrorView errorView =  new ErrorView(this);

        GraphWindow graph = new GraphWindow(400,400) ;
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
        SetParametersWindow setParametersWindow;
        BestFitWindow bestFitWindow ;
        SelectFitWindow selectFitWindow = new SelectFitWindow(this);
        GraphSingleFitWindow graphSingleFitWindow = new GraphSingleFitWindow(this) ;
        SettingsWindow settingsWindow = new SettingsWindow(this);
        DefinitionsWindow definitionsWindow = new DefinitionsWindow(this);
        CompareRatioWindow compareRatioWindow = new CompareRatioWindow(this) ;
        SwingWorker runFindFitWorker = null;
        
//******************* define variables ***************

    ArrayList Ratio_global;
    ArrayList Variance_global;
    ArrayList Ratio_plus_global;
    ArrayList Ratio_minus_global;
    double population = 100000;
    double pobs[] = new double[500] ;
    double age[]=new double[1000] ;
    double t[]=new double[50] ;
    double obs[]=new double[50] ;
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
     * Two tables of 100000 × 9 doubles take about 7.2 MB each, allocated whenever a Fit is
     * created.
     */
    double solutions[][]=new double[100000][9] ;
    double [][] solutions2=new double[100000][9] ;
    double fit[]=new double[50];
    double slp[]=new double[50];
    double xx[]=new double[50];
    double yy[]=new double[50];

    double hA[]=new double[50];
    double inthA[]=new double[50];
    double Pobs[]=new double[50];
    double intPobs[]=new double[50];

    double hfineA[]=new double[1000];
    double inthfineA[]=new double[1000];
    double survivalFraction[]=new double[50];
    
    
    double brth,deth ;
    double rA,rB,rC,rX,c ;
    double ninit,minit ;
    
    double survivalDefault,reportErrorDefault, totDefault;
    double Frac,f;
    int ngrid,igrid;
    double Frl,Fru,fl,fu,cl,cu,alminbel, alminbeu,betal, betau;
    double rAl,rAu,alpha,alminb,hu,hl,ho,lu,ll,lo;
    double stepo,stendo,stependo,Fraco,fo,co,alminbeo,betao,rAo,dio,slpo,detao,disto;
    double brtho,detho,alminbehu,alminbehl,stepu,stepl;
    double alminbeho,alminbelo,slopemax,detamax,basedist;

    int windicator;
    int[] pindicator=new int[6];
    final int[] nloop= {10,10,10,10,10,10};
    /**
     * final fixes only the reference, so the elements of nloop stay writable. nloopOriginal refers
     * to the same array, not a copy, so a write through either name shows in both.
     */
    int[] nloopOriginal=nloop;
    

    int dataLine,  dataLine2, dataLine3, dataLineOBS, dataLineSquared, dataLineLogLinear, dataLineLogLinear2, dataLineLogLog ;
    int cumObsLine;
    int padLength = 20;
    int nobs , nfits, nobs2;    
    
    boolean reRan=false;
    boolean runABMod = false;
    
    boolean breakOut = false;

    double weightsAgel = 1000;
    double weightsAgeu = 1000;
    
    /**
     * Evaluated once during field initialization: round(1000 / 5) = 200. Assigning weightsAgel or
     * weightsAgeu later does not update these indices.
     */
    int ageIndexl = new Long( Math.round( weightsAgel / 5 ) ).intValue();
    int ageIndexu = new Long( Math.round( weightsAgeu / 5 ) ).intValue();
    
    int pobsline;
    double loggedArray[] = new double[50];
    double logLogArray[] = new double[50];
    double ageAtMax;
    int ageAtMaxInt;
    double realAgeAtMax;
    DoubleNumberField sField;
    DoubleNumberField areaField;
    DoubleNumberField xSquaredField;
    double areaGlobal;
    int graphSingleFitLine = -6;
    double maxt;
    double maxcases;
    double set_maxt;
    boolean first_time_maxt = true;
    int ageMaxForN = 150;
    /**
     * Sized from ageMaxForN at initialization, giving indices 0 to 149. A later change to
     * ageMaxForN does not resize it.
     */
    double N[] = new double[ageMaxForN];
    double NMax;
    int initiateableAge;
    double[][] sortedsolutions;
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
	boolean plotted_OBS = false;
	int extension = 10;
	double tempArea = 0;
	boolean first_time = true;

public Fit()
{
    System.out.println("Loading....");
    survivalDefault = 0.0;
    reportErrorDefault = 1.0;
    totDefault = 0.0;
    // Defaults fill the per-point arrays before any file is loaded: survival 0.0, report error
    // 1.0, TOT 0.0.
    setupSurvivalArray(survivalDefault);
    setupReportErrorArray(reportErrorDefault);
    setupTOTArray(totDefault);
    ninit = 2.0;
    minit = 1.0;
    ngrid = 200;
    igrid = 200;
    pobsline = -12;
    // Built here rather than at the field so that it is created after the survival, report error
    // and TOT arrays, ninit, minit, ngrid, igrid and pobsline are set. Frl through alpha are
    // assigned only after this line.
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
    // Search range for rA runs from 1e-10 to 1e-6.
    rAl = Math.pow(10.0, -10.0);
    rAu = Math.pow(10.0, -6.0);
    alpha = 9.143;
    // Created last, after every default range above is assigned. Moving it earlier changes which
    // of those values are set when it is constructed.
    bestFitWindow = new BestFitWindow(this);

    // Closing the main frame ends the whole JVM, including the settings window and any other open
    // frames.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            System.exit(0);
        }
    });

    //************************** Menus *************************
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic(KeyEvent.VK_F);
    fileMenu.getAccessibleContext().setAccessibleDescription("The file menu");
    menuBar.add(fileMenu);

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
    tabbedPane.setPreferredSize(new Dimension(500, 500));
    // The tabs sit on the west side of the frame and the data plot on the east.
    getContentPane().add(tabbedPane, BorderLayout.WEST);

    //************************** Data plot with popup menu *************************
    Vector popupItems = new Vector<>();
    popupItems.add("Clear Excess Data Points");
    JPopupMenu graphPopup = createPopupMenu(popupItems, menuListener);
    // The "Clear Excess Data Points" popup is attached only to the main data graph. It sends its
    // item text as the action command to menuListener.
    graph.addMouseListener(new PopupListener(this, graphPopup));

    JPanel plotPanel = new JPanel();
    plotPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Data Plot"));
    plotPanel.add(graph);
    plotPanel.setPreferredSize(new Dimension(420, 420));
    getContentPane().add(plotPanel, BorderLayout.EAST);
}

/**
 * Listens on both press and release, because Swing platforms differ on which event is the popup
 * trigger.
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
 * Only the OK button copies the checkbox into fullSizeGraph. Ticking the box alone, or closing the
 * window another way, leaves the previous value in place.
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

public void actionPerformed(ActionEvent event)
    {
    if (event.getActionCommand().compareTo("OK") == 0 )
    {
    fullSizeGraph = checkBox.isSelected() ;
    // Hides the frame without disposing it, so the same instance and its checkbox state are reused
    // the next time it is shown.
    show(false) ;
    }
    
    }

}

/**
 * An inner, non-static class, so it can reach the owning Fit's views, graphs and fields. Each
 * branch matches by exact string equality against the action commands set in the constructor and
 * against the popup item text.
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
            JFileChooser chooser = new JFileChooser("C:\\MyJava\\SampleDir\\CyviRel\\panceaf1890");
            if (chooser.showOpenDialog(Fit.this) == JFileChooser.APPROVE_OPTION)
            {
                File selectedFile = chooser.getSelectedFile();
                // The title is built from the version and the chosen file's name, for example
                // "CancerFit Version 3.0 - data.txt".
                setTitle("CancerFit Version " + versionNumber + " - " + selectedFile.getName());
                // Loads the file into the view before plotting, so plot() draws the newly loaded
                // data.
                dataFileView.updateAndShowFile(selectedFile);
                dataFileView.plot();
            }
        }
        else if (event.getActionCommand().compareTo("Clear Excess Data Points") == 0)
        {
            // Records that the observation line has been plotted before the excess graph lines are
            // removed.
            plotted_OBS = true;
            if (true)
                graph.removeExcessLines(dataLineOBS);
            else
                graph.removeExcessLines(dataLine);
        }
        else if (event.getActionCommand().compareTo("Edit Settings") == 0)
        {
            // Places the settings window 400 px to the right of and 50 px below the main frame's
            // top-left corner.
            settingsWindow.setLocation(getLocation().x + 400, getLocation().y + 50);
            settingsWindow.show();
        }
    }
}


}
