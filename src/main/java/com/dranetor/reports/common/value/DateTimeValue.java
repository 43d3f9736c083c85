package com.dranetor.reports.common.value;

/**
 * A date with a time of day.
 */
public final class DateTimeValue
{
  private final DateValue date;
  private final TimeValue time;

  private DateTimeValue(DateValue date, TimeValue time)
  {
    this.date = date;
    this.time = time;
  }

  /**
   * Returns the date-time of the given date and time, or null when either is missing.
   */
  public static DateTimeValue fromDateAndTimeValues(DateValue date, TimeValue time)
  {
    return (date == null || time == null) ? null : new DateTimeValue(date, time);
  }

  public DateValue getDateValue()
  {
    return date;
  }

  public TimeValue getTimeValue()
  {
    return time;
  }
}
