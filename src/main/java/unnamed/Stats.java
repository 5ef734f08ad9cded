/*
 * Four public counters, all starting at zero, for counts, totals and their maxima.
 */
package unnamed;

public class Stats  {
  public int count = 0;
  public float total = 0;
  public int maxCount = 0;
  public float maxTotal = 0;

  public Stats() {
  }


}
