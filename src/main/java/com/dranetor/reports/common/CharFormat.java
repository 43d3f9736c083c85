package com.dranetor.reports.common;

import com.dranetor.reports.common.j.Assert;

/**
 * This class represents character formatting.
 * <p/>
 * Note that the public fields have no meaning unless the corresponding bits are set in {@link #validMask}.
 * 
 */
public final class CharFormat
{
  // Public constants

  /**
   * Line constants.
   */
  public static final int
  /** No line */
  LINE_NONE             = 0,
  /** Single line */
  LINE_SINGLE           = 1,
  /** Double line */
  LINE_DOUBLE           = 2,
  /**
   * Alignment constants.
   */
  ALIGN_LEFT            = 1,
  ALIGN_DEFAULT         = 0,
  /**
   * SPACING constants
   */
  SPACING_16            = 0x10,
  SPACING_32            = 0x20,
  SPACING_48            = 0x30,
  SPACING_64            = 0x40,
  SPACING_80            = 0x50,
  /**
   * INDENT constants
   * */
  INDENT_NONE           = 0,
  INDENT_100            = 100,
  INDENT_200            = 200,
  INDENT_300            = 300,
  INDENT_400            = 400,
  INDENT_500            = 500,
  INDENT_600            = 600, 
  INDENT_700            = 700,
  INDENT_800            = 800,
  INDENT_900            = 900,
  /**
   * Constants for the effects field.
   */
  EFFECT_BOLD           = 0x1,
  EFFECT_ITALIC         = 0x2,
  EFFECT_UNDERLINE      = 0x4,
  EFFECT_STRIKEOUT      = 0x8,
  EFFECT_16             = 0x10,
  EFFECT_32             = 0x20;

  /*
   * Masks for validMask.
   */
  public static final int COLOR_MASK      = 0x80000000;
  public static final int BACK_COLOR_MASK = 0x40000000;
  public static final int FACE_MASK       = 0x20000000;
  public static final int SIZE_MASK       = 0x10000000;
  public static final int CHARSET_MASK    = 0x08000000;

  public static final int BOLD_FLAG      = 0x01;
  public static final int ITALIC_FLAG    = 0x02;
  public static final int UNDERLINE_FLAG = 0x04;
  public static final int STRIKEOUT_FLAG = 0x08;
  public static final int PROTECTED_FLAG = 0x10;
  public static final int LINK_FLAG      = 0x20;
  public static final int BACK_COLOR_FLAG = BACK_COLOR_MASK;

  /**
   * Bits marking which of the fields are valid. See definitions above.
   */
  public int validMask = 0x00000000;

  /**
   * The font face name.
   */
  public String faceName = "";
  
  /**
   * The character size.
   */
  public int fontSize = 0;
  
  /**
   * The character pitch.
   */
  public int fontPitch = 0;
  
  /**
   * The color associated with the text.
   */
  public int color = 0;
  
  /**
   * The effects associated with the text.
   */
  public int effects = 0;
  
  /** Kerning used for text.*/
  public int kerning = 0;

  /**
   * These are the masks checked by clearMasked and differsFrom. SIZE_MASK, CHARSET_MASK and
   * BACK_COLOR_MASK are not listed, so those bits are never compared or cleared there. EFFECT_*
   * values serve as validMask bits, while FACE and COLOR masks use high bits, so they cannot
   * clash.
   */
  static final int [] ALL_MASKS = 
  {
    FACE_MASK,
    COLOR_MASK,
    EFFECT_BOLD,
    EFFECT_ITALIC,
        
    EFFECT_UNDERLINE,
    
    EFFECT_STRIKEOUT,
  };
  
  /**
   * Every field is compared whether or not its validMask bit is set. clearBit resets cleared
   * fields to defaults to keep this consistent.
   */
  public boolean equals(Object oOther_)
  {
  	if (oOther_ == null || getClass() != oOther_.getClass())
    {
  		return false;
    }
  	
  	CharFormat charFormatOther = (CharFormat)oOther_;
  	return (
      validMask == charFormatOther.validMask
      && (faceName == null) == (charFormatOther.faceName == null)    // both null or both not null
      && (faceName == null || faceName.equals(charFormatOther.faceName))
      && fontSize == charFormatOther.fontSize
      && fontPitch == charFormatOther.fontPitch
      && color == charFormatOther.color
      && effects == charFormatOther.effects
      && kerning == charFormatOther.kerning);
  }
  
 
  public int hashCode()
  {
    int ret = 17;
    ret = 37 * ret + validMask;
    if (faceName != null)
    {
      // A null faceName adds nothing, consistent with equals treating null as equal only to null.
      ret = 37 * ret + faceName.hashCode();
    }
    
    ret = 37 * ret + fontSize;
    ret = 37 * ret + fontPitch;
    ret = 37 * ret + color;
    ret = 37 * ret + effects;
    ret = 37 * ret + kerning;
    
    return ret;
  }

