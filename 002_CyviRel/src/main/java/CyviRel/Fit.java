/*
 * Builds the main tabbed window of a curve-fitting program and keeps, as shared fields, the data
 * arrays, model parameters and fit results that its panels and listeners read and write. The model
 * path runs setupNArray to fill N, then twostage, which integrates DL against Sprime on a fine age
 * grid and calls select to interpolate Pobs and intPobs at the data ages t. evalgrid repeats this
 * over a parameter grid and writes one line per combination to a text file that bestfits and
 * goodfits read back. The plotting methods reuse the same path, so each first overwrites the
 * shared brth, deth, rA, c, Frac and f.
 */
package CyviRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * The frame doubles as the model: every tab panel and listener below is given this instance in its
 * constructor, and the numeric methods work on the fields declared here rather than on arguments.
 */
public class Fit extends JFrame {
    MenuListener menuListener = new MenuListener(this);
    TabbedPaneListener tabbedPaneListener = new TabbedPaneListener(this);
    JTabbedPane tabbedPane = new JTabbedPane();
    DataFileView dataFileView = new DataFileView(this);
    DataFileView2 dataFileView2 = new DataFileView2(this);
    /**
     * Of the GraphWindow fields, graph is the one placed in the right-hand plot panel and the one
     * every plotting method in this class draws on; graphLogLinear2 is shown as the Alpha-Beta
     * View tab.
     */
    GraphWindow graph = new GraphWindow(400, 400);
    GraphWindow graphTSquared = new GraphWindow(400, 400);
    GraphWindow graphLogLinear = new GraphWindow(400, 400);
    GraphWindow graphLogLinear2 = new GraphWindow(400, 400);
    GraphWindow graphLogLog = new GraphWindow(400, 400);
    GraphWindow graphCumObs = new GraphWindow(400, 400);
    EstimateWindow estimateWindow = new EstimateWindow(this); // This is the estimate alpha and beta 'quick' window
    EstimateLogWindow estimateLogWindow = new EstimateLogWindow(this); // This runs the log calculations alpha and beta 'quick' window
    DataWindow dataWindow = new DataWindow(this); // This is the first screen to show the Data
    DataWindow2 dataWindow2 = new DataWindow2(this); // This is the remaining screen to show the Data
    SetParametersWindow setParametersWindow;
    BestFitWindow bestFitWindow;
    SelectFitWindow selectFitWindow = new SelectFitWindow(this);
    GraphSingleFitWindow graphSingleFitWindow = new GraphSingleFitWindow(this);
    SettingsWindow settingsWindow = new SettingsWindow(this);
    DefinitionsWindow definitionsWindow = new DefinitionsWindow(this);
    CompareRatioWindow compareRatioWindow = new CompareRatioWindow(this);
    SwingWorker runFindFitWorker = null;

    ArrayList Ratio_global, Variance_global, Ratio_plus_global, Ratio_minus_global;

    double population = 100000.0;
    double[] pobs = new double[500];
    /**
     * Holds the fine-grid ages that twostage writes at indices 0 to ngrid, so ngrid must stay
     * below its length of 1000; select searches it to place each data age between two grid points.
     */
    double[] age = new double[1000];
    /**
     * The data arrays share length 50, and select fills model values for nobs plus extension ages
     * into the 50-long hA, inthA, Pobs and intPobs, so with extension at 10 nobs can be at most
     * 40.
     */
    double[] t = new double[50];
    double[] obs = new double[50];
    double[] cases = new double[50];
    double[] pop = new double[50];
    double[] t2 = new double[50];
    double[] obs2 = new double[50];
    double[] cases2 = new double[50];
    double[] pop2 = new double[50];
    double[] w = new double[50];
    double[][] X = new double[50][6];
    double[][] S = new double[6][6];
    double[][] Sinv = new double[6][6];
    double[] se = new double[6];
    /**
     * Each row written by goodfits holds F, f, c, alminb, beta, rA, distance, slope times 100000
     * and eta, in that column order.
     */
    double[][] solutions = new double[100000][9];
    double[][] solutions2 = new double[100000][9];
    double[] fit = new double[50];
    double[] slp = new double[50];
    double[] xx = new double[50];
    double[] yy = new double[50];
    /**
     * Model h and its running integral at the data ages, and the probabilities derived from them,
     * all filled by select at indices 0 to nobs+extension-1.
     */
    double[] hA = new double[50];
    double[] inthA = new double[50];
    double[] Pobs = new double[50];
    double[] intPobs = new double[50];
    /**
     * Fine-grid h values and their trapezoid integrals, indexed like age.
     */
    double[] hfineA = new double[1000];
    double[] inthfineA = new double[1000];
    /**
     * Set before each twostage as ln 2 times (beta plus the alpha argument) and ln 2 times beta;
     * Sprime reads both together with rA.
     */
    double brth;
    double deth;
    double rA;


    double rB, rC;
    double rX;
    /**
     * c scales DL, ninit sets the power of age in DL, minit selects the form Sprime returns, and
     * Frac with f enters the probability formula used by evalgrid and the plots.
     */
    double c, ninit, minit, survivalFraction, Frac;
    double f, Frl, Fru, fl, fu, cl, cu, alminbel, alminbeu, betal, betau, rAl, rAu, alpha, alminb, hu, hl, ho;
    double lu, ll, lo;
    /**
     * The fields ending in o hold the best values found so far: evalgrid sets them per parameter
     * combination and bestfits sets them across a whole results file.
     */
    double stepo, stendo, stependo, Fraco, fo, co, alminbeo, betao, rAo, dio, slpo, detao, disto, brtho, detho, alminbehu, alminbehl, stepu, stepl, alminbeho, alminbelo;
    double slopemax, detamax;
    double basedist;
    int windicator;
	/* windicator = 1:  weighted squared distance function
       otherwise:  maximum absolute distance function       */
    int[] pindicator = new int[6];

    // Number of grid points for F, f, c, alpha-beta, beta and rA
    final int[] nloop = new int[] {10, 10, 10, 10, 10, 10};
    /**
     * Refers to the same array as nloop, not a copy, so a write through either name is seen by
     * both.
     */
    int[] nloopOriginal = nloop;
    int ngrid, igrid;
    int dataLine, dataLine2, dataLine3, dataLineSquared, dataLineLogLinear, dataLineLogLinear2, dataLineLogLog, cumObsLine;
    int padLength = 20;
    int nobs, nfits, nobs2;
    boolean reRan = false;

    boolean runABMod = false;
	// If the Alpha Beta Mod is working, then this value is true
    boolean breakOut = false;
    double weightsAgel = 1000, weightsAgeu = 1000;
	// weightsAgel is the lower weighted data point, weightsAgeu is the upper weighted data point,
	// used when fitting via the chi-squared method.
	// If weightsAgel is above 100, all ages are weighted equally.
    int ageIndexl = new Long(Math.round(weightsAgel / 5)).intValue();
    /**
     * Both indices are computed once when the object is built by dividing the weighted age by 5
     * and rounding, so 1000 gives index 200; changing weightsAgel or weightsAgeu later leaves them
     * as they were unless they are reassigned too.
     */
    int ageIndexu = new Long(Math.round(weightsAgeu / 5)).intValue();
    int pobsline;
    double[] loggedArray = new double[50];
    double[] logLogArray = new double[50];
    double ageAtMax;
    int ageAtMaxInt;
    double realAgeAtMax;

    DoubleNumberField sField, areaField, xSquaredField;
    double areaGlobal;

    int graphSingleFitLine = -6;
    double maxt, maxcases;
    /**
     * N has one entry per whole age up to ageMaxForN-1; DL reads N[floor(x)+1] for x below
     * initiateableAge+1, so initiateableAge must be at most ageMaxForN-2.
     */
    int ageMaxForN = 150;
    double[] N = new double[ageMaxForN];
    double NMax;
    int initiateableAge;

    double[][] sortedsolutions;
    WholeNumberField xstartBox, xendBox, ystartBox, yendBox;
    double area1, area2, ratioOfAreas;

    static String versionNumber = "2.0";
    /**
     * Chooses in select whether Pobs is 1 - e^(-hA) (true) or hA itself (false).
     */
    boolean newEquation = true;

    /**
     * Number of ages past nobs for which select and the plotting methods compute model values.
     */
    int extension = 10;

