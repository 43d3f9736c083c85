package com.dranetor.reports.common.d;

import com.dranetor.reports.common.ReportException;

import java.util.ResourceBundle;

/**
 * Thrown when the records of a report are not as expected.
 */
public class ReportFormatException extends ReportException
{
  public ReportFormatException(ResourceBundle factory, String key, Throwable cause)
  {
    super(factory, key, cause);
  }
}
