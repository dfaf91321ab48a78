/*
 * Tests the Drone Table that BX.run opens: an edited threshold saved to its file, loaded back with
 * the other values, loading that stops at a bad line or finds no file, and closing the table.
 */
package dalvaRex;

import static dalvaRex.PluginRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tests share one plugin run and one Drone Table file, so each test deletes or rewrites the
 * file before using it instead of relying on what another test left there.
 */
public class DroneTableTest {
  static PluginRun run;
  static BX$DroneTable table;
  static File file;

  @BeforeClass
  public static void start() throws Exception {
    run = PluginRun.start();
    // BX.run builds the table before it starts the camera, so once start has seen the first frame
    // this field and droneFile are filled.
    table = run.bx.droneTable;
    file = new File(run.bx.droneFile);
  }

  @AfterClass
  public static void stop() throws Exception {
    run.stop();
  }

  /**
   * Returns null while no dialog is showing, which is what click polls on; any showing JDialog is
   * taken to hold a JOptionPane as its first component.
   */
  static JOptionPane shownMessage() {
    for (Window window : Window.getWindows())
      if (window instanceof JDialog && window.isShowing())
        return (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
    return null;
  }

  //clicks the button and returns the message it shows, dismissing it
  static String click(JButton button) throws Exception {
    // doClick runs the button's action, which shows a modal message; with invokeAndWait the test
    // would block until the message was dismissed, so the click is queued instead.
    EventQueue.invokeLater(button::doClick);
    waitFor(() -> shownMessage() != null, "message of "+button.getText());
    JOptionPane message = shownMessage();
    // Setting the option pane's value closes its dialog, so the next click finds no message still
    // showing.
    EventQueue.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
    return message.getMessage().toString();
  }

  @Test
  public void savesAnEditedThresholdAndLoadsTheSavedValuesBack() throws Exception {
    // The file is deleted first, so the lines read below can only come from this save.
    file.delete();
    EventQueue.invokeAndWait(() -> { //typed, not yet committed
      table.table.editCellAt(6, 2);
      ((JTextField)table.table.getEditorComponent()).setText("-3.5");
    });
    assertEquals("Data Exported", click(table.saveButton));
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    // A header line plus 15 band rows (30 to 44).
    assertEquals(16, lines.size());
    assertEquals("Band\tkHz\tThrsh.\tTone\tUse\tArm", lines.get(0));
    assertEquals("30\t1.00\t-10.00\t1.40\tfalse\tfalse", lines.get(1));
    assertEquals("36\t4.00\t-3.50\t1.40\ttrue\ttrue", lines.get(7));
    assertEquals(-3.5f, table.getThreshold(36), 0f);

    // Row 6 is set to other values, so the load below has something to put back.
    EventQueue.invokeAndWait(() -> {
      table.model.setValueAt(0.0, 6, 2);
      table.model.setValueAt(2.0, 6, 3);
      table.model.setValueAt(false, 6, 4);
      table.model.setValueAt(false, 6, 5);
    });
    assertEquals("Data Imported", click(table.loadButton));
    assertEquals(-3.5f, table.getThreshold(36), 0f);
    assertEquals(1.4f, table.getTone(36), 0f);
    assertTrue(table.isUsed(36));
    assertTrue(table.isArmed(36));
    // Bands 29 and 45 lie outside 30 to 44; an unknown band reads Float.MAX_VALUE for threshold
    // and tone and false for Use and Arm.
    assertEquals(Float.MAX_VALUE, table.getThreshold(45), 0f);
    assertEquals(Float.MAX_VALUE, table.getTone(29), 0f);
    assertFalse(table.isUsed(45));
    assertFalse(table.isArmed(29));
  }

  @Test
  public void loadingSaysWhenThereIsNoFileAndStopsAtAWordForANumber() throws Exception {
    file.delete();
    assertEquals("File not found: "+file.getPath(), click(table.loadButton));
    // These values are kept to show the next load leaves rows 31 and 32 as they were.
    float threshold31 = table.getThreshold(31), threshold32 = table.getThreshold(32);
    // Row 30 is valid with TRUE in capitals, row 31 has the word loud as its tone, and row 32 is
    // valid again: row 30 is taken, Use ignores case, and loading stops at row 31, so valid row 32
    // is not read either, yet the message is still Data Imported.
    Files.write(file.toPath(), ("Band\tkHz\tThrsh.\tTone\tUse\tArm\n30\t1.00\t-1.00\t2.00\tTRUE\ttrue\n"
      +"31\t1.25\t-2.00\tloud\tfalse\tfalse\n32\t1.60\t-3.00\t1.40\ttrue\ttrue").getBytes(StandardCharsets.UTF_8));
    assertEquals("Data Imported", click(table.loadButton));
    assertEquals(-1f, table.getThreshold(30), 0f);
    assertEquals(2f, table.getTone(30), 0f);
    assertTrue(table.isUsed(30));
    assertTrue(table.isArmed(30));
    assertEquals(threshold31, table.getThreshold(31), 0f);
    assertEquals(threshold32, table.getThreshold(32), 0f);
  }

  @Test
  public void closingTheTableLeavesThePluginRunning() throws Exception {
    // Pressing the close box disposes the table, while the plugin thread keeps running.
    PluginRun.close(table);
    assertFalse(table.isDisplayable());
    assertTrue(run.thread.isAlive());
  }
}
