package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The Commands performed on a document, in order, with the position up to which they are done.
 */
public class CommandHistory
{
  private List commands = new ArrayList(); // Done Commands, then undone ones
  private int  position = 0;               // Number of done Commands

  /**
   * Runs the Command and records it as the latest done one; Commands that could be redone are
   * dropped.
   * 
   * @param cmd
   *          the command to perform
   * @exception ReportAccessException
   *              if the command fails; it is then not recorded
   */
  public void add(Command cmd) throws ReportAccessException
  {
    cmd.begin();
    try
    {
      cmd.execute();
    }
    finally
    {
      cmd.end();
    }
    commands.subList(position, commands.size()).clear();
    commands.add(cmd);
    position++;
  }

  /**
   * Returns whether there is a done Command to undo.
   */
  public boolean canUndo()
  {
    return position > 0;
  }

  /**
   * Undoes the latest done Command, which can then be redone. Does nothing when there is none.
   * 
   * @exception ReportAccessException
   *              if the undo fails; the Command then stays done
   */
  public void undo() throws ReportAccessException
  {
    if (canUndo())
    {
      ((Command)commands.get(position - 1)).undo();
      position--;
    }
  }

  /**
   * Returns whether there is an undone Command to redo.
   */
  public boolean canRedo()
  {
    return position < commands.size();
  }

  /**
   * Redoes the latest undone Command. Does nothing when there is none.
   * 
   * @exception ReportAccessException
   *              if the redo fails; the Command then stays undone
   */
  public void redo() throws ReportAccessException
  {
    if (canRedo())
    {
      ((Command)commands.get(position)).redo();
      position++;
    }
  }
}
