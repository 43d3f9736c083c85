package com.dranetor.reports.common.value;

/**
 * A time of day, held as its CR time number as stored in a report; -1 stands for no time.
 */
public final class TimeValue
{
  private final int crTime;

  private TimeValue(int crTime)
  {
    this.crTime = crTime;
  }

  /**
   * Returns the time with the given CR time number, or null for -1.
   */
  public static TimeValue fromCRTime(int crTime)
  {
    return crTime == -1 ? null : new TimeValue(crTime);
  }

  /**
   * Returns the CR time number of the given time, or -1 for null.
   */
  public static int getCRTime(TimeValue time)
  {
    return time == null ? -1 : time.crTime;
  }
}
