/*
 * The text panel of a BX$PeakWindow. The window hands it its File and Edit menus, renames it
 * and empties it when the window closes.
 */
package dalvaRex;

import ij.text.TextPanel;

import java.awt.Menu;

public class BX$TextPanel1 extends TextPanel {

  Menu fileMenu, editMenu; //file and edit menus of its window
  final BX owner; //instance of outer class

  public BX$TextPanel1(BX bx, String title) {
    super(title);
    owner = bx;
  }

  void flush() { //empties the panel when its window closes
    clear();
  }

  void rename(String title) { //renames the panel
    setTitle(title);
  }
}
