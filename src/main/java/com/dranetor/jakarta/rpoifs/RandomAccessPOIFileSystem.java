package com.dranetor.jakarta.rpoifs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A compound file system, new in memory or opened in place from a file. It never writes back over
 * the file it was opened from: only {@link #writeFilesystem(OutputStream)} writes.
 */
public class RandomAccessPOIFileSystem
{
  private final POIFSFileSystem fileSystem;

  /**
   * Creates a new empty file system in memory.
   */
  public RandomAccessPOIFileSystem()
  {
    fileSystem = new POIFSFileSystem();
  }

  /**
   * Opens the given compound file in place.
   * 
   * @param fileName
   *          the file's path
   * @param accessMode
   *          "r" to open it read-only, "rw" to open it read-write
   * @exception FileNotFoundException
   *              if the file does not exist
   * @exception IOException
   *              if it is not a compound file or cannot be read
   */
  public RandomAccessPOIFileSystem(String fileName, String accessMode) throws IOException
  {
    File file = new File(fileName);
    if (!file.exists())
    {
      // Apache POI would report a missing file as an empty one.
      throw new FileNotFoundException(fileName);
    }
    try
    {
      fileSystem = new POIFSFileSystem(file, !"rw".equals(accessMode));
    }
    catch (IllegalArgumentException e)
    {
      // Apache POI reports an empty file or an Office XML file this way.
      throw new IOException(e);
    }
  }

  public DirectoryEntry getRoot()
  {
    return fileSystem.getRoot();
  }

  /**
   * Writes the whole file system to the given stream.
   */
  public void writeFilesystem(OutputStream stream) throws IOException
  {
    fileSystem.writeFilesystem(stream);
  }

  /**
   * Releases the file. Nothing is written back, whether or not the document was read-only.
   * 
   * @param readOnly
   *          whether the document was read-only
   */
  public void close(boolean readOnly)
  {
    try
    {
      fileSystem.close();
    }
    catch (IOException e)
    {
      // Nothing was written, so there is nothing to lose.
    }
  }
}
