package com.dranetor.reports.common;

import com.dranetor.reports.common.j.Assert;

/**
 * A base for Commands.
 * 
 */
public abstract class AbstractCommand implements Command
{
  protected String name;

  /**
   * Constructor
   * 
   * @param name
   *          the name of the Command.
   */
  protected AbstractCommand(String name)
  {
    this.name = name;
  }

  /**
   * Returns the name of the Command.
   */
  public String getDescription()
  {
    return name;
  }

  public String toString()
  {
    return getDescription();
  }

  public void begin() throws ReportAccessException
  {
  }

  public void end()
  {
  }

  /**
   * The base never reports done, so isPending is always true unless a subclass overrides isDone.
   */
  public boolean isDone()
  {
    return false;
  }

  public boolean isPending()
  {
    return !isDone();
  }

  /**
   * Executes the Command.
   * 
   */
  public abstract void execute() throws ReportAccessException;

  /**
   * Undoes the Command. The base implementation cannot undo and throws.
   */
  public void undo() throws ReportAccessException
  {
    Assert.check(!isDone());
    // The base cannot undo, so a command must override undo to be undoable.
    throw new NotUndoableException();
  }

  /**
   * Redoes the Command.
   */
  public void redo() throws ReportAccessException
  {
    // Redo simply runs execute again.
    execute();
  }
}
