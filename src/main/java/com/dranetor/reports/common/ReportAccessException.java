package com.dranetor.reports.common;

/**
 * Thrown when a document or a Command on it cannot be accessed as asked.
 */
public class ReportAccessException extends Exception
{
  public ReportAccessException()
  {
  }

  public ReportAccessException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
