/*
 * Tests CharFormat's merge, clearMasked, differsFrom, equals and hashCode on formats built by the
 * format helper. It also checks that RenderingHintSaver sets a new hint on a graphics context, and
 * that restore puts back the earlier value, or a given default when the context had none.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Character formats and the rendering hint saver.
 */
public class CharFormatTest
{
  /**
   * Starts from a new CharFormat, so every field not set here keeps the constructor's value; the
   * equality checks below compare against formats built the same way.
   */
  private static CharFormat format(int validMask, int color, int effects, int kerning)
  {
    CharFormat format = new CharFormat();
    format.validMask = validMask;
    format.color = color;
    format.effects = effects;
    format.kerning = kerning;
    return format;
  }

  @Test
  public void testMerge()
  {
    CharFormat format = format(CharFormat.COLOR_MASK, 1, CharFormat.EFFECT_BOLD, 0);
    // The expected valid mask is the union of both masks: COLOR_MASK from this format,
    // EFFECT_ITALIC and EFFECT_BOLD from the other.
    format.merge(format(CharFormat.EFFECT_ITALIC | CharFormat.EFFECT_BOLD, 2, CharFormat.EFFECT_ITALIC, 3));
    // The color is not valid in the other format and stays; kerning follows the EFFECT_BOLD bit.
    assertEquals(format(CharFormat.COLOR_MASK | CharFormat.EFFECT_ITALIC | CharFormat.EFFECT_BOLD, 1,
        CharFormat.EFFECT_BOLD | CharFormat.EFFECT_ITALIC, 3), format);
  }

  @Test
  public void testClearMaskedAndDiffersFrom()
  {
    CharFormat format = format(CharFormat.COLOR_MASK | CharFormat.EFFECT_ITALIC, 1, CharFormat.EFFECT_ITALIC, 0);
    CharFormat other = format(CharFormat.COLOR_MASK, 2, 0, 0);
    // Both formats have the color valid but hold 1 and 2, so they differ; a new CharFormat does
    // not differ from this one.
    assertTrue(format.differsFrom(other));
    assertFalse(format.differsFrom(new CharFormat()));
    format.clearMasked(other);
    // After clearMasked with a color-only format, this format equals a new CharFormat, italic
    // included, yet it still differs from other.
    assertEquals(new CharFormat(), format);
    assertTrue(format.differsFrom(other));

    // A format equal to other stays equal to it after clearMasked and then no longer differs from
    // it.
    CharFormat same = format(CharFormat.COLOR_MASK, 2, 0, 0);
    same.clearMasked(other);
    assertEquals(other, same);
    assertFalse(same.differsFrom(other));
  }

  @Test
  public void testEqualsAndHashCode()
  {
    CharFormat format = format(CharFormat.COLOR_MASK, 1, 0, 0);
    assertEquals(format(CharFormat.COLOR_MASK, 1, 0, 0), format);
    assertEquals(format(CharFormat.COLOR_MASK, 1, 0, 0).hashCode(), format.hashCode());
    assertFalse(format.equals(format(CharFormat.COLOR_MASK, 2, 0, 0)));
    format.faceName = null;
    // The test expects that nulling faceName alone makes two otherwise equal formats unequal.
    assertFalse(format.equals(format(CharFormat.COLOR_MASK, 1, 0, 0)));
  }

  @Test
  public void testRenderingHintSaver()
  {
    Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    RenderingHints.Key key = RenderingHints.KEY_ANTIALIASING;
    graphics.setRenderingHint(key, RenderingHints.VALUE_ANTIALIAS_OFF);
    // The arguments are the context, the key, the value to restore when none was set, and the
    // value to set now; the hint is expected to read ON from construction until restore.
    RenderingHintSaver saver = new RenderingHintSaver(graphics, key, RenderingHints.VALUE_ANTIALIAS_DEFAULT,
        RenderingHints.VALUE_ANTIALIAS_ON);
    assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, graphics.getRenderingHint(key));
    saver.restore();
    assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, graphics.getRenderingHint(key));

    // A hint the context has no value for is restored to the default.
    RenderingHints.Key unset = new RenderingHints.Key(1)
    {
      public boolean isCompatibleValue(Object value)
      {
        return true;
      }
    };
    new RenderingHintSaver(graphics, unset, "default", "new").restore();
    assertEquals("default", graphics.getRenderingHint(unset));
  }
}
