package com.dranetor.reports.common;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * The standard summary information stream of a compound file: title, comments and the time of
 * the last save.
 */
public class SummaryInfo
{
  private SummaryInformation info;

  /**
   * Starts an empty summary.
   */
  public void initialize()
  {
    info = PropertySetFactory.newSummaryInformation();
  }

  /**
   * Refreshes the summary before a save.
   */
  public void update()
  {
    info.setLastSaveDateTime(new Date());
  }

  /**
   * Stores the summary in the given root storage.
   * 
   * @exception IOException
   *              if it cannot be written
   */
  public void write(DirectoryEntry storage) throws IOException
  {
    try
    {
      info.write(storage, SummaryInformation.DEFAULT_STREAM_NAME);
    }
    catch (HPSFException e)
    {
      throw new IOException(e);
    }
  }

  /**
   * Takes the summary from the given root storage.
   * 
   * @exception IOException
   *              if the storage holds none, or it cannot be read
   */
  public void read(DirectoryEntry storage) throws IOException
  {
    try
    {
      info = (SummaryInformation)PropertySetFactory.create(storage, SummaryInformation.DEFAULT_STREAM_NAME);
    }
    catch (HPSFException e)
    {
      throw new IOException(e);
    }
  }

  public String getTitle()
  {
    return info.getTitle();
  }

  /**
   * @return whether the stored title changed
   */
  public boolean setTitle(String title)
  {
    boolean changed = !Objects.equals(title, info.getTitle());
    info.setTitle(title);
    return changed;
  }

  /**
   * Returns the comments.
   */
  public String getText()
  {
    return info.getComments();
  }

  /**
   * Sets the comments.
   * 
   * @return whether the stored text changed
   */
  public boolean setText(String text)
  {
    boolean changed = !Objects.equals(text, info.getComments());
    info.setComments(text);
    return changed;
  }
}
