/*
 * Stores a setting in ImageJ's preferences, where ij.Prefs.get reads it back under the same key.
 */
package dalvaRex;

import ij.Prefs;

public class BX$Settings {

  void set(String key, boolean value) {
    Prefs.set(key, value);
  }

  void set(String key, int value) {
    Prefs.set(key, value);
  }
}
