/*
 * The Drone Table's JTable. Each column's class is the class of its values, so Boolean columns
 * (Use, Arm) show check boxes and an edited number is stored as a number of its column's class.
 */
package dalvaRex;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class DroneJTable extends JTable {

  final BX owner; //instance of outer class

  public DroneJTable(BX$DroneTable frame, TableModel model, BX bx) {
    super(model);
    owner = bx;
  }

  @Override
  public Class<?> getColumnClass(int column) { //class of the first row's value
    return getModel().getValueAt(0, convertColumnIndexToModel(column)).getClass();
  }
}
