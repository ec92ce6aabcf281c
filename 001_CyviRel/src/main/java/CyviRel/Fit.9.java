package CyviRel;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Fit extends JFrame {
    TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();

    GraphWindow graph = new GraphWindow(400, 400);

    EstimateWindow estimateWindow = new EstimateWindow(this);
    ArrayList Ratio_global;
    ArrayList Ratio_plus_global;
    ArrayList Ratio_minus_global;

    double population = 1e5;

    /**
     * These are fixed 50-slot arrays, and a 0.0 time marks the end of the used data in plotRatio.
     */
    double[] t = new double[50];
    double[] t2 = new double[50];


    double[] fit = new double[50];
    double[] Pobs = new double[50];
    double[] intPobs = new double[50];
    double[] survivalFraction = new double[50];
    double brth, deth, rA, rB, rC, c, ninit, minit, Frl, fl, cl, alminbel, betal, rAl;
    int dataLine;

    int nobs;//number of observed points

    int graphSingleFitLine = -6;


    WholeNumberField xstartBox, xendBox, ystartBox, yendBox;

    /**
     * This is the number of fit points computed past the last observed point.
     */
    int extension = 10;

    /**
     * This is cleared after the first Plot Fit Ratio, which then fixes the reference fit.
     */
    boolean first_time = true;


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
            JPanel subpan = new JPanel();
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
            double newBirth = Math.log(2) * (Bfl + Dfl);
            double newDeath = Math.log(2) * Bfl;
            double maxSlope, maxDeta;
            // Both estimate fields must hold parseable numbers; an empty or non-numeric entry
            // throws NumberFormatException before any line is added.
            maxSlope = Double.parseDouble(owner.estimateWindow.maxSlope.getText());
            maxDeta = Double.parseDouble(owner.estimateWindow.maxDeta.getText());
            double distance;
            BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = img.createGraphics();
            g2.setColor(Color.red);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));
            owner.graphSingleFitLine = owner.graph.addLine(img);
            // graphLine draws onto the line just added, so every Plot press leaves one more red
            // line, and its index is kept in owner.graphSingleFitLine.
            distance = owner.graphLine(Afl, Sfl, Cfl, Dfl, Bfl, Pfl, maxSlope, maxDeta, owner.population, owner.graphSingleFitLine, true);
            distBox.setText(truncString(distance + "", 2));
        }

        void unplot() {
            owner.graph.removeExcessLines(owner.dataLine);
        }

        void plotPobs() {
            // graphPobs gets fixed values of 1.0 for these two arguments, and the F and f boxes
            // are not read.
            double beam = 1.0;
            double Energy = 1.0;
            double Cfl = cBox.getValue();
            double Pfl = rABox.getValue();
            double Bfl = betaBox.getValue();
            double Dfl = alminbeBox.getValue();
            double newBirth = Math.log(2) * (Bfl + Dfl);
            double newDeath = Math.log(2) * Bfl;

            double maxSlope, maxDeta;
            maxSlope = Double.parseDouble(owner.estimateWindow.maxSlope.getText());
            maxDeta = Double.parseDouble(owner.estimateWindow.maxDeta.getText());
            owner.graphPobs(beam, Energy, Cfl, Dfl, Bfl, Pfl, maxSlope, maxDeta, owner.population);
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

        BufferedImage img;
        Graphics2D g2;
        GraphWindow ratioGraph;

        ArrayList originalfit;
        int ratioFitlinenumber;


        private final Fit owner;

        CompareRatioWindow(Fit owner) {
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
            originalfit = new ArrayList();
            boxList.add(FrBox);
            boxList.add(fBox);
            boxList.add(cBox);
            boxList.add(alminbeBox);
            boxList.add(betaBox);
            boxList.add(rABox);
            boxList.add(distBox);
            JPanel pan = new JPanel();
            JPanel subpan = new JPanel();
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
         * Each call replaces the four scale fields on owner, and plotRatio reads whichever fields
         * were created last. The defaults are x 0 to 100 and y 0 to 2.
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
            // The x interval is a tenth of the x end, e.g. 100 gives 10. The y interval is fixed
            // at 0.1.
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

            // When t starts at or after t2, t2 is searched for t[0]. Otherwise t is searched for
            // t2[0]. Matching is exact double equality.
            if(owner.t[0] >= owner.t2[0])
            {
                isFirst1=true;
            }
            else{
                isFirst1=false;
            }

            // now jump to the appropriate place in the arrays
            int offset;
            // offset becomes the index in the other array that holds the later start time. For
            // example, t2[3] == t[0] gives offset 3 and at most 50-3-1 = 46 points. With no exact
            // match, offset equals the array length and nothing is plotted.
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
            // The count shrinks by offset, but t and the ratio lists are still read from index 0.
            // A zero time ends the loop, so unused trailing slots in t must stay 0.0. The ratio
            // lists need at least as many Double entries as points drawn.
            for (int i = 0; i < numberofpoints-offset-1 && owner.t[i] != 0.0; i++) {
                ratioGraph.addPoint(originalLine, owner.t[i], (Double) owner.Ratio_global.get(i));
                ratioGraph.addPoint(originalLine_plus, owner.t[i],  (Double) owner.Ratio_plus_global.get(i));
                ratioGraph.addPoint(originalLine_minus, owner.t[i], (Double) owner.Ratio_minus_global.get(i));
            }
            newGraph.getContentPane().add(ratioGraph);
            newGraph.setSize(450, 450);
            newGraph.setVisible(true);
        }

        /**
         * ratioGraph is created only in plotRatio, so a ratio graph must exist before Plot Fit
         * Ratio is pressed.
         */
        void plotFit() {
            double Afl = FrBox.getValue();
            double Sfl = fBox.getValue();
            owner.c = cBox.getValue();
            owner.rA = rABox.getValue();
            double Bfl = betaBox.getValue();
            double Dfl = alminbeBox.getValue();
            // The birth rate is ln 2 times beta plus the alpha-minus-beta box, and the death rate
            // is ln 2 times beta. For example, beta 0.5 and difference 0.25 give 0.693*0.75 ≈ 0.52
            // and 0.693*0.5 ≈ 0.35.
            owner.brth = Math.log(2) * (Bfl + Dfl);
            owner.deth = Math.log(2) * Bfl;

            ArrayList ratiofit = new ArrayList();
            img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            g2 = img.createGraphics();
            g2.setColor(Color.red);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

            // ratioFitlinenumber starts at 0, so the first call removes nothing. Later calls drop
            // the previous fit line before adding a new one, which leaves the three ratio lines
            // from plotRatio in place.
            if (this.ratioFitlinenumber > 2) ratioGraph.removeLine(ratioFitlinenumber);
            ratioFitlinenumber = ratioGraph.addLine(img);

            /*now the fit stage*/
            owner.twostage(owner.nobs);
            // The fit runs extension points past the observations, so nobs + extension must not
            // exceed the 50-slot arrays.
            for (int i = 0; i < owner.nobs + owner.extension; i++) {
                // With F=0.5, S=0 and intPobs=0 the exponential is 1, so fit = Pobs*0.5/(0.5+0.5)
                // = Pobs. With F=1 the fit is always Pobs. An f of 0 divides by zero.
                double fit = owner.Pobs[i] * Afl / (Afl + (1 - Afl) * Math.exp((1 - owner.survivalFraction[i]) * owner.intPobs[i] / Sfl));
                ratiofit.add(new Double(fit * owner.population));
            }
            // the first fit is kept as the reference for later ratios
            if (owner.first_time) {
                owner.first_time = false;
                this.originalfit = new ArrayList();
                for (int i = 0; i < ratiofit.size(); i++) {
                    originalfit.add((Double) ratiofit.get(i));
                }
            }
            for (int i = 0; i < ratiofit.size(); i++) {
                double ratio = ((Double) ratiofit.get(i)) / ((Double) originalfit.get(i));
                ratioGraph.addPoint(ratioFitlinenumber, owner.t[i], ratio);
            }

            ratioGraph.repaint();
        }

        void unplot() {
            ratioGraph.removeExcessLines(owner.dataLine);
        }
    }
}
