package com.dranetor.reports.common;

/**
 * An action on a document that the command history runs and may undo and redo.
 */
public interface Command
{
  /**
   * Returns the name of the Command.
   */
  public String getDescription();

  /**
   * Called before the Command is executed.
   */
  public void begin() throws ReportAccessException;

  /**
   * Called after the Command is executed.
   */
  public void end();

  /**
   * Returns whether the Command is done.
   */
  public boolean isDone();

  /**
   * Returns whether the Command is still pending.
   */
  public boolean isPending();

  /**
   * Executes the Command.
   */
  public void execute() throws ReportAccessException;

  /**
   * Undoes the Command.
   */
  public void undo() throws ReportAccessException;

  /**
   * Redoes the Command.
   */
  public void redo() throws ReportAccessException;
}
