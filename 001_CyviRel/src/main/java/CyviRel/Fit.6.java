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
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class Fit extends JFrame{
    TabbedPaneListener tabbedPaneListener = new TabbedPaneListener();

    JTabbedPane tabbedPane = new JTabbedPane();
    GraphWindow graph = new GraphWindow(400, 400);

    BestFitWindow bestFitWindow;
    SettingsWindow settingsWindow = new SettingsWindow(this);
    
    
    
    
    ArrayList Ratio_global;
    ArrayList Variance_global;

    /**
     * Default total split by evenGroups and used whole for full-size graph plots.
     */
    double population = 100000;
    /**
     * Fixed length of 50: the tables read these arrays by index, and the estimate table stops at
     * the end of its amounts array.
     */
    double t[] = new double[50];
    double fit[] = new double[50];
    double alminbel;
    double alminbeu;
    int dataLine;
    int nobs;
    double[] loggedArray = new double[50];
    /**
     * Extra rows shown in DataWindow2 beyond nobs.
     */
    int extension = 10;


    private class PopupMenuListener implements ActionListener {


        public void actionPerformed(ActionEvent e) {
            JMenuItem source = (JMenuItem) (e.getSource());
            String menuString = source.getText();
            // Only a menu item with exactly this text starts a re-run.
            if (menuString.compareTo("Re-run Good Fits with this line") == 0) {
                selectFitWindow.reRun();
            }
        }
    }


    static class PopupListener extends MouseAdapter {
        JPopupMenu popup = null;
         private final Fit owner;

        /**
         *  Constructor for the PopupListener object
         *
         * @param  popupMenu
         */
        PopupListener(Fit _owner, JPopupMenu popupMenu) {
             owner = _owner;
            popup = popupMenu;
        }


        /**
         *  This is the event responder method for mouse presses.
         *
         * @param  e  the MouseEvent that triggered the action
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }


        /**
         *  This is the event responder method for mouse releases.
         *
         * @param  e  the MouseEvent that triggered the action
         */
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }


        /**
         *  Shows the popup menu if the mouse event e is a popup trigger
         *
         * @param  e  the MouseEvent that triggered the action
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }


    static class EstimateLogWindow extends JPanel {
        JPanel directions;
        JTable entryView = null;
        EntryTable entryTable;
        JButton estimate;
        JButton next;
        DoubleNumberField aminusb;
        DoubleNumberField sdMU;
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
            // Both buttons report to the owner's tabbedPaneListener and are told apart by their
            // action commands.
            estimate.addActionListener(owner.tabbedPaneListener);
            estimate.setActionCommand("EstimateLogWindow.Estimate");
            buttonPanel.add(estimate);
            next.addActionListener(owner.tabbedPaneListener);;
            next.setActionCommand("EstimateLogWindow.Next");
            buttonPanel.add(next);
            add(buttonPanel);

            // Stays disabled until setValueAt counts exactly two checked rows.
            estimate.setEnabled(false);
        }


        void clearAll() {
            aminusb.setText("");
            sdMU.setText("");
            // Drops the rows, so the table shows nothing until updateTable fills data again.
            entryTable.rowCount = 0;
            entryTable.data = null;
        }


        /**
         * Fits a straight line through the logged values of the two checked rows, p.x being the
         * lower row and p.y the upper. Row i of the table shows array index i + 2 (see
         * updateTable), so both indices are shifted by 2. Neighbouring rows are treated as 5
         * apart, hence the 5.0 divisor.
         */
        void calculateMU(Point p) {
            double total = (owner.loggedArray[(int) p.getY() + 2] - owner.loggedArray[(int) p.getX() + 2]);

            // Slope from the end points only. For example, with loggedArray[2] = 1.0,
            // loggedArray[5] = 2.5 and rows 0 and 3, this gives 1.5 / (5 * 3) = 0.1.
            double rawMU = total / (5.0 * (p.getY() - p.getX()));
            aminusb.setText(truncString(String.valueOf(rawMU), 4));

            double rawSigma = 0.0;
            int dataPoints = 0;
            // Sums squared deviations of each single-step slope from rawMU. It runs over p.y - p.x
            // intervals, so dataPoints equals that difference.
            for (int i = (int) p.getX() + 2; i < (int) p.getY() + 2; i++) {
                rawSigma += Math.pow((((owner.loggedArray[i + 1] - owner.loggedArray[i]) / 5.0) - rawMU), 2);
                dataPoints += 1;
            }

            // Two sample standard deviations. With only one interval the divisor is 0 and the sum
            // is 0, so the result is NaN.
            rawSigma = 2.0 * Math.sqrt((rawSigma / (dataPoints - 1)));
            sdMU.setText(truncString(String.valueOf(rawSigma), 4));

            // The owner's range is rawMU ± 2 SD. For example, 0.1 ± 0.02 gives 0.08 to 0.12. It is
            // handed on to bestFitWindow.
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
                // Stops at the end of amounts or at the first zero in time or amounts. Row i
                // always maps to index i + 2. The stop test reads the time argument, while the
                // displayed age below reads the owner's t.
                for (; (((i + 2) < amounts.length) && (time[i + 2] != 0)) && (amounts[i + 2] != 0); i++) {
                    data[i][0] = String.valueOf(estimateWindow.owner.t[i + 2] - 2.5);
                    data[i][1] = String.valueOf(amounts[i + 2]);
                    // The Boolean in column 2 makes JTable draw a check box, and it is what
                    // setValueAt and getSelIndex rely on.
                    data[i][2] = new Boolean(false);
                }
                rowCount = i;
                fireTableDataChanged();
            }


            /**
             * Returns the first two checked rows as (low, up), or -1 for each one not found. It
             * scans owner.nobs rows, not rowCount, so data must have at least nobs rows.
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
                // The class is taken from row 0, so a table with no rows cannot answer this. For
                // the Select column the result is Boolean, which gives check boxes.
                return getValueAt(0, col).getClass();
            }


            public void setValueAt(Object value, int row, int col) {
                // Only column 2 is editable, so value is always the Boolean from the check box.
                data[row][col] = (Boolean) value;
                Boolean b = (Boolean) value;
                if (b.equals(new Boolean(false))) {
                    estimateWindow.checkcount--;
                }
                else if (b.equals(new Boolean(true))) {
                    estimateWindow.checkcount++;
                }

                // Estimating needs exactly two checked rows, the end points used by calculateMU.
                // Any other count disables the button.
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
              // Sized for nobs observed rows plus extension extra rows.
              data = new Object[dataWindow.owner.nobs + dataWindow.owner.extension][3];
              int i = 0;
              // Stops early once an age of 106 or more is reached. Ratio_global and
              // Variance_global must hold Double entries for every row read.
              for (; i < dataWindow.owner.nobs + dataWindow.owner.extension && dataWindow.owner.t[i] < 106; i++) {
                data[i][0] = String.valueOf(dataWindow.owner.t[i]);
                data[i][1] = truncString(String.valueOf(((Double) dataWindow.owner.Ratio_global.get(i)).doubleValue()), 3);
                // Variance is stored, so the square root is shown as the standard deviation.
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
                data[row][col] = (Boolean) value;
                Boolean b = (Boolean) value;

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
    static class GroupFitWindow extends JPanel implements ActionListener {

        JLabel directions;
        EntryTable entryTable;
        JTable entryView = null;
        WholeNumberField lines;
        DoubleNumberField min;
        DoubleNumberField max;
        JComboBox box = null;
        JPopupMenu menu = null;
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

            Vector popupEntries = new Vector();
            popupEntries.add("Add Blank Line");
            popupEntries.add("Re-run Best Fits with this line");
            popupEntries.add("Copy Line");
            popupEntries.add("Add Line to A-B Mod Window");
            popupEntries.add("DIVISION");
            popupEntries.add("Delete Line");
            popupEntries.add("Remove All Lines");
            // Entries without a matching branch in PopupMenuListener do nothing.
            menu = createPopupMenu(popupEntries, new PopupMenuListener());


            entryView = new JTable(entryTable);
            entryView.setPreferredScrollableViewportSize(new Dimension(300, 335));
            entryView.addMouseListener(new PopupListener(owner,menu));
            entryView.getSelectionModel().addListSelectionListener(entryTable);
            add(new JScrollPane(entryView));
            JButton ltButton = new JButton("Equalize Sub-pops");
            JButton zButton = new JButton("Plot All");
            JButton idupButton = new JButton("Duplicate");
            JButton applyButton = new JButton("Apply Changes");
            ltButton.setActionCommand("GroupFitWindow.Equalize");
            zButton.setActionCommand("GroupFitWindow.PlotSummation");
            idupButton.setActionCommand("GroupFitWindow.Duplicate");
            applyButton.setActionCommand("GroupFitWindow.Apply");
            ltButton.addActionListener(this);
            zButton.addActionListener(this);
            idupButton.addActionListener(this);
            applyButton.addActionListener(this);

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
            subSubPop.add(idupButton);
            subSubPop.add(ltButton);
            subSubPop.add(zButton);
            add(subSubPop);


            BufferedImage icon = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = icon.createGraphics();
            g2.setColor(Color.red);
            g2.fill(new Ellipse2D.Float(0, 0, 5, 5));

            // Reserves one graph line, drawn with a red dot, for previewing the selected row.
            // valueChanged removes it and redraws it for each new selection.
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
                // Graph lines past dataLine are cleared before the table is rebuilt from the
                // duplicated row.
                owner.graph.removeExcessLines(owner.dataLine);
                entryTable.duplicateLine(lines.getValue());
            }
            else if (command.compareTo("GroupFitWindow.Apply") == 0) {
                entryTable.changeParam(box.getSelectedIndex(), min.getValue(), max.getValue());
            }
        }
        private class PopupMenuListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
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

                    // Switches to the tab at index 9, so adding or reordering tabs changes which
                    // tab this shows.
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


            public void changeParam(int index, double min, double max) {
                int size = data.size();
                // Spreads values evenly from min up to, but not including, max. For example, min
                // 0, max 1 and 4 rows give 0, 0.25, 0.5 and 0.75. The index from the combo box (0
                // to 5) matches the first six columns.
                double step = (max - min) / size;
                for (int i = 0; i < size; i++) {
                    ((String[]) data.get(i))[index] = min + (i * step) + "";
                }
                fireTableDataChanged();
            }

            public void addRow(String[] stringRow) {
                data.add(stringRow);
                fireTableRowsInserted(data.size(), data.size());
            }


            public void evenGroups() {
                // Splits the owner's population evenly into column 8 (Population). For example,
                // 100000 over 4 rows gives 25000.0 each. With no rows the loop does not run.
                double size = data.size();
                double chunk = (groupWindow.owner.population / size);
                for (int i = 0; i < data.size(); i++) {
                    ((String[]) data.get(i))[8] = chunk + "";
                }
                fireTableDataChanged();
            }


            public void setReRunBounds() {
                // Needs a selected row: with none, getSelectedRow returns -1 and Vector.get
                // throws.
                int selectedRow = groupWindow.entryView.getSelectedRow();
                double[] minValues = new double[6];
                double[] maxValues = new double[6];
                double val = 0;
                // Sets bounds of ±5% on the first six columns, Frac to rA. For example, 2.0 gives
                // 1.9 to 2.1. A negative value gives a min above its max.
                for (int i = 0; i < 6; i++) {
                    val = Double.valueOf(((String[]) data.get(selectedRow))[i]).doubleValue();
                    maxValues[i] = val * 1.05;
                    minValues[i] = val * 0.95;
                }
                groupWindow.owner.bestFitWindow.setVals(minValues, maxValues);

            }


            public void duplicateLine(int duplicates) {
                int index = groupWindow.entryView.getSelectedRow();
                if (index < 0 || index > data.size()) {
                    return;

                }
                // The row array is taken before deleteAll replaces the vector, so it survives the
                // clear.
                String[] selectedRow = ((String[]) data.get(index));
                // The whole table is replaced by copies of the one row. A count of zero or less
                // leaves the table empty.
                deleteAll();
                for (int i = 0; i < duplicates; i++) {
                    // Each copy gets its own array, so editing one row does not change the others.
                    String[] tempRow = new String[9];
                    for (int j = 0; j < selectedRow.length; j++) {
                        tempRow[j] = selectedRow[j];
                    }
                    data.add(tempRow);
                }
                fireTableRowsInserted(0, duplicates);
            }


            public void copyCurrentlySelectedLine() {
                int index = groupWindow.entryView.getSelectedRow();
                String[] selectedRow = ((String[]) data.get(index));
                // A fresh array, so the copy and the original can be edited independently.
                String[] tempRow = new String[9];
                for (int j = 0; j < selectedRow.length; j++) {
                    tempRow[j] = selectedRow[j];
                }
                addRow(tempRow);
            }


            public void sendCurrentlySelectedLine() {
                int index = groupWindow.entryView.getSelectedRow();
                String[] selectedRow = ((String[]) data.get(index));
                // Only the first six columns, Frac to rA, are sent. The computed columns and
                // Population stay behind.
                String[] tempRow = new String[6];
                for (int j = 0; j < tempRow.length; j++) {
                    tempRow[j] = selectedRow[j];
                }
                groupWindow.owner.aminusBModWindow.entryTable.addLine(tempRow);
            }


            public void addBlankLine() {

                // One "0.0" string for each of the nine columns, so every cell parses as a number.
                String bufferLine[] = new String[9];
                for (int i = 0; i < 9; i++) {
                    bufferLine[i] = String.valueOf(0D);
                }
                data.add(bufferLine);

                fireTableRowsInserted(data.size(), data.size());
            }


            void plotSummation() {
                // One total per observation time. Each row's nine values are passed with the same
                // array to evalGroupSummation, and the result is plotted as a new green line.
                double[] totals = new double[groupWindow.owner.nobs];
                for (int i = 0; i < data.size(); i++) {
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
                // Each call adds another line to the graph and leaves the earlier ones in place.
                int lineNumber = groupWindow.owner.graph.addLine(icon);
                for (int i = 0; i < groupWindow.owner.nobs; i++) {
                    groupWindow.owner.graph.addPoint(lineNumber, groupWindow.owner.t[i], totals[i]);
                }
            }


            void tempPlot(int row) {
                int selectedRow = row;
                // In full-size mode the row's Population cell is ignored and the owner's whole
                // population is used instead.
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
             * A new Vector replaces the old one, and the removal event covers the old size.
             */
            public void deleteAll() {
                int i = data.size();
                data = new Vector();
                fireTableRowsDeleted(0, i);
            }


            public void deleteSelectedRow() {
                // Needs a selected row: -1 makes Vector.remove throw.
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
                // The parse only decides whether to show the message. The string is stored either
                // way, and later Double.valueOf calls on the cell will parse it again.
                try {
                    double d = Double.valueOf(s).doubleValue();
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(groupWindow.owner, s + " is not a number.", "Error!", JOptionPane.ERROR_MESSAGE);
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

                // Every column, including the computed ones, can be edited by hand.
                return true;

            }


            public void valueChanged(ListSelectionEvent e){
                // Ignores intermediate events, so the row is replotted once per finished selection
                // change.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                // An empty selection would make getSelectedRow return -1, so it returns early.
                if (lsm.isSelectionEmpty()) {
                    return;
                }
                // Removes the previous preview before drawing the newly selected row on the same
                // line number.
                groupWindow.owner.graph.removeLine(groupWindow.lineNumber);
                tempPlot(groupWindow.entryView.getSelectedRow());

            }



        }
    }
}
