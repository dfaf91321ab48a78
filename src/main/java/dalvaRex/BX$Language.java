/*
 * Gives the text shown for a window title or label. English is the only language, so the text
 * comes back as given.
 */
package dalvaRex;

public class BX$Language {

  String translate(String text) { //text shown for text
    return text;
  }
}
