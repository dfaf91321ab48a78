/*
 * Shows an editable table of bands, each with a threshold, a tone and use and arm flags. It saves
 * the table to and loads it from the tab-separated file owner.droneFile, and answers per-band
 * queries from other code. Rows are found by subtracting the first row's band from a band number,
 * so every lookup relies on consecutive band numbers in the first column. Loading updates only the
 * last four columns of matching rows. The query methods read the model directly, so they see a
 * cell edit as soon as it is committed.
 */
package dalvaRex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

//drone table creation and export
public class BX$DroneTable extends JFrame implements ActionListener {

  JTable table;
  DefaultTableModel model;
  JButton saveButton, loadButton;
  JCheckBox showAllCheck;
  /**
   * The default rows hold bands 30 to 44 in order, which the index arithmetic in loading and in
   * the getters relies on.
   */
  String[] columns = new String[]{"Band", "kHz", "Thrsh.", "Tone", "Use", "Arm"};
  Object[][] rows = new Object[][]{
      {30, 1.0, -10.0, 1.4, false, false},
      {31, 1.25, -10.0, 1.4, false, false},
      {32, 1.6, -10.0, 1.4, false, false},      
      {33, 2.0, -10.0, 1.4, true, false},   
      {34, 2.5, -10.0, 1.4, true, false},
      {35, 3.125, -10.0, 1.4, true, false},  
      {36, 4.0, -10.0, 1.4, true, true},
      {37, 5.0, -10.0, 1.4, true, true},
      {38, 6.3, -10.0, 1.4, true, false},      
      {39, 8.0, -10.0, 1.4, true, false},   
      {40, 10.0, -10.0, 1.4, true, false},
      {41, 12.5, -10.0, 1.4, true, false},  
      {42, 16.0, -10.0, 1.4, true, true},
      {43, 20.0, -10.0, 1.4, true, true},
      {44, 25.0, -10.0, 1.4, true, false}};
  final BX owner; //instance of outer class

