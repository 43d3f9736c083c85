package com.dranetor.reports.common;

import java.util.ResourceBundle;

/**
 * Thrown when a report cannot be loaded or saved. A keyed exception takes its message from the
 * given resources.
 */
public class ReportException extends ReportAccessException
{
  /**
   * @param factory
   *          the resources holding the message, as from {@link CommonResources#getFactory()}
   * @param key
   *          the key of the message
   */
  public ReportException(ResourceBundle factory, String key)
  {
    this(factory, key, null);
  }

  public ReportException(ResourceBundle factory, String key, Throwable cause)
  {
    super(factory.getString(key), cause);
  }

  public ReportException(Throwable cause)
  {
    super(cause == null ? null : cause.toString(), cause);
  }
}
