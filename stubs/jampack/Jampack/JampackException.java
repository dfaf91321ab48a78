/*
 * Replaces the Jampack package, which no registry serves: the error that its operations throw,
 * unchecked, so callers need no throws clause.
 */
package Jampack;

public class JampackException extends RuntimeException {

  public JampackException(String message) {
    super(message);
  }
}