  public BX$DroneTable(BX bx) { //constructor
    super("Drone Table");
    owner = bx; 
    model = new DefaultTableModel(rows, columns);
    table = new DroneJTable(this, model, bx);
    table.setCellSelectionEnabled(true);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBounds(20, 20, 440, 310);
    add(scrollPane);

    saveButton = new JButton("Save table in "+bx.droneFilename);
    saveButton.setBounds(120, 340, 250, 30);
    add(saveButton);
    saveButton.addActionListener(this);
    
    loadButton = new JButton("Load table from "+bx.droneFilename);
    loadButton.setBounds(120, 380, 250, 30);
    add(loadButton);
    loadButton.addActionListener(this);
    
    showAllCheck = new JCheckBox("Show all peaks", false);
    showAllCheck.setBounds(120, 420, 250, 30);
    add(showAllCheck);

    this.setLayout(null);
    this.setSize(500, 500);
    this.setLocationRelativeTo(null);
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); //closing leaves the plugin running
    this.setVisible(true);
  }

  @Override
  public void actionPerformed(ActionEvent event) { //button event handler
    Object responder = event.getSource();
    int i, j;
    double frequency, threshold, tone;
    boolean use, arm;

    if (responder == saveButton) {
      try {
        File file = new File(owner.droneFile);
        if (!file.exists()) {
          file.createNewFile();
        }
        FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
        BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
        
        // Stopping an active edit commits the value being typed, so the saved file includes it.
        if (table.isEditing()) {
          table.getCellEditor().stopCellEditing();
        }
        
        // The format is a header line of tab-separated column names, then one line per row, with
        // no newline after the last row.
        for (i = 0; i < model.getColumnCount(); i++) { //save table to file
          bufferWriter.write(model.getColumnName(i)); 
          if (i < model.getColumnCount()-1) bufferWriter.write("\t");
        }
        bufferWriter.write("\n");
        
        for (i = 0; i < model.getRowCount(); i++) {
            for (j = 0; j < model.getColumnCount(); j++) {
                Object value = model.getValueAt(i, j);
                if (value instanceof String) {
                    bufferWriter.write((String) value);
                } else if (value instanceof Integer) {
                    bufferWriter.write("" + ((Integer)value).intValue());
                } else if (value instanceof Double) {
                    // Doubles are written with two decimals in the default locale, so 3.125
                    // becomes 3.13. The kHz column is never read back on load.
                    bufferWriter.write(String.format("%.2f", value));
                } else if (value instanceof Boolean) {
                    bufferWriter.write(Boolean.toString(((Boolean)value).booleanValue()));
                }
                if (j < model.getColumnCount() - 1) bufferWriter.write("\t");
            }
            if (i < model.getRowCount() - 1) bufferWriter.write("\n");
        }
        bufferWriter.close();
        fileWriter.close();
        JOptionPane.showMessageDialog(null, "Data Exported");
      }
      catch (Exception ex) {
        System.out.println("Error " + ex);
        JOptionPane.showMessageDialog(null, "File writing exception "+ ex);
      }
    }
    else if (responder == loadButton) { //load table from file
      try {
        File file = new File(owner.droneFile);
 
        if (file.exists()) { 
          FileReader fileReader = new FileReader(file.getAbsoluteFile());
          BufferedReader bufferReader = new BufferedReader(fileReader);
          String textLine = bufferReader.readLine(); //skip header line
          if (table.isEditing()) {
            // The active edit is committed first, so it cannot later overwrite a loaded value.
            table.getCellEditor().stopCellEditing();
          }
 
          while ((textLine = bufferReader.readLine()) != null) {
            textLine = textLine.trim();
            i = (int)owner.getTokenDouble(textLine, 0);
            frequency = owner.getTokenDouble(textLine, 1); //get frequency
            // x != x is true only for NaN. A NaN from owner.getTokenDouble in tokens 1 to 3 stops
            // reading and keeps the rows already loaded.
            if (frequency != frequency) break;
            threshold = owner.getTokenDouble(textLine, 2); //get threshold
            if (threshold != threshold) break;
            tone = owner.getTokenDouble(textLine, 3); //get tone
            if (tone != tone) break;  
            use = owner.getTokenBoolean(textLine, 4);
            arm = owner.getTokenBoolean(textLine, 5);
            // Band to row: band 36 with first band 30 gives row 6. Lines for bands outside the
            // table are skipped.
            j = i-(int)model.getValueAt(0, 0);
            if (j >= 0 && j < model.getRowCount()) {
              model.setValueAt(threshold, j, 2);
              model.setValueAt(tone, j, 3);
              model.setValueAt(use, j, 4);
              model.setValueAt(arm, j, 5);
            }
          }
          bufferReader.close();
          fileReader.close();
          JOptionPane.showMessageDialog(null, "Data Imported");
        } 
        else {
          JOptionPane.showMessageDialog(null, "File not found: "+owner.droneFile);
        }
      }
      catch(Exception ex) {
        JOptionPane.showMessageDialog(null, "File reading exception "+ ex);
      }
    }
  }

  /**
   * A band outside the table gets Float.MAX_VALUE. The cast expects a Double in column 2, which
   * both the defaults and loading store.
   */
  float getThreshold(int n) { //get threshold of band n
    float threshold;
    n -= (int)model.getValueAt(0, 0);
    if (n >= 0 && n < model.getRowCount()) threshold = (float)(double)model.getValueAt(n, 2);
    else threshold = Float.MAX_VALUE;
    return threshold;
  }
  
  /**
   * Works like getThreshold on column 3, again giving Float.MAX_VALUE outside the table.
   */
  float getTone(int n) { //get tone of band n
    float tone;
    n -= (int)model.getValueAt(0, 0);
    if (n >= 0 && n < model.getRowCount()) tone = (float)(double)model.getValueAt(n, 3);
    else tone = Float.MAX_VALUE;
    return tone;
  }

  /**
   * Bands outside the table count as unused, and in isArmed as not armed.
   */
  boolean isUsed(int n) { //get if band n is used
    boolean used = false;
    n -= (int)model.getValueAt(0, 0);
    if (n >= 0 && n < model.getRowCount()) used = (boolean)model.getValueAt(n, 4);
    return used;
  }
  
  boolean isArmed(int n) { //get if band n is armed
    boolean armed = false;
    n -= (int)model.getValueAt(0, 0);
    if (n >= 0 && n < model.getRowCount()) armed = (boolean)model.getValueAt(n, 5);
    return armed;
  }
  
  boolean showAllPeaks() {
    return showAllCheck.isSelected();
  }
}
