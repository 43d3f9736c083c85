package com.dranetor.reports.common.j;

import org.apache.log4j.Logger;

/**
 * Checks of conditions the code expects to hold. A failed check is logged as an error and the
 * caller goes on: it never throws.
 */
public final class Assert
{
  private static final Logger logger = Logger.getLogger(Assert.class);

  private Assert()
  {
  }

  /**
   * Logs an error when the condition is false.
   * 
   * @param condition
   *          the condition expected to hold
   */
  public static void check(boolean condition)
  {
    check(condition, null);
  }

  /**
   * Logs an error with the given message when the condition is false.
   * 
   * @param condition
   *          the condition expected to hold
   * @param message
   *          what failed, or null
   */
  public static void check(boolean condition, String message)
  {
    if (!condition)
    {
      logger.error(message == null ? "Assertion failed" : "Assertion failed: " + message);
    }
  }
}
