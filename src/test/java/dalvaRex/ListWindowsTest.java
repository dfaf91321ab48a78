/*
 * Tests the peak list and microphone levels windows that BX.run opens: their font menu, and the
 * state that closing one stores for the next run.
 */
package dalvaRex;

import static dalvaRex.PluginRun.close;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.Prefs;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts its own run, because closing a list window changes what the next run opens.
 */
public class ListWindowsTest {

  /**
   * Closing a window stores false under these keys; setting them back to true after each test lets
   * the next run open both windows.
   */
  @After
  public void showListsAgain() {
    Prefs.set("optinav.showResults", true);
    Prefs.set("optinav.showMicLevels", true);
  }

  void menu(BX$PeakWindow window, String item, int times) throws Exception {
    // Calls actionPerformed on the event thread with the menu item's label as the command, as a
    // menu click would.
    EventQueue.invokeAndWait(() -> {
      for (int i = 0; i < times; i++) window.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, item));
    });
  }

  @Test
  public void textSizeStopsAtTheEndsAndSaveSettingsStoresIt() throws Exception {
    PluginRun run = PluginRun.start();
    BX$PeakWindow window = run.bx.peakListWindow;
    // Twenty steps each way is more than the index range, so the asserts show the index stops at
    // 13 and at 0 instead of going past.
    menu(window, "Make Text Larger", 20);
    assertEquals(13, window.fontSizeIndex);
    menu(window, "Make Text Smaller", 20);
    assertEquals(0, window.fontSizeIndex);
    // Two steps up from 0 leave index 2, which Save Settings stores as tw.font.size along with the
    // anti-aliasing state.
    menu(window, "Make Text Larger", 2);
    window.antiAliasItem.setState(true);
    menu(window, "Save Settings", 1);
    assertEquals(2, (int)Prefs.get("tw.font.size", 0));
    assertTrue(Prefs.get("tw.font.anti", false));
    run.stop();
  }

  //moves and closes a list window, then checks what it stored under its keys and in the file
  void closeAndCheck(BX$PeakWindow window, String shownKey, String... placeKeys) throws Exception {
    // x, y, width and height, in the order of placeKeys.
    int[] place = {123, 45, 410, 320};
    EventQueue.invokeAndWait(() -> window.setBounds(place[0], place[1], place[2], place[3]));
    close(window);
    assertFalse(window.isDisplayable());
    assertFalse(Prefs.get(shownKey, true));
    // The key is the assertion message, so a failure names the key that was wrong.
    for (int i = 0; i < 4; i++) assertEquals(placeKeys[i], place[i], (int)Prefs.get(placeKeys[i], 0));
    File file = new File(Prefs.getPrefsDir(), "IJ_Prefs.txt");
    // Shows that closing writes the preferences file, not only the key in memory; ISO_8859_1 maps
    // every byte to a character, so reading cannot fail on bytes it cannot decode.
    assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(shownKey+"=false"));
  }

  @Test
  public void aClosedListWindowKeepsItsPlaceAndStaysClosedNextRun() throws Exception {
    // With the file gone, the shownKey=false found later can only have been written by the close.
    new File(Prefs.getPrefsDir(), "IJ_Prefs.txt").delete();
    PluginRun run = PluginRun.start();
    closeAndCheck(run.bx.peakListWindow, "optinav.showResults", "optinav.xPKw", "optinav.yPKw", "optinav.wPKw", "optinav.hPKw");
    run.stop();

    // This run reads the stored false and opens no peak list, while the microphone window still
    // opens.
    run = PluginRun.start();
    assertNull(run.bx.peakListWindow);
    closeAndCheck(run.bx.micWindow, "optinav.showMicLevels", "optinav.xMLw", "optinav.yMLPWw", "optinav.wMLw", "optinav.hMLw");
    run.stop();

    run = PluginRun.start();
    assertNull(run.bx.micWindow);
    run.stop();
  }
}