  /**
   * Merges a character format into this one. Uses valid mask to decide which fields to change.
   * 
   * @param other The character format being merged into this character format: "this = this <U>U</U> other".
   */
  public void merge(CharFormat other)
  {
    // The FACE_MASK bit covers face name, size and pitch together.
    if((other.validMask & FACE_MASK) != 0)
    {
      validMask |= FACE_MASK;
      faceName = other.faceName;
      fontSize = other.fontSize;
      fontPitch = other.fontPitch;
    }
    if((other.validMask & COLOR_MASK) != 0)
    {
      validMask |= COLOR_MASK;
      color = other.color;
    }
    if((other.validMask & EFFECT_ITALIC) != 0)
    {
      validMask |= EFFECT_ITALIC;
      // Only the italic bit changes. For example, effects 0x1 merged with other effects 0x2 gives
      // 0x3.
      effects = (effects & ~EFFECT_ITALIC) | (other.effects & EFFECT_ITALIC);
    }
    if((other.validMask & EFFECT_STRIKEOUT) != 0)
    {
      validMask |= EFFECT_STRIKEOUT;
      effects = (effects & ~EFFECT_STRIKEOUT) | (other.effects & EFFECT_STRIKEOUT);
    }
    if((other.validMask & EFFECT_UNDERLINE) != 0)
    {
      validMask |= EFFECT_UNDERLINE;
      effects = (effects & ~EFFECT_UNDERLINE) | (other.effects & EFFECT_UNDERLINE);
    }
    // The EFFECT_BOLD bit in validMask governs kerning, not the bold bit of effects; differsIn and
    // clearBit treat it the same way.
    if((other.validMask & EFFECT_BOLD) != 0)
    {
      validMask |= EFFECT_BOLD;
      kerning = other.kerning;
    }
  }
  
  /**
   * Clears each field that is set in this format but is not set, or is set to a different value, in the given format.
   *
   * @param mask The character format whose fields this char format will be compared to.
   */
  public void clearMasked(CharFormat mask)
  {
    // With no valid fields there is nothing to clear.
    if (validMask == 0)
    	return;
 
    for(int i = 0; i < ALL_MASKS.length; i++)
    {
      clearBit(ALL_MASKS[i], mask);
    }
  }

  /**
   * Compares the given CharFormat with this one to determine if the two differ.
   * This takes into account whether the fields are set by the validMask.
   *
   * @param other The other CharFormat which to compare this one to
   * @return true if the two CharFormats differ
   */
  boolean differsFrom(CharFormat other)
  {
    // Only fields set in other are compared, so an other with no valid fields never differs.
    if (other.validMask == 0)
    {
    	return false;
    }
    for (int i = 0; i < ALL_MASKS.length; i++)
    { 
      if (differsInMask(ALL_MASKS[i], other))
      {
      	return true;
      }
    }

    return false;
  }

  /**
   * Does the given mask in this charfmt differ from that mask in the given charfmt.
   *
   */
  private boolean differsIn(int mask, CharFormat other)
  {
    switch(mask)
    {
      case COLOR_MASK :
        return (color != other.color);
      case FACE_MASK :
        return
        (
            (faceName == null) != (other.faceName == null) ||
            (faceName != null && !faceName.equals(other.faceName)) ||
            fontSize != other.fontSize ||
            fontPitch != other.fontPitch
        );
      case EFFECT_BOLD:
        return (kerning != other.kerning);
        
      case EFFECT_ITALIC:
        return ((effects & EFFECT_ITALIC) != (other.effects & EFFECT_ITALIC));
        
      case EFFECT_STRIKEOUT:
        return ((effects & EFFECT_STRIKEOUT) != (other.effects & EFFECT_STRIKEOUT));
        
      case EFFECT_UNDERLINE:
        return ((effects & EFFECT_UNDERLINE) != (other.effects & EFFECT_UNDERLINE));
        
      default:
        // Only masks outside ALL_MASKS reach here.
        Assert.check(false);
    }
    return false;
  }
  
  /**
   * If this mask if set in this charfmt and not set or different in the given charfmt then clear this mask.
   *
   */
  private void clearBit(int mask, CharFormat other)
  {
    boolean clear = false;
    if((validMask & mask) != 0)
    {
      if((other.validMask & mask) != 0)
        // They're both set so compare values.
        clear = differsIn(mask, other);
      else
        // This one is set and the other isn't so we're different.
        clear = true;
    }

    if(clear)
    {
      validMask &= ~mask;
      switch(mask)
      {
        case FACE_MASK:
          // Cleared fields return to their defaults so equals and hashCode ignore stale values.
          faceName = "";
          fontSize = 0;
          fontPitch = 0;
          break;
        case COLOR_MASK:
          color = 0;
          break;
        case EFFECT_BOLD:
          kerning = 0;
          break;
        case EFFECT_ITALIC:
          effects &= ~(EFFECT_ITALIC);
          break;
        case EFFECT_STRIKEOUT:
          effects &= ~(EFFECT_STRIKEOUT);
          break;
        case EFFECT_UNDERLINE:
          effects &= ~(EFFECT_UNDERLINE);
          break;
        default:
          Assert.check(false, "Unknown CHARFORMAT mask");
          break;
      }
    }
  }

  /**
   * Is this mask set in the other CharFormat and either not set or set to a different value in this CharFormat.
   *
   * @return true if the mask is set in the other format and is not set in this one or differs from it; false if
   * the mask is not set in the other format.
   */
  private boolean differsInMask(int mask, CharFormat other)
  {
    // if the mask is not set in the other fmt, we know nothing
    if((other.validMask & mask) != 0)
    {
      if((validMask & mask) != 0)
      {
        return differsIn(mask, other);
      }
      // The mask is set only in the other one
      return true;
    }
    return false;
  }
}
