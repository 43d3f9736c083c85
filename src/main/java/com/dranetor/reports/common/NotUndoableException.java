package com.dranetor.reports.common;

/**
 * Thrown when a Command that cannot be undone is asked to undo.
 */
public class NotUndoableException extends ReportAccessException
{
  public NotUndoableException()
  {
  }
}
