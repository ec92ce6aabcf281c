package CyviRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class Fit extends JFrame{
  DataFileView dataFileView = new DataFileView(this);
  DataFileView2 dataFileView2 = new DataFileView2(this);
  GraphWindow graph = new GraphWindow(400,400);
  SetParametersWindow setParametersWindow;
  BestFitWindow bestFitWindow;
  boolean newEquation=false;
  double[] t = new double[50];
  double[] tot = new double[50];
  double[] reportError = new double[50];
  double[] Pobs = new double[50];
  double[] intPobs = new double[50];
  double[] survivalFraction = new double[50];
  int initiateableAge;
  double brth;
  double deth;
  double rA;
  double c;
  double minit;
  double Frac;
  double f;
  double slopemax; //alpha max
  double detamax; //beta max
  int nfits;
  double[][] sortedsolutions;
  static String versionNumber="3.0";

  private class PopupMenuListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String s = ((JMenuItem)e.getSource()).getText();
      // Only this item text triggers an action here; the other items do nothing in this listener.
      if(s.compareTo("Re-run Good Fits with this line")==0){
        selectFitWindow.reRun();
      }
    }
  }

  public void graphPobs(double a, double b, double cl, double d, double e, double clp, double alpha, double beta, double factor){
    // Birth and death rates are e+d and e times ln 2, so the net rate brth-deth is d*ln2. For
    // example, d=1 and e=0.5 give about 1.04 and 0.35.
    brth = Math.log(2)*(e+d);
    deth = Math.log(2)*e;
    Frac = a;
    f = b;
    c = cl;
    brth = brth;
    deth = deth;
    rA = clp;
    // Alpha is scaled by 1e5, so 2e-5 becomes 2.0.
    slopemax=alpha*Math.pow(10.0,5.0);
    detamax=beta;
    // It gets only the step count, so every field it uses must be set above. The loop below reads
    // only the first 40 of the 50 slots.
    twostage(40);

    BufferedImage buffImage = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = buffImage.createGraphics();
    g2d.setColor(Color.green);
    g2d.fill(new Ellipse2D.Float(0,0,5,5));

    int index = graph.addLine(buffImage);
    double b2=1;
    double x;
    if (newEquation) {
        x=calculateX(initiateableAge,(brth-deth)/brth,c); }
    for (int z = 0; z < 40; ++z) {
      // Plotted values are Pobs scaled by Frac and by the caller's factor.
      graph.addPoint(index,t[z],Frac*Pobs[z]*factor);
    }
     graph.repaint();
  }

  public double getArea(double a,double b,double cl,double d,double e,double clp,double alpha,double beta){

     brth = Math.log(2)*(e+d);
     deth = Math.log(2)*e;
     Frac = a;
     f = b;
     c = cl;
     brth = brth;
     deth = deth;
     rA = clp;
     slopemax=alpha*Math.pow(10.0,5.0);
     detamax=beta;

    // This must follow the field assignments, because getArea sets the same state as graphPobs.
    twostage(40);

    double area = 0;
    for (int z = 0; z < 40; ++z) {
      // Each step adds Pobs weighted by Frac/(Frac+(1-Frac)*exp(...)), with intPobs scaled by the
      // unsurvived share (1-survivalFraction) and divided by f. With survivalFraction 1 the
      // exponent is 0 and the weight is 1.
      area += Pobs[z]*Frac/(Frac+(1-Frac)*Math.exp((1-survivalFraction[z])*intPobs[z]/f));
    }
    return(area);
  }

  public void setupSurvivalArray(final double s){
    // All 50 slots get the same value.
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
    r=s;
    // This keeps i digits after the point and puts any exponent back on. "1.23456E-5" with 2 gives
    // "1.23E-5".
    if (s.length()>i1+i+1) {r=s.substring(0,i1+i+1);}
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
        // The old file is removed first, so the append-mode writer starts from an empty file.
        f.delete();
        FileWriter fstream = new FileWriter(a,true);
        BufferedWriter out = new BufferedWriter(fstream);
        // A v of 1 saves the first data view; any other value saves the second.
        if (v==1){
          out.write(dataFileView.dataView.getText());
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
                // example, 2 and 1 give 1.5, and a column 5 of 3 is written as 2.
                double bAB = (sortedsolutions[i][3]+sortedsolutions[i][4])/sortedsolutions[i][3];
                double calced_cPromo = sortedsolutions[i][5]/bAB;
                out.write(calced_cPromo+"    ");
            }

            out.write(sortedsolutions[i][j]+"    ");
          }
          // X uses the share alpha-beta/alpha and cInit, and is written with four decimals.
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
      // A "DIVISION" entry becomes a separator instead of an item. Every entry must be a String.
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

  /**
   * This reads from the first digit up to the next whitespace, then removes that text so repeated
   * calls return successive numbers. A number with no whitespace after it makes charAt throw.
   */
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
    // Strings already at least i long are returned unchanged.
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
