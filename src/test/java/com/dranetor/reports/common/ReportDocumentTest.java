/*
 * Checks three things on a SampleDocument. The command history runs, undoes and redoes Add
 * commands, drops the redo tail when a new command comes, and keeps a command that cannot undo as
 * done. Children are numbered and found by number in a small tree, and nextCounter's values wrap
 * after being raised by ensureCounterAbove.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Commands, children and the counter of a document.
 */
public class ReportDocumentTest
{
  @Test
  public void testCommands() throws Exception
  {
    SampleDocument doc = new SampleDocument();
    int[] value = {0};
    Example.Add five = new Example.Add("Add 5", value, 5);
    doc.addCommand(five);
    doc.addCommand(new Example.Add("Add 10", value, 10));
    assertEquals(15, value[0]);
    // toString returns the description given to the constructor.
    assertEquals("Add 5", five.toString());
    doc.undo();
    assertEquals(5, value[0]);
    assertTrue(doc.canUndo());
    assertTrue(doc.canRedo());
    doc.undo();
    assertEquals(0, value[0]);
    assertFalse(doc.canUndo());
    doc.redo();
    assertEquals(5, value[0]);
    assertTrue(doc.canRedo());

    // A new command drops what could be redone.
    doc.addCommand(new Example.Add("Add 1", value, 1));
    assertEquals(6, value[0]);
    assertFalse(doc.canRedo());

    // A command that overrides only execute throws NotUndoableException on undo; CommandHistory
    // lowers its position only after undo returns, so the command stays done and canUndo stays
    // true.
    doc.addCommand(new AbstractCommand("Not undoable")
    {
      public void execute()
      {
      }
    });
    try
    {
      doc.undo();
      fail();
    }
    catch (NotUndoableException expected)
    {
    }
    assertTrue(doc.canUndo());
    assertFalse(doc.canRedo());
  }

  @Test
  public void testChildren()
  {
    SampleDocument root = new SampleDocument();
    SampleDocument one = new SampleDocument(root, 1);
    SampleDocument five = new SampleDocument(root, 5);
    // Number 0 takes one above the highest number given, so 6 after 5; after 6 is removed the next
    // is 7, so a removed number is not given out again.
    SampleDocument six = new SampleDocument(root, 0);
    assertEquals(6, six.getChildNumber());
    root.removeChild(six);
    assertFalse(root.containsChild(six));
    assertTrue(root.containsChild(five));
    assertEquals(7, new SampleDocument(root, 0).getChildNumber());
    assertSame(five, root.getChildByNumber(5));
    assertNull(root.getChildByNumber(6));

    SampleDocument grandchild = new SampleDocument(one, 0);
    assertSame(root, grandchild.getRootDocument());
    assertSame(one, grandchild.getParent());
    assertFalse(grandchild.isRoot());
    assertTrue(root.isRoot());
  }

  @Test
  public void testCounter()
  {
    SampleDocument doc = new SampleDocument();
    // Trace: a new document starts at 2; after ensureCounterAbove(10) the next value is 12, after
    // ensureCounterAbove(99998) it is 100000, and the value after 100000 is 2.
    assertEquals(2, doc.nextCounter());
    doc.ensureCounterAbove(10);
    assertEquals(12, doc.nextCounter());
    doc.ensureCounterAbove(99998);
    assertEquals(100000, doc.nextCounter());
    assertEquals(2, doc.nextCounter());
    // After the wrap the counter is no longer raised.
    doc.ensureCounterAbove(50);
    assertEquals(3, doc.nextCounter());
  }
}
