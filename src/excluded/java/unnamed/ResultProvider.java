/*
 * Exposes a single ResultObject through getResult.
 */
package unnamed;

public interface ResultProvider {
  ResultObject getResult();
}
