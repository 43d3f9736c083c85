package com.dranetor.reports.common.value;

/**
 * A date, held as its CR date number as stored in a report; -1 stands for no date.
 */
public final class DateValue
{
  private final int crDate;

  private DateValue(int crDate)
  {
    this.crDate = crDate;
  }

  /**
   * Returns the date with the given CR date number, or null for -1.
   */
  public static DateValue fromCRDate(int crDate)
  {
    return crDate == -1 ? null : new DateValue(crDate);
  }

  /**
   * Returns the CR date number of the given date, or -1 for null.
   */
  public static int getCRDate(DateValue date)
  {
    return date == null ? -1 : date.crDate;
  }
}
