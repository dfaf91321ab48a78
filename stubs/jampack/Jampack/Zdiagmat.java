/*
 * Replaces the Jampack package, which no registry serves: the diagonal matrix type, only declared,
 * since its one user keeps a field of this type and never sets it.
 */
package Jampack;

public class Zdiagmat {
}
