package mobi.ixlarel.library.core.utils;

import java.util.Date;

/**
 * Time elapsed since a date, measured against the current time. A date in the future gives
 * negative values.
 */
public class DateTime
{

  /**
   * Whole days and whole hours elapsed, each counted on its own: 50 hours give day 2 and hour 50.
   */
  public static class ElapsedTime
  {
    public long day;
    public long hour;
  }

  public static long getElapsedTotalInSecond(Date date)
  {
    return (new Date().getTime() - date.getTime()) / 1000;
  }

  public static ElapsedTime getElapsedTime(Date date)
  {
    long seconds = getElapsedTotalInSecond(date);

    ElapsedTime elapsed = new ElapsedTime();
    elapsed.hour = seconds / 3600;
    elapsed.day = seconds / 86400;
    return elapsed;
  }
}
