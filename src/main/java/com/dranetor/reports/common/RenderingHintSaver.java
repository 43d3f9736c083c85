package com.dranetor.reports.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Saves a rendering hint of a {@link java.awt.Graphics2D} object so that it can be restored later.
 * 
 */
public final class RenderingHintSaver
{
  private final Graphics2D      graphics;
  private final RenderingHints.Key hintKey;
  private Object                savedValue;

  /**
   * Saves the current value of the rendering hint.
   * 
   * @param graphics
   *          The {@link Graphics2D}context we are concerned with.
   * @param key
   *          The {@link RenderingHints.Key}we are interested in.
   * @param defaultValue
   *          The value saved if the given {@link java.awt.Graphics2D} object has no value for the hint.
   */
  public RenderingHintSaver(Graphics2D graphics, RenderingHints.Key key, Object defaultValue)
  {
    this.graphics = graphics;
    this.hintKey = key;
    // The hint is read at construction, so later changes through setHint or elsewhere do not
    // affect what restore sets.
    this.savedValue = this.graphics.getRenderingHint(hintKey);
    if (this.savedValue == null)
    {
      // When the context has no value, restore sets defaultValue rather than null.
      this.savedValue = defaultValue;
    }
  }

  /**
   * Construct both saver and setter. To get back the old rendering hint value, call {@link #restore}.
   * 
   * @param graphics
   *          The {@link Graphics2D}context we are concerned with.
   * @param key
   *          the {@link RenderingHints.Key}we are interested in.
   * @param defaultValue
   *          The value saved if the given {@link java.awt.Graphics2D} object has no value for the hint.
   * @param newValue
   *          the new value that the rendering hint will have.
   */
  public RenderingHintSaver(Graphics2D graphics, RenderingHints.Key key, Object defaultValue, Object newValue)
  {
    this(graphics, key, defaultValue);
    // this(...) saves the current value before the new one is set, so restore returns to the prior
    // value.
    setHint(newValue);
  }

  /**
   * Sets the rendering hint.
   * 
   * @param newValue
   *          value to set the rendering hint to.
   */
  public void setHint(Object newValue)
  {
    graphics.setRenderingHint(hintKey, newValue);
  }

  /**
   * Restores the rendering hint to the value saved upon creation.
   */
  public void restore()
  {
    setHint(savedValue);
  }
}
