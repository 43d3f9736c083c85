/*
 * Runs the document API from end to end. It saves a two-child SampleDocument with a summary to the
 * file named by args[0], loads it back in FILE mode, prints what came back, and resets it. Then it
 * runs Add commands through the document's history, printing the value and the undo and redo flags
 * after each step, and finally prints a merged CharFormat and an antialiasing hint before, during
 * and after a RenderingHintSaver. args[0] must be given.
 */
package com.dranetor.reports.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * The README's example: saves a document with two children to the file named by the argument,
 * loads it back, runs commands, and merges formats and sets a rendering hint.
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    SampleDocument doc = new SampleDocument();
    // Passing 0 lets the parent number the child; ReportFileTest shows that two children made this
    // way come back as 1 and 2.
    new SampleDocument(doc, 0);
    new SampleDocument(doc, 0);
    doc.setSummaryTitle("Quarterly sales");
    doc.setSummaryText("Two sections");
    // String concatenation runs left to right, so the three values print in the order they were
    // taken.
    System.out.println("counter values taken: " + doc.nextCounter() + " " + doc.nextCounter() + " " + doc.nextCounter());
    doc.save(args[0], 1);

    SampleDocument loaded = new SampleDocument();
    loaded.load(args[0], LoadMode.FILE, false);
    System.out.println("loaded title: " + loaded.getSummaryTitle() + ", text: " + loaded.getSummaryText());
    System.out.print("loaded next counter: " + loaded.nextCounter() + ", children:");
    for (int i = 0; i < loaded.getChildCount(); i++)
    {
      System.out.print(" " + loaded.getChild(i).getChildNumber());
    }
    System.out.println();
    // ReportFileTest shows that reset leaves the document with no storage and no children.
    loaded.reset();

    // A one-element array lets each Add change the shared value through a final reference.
    final int[] value = {0};
    doc.addCommand(new Add("Add 5", value, 5));
    doc.addCommand(new Add("Add 10", value, 10));
    System.out.println("after two commands: " + state(doc, value));
    // Trace: the two commands take the value from 0 to 15, two undos bring it back to 0, and one
    // redo gives 5 with canRedo still true.
    doc.undo();
    doc.undo();
    System.out.println("after two undos: " + state(doc, value));
    doc.redo();
    System.out.println("after a redo: " + state(doc, value));

    CharFormat format = new CharFormat();
    format.validMask = CharFormat.COLOR_MASK;
    format.color = 0xff0000;
    CharFormat italic = new CharFormat();
    italic.validMask = CharFormat.EFFECT_ITALIC;
    italic.effects = CharFormat.EFFECT_ITALIC;
    // The italic format's mask covers only EFFECT_ITALIC, so the printed mask holds both bits and
    // the color stays 0xff0000.
    format.merge(italic);
    System.out.println("merged format: validMask 0x" + Integer.toHexString(format.validMask) + ", color 0x"
        + Integer.toHexString(format.color) + ", effects " + format.effects);

    Graphics2D graphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
    RenderingHints.Key key = RenderingHints.KEY_ANTIALIASING;
    System.out.println("hint before: " + graphics.getRenderingHint(key));
    RenderingHintSaver saver = new RenderingHintSaver(graphics, key, RenderingHints.VALUE_ANTIALIAS_DEFAULT,
        RenderingHints.VALUE_ANTIALIAS_ON);
    System.out.println("hint during: " + graphics.getRenderingHint(key));
    saver.restore();
    System.out.println("hint after: " + graphics.getRenderingHint(key));
  }

  private static String state(ReportDocument doc, int[] value)
  {
    return "value " + value[0] + ", canUndo " + doc.canUndo() + ", canRedo " + doc.canRedo();
  }

  /**
   * Adds an amount to a shared value; undo takes it off again.
   */
  static class Add extends AbstractCommand
  {
    /**
     * Only execute and undo are overridden; ReportDocumentTest shows that redo adds the amount
     * again.
     */
    private final int[] value;
    private final int   amount;

    Add(String name, int[] value, int amount)
    {
      super(name);
      this.value = value;
      this.amount = amount;
    }

    public void execute()
    {
      value[0] += amount;
    }

    public void undo()
    {
      value[0] -= amount;
    }
  }
}