    /**
     * Running sum of the plotted, maxcases-scaled model curve, rebuilt by the chartNum graphLine
     * overloads.
     */
    double tempArea = 0.0;
    
    boolean first_time = true;

    /**
     * Sets model defaults and search bounds before building the two windows that take this frame,
     * then builds the menus, the tabs and the plot panel. Every menu item carries an action
     * command that the shared menuListener receives.
     */
    public Fit() {
        System.out.println("Loading....");

        survivalFraction = 0.00;

        // ninit 2 makes DL grow linearly with age and minit 1 makes Sprime return its base value;
        // ngrid gives 201 fine-grid ages and igrid gives 200 integration steps for each of them.
        ninit = 2.0;
        minit = 1.0;
        ngrid = 200;
        igrid = 200;
        // -12 marks that no green Pobs line has been drawn yet; the chartNum graphLine overloads
        // test for it before removing the previous line.
        pobsline = -12;

        // Set parameters window
        setParametersWindow = new SetParametersWindow(this);

        // Set Best Fit window
        Frl = 0.05;
        // Default lower and upper bounds for the evalgrid search; beta has equal bounds, so its
        // step is zero and every beta pass uses 9.0, while rA spans 1e-10 to 1e-6.
        Fru = 1.0;
        fl = 0.05;
        fu = 1.0;
        cl = 0.1;
        cu = 10.0;
        alminbel = 0.1;
        alminbeu = 0.3;
        betal = 9.0;
        betau = 9.0;
        rAl = Math.pow(10.0, -10.0);
        rAu = Math.pow(10.0, -6.0);
        alpha = 9.143;
        // Built only after the bounds above are assigned, so those values are in place when the
        // window is constructed.
        bestFitWindow = new BestFitWindow(this);

        // To exit program at close
        addWindowListener(new WindowAdapter() {
            // Closing the window ends the whole process rather than only hiding the frame.
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        // Set up the menu
        JMenuBar bar = new JMenuBar();
        setJMenuBar(bar);

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.getAccessibleContext().setAccessibleDescription(
                "The file menu");
        bar.add(fileMenu);

        JMenuItem newItem = new JMenuItem("New", new ImageIcon(
                "C:\\javasource\\DrivingCoach\\graphics\\New16.gif"));
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                ActionEvent.ALT_MASK));
        newItem.addActionListener(menuListener);
        newItem.setActionCommand("New");
        fileMenu.add(newItem);

        JMenuItem openItem = new JMenuItem("Open", new ImageIcon(
                "C:\\javasource\\DrivingCoach\\graphics\\Open16.gif"));
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                ActionEvent.ALT_MASK));
        openItem.getAccessibleContext().setAccessibleDescription(
                "Load a Mail file.");
        openItem.setActionCommand("Open");
        openItem.addActionListener(menuListener);
        fileMenu.add(openItem);

        JMenuItem closeItem = new JMenuItem("Close", KeyEvent.VK_C);
        closeItem.getAccessibleContext().setAccessibleDescription(
                "Close a Mail file");
        closeItem.setActionCommand("Close");
        closeItem.addActionListener(menuListener);
        fileMenu.add(closeItem);

        JMenuItem exitItem = new JMenuItem("Exit", KeyEvent.VK_X);
        exitItem.setActionCommand("Exit");
        exitItem.addActionListener(menuListener);
        fileMenu.add(exitItem);

        // Settings Menu
        JMenu settingsMenu = new JMenu("Settings");
        settingsMenu.setMnemonic(KeyEvent.VK_S);
        settingsMenu.getAccessibleContext().setAccessibleDescription(
                "The settings menu");
        bar.add(settingsMenu);

        JMenuItem saveSettingsItem = new JMenuItem("Save Settings",
                KeyEvent.VK_N);
        saveSettingsItem.addActionListener(menuListener);
        saveSettingsItem.setActionCommand("Save Settings");
        settingsMenu.add(saveSettingsItem);

        JMenuItem loadSettingsItem = new JMenuItem("Load Settings",
                KeyEvent.VK_L);
        loadSettingsItem.setActionCommand("Load Settings");
        loadSettingsItem.addActionListener(menuListener);
        settingsMenu.add(loadSettingsItem);

        JMenuItem editSettingsItem = new JMenuItem("Edit Settings",
                KeyEvent.VK_C);
        editSettingsItem.setActionCommand("Edit Settings");
        editSettingsItem.addActionListener(menuListener);
        settingsMenu.add(editSettingsItem);

        // The tabbed pane fills the west side and the titled plot panel the east side of this
        // BorderLayout.
        getContentPane().setLayout(new BorderLayout());

        tabbedPane.addTab("Definitions", null, definitionsWindow);

        tabbedPane.addTab("Data File", null, dataFileView,
                "Click to view or Modify Data in File");
        tabbedPane.addTab("Data File 2", null, dataFileView2);
        tabbedPane.addTab("Quick View", null, estimateWindow);
        tabbedPane.addTab("Graph Ratio Fit", null, compareRatioWindow);

        tabbedPane.addTab("Alpha-Beta View", null, graphLogLinear2);
        tabbedPane.addTab("Quick Alpha-Beta View", null, estimateLogWindow);
        tabbedPane.addTab("Set Parameters", null, setParametersWindow);
        tabbedPane.addTab("Find Fits", null, bestFitWindow);
        tabbedPane.addTab("Single Fits", null, selectFitWindow);
        tabbedPane.addTab("Graph Single Fit", null, graphSingleFitWindow);

        tabbedPane.setPreferredSize(new Dimension(500, 500));

        getContentPane().add(tabbedPane, BorderLayout.WEST);

        // Graph popup menu
        Vector popupItems = new Vector();
        // The plot gets a right-click menu with a single entry, routed to menuListener like the
        // main menu items.
        popupItems.add("Clear Excess Data Points");
        JPopupMenu popupMenu = createPopupMenu(popupItems, menuListener);

        graph.addMouseListener(new PopupListener(this, popupMenu));

        // Graph display panel
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createRaisedBevelBorder(), "Data Plot"));
        panel.add(graph);
        panel.setPreferredSize(new Dimension(420, 420));
        getContentPane().add(panel, BorderLayout.EAST);
    }

    /**
     * Zeros the first t.length (50) entries of the data and fit arrays, sets nobs and nfits to
     * zero and swaps in a new solutions array; age entries past 49 keep their fine-grid values
     * until twostage rewrites them.
     */
    public void resetVars() {
        int k;

        k = 0;
        while (k < t.length) {
            obs[k] = 0.0;
            age[k] = 0.0;
            t[k] = 0.0;
            cases[k] = 0.0;
            pop[k] = 0.0;
            w[k] = 0.0;
            fit[k] = 0.0;
            k++;
        }

        nobs = 0;
        reRan = false;

        nfits = 0;
        resetSolutions();
    }

    public void resetSolutions() {
        // Replaces the array instead of clearing it, and the new one has 1000 rows rather than the
        // 100000 the field starts with; goodfits only ever touches rows 0 to 99.
        solutions = new double[1000][9];
    }

    /**
     * Turns cases and pop into observed ratios and makes a quick slope estimate between
     * neighbouring ages above 20. It reads entries 1 through nobs, sets windicator to 0 so later
     * grid searches use the maximum absolute distance, and returns a Vector holding slp, the local
     * yy and xx, and slopemax and detamax as strings.
     */
    public Vector estimate(double[] t, double[] cases, double[] pop) {
        int k;
        // These locals hide the fields of the same name, so the yy and xx placed in the result are
        // new arrays of length nobs.
        double[] yy = new double[nobs], xx = new double[nobs];
        Vector results = new Vector();

        windicator = 0;

		/* Calculate the observed ratios and weights */
        basedist = 0.0;
        for (k = 1; k <= nobs; ++k) {
            obs[k] = cases[k] / pop[k];
            w[k] = 0.0;
            // basedist ends as the largest absolute observed ratio.
            basedist = Math.max(basedist, Math.abs(obs[k]));
        }

		/* The simple estimation algorithm for slopemax and detamax */
        slopemax = 0.0;
        detamax = 0.0;
        for (k = 1; k <= nobs; ++k) {
            // Only pairs whose first age is above 20 count, and k < nobs keeps k+1 inside the
            // data.
            if ((k < nobs) && (t[k] > 20.0)) {
                // Example: ages 30 and 35 with ratios 0.001 and 0.002 give slp = ln 2 / 5 ≈ 0.139,
                // yy = 0.0002 and xx = 30 - 0.001/0.0002 = 25, the age where the line through the
                // first point with that slope reaches zero.
                slp[k] = (Math.log(obs[k + 1]) - Math.log(obs[k]))
                        / (t[k + 1] - t[k]);
                yy[k] = (obs[k + 1] - obs[k]) / (t[k + 1] - t[k]);
                xx[k] = t[k] - obs[k] / yy[k];
                // slopemax keeps the steepest linear slope, and detamax keeps the zero-crossing
                // age from that same pair.
                if (yy[k] > slopemax) {
                    slopemax = yy[k];
                    detamax = xx[k];
                }

            }
        }

        results.add(slp);
        results.add(yy);
        results.add(xx);
        results.add(Double.toString(slopemax));
        results.add(Double.toString(detamax));
        return results;

    }

    /**
     * Least-squares slope of log2(obs) against t over indices counter to nobs+1 inclusive, so obs
     * must be positive there. Example: obs 2, 4, 8 at t 50, 60, 70 give log2 values 1, 2, 3 and a
     * slope of 0.1, one doubling per 10 units of t.
     */
    public double getAgeIntervals(int counter, int nobs, double[] t, double[] obs) {
        double sumat = 0, sumato2 = 0, sumatlnPobs = 0, sumlnPobs = 0;
        int n;

        // get the alpha/beta value
        for (n = counter; n <= nobs + 1; n++) {
            sumat += t[n]; // t=Age
            sumlnPobs += Math.log(obs[n]) / Math.log(2); // obs=Pobs
            sumato2 += Math.pow(t[n], 2);
            sumatlnPobs += t[n] * Math.log(obs[n]) / Math.log(2);
        }
        // Counts the points in that inclusive range: counter 2 with nobs 3 covers indices 2, 3 and
        // 4, giving 3.
        double numPoints = 2 + nobs - counter;
        // The slope is (Σt·y - Σt·Σy/n) / (Σt² - (Σt)²/n); if every t in the range is equal the
        // denominator is zero.
        double atav = (sumatlnPobs - sumat * sumlnPobs / numPoints)
                / (sumato2 - sumat * sumat / numPoints); // This is actually the
        // alpha/beta value

        return atav;
    }

    /**
     * Tabulates h on ngrid+1 fine ages by trapezoid integration of DL convolved with Sprime,
     * builds its running integral, then calls select to map both onto the data ages. brth, deth,
     * rA, c, N and NMax must be set first, and t[nobs-1] is taken as the last data age.
     */
    public void twostage(int nobs) {
        double step, a, value, sum, ratio;
        int j, k;

		/* Caculate values of h(t,c,b) on a fine grid */
        step = (t[nobs - 1] + 1.0 + 50.0) / (double) ngrid;


        // The grid runs 51 units past the last data age so the extension ages beyond it are
        // covered; with a last age of 84 and ngrid 200 the step is 135/200 = 0.675.
        for (j = 0; j <= ngrid; j++) { /* loop for hfineA values */
            a = j * step;
            // Trapezoid rule for minus the integral from 0 to a of DL(x)·Sprime(a-x): the two end
            // terms are halved, the igrid-1 inner terms count fully, and the sum times a/igrid is
            // the result.
            sum = -1.0 * DL(0.0) * Sprime(a) / 2.0;
            for (k = 1; k < igrid; k++) {
                ratio = (double) k / (double) igrid;
                sum = sum - DL(a * ratio) * Sprime(a * (1 - ratio));
            }
            value = a * (sum - DL(a) * Sprime(0.0) / 2.0) / (double) igrid;
            hfineA[j] = value;
            age[j] = a;
        }

		/* Calculate values of intg(h)dont on the grid */
        inthfineA[0] = hfineA[0];
        // Running sum of the grid values; the next loop turns it into a trapezoid integral by
        // removing half of the first and current values and multiplying by step.
        for (j = 1; j <= ngrid; j++) {
            inthfineA[j] = inthfineA[j - 1] + hfineA[j];
        }

		/* Correct intg(h)dont to get integral from zero to age b */
        for (j = 0; j <= ngrid; j++) {
            inthfineA[j] =
                    (double) step * (inthfineA[j] - (hfineA[j] + hfineA[0]) / (double) 2.0);
        }

        // Passes the same nobs on, so select fills nobs+extension entries.
        select(nobs);
    }

    /**
     * Age-dependent scale used by twostage and survival: a piecewise-linear running sum of N up to
     * x, divided by NMax and multiplied by c and by x raised to ninit-1. Ages from
     * initiateableAge+1 upward return 0.
     */
    public double DL(double x) {
        double ageIntervals = 0;

        if (x < initiateableAge + 1) {
            int roundedX = 0;
            double remainder = 0.0;
            int loopResult;


            // Example: x = 2.5 gives roundedX 2 and remainder 0.5, so the sum is N[0] + N[1] +
            // N[2] + 0.5·N[3].
            roundedX = Math.round(Math.round(Math.floor(x))); // This is the
            // age BELOW the
            // data point

            remainder = x - Math.floor(x);

            // This is if x is not exactly on one of my data points

            for (loopResult = 0; loopResult <= roundedX; loopResult++) {
                ageIntervals = ageIntervals + N[loopResult];
            }

            // N[roundedX+1] must exist, which the age cut above ensures while initiateableAge+1 is
            // below the length of N.
            double result = ageIntervals + N[roundedX + 1] * remainder;
            return c * (result / NMax) * Math.pow(x, ninit - 1.0);
        }

        return 0.0;
    }

    /**
     * Closed-form value at time t from brth, deth and rA: w = sqrt((brth-deth)² + 4·rA·deth·brth),
     * the two roots (brth+deth±w)/2 feed a ratio of terms in e^(-w·t), and that ratio u then goes
     * through (1-rA)·brth·u² - (brth+deth)·u + deth.
     */
    public double Sprime(double t) {
        double u, x_var_1, x_var_2;
        // This local w hides the weight field of the same name.
        double w = Math.pow((brth - deth), 2.0) + 4.0 * rA * deth * brth;
        w = Math.sqrt(w);
        x_var_1 = (brth + deth + w) / 2.0; // alpha1
        x_var_2 = (brth + deth - w) / 2.0; // alpha2
        // Both ratios divide by (1 - rA)·brth, so brth must be nonzero and rA must differ from 1.
        double rBNew = x_var_2 / ((1.0 - rA) * brth);
        double rCNew = x_var_1 / ((1.0 - rA) * brth);
        double dBNew = 1 - rBNew;
        double dCNew = -1 + rCNew;

        u = (x_var_1 * dBNew * Math.exp(-1.0 * w * t) + x_var_2 * dCNew)
                / ((1.0 - rA) * brth
                * (dBNew * Math.exp(-1.0 * w * t) + dCNew));
        u = (1.0 - rA) * brth * Math.pow(u, 2.0) - (brth + deth) * u + deth;
        // With minit 0 or 1 the quadratic result is returned as it is; any other minit gives
        // minit·u·(1-u)^(minit-1). The constructor sets minit to 1.
        if ((minit != 1.0) && (minit != 0.0)) {
            return minit * u * Math.pow((1.0 - u), minit - 1.0);
        } else {
            return u;
        }
    }

    /**
     * Linearly interpolates the fine-grid h and its integral at each data age t[k] for k below
     * nobs+extension, then derives Pobs and intPobs from them.
     */
    public void select(int nobs) {
        /* Select pobs to agree with integer ages of data points t */
        int k, n;
        double DLValue;
        double hAdd, hMinus, hCurrent;


        for (k = 0; k < nobs + extension; k++) {
            // Finds the first grid index whose age is above t[k]; t[k] must lie within the ages
            // twostage wrote so that n-1 and n are both filled grid points.
            n = -1;

            do {
                n++;
            } while (age[n] <= t[k] && n < 500);

            /* linear interpolation */

            hAdd = age[n];
            hMinus = age[n - 1];
            hCurrent = t[k];

            // Each weight is the distance to the opposite end: with step 0.675, t[k] = 10 falls
            // between age[14] = 9.45 and age[15] = 10.125, so h[14] gets 0.125 and h[15] gets
            // 0.55, and the sum is divided by 0.675.
            double w1 = hCurrent - hMinus;
            double w2 = hAdd - hCurrent;

            hA[k] = hfineA[n - 1] * w2 + hfineA[n] * w1;
            hA[k] = (hA[k]) / (hAdd - hMinus);

            inthA[k] = inthfineA[n - 1] * w2 + inthfineA[n] * w1;
            inthA[k] = (inthA[k]) / (hAdd - hMinus);
        }
        DLValue = 1.0 / calculateX(initiateableAge, (brth * Math.log(2.0) - deth * Math.log(2.0)) / (brth * Math.log(2.0)), c);

        // In the default mode Pobs = 1 - e^(-hA), which stays below 1 for positive hA; otherwise
        // hA is copied unchanged.
        if (newEquation) {
            for (k = 0; k < nobs + extension; k++) {
                Pobs[k] = 1.0 - Math.pow(Math.E, -1 * hA[k]);
                intPobs[k] = inthA[k];
            }
        } else {
            for (k = 0; k < nobs + extension; k++) {
                Pobs[k] = hA[k];
                intPobs[k] = inthA[k];
            }
        }
    }

    /**
     * Static helper that lays two components side by side in a BorderLayout, the first on the west
     * edge and the second on the east.
     */
    public static JPanel createEastWestPanel(JComponent componentWest,
            JComponent componentEast) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // Add west and east panels
        panel.add(componentWest, BorderLayout.WEST);
        panel.add(componentEast, BorderLayout.EAST);

        return panel;
    }

    /**
     * Grid search over six parameters. For each combination of c, alminbe, beta and rA it runs
     * twostage once, then tries every F and f on the resulting Pobs and intPobs, and writes the
     * best F and f for that combination as one line of nine padded columns to out. Progress is
     * reported to bestFitWindow.
     */
    public void evalgrid(int nobs, BufferedWriter out) {
        double dist, Fstep, fstep, cstep, alminbestep, betastep, rAstep, Prob;
        int i, j, k, m, n, mflag, ageIdx;

        // Grid step for each fit parameter
        Fstep = (Fru - Frl) / (double) (Math.max(nloop[0], 2) - 1);
        // Each step is range/(count-1), so the last index lands on the upper bound; with 10 points
        // F steps by 0.95/9 ≈ 0.106. A count of 1 still divides by 1, and that loop then uses only
        // the lower bound.
        fstep = (fu - fl) / (double) (Math.max(nloop[1], 2) - 1);
        cstep = (cu - cl) / (double) (Math.max(nloop[2], 2) - 1);
        alminbestep =
                (double) (alminbeu - alminbel) / (double) (Math.max(nloop[3], 2) - 1);
        betastep = (betau - betal) / (double) (Math.max(nloop[4], 2) - 1);
        rAstep = (rAu - rAl) / (double) (Math.max(nloop[5], 2) - 1);

        try {
            // This is the looping sequence
            for (k = 0; k < nloop[2]; k++) {
                // Progress follows only the outer c loop: with nloop[2] at 10 it reports 0, 10, …,
                // 90, and 100 after the loops end.
                int value = (int) (((double) k / (double) nloop[2]) * 100.0);
                bestFitWindow.setProgress(value);
                for (n = 0; n < nloop[3]; n++) {
                    for (m = 0; m < nloop[4]; m++) {
                        for (mflag = 0; mflag < nloop[5]; mflag++) {

                            c = (double) cl + (double) k * (double) cstep;
                            double alminbe = alminbel + (double) n * (double) alminbestep;

                            double beta = betal + (double) m * betastep;

                            calculateX(initiateableAge, alminbe / (alminbe - beta), c);

                            rA = rAl + (double) mflag * rAstep;
                            // disto restarts for every combination, so each written line describes
                            // the best F and f found for that combination alone.
                            disto = Math.pow(10.0, 10.0);
                            // brth and deth must be set before twostage because Sprime reads them
                            // during the integration.
                            brth = (double) (Math.log(2.0) * (beta + alminbe));
                            deth = (double) (Math.log(2.0) * beta);

                            twostage(nobs); // hA and inthA values are set for this brth and deth

							/* Fully cycle through the following iterations for each value of c, alminb, deth and
                               rA taken together */

                            for (i = 0; i < nloop[0]; i++) {
                                // F and f enter only the probability formula, not twostage, so the
                                // costly integration runs once per outer combination while these
                                // two loops reuse its result.
                                Frac = Frl + (double) i * (double) Fstep;
                                for (j = 0; j < nloop[1]; j++) {
                                    f = fl + (double) j * (double) fstep;
                                    double estslopemax = 0.0, slope = 0.0, prevProb = 0.0, y = 0.0, maxx = 0.0, estdetamax = 0.0;
                                    dist = 0.0;
                                    // Ages run from last to first so that prevProb holds the model
                                    // value at the next higher age when the slope is formed; at
                                    // the last age the slope stays 0.
                                    for (ageIdx = nobs - 1; ageIdx >= 0; ageIdx--) {
                                        // breakOut is checked at every age, so a cancel takes
                                        // effect mid-combination; the writer is closed and the
                                        // lines already written stay in the file.
                                        if (breakOut) {
                                            bestFitWindow.setProgress(100);
                                            out.close();
                                            return;
                                        }

                                        if (newEquation) {
                                            Prob = Pobs[ageIdx] * Frac / (Frac + (1 - Frac) * Math.exp((1 - survivalFraction) * intPobs[ageIdx] / f));
                                        }

                                        // Pobs scaled by Frac / (Frac +
                                        // (1-Frac)·exp((1-survivalFraction)·intPobs/f)); with Frac
                                        // 1 the factor is 1 and Prob equals Pobs.
                                        Prob = Pobs[ageIdx] * Frac / (Frac + (1 - Frac) * Math.exp((1 - survivalFraction) * intPobs[ageIdx] / f));

                                        if (ageIdx < nobs - 1) {
                                            slope = (prevProb - Prob) / (t[ageIdx + 1] - t[ageIdx]);
                                        }

                                        prevProb = Prob;

                                        // The steepest rising slope is kept, and its zero-crossing
                                        // age is computed from the observed ratio at that age
                                        // rather than from Prob.
                                        if (slope > estslopemax) {
                                            estslopemax = slope;
                                            maxx = t[ageIdx];
                                            y = obs[ageIdx];
                                            estdetamax = maxx - y / estslopemax;
                                        }

                                        if (windicator == 1) {

                                            // A lower weighted age above 100 turns weighting off,
                                            // giving a plain sum of squared errors.
                                            if (weightsAgel > 100) {
                                                dist = dist + Math.pow((Prob - obs[ageIdx]), 2.0);
                                            } else if (ageIdx > ageIndexl && ageIdx < ageIndexu) {
                                                // Chi-squared weighting by the variance of each data point
                                                dist = dist + Math.pow((Prob - obs[ageIdx]), 2.0)
                                                        / (cases[ageIdx] / (Math.pow(pop[ageIdx], 2)));
                                            } else if (ageIdx <= ageIndexl) {
                                                // Ages at or below ageIndexl reuse the variance
                                                // cases/pop² of the point at ageIndexl, and ages at
                                                // or above ageIndexu reuse that of ageIndexu when it
                                                // lies inside the data; otherwise those ages add
                                                // nothing. Example: 10 cases in a population of 1000
                                                // give a variance of 1e-5.
                                                dist = dist + Math.pow((Prob - obs[ageIdx]), 2.0)
                                                        / (cases[ageIndexl] / (Math.pow(pop[ageIndexl], 2)));

                                            } else if (ageIndexu < nobs) {
                                                dist = dist + Math.pow((Prob - obs[ageIdx]), 2.0)
                                                        / (cases[ageIndexu] / (Math.pow(pop[ageIndexu], 2)));
                                            }

                                        }

                                        if (windicator != 1) {
                                            // In maximum mode dist is the largest single gap
                                            // between the model and the observed ratio.
                                            dist = Math.max(dist, Math.abs(Prob - obs[ageIdx]));
                                        }

                                        // Both distance kinds only grow as ages are added (given
                                        // positive variances), so once dist reaches the best so
                                        // far this F and f cannot win and the remaining ages are
                                        // skipped.
                                        if (dist >= disto) {
                                            break;
                                        }

                                    }  /* end of age loop */


                                    // Strict less-than keeps the first F and f found when two give
                                    // the same distance.
                                    if (dist < disto) {
                                        disto = dist;
                                        Fraco = Frac;
                                        fo = f;
                                        co = c;
                                        alminbeo = alminbe;
                                        betao = beta;
                                        rAo = rA;
                                        slpo = estslopemax;
                                        detao = estdetamax;
                                    }

                                }  /* end of loop j, indexed by j, for f         */

                            }  /* end of loop i, indexed by i, for F         */

                            // Column order is F, f, c, alminbe, beta, rA, distance, slope and
                            // zero-crossing age; each value is padded to 20 characters and
                            // separated by a space, and bestfits and goodfits split the line back
                            // on whitespace.
                            out.write(
							  padString(Fraco + "", padLength) + " " +
									  padString(fo + "", padLength) + " " +
									  padString(co + "", padLength) + " " +
									  padString(alminbeo + "", padLength) + " " +
									  padString(betao + "", padLength) + " " +
									  padString(rAo + "", padLength) + " " +
									  padString(disto + "", padLength) + " " +
									  padString(slpo + "", padLength) + " " +
									  padString(detao + "", padLength) +
									  "\n");

                        }  /* end of loop mflag, for rA         */

                    } /* end of loop m, indexed by m, for beta                     */
                } /* end of loop n, indexed by n, for alminb                   */


            }  /* end of loop k, indexed by k, for c                       */
            // The writer is closed here, or at the breakOut return above, so the lines written
            // before a cancel reach the file.
            out.close();
        } catch (Exception e) {
            System.out.println("File error in evalgrid.");
            e.printStackTrace();
        }
        bestFitWindow.setProgress(100);
        return;

    }

    public void bestfits(File inputFile, double numSlpAgreement, double numEtaAgreement) {
  /* This subroutine reads the data file generated by subroutine EVALGRID
     and keeps the best-fitting values for F, f, c, brth, deth and rA
     whose slope and eta exceed the given limits. */

        try {
            String strLine;

            // Every line must hold at least nine numeric tokens; a short or non-numeric line
            // throws, which ends the read there with the best line found so far kept in the
            // fields.
            BufferedReader file = new BufferedReader(new FileReader(inputFile));
            strLine = file.readLine();
            double dist = 1.0E30; // Start above any real distance
            StringTokenizer st;

            while (strLine != null) {
                st = new StringTokenizer(strLine);
                double x1 = Double.parseDouble(st.nextToken());
                double f1 = Double.parseDouble(st.nextToken());
                double c1 = Double.parseDouble(st.nextToken());
                double alminb1 = Double.parseDouble(st.nextToken());
                double beta1 = Double.parseDouble(st.nextToken());
                double rA1 = Double.parseDouble(st.nextToken());
                double dist1 = Double.parseDouble(st.nextToken());
                double slp1 = Double.parseDouble(st.nextToken());
                double eta1 = Double.parseDouble(st.nextToken());
                // A line wins only if its distance is strictly lower and both its slope and its
                // zero-crossing age strictly exceed the limits; if none qualifies, the o fields
                // keep their earlier values.
                if (dist1 < dist && slp1 > numSlpAgreement && eta1 > numEtaAgreement) {
                    dist = dist1;
                    dio = dist1;
                    Fraco = x1;
                    fo = f1;
                    co = c1;
                    // Columns four and five are stored in brtho and detho exactly as read.
                    brtho = alminb1;
                    detho = beta1;
                    rAo = rA1;
                    // The slope is stored times 100000, the same scaling goodfits uses.
                    slpo = slp1 * 100000.0;
                    detao = eta1;
                }
                strLine = file.readLine();
            } // end of while loop
            file.close();
        } catch (Exception e) {
            System.out.println("I/O error in bestfits");
            System.out.println(e.toString());
            e.printStackTrace();
        }
        return;
    } // end of bestfits

    /**
     * Keeps the 100 lowest-distance lines in solutions in distance order while reading, then
     * re-sorts the kept rows by F. nfits ends as the number kept, at most 100.
     */
    public void goodfits(File inputFile, double numSlpAgreement, double numEtaAgreement) {
  /* This subroutine reads the data file generated by subroutine EVALGRID
     and identifies the 100 best-fitting values for F, f, c, alminb, beta and rA.
		*/


        double x1, f1, c1, alminb1, beta1, rA1, dist1, slp1, eta1;
        nfits = 0;


        try {
            String strLine;
            BufferedReader file = new BufferedReader(new FileReader(inputFile));
            strLine = file.readLine();
            StringTokenizer st;

            solutions[0][6] = 0.0;
	        // read in values for x,f,c,alminb,beta,rA

            while (strLine != null) {
                st = new StringTokenizer(strLine);
                x1 = Double.parseDouble(st.nextToken());
                f1 = Double.parseDouble(st.nextToken());
                c1 = Double.parseDouble(st.nextToken());
                alminb1 = Double.parseDouble(st.nextToken());
                beta1 = Double.parseDouble(st.nextToken());
                rA1 = Double.parseDouble(st.nextToken());
                dist1 = Double.parseDouble(st.nextToken());
                slp1 = Double.parseDouble(st.nextToken());
                eta1 = Double.parseDouble(st.nextToken());

		        /* ------------------------------------------------------------------------
		           This part will sort the solutions in order of increasing distances
		           ------------------------------------------------------------------------ */

                if (nfits < 100) {
                    // The scan stops at the first stored distance not below dist1, so a tie goes
                    // before the equal entries. Example: stored 0.2, 0.5, 0.9 and a new 0.5 give i
                    // = 1, and the list becomes 0.2, 0.5 (new), 0.5, 0.9.
                    int i;
                    // find where the new distance belongs in the list
                    for (i = 0; i < nfits && dist1 > solutions[i][6]; i++) {
                    }
                    // Rows are shifted from the end downward so that none is overwritten before it
                    // has been copied one place later.
                    if (i != nfits) {   // if the distance is smaller than one of those in the list
                        // insert the solution where it belongs in the set

                        for (int q = nfits; q > i; q--) {
                            solutions[q][0] = solutions[q - 1][0];
                            solutions[q][1] = solutions[q - 1][1];
                            solutions[q][2] = solutions[q - 1][2];
                            solutions[q][3] = solutions[q - 1][3];
                            solutions[q][4] = solutions[q - 1][4];
                            solutions[q][5] = solutions[q - 1][5];
                            solutions[q][6] = solutions[q - 1][6];
                            solutions[q][7] = solutions[q - 1][7];
                            solutions[q][8] = solutions[q - 1][8];
                        }

                        solutions[i][0] = x1;
                        solutions[i][1] = f1;
                        solutions[i][2] = c1;
                        solutions[i][3] = alminb1;
                        solutions[i][4] = beta1;
                        solutions[i][5] = rA1;
                        solutions[i][6] = dist1;
                        solutions[i][7] = slp1 * 100000.0;
                        solutions[i][8] = eta1;

                        nfits++;

                    } else { // if i == nfits, save the new values at the end
                        solutions[i][0] = x1;
                        solutions[i][1] = f1;
                        solutions[i][2] = c1;
                        solutions[i][3] = alminb1;
                        solutions[i][4] = beta1;
                        solutions[i][5] = rA1;
                        solutions[i][6] = dist1;
                        solutions[i][7] = slp1 * 100000.0;
                        solutions[i][8] = eta1;
                        nfits++;
                    } // end of else

                } // end of if (nfits < 100) for the first 100 entries to be saved

                else {

                    // Once 100 rows are held, a line enters only if it beats the current worst in
                    // row 99, which the shift below drops.
                    if (dist1 < solutions[nfits - 1][6]) { // if the distance is smaller than the largest in the list
                        int p;
                        // This scan walks up from the end and stops at the first row whose
                        // distance is not above dist1, so here a tie goes after the equal entries.
                        for (p = nfits - 1; p > 0 && dist1 < solutions[p - 1][6]; p--) {
                        }
                        // insert the solution where it belongs in the set

                        for (int q = nfits - 1; q > p; q--) {
                            solutions[q][0] = solutions[q - 1][0];
                            solutions[q][1] = solutions[q - 1][1];
                            solutions[q][2] = solutions[q - 1][2];
                            solutions[q][3] = solutions[q - 1][3];
                            solutions[q][4] = solutions[q - 1][4];
                            solutions[q][5] = solutions[q - 1][5];
                            solutions[q][6] = solutions[q - 1][6];
                            solutions[q][7] = solutions[q - 1][7];
                            solutions[q][8] = solutions[q - 1][8];
                        }

                        solutions[p][0] = x1;
                        solutions[p][1] = f1;
                        solutions[p][2] = c1;
                        solutions[p][3] = alminb1;
                        solutions[p][4] = beta1;
                        solutions[p][5] = rA1;
                        solutions[p][6] = dist1;
                        solutions[p][7] = slp1 * 100000.0;
                        solutions[p][8] = eta1;
                    } // end of second if (dist)
                } // end of else (nfits >= 100)
                strLine = file.readLine();
            } // end of while loop
            file.close();

            /*  This part arranges the values in the order of increasing F */

            double[] spare2 = new double[9];

            // Bubble sort on column 0 that swaps whole row references; the strict > keeps rows
            // with equal F in their distance order.
            for (int p = nfits; p > 0; p--) {
                for (int q = 0; q < p - 1; q++) {

                    if (solutions[q][0] > solutions[q + 1][0]) {
                        spare2 = solutions[q];
                        solutions[q] = solutions[q + 1];
                        solutions[q + 1] = spare2;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("I/O error in goodfits");
            System.out.println(e.toString());
            e.printStackTrace();
        }
        System.out.println("done");
        return;
    } // end of goodfits

    /**
     * Uses the same trapezoid sum as twostage over ngrid-1 ages with step maxt/ngrid, stores the
     * value for age j·step at index j+1, overwrites the shared inthA and prints each age and
     * value.
     */
    public void survival(double[] t, double[] pobs, double maxt) {
  /* this subroutine computes the Bissell-Hougaard predicted age-specific
     survival function on a fine grid over ages from zero to maxt  */
        double step, v, sum, u, value;
        int j, k;

        /* Caculate values of Psobs on a fine grid */

        step = maxt / (double) ngrid;
        for (j = 0; j < ngrid - 1; j++) {
            v = j * step;
            sum = -1.0 * DL(0.0) * Sprime(v) / 2.0;
            for (k = 1; k < igrid; k++) {
                u = (double) k / (double) igrid;
                sum = sum - DL(v * u) * Sprime(v * (1 - u));

            }
            value = v * (sum - DL(v) * Sprime(0.0) / 2.0) / (double) igrid;
            // Index 0 of t and pobs is not written by this loop, so it keeps whatever the caller
            // passed in.
            t[j + 1] = v;
            pobs[j + 1] = value;

        }
        /* Calculate values of intg(pobs)dont on the grid */
        inthA[0] = pobs[0];
        for (j = 1; j < ngrid; j++) {
            inthA[j] = inthA[j - 1] + pobs[j];
        }

        /* Correct intg(h)dont to get integral from zero to age b */
        for (j = 1; j <= ngrid - 1; j++) {
            // The running sum is not multiplied by step here; step is applied inside the exponent
            // instead, and survivalFraction does not appear.
            inthA[j] = (double) inthA[j] - (pobs[j] + pobs[0]) / (double) 2.0;
            pobs[j] = pobs[j] * Frac / (Frac + (1 - Frac) * Math.exp(inthA[j] * step / f));
        }
        /* Print the output */

        for (j = 0; j < ngrid - 1; j++) {
            System.out.println(t[j] + " " + pobs[j]);
        }
        return;
    }

    public void setupNArray(
            double gamma,
            double nMax,
            int initiateableAge,
            boolean initiateableDataPoint) {
        // initiateableDataPoint selects a growth ramp ending at age 17 instead of 15

        int i;

        // Must run before DL or calculateX, which read N, NMax and initiateableAge.
        NMax = nMax;
        this.initiateableAge = initiateableAge;

        if (initiateableDataPoint) {
            // Entries 0 and 1 use a steeper factor, then each age on the ramp adds 0.16·gamma
            // doublings until the plateau, where every entry equals nMax. With gamma 1 and the
            // false branch, N[0] = nMax/2^4.2 ≈ nMax/18.4, N[1] = nMax/8, N[2] = nMax/4 and N[14]
            // = nMax/2^0.08.
            for (i = 0; i < 2; i++) {
                N[i] = nMax / Math.pow(2.0, ((.16 * gamma * 15) + ((1.2 * gamma) * (1.5 - i))));
            }

            for (i = 2; i < 17; i++) {
                N[i] = nMax / Math.pow(2.0, ((.16 * gamma) * (16.5 - i)));
            }

            for (i = 17; i < ageMaxForN; i++) {
                N[i] = nMax;
            }
        } else {
            for (i = 0; i < 2; i++) {
                N[i] = nMax / Math.pow(2.0, ((.16 * gamma * 15) + ((1.2 * gamma) * (1.5 - i))));
            }

            for (i = 2; i < 15; i++) {
                N[i] = nMax / Math.pow(2.0, ((.16 * gamma) * (14.5 - i)));
            }

            for (i = 15; i < ageMaxForN; i++) {
                N[i] = nMax;
            }
        }
    }

    /**
     * Returns 1 - e^(-S) with S the sum over k = 0 to highestValue of
     * N[k]·cInit/NMax·thetaInitial·k; k = 0 always adds nothing. Example: N equal to NMax
     * everywhere, cInit 1, thetaInitial 0.5 and highestValue 3 give S = 0.5·(0+1+2+3) = 3 and
     * about 0.950.
     */
    public double calculateX(int highestValue,
            double thetaInitial,
            double cInit) {
        int k;
        double eta = 0.0, NAVerage = 0.0;
        double mortality = 0.0;

        eta = thetaInitial;


        for (k = 0; k <= highestValue; k++) {
            mortality = N[k] * cInit / NMax * eta * k;
            NAVerage += mortality;

        }

        return 1.0 - Math.pow(Math.E, -1.0 * NAVerage);
    }

    /**
     * Draws the model for one parameter set as a new blue-dot line: sets the shared fields, runs
     * twostage for nobs, and plots the probability formula times maxcases at the first
     * nobs+extension ages.
     */
    public void graphLine(double Frac, double f, double c, double alpha,
            double beta, double rA, double slopemax,
            double etamax, double maxcases) {


        // The alpha argument plays the part alminbe has in evalgrid: brth = ln 2·(beta+alpha),
        // deth = ln 2·beta.
        brth = (double) (Math.log(2.0) * (beta + alpha));
        deth = (double) (Math.log(2.0) * beta);

        this.Frac = Frac;
        this.f = f;
        this.c = c;
        brth = brth;
        deth = deth;
        this.rA = rA;
        // The stored slopemax is the argument times 100000.
        this.slopemax = slopemax * Math.pow(10, 5);
        detamax = etamax;

        twostage(nobs);

        // A 5 by 5 image holding a filled circle is the marker the graph draws for each point of
        // the new line.
        BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.blue);
        g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

        int line = graph.addLine(img);

        double DLValue = 1.0;

        if (newEquation) {
            DLValue = calculateX(initiateableAge,
                    (brth - deth) / (brth),
                    c);
        }


        for (int k = 0; k < nobs + extension; k++) {
            double combo = Pobs[k] * Frac / (Frac + (1 - Frac) * Math.exp((1 - survivalFraction) * intPobs[k] / (f)));

            graph.addPoint(line, t[k], combo * maxcases);
        }

        graph.repaint();
    }

    /**
     * Adds the model to the existing line chartNum instead of a new one, keeps the sum of the
     * plotted values in tempArea, and replaces the previous green line with Frac·Pobs times
     * maxcases at the first nobs ages.
     */
    public void graphLine(double Frac, double f, double c, double alpha,
            double beta, double rA, double slopemax,
            double etamax, double maxcases, int chartNum) {
        
        brth = (double) (Math.log(2.0) * (beta + alpha));
        deth = (double) (Math.log(2.0) * beta);

        this.Frac = Frac;
        this.f = f;
        this.c = c;
        brth = brth;
        deth = deth;
        this.rA = rA;
        this.slopemax = slopemax * Math.pow(10, 5);
        detamax = etamax;


        twostage(nobs);

        double DLValue = 1.0;

        if (newEquation) {
            DLValue = calculateX(initiateableAge,
                    (brth - deth) / (brth),
                    c); // This is not memoized
        }
        
        tempArea = 0.0;
        for (int k = 0; k < nobs + extension; k++) {
            double probVal = Pobs[k] * Frac / (Frac + (1 - Frac) * Math.exp((1 - survivalFraction) * intPobs[k] / (f))) * maxcases;
            tempArea += probVal;
            graph.addPoint(chartNum, t[k], probVal);
            
        }

        BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.green);
        g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

        int line = graph.addLine(img);

        // pobsline at -12 means no green line yet; otherwise the old one is removed so only the
        // latest remains.
        if (pobsline != -12) {
            graph.removeLine(pobsline);
        }

        pobsline = line;

        // This is the green marble points
        for (int k = 0; k < nobs; k++) {
            // The green points show Frac·Pobs without the f and intPobs term.
            graph.addPoint(line, t[k], (Frac * Pobs[k]) * maxcases);
        }

        double estslopemax = 0.0, slope, maxx, y, estdetamax;
        // * This is a simple estimation algorithm for slopemax and etamax
        for (int k = 1; k < nobs; k++) {
            slope = (((Pobs[k + 1] * maxcases) - (Pobs[k] * maxcases)) / (t[k + 1] - t[k]));
            if (slope > estslopemax) {
                estslopemax = slope;
                maxx = t[k];
                y = (Pobs[k] * maxcases);
                estdetamax = maxx - y / estslopemax;
            }
        }
        graph.repaint();
        
        return;
    }

    /**
     * Same as the chartNum overload, and also returns the sum over the first nobs ages of the
     * squared gap between the model, divided back by maxcases, and obs.
     */
    public double graphLine(double newFrac, double f, double c, double alpha,
            double beta, double rA, double slopemax,
            double etamax, double maxcases, int chartNum, boolean comparison) {
        
        double minDistance = 0;
        brth = (Math.log(2.0) * (beta + alpha));
        deth = (Math.log(2.0) * beta);

        Frac = newFrac;
        this.f = f;
        this.c = c;
        brth = brth;
        deth = deth;
        this.rA = rA;
        this.slopemax = slopemax * Math.pow(10, 5);
        detamax = etamax;


        twostage(nobs);

        double DLValue = 1.0;

        if (newEquation) {
            DLValue = calculateX(initiateableAge,
                    (brth - deth) / (brth),
                    c); // This is not memoized
        }
        
        tempArea = 0.0;
        for (int k=0; k < nobs+extension; k++) {
            double probVal = Pobs[k]*Frac/(Frac+(1-Frac)*Math.exp((1-survivalFraction)*intPobs[k]/(f)) )*maxcases;
            tempArea += probVal;
            graph.addPoint(chartNum, t[k], probVal);
            // Extension ages are plotted but left out of the returned distance.
            if (k < nobs)
                minDistance += Math.pow((probVal / maxcases - obs[k]), 2);
        }

        BufferedImage img = new BufferedImage(5, 5,BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.green);
        g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

        int line = graph.addLine(img);

        if (pobsline != -12) {
            graph.removeLine(pobsline);
        }

        pobsline = line;

        // This is the green marble points
        for (int k=0; k<nobs; k++) {
            graph.addPoint(line, t[k], (Frac*Pobs[k])*maxcases);
        }

        double estslopemax = 0.0, slope, maxx, y, estdetamax;
        // * This is a simple estimation algorithm for slopemax and etamax
        for(int k=1; k<nobs; k++) {
            slope = (((Pobs[k+1]*maxcases)-(Pobs[k]*maxcases))/(t[k+1]-t[k]));
            if (slope > estslopemax) {
                estslopemax = slope;
                maxx = t[k];
                y = (Pobs[k]*maxcases);
                estdetamax = maxx - y/estslopemax;
            }
        }
        graph.repaint();
        
        return minDistance;
    }


    /**
     * Plots survival output instead of the twostage path: runs survival up to age 110 on fresh
     * arrays of arrayLength entries and plots pobs times 100000 on line chartNum.
     */
    public void graphLine(double Frac, double f, double c, double alpha,
            double beta, double rA, double slopemax,
            double etamax, int chartNum, int arrayLength,
            int maxcases) {

        brth = (double) (Math.log(2.0) * (beta + alpha));
        deth = (double) (Math.log(2.0) * beta);

        this.Frac = Frac;
        this.f = f;
        this.c = c;
        brth = brth;
        deth = deth;
        this.rA = rA;
        this.slopemax = slopemax * Math.pow(10, 5);
        detamax = etamax;

        double[] t = new double[arrayLength];
        double[] pobs = new double[arrayLength];

        // survival writes inthA up to index arrayLength-2, so it must hold that many entries
        if (inthA.length < arrayLength) inthA = new double[arrayLength];
        // survival uses ngrid, so temporarily match it to the array length
        int ngridOriginal = ngrid;
        // survival steps by maxt/ngrid, so this gives a step of 110/(arrayLength-1); an
        // arrayLength of 111 gives steps of 1.
        ngrid = arrayLength - 1;

        survival(t, pobs, 110);

        System.out.println("Uses survival in graphLine around line 2900");

        for (int k = 0; k < arrayLength; k++) {
            graph.addPoint(chartNum, t[k], pobs[k] * (Math.pow(10, 5)));
        }

        for (int k = 0; k < ngrid - 1; k++) {
            System.out.println(t[k] + " " + pobs[k]);
        }

        // ngrid is put back only after plotting and printing, which both read it.
        ngrid = ngridOriginal;
        graph.repaint();
    }

    /**
     * Plots Frac·Pobs times maxcases at 40 ages as a new green line. It calls twostage with 40
     * regardless of nobs, so t[39] is taken as the last age and select fills 50 entries, the full
     * length of Pobs.
     */
    public void graphPobs(double Frac, double f, double c, double alpha,
            double beta, double rA, double slopemax,
            double etamax, double maxcases) {

        brth = (double) (Math.log(2.0) * (beta + alpha));
        deth = (double) (Math.log(2.0) * beta);

        this.Frac = Frac;
        this.f = f;
        this.c = c;
        brth = brth;
        deth = deth;
        this.rA = rA;
        this.slopemax = slopemax * Math.pow(10, 5);
        detamax = etamax;

        twostage(40); // hA and inthA are set for given deth

        BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.green);
        g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

        int line = graph.addLine(img);

        double DLValue = 1.0;

        if (newEquation) {
            DLValue = calculateX(initiateableAge,
                    (brth - deth) / (brth),
                    c);
        }

        for (int k = 0; k < 40; k++) {
            double combo = Frac * Pobs[k];
            graph.addPoint(line, t[k], combo * maxcases);
        }


        graph.repaint();
    }

    /**
     * Unscaled sum of the probability formula over the first 40 ages, after the same field setup
     * and twostage(40) as graphPobs; the shared model fields stay changed afterwards.
     */
    public double getArea(double Frac, double f, double c, double alpha,
            double beta, double rA, double slopemax,
            double etamax) {
        brth = (double) (Math.log(2.0) * (beta + alpha));
        deth = (double) (Math.log(2.0) * beta);

        this.Frac = Frac;
        this.f = f;
        this.c = c;
        brth = brth;
        deth = deth;
        this.rA = rA;
        this.slopemax = slopemax * Math.pow(10, 5);
        detamax = etamax;

        twostage(40); // hA and inthA are set for given deth

        double area = 0.0;
        for (int k = 0; k < 40; k++) {
            area += Pobs[k]*Frac/(Frac+(1-Frac)*Math.exp((1-survivalFraction)*intPobs[k]/(f)) );
        }
        return area;
    }

    /**
     * Asks for a file through an open dialog whose button reads Save, deletes any existing file,
     * then writes the text of the first data view when num is 1 or of the second for any other
     * num. Cancelling writes nothing, and any failure is rethrown as an unchecked exception with a
     * fixed message.
     */
    private void runSaveDialog(int num) {
        int returnVal;
        JFileChooser chooser = new JFileChooser();

        chooser.setApproveButtonText("Save");
        returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getAbsolutePath();

            try {
                File file = new File(filePath);
                // Deleting first means the append-mode writer below starts from an empty file.
                file.delete();

                FileWriter out = new FileWriter(filePath, true);
                BufferedWriter out2 = new BufferedWriter(out);

                if (num == 1) {
                    out2.write(dataFileView.dataView.getText());
                } else {
                    out2.write(dataFileView2.dataView.getText());
                }
                out2.close();
            } catch (Exception e) {
                throw new RuntimeException("Error writing file");
            }
        }
    }

    private void runSaveDialog2() {
    // This will save all the parameters that are in the Find Fit window, the various parameters, all the parameter sets, as well as
    // the calculated X values

        int returnVal;
        JFileChooser chooser = new JFileChooser();

        chooser.setApproveButtonText("Save");
        returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getAbsolutePath();

            try {
                File file = new File(filePath);
                file.delete();

                FileWriter out = new FileWriter(filePath, true);
                BufferedWriter out2 = new BufferedWriter(out);

				// Parameters
                out2.write("The Growth Function\n");
                out2.write("Gamma:  " + setParametersWindow.gammaBox.getText() + "\n");
                out2.write("NMax:  " + setParametersWindow.nMaxBox.getText() + "\n");
                out2.write("Initiateable Age:  " + setParametersWindow.initiateableAgeBox.getText() + "\n");

                out2.write("\nThe Upper and Lower Limits\n");
                // Each limit line writes the upper bound first, then the lower.
                out2.write("F:  " + bestFitWindow.FruBox.getText() + "    " +
                        bestFitWindow.FrlBox.getText() + "\n");
                out2.write("f:  " + bestFitWindow.fuBox.getText() + "    " +
                        bestFitWindow.flBox.getText() + "\n");
                out2.write("Cinit:  " + bestFitWindow.cuBox.getText() + "    " +
                        bestFitWindow.clBox.getText() + "\n");
                out2.write("Alpha-Beta:  " + bestFitWindow.alminbeuBox.getText() + "    " +
                        bestFitWindow.alminbelBox.getText() + "\n");
                out2.write("rA:  " + bestFitWindow.rAuBox.getText() + "    " +
                        bestFitWindow.rAlBox.getText() + "\n");
                out2.write("Beta:  " + bestFitWindow.betauBox.getText() + "\n");

                out2.write("\nThe Looping Values\n");
                out2.write("F:  " + bestFitWindow.Frnum.getText() + "\n");
                out2.write("f:  " + bestFitWindow.fnum.getText() + "\n");
                out2.write("Cinit:  " + bestFitWindow.cnum.getText() + "\n");
                out2.write("Alpha-Beta:  " + bestFitWindow.alminbenum.getText() + "\n");
                out2.write("rA:  " + bestFitWindow.rAnum.getText() + "\n");


                out2.write("\nThe Fits\n");
                out2.write("F           f          Cinit         Alpha-Beta     Beta        rA        Distance     X \n");

                String str = new String();

                // Reads sortedsolutions, which must already hold at least nfits rows when this
                // runs.
                for (int i = 0; i < nfits; i++) {

                    for (int p = 0; p < 7; p++) {
                        if (minit == 0) {
                            // When minit is 0 an extra value col5·col3/(col3+col4) is written just
                            // before rA, so those rows have one more column than the header.
                            if (p == 5) {
                                str += sortedsolutions[i][5] / ((sortedsolutions[i][3] + sortedsolutions[i][4]) / sortedsolutions[i][3]) + "    ";
                            }
                        }

                        str += sortedsolutions[i][p] + "    ";
                    }
                    // X is calculateX at initiateableAge with theta col3/(col3+col4) and c from
                    // column 2, cut to four decimals by truncString.
                    str += truncString(Double.toString(calculateX(initiateableAge,
                                 sortedsolutions[i][3] / (sortedsolutions[i][3] + sortedsolutions[i][4]),
                                 sortedsolutions[i][2])),
                            4);
                    str += "\n";
                    out2.write(str);
                    str = "";
                } // end of the for loop
                out2.close();

            } catch (Exception e) {
                throw new RuntimeException("Error writing file");
            }
        }
    }

    /**
     * Turns a list of labels into a popup menu; the label DIVISION becomes a separator. No action
     * command is set, so Swing reports each item's label text to the listener.
     */
    private static JPopupMenu createPopupMenu(Vector popupItems,
            ActionListener listener) {
        JPopupMenu popupMenu = new JPopupMenu();
        for (int i = 0; i < popupItems.size(); i++) {
            String item = (String) popupItems.get(i);

            if (item.compareTo("DIVISION") == 0) {
                popupMenu.addSeparator();
            } else {
                JMenuItem menuItem = new JMenuItem(item);
                menuItem.addActionListener(listener);
                popupMenu.add(menuItem);
            }
        }
        return popupMenu;
    }

    /**
     * Cuts the digits after the decimal point to decimalPlaces while keeping any exponent.
     * Example: 1.23456789E-5 with 4 gives mantissa 1.23456789, cut to 1.2345, and then E-5 is
     * re-attached. The index arithmetic relies on a decimal point, which Double.toString output
     * for finite values always has.
     */
    public static String truncString(String value, int decimalPlaces) {
        String value2;

        if (value == null) {
            value = null;
        }
        int decimal = value.indexOf(".");
        if (decimal == -1) {
            value2 = value;
        } else {
            if (decimalPlaces == 0) {
                value2 = value.substring(0, decimal);
            }
        }
        // The mantissa is taken before cutting so the exponent is never lost to the length limit.
        value2 = value.indexOf("E") == -1 ? value : value.substring(0, value.indexOf("E"));
        if (value2.length() > decimal + decimalPlaces + 1) {
            value2 = value2.substring(0, decimal + decimalPlaces + 1);
        }
        String result = value2;
        int exponent = value.indexOf("E");
        if (exponent != -1) {
            result = value2 + value.substring(exponent);
        }

        return result;

    } // end of truncString

    // Set up the popup menu
    private JPopupMenu initPopupMenu() {
        // Five items with a separator after the third; each item gets its own PopupMenuListener
        // bound to this frame.
        JMenuItem menuItem;
        JPopupMenu popup = new JPopupMenu();
        menuItem = new JMenuItem("Add Line to Group Fits Window");
        menuItem.addActionListener(new PopupMenuListener(this, null));
        popup.add(menuItem);

        menuItem = new JMenuItem("Add All Lines to Group Fit Window");
        menuItem.addActionListener(new PopupMenuListener(this, null));
        popup.add(menuItem);

        menuItem = new JMenuItem("Add Line to A-B Mod Window");
        menuItem.addActionListener(new PopupMenuListener(this, null));
        popup.add(menuItem);

        popup.addSeparator();

        menuItem = new JMenuItem("Re-run Good Fits with this line");
        menuItem.addActionListener(new PopupMenuListener(this, null));
        popup.add(menuItem);

        menuItem = new JMenuItem("Delete Line");
        menuItem.addActionListener(new PopupMenuListener(this, null));
        popup.add(menuItem);

        return popup;
    }

    /**
     * Pulls the first number out of the buffer and removes it: skips to the first digit, reads up
     * to the next whitespace, parses and deletes those characters. Example: "F: 0.25 x" returns
     * 0.25 and leaves "F:  x". A sign or leading point before the first digit stays in the buffer,
     * and a digit followed later by whitespace must be present or charAt throws.
     */
    double getDouble(StringBuffer text) {
        int i = 0;
        while (!Character.isDigit(text.charAt(i))) {
            i++;
        }
        int startIndex = i;
        while (!Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        int endIndex = i;
        double result = Double.parseDouble(
                text.substring(startIndex, endIndex));
        text.replace(startIndex, endIndex, "");
        return result;
    }

    /**
     * Right-pads with spaces to at least lengthOfStr; longer strings come back unchanged. With
     * evalgrid's width of 20, "0.5" gets 17 spaces.
     */
    String padString(String str, int lengthOfStr) {
        int difference = str.length();
        while (difference < lengthOfStr) {
            str = str + " ";
            difference += 1;
        }
        return str;
    }

    /**
     * Builds the frame, titles it with versionNumber, sizes it to 930 by 600 and shows it.
     */
    public static void main(String argv[]) {
        Fit f = new Fit();
        f.setTitle("CancerFit Version " + versionNumber);
        f.setSize(930, 600);

        f.setVisible(true);
    }
}
