package com.dranetor.reports.common.d;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.ReportException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.util.IOUtils;

/**
 * Reads back the records that {@link ReportWriter} writes into a stream of a storage.
 */
public class ReportReader
{
  private final ByteArrayInputStream stream; // The records not yet started
  private ByteArrayInputStream       record; // The rest of the current record's data

  /**
   * @param storage
   *          the storage holding the stream
   * @param streamName
   *          the name of the stream
   * @exception ReportException
   *              if the stream cannot be read
   */
  public ReportReader(DirectoryEntry storage, String streamName) throws ReportException
  {
    try
    {
      InputStream in = new DocumentInputStream((DocumentEntry)storage.getEntry(streamName));
      stream = new ByteArrayInputStream(IOUtils.toByteArray(in));
      in.close();
    }
    catch (IOException e)
    {
      throw new ReportException(e);
    }
  }

  /**
   * Starts the next record, which must be of the given kind and tag.
   * 
   * @param kind
   *          the kind of record expected
   * @param tag
   *          the format tag expected
   * @param newestVersion
   *          the newest version of the record's layout that the caller understands
   * @exception ReportFormatException
   *              if the record is of another kind, tag or a newer version, or is cut short
   */
  public void startRecord(int kind, int tag, int newestVersion) throws ReportFormatException
  {
    int recordKind = readInt(stream);
    int recordTag = readInt(stream);
    int recordVersion = readInt(stream);
    int length = readInt(stream);
    if (recordKind != kind || recordTag != tag || recordVersion > newestVersion)
    {
      throw new ReportFormatException(CommonResources.getFactory(), "UnexpectedRecord", null);
    }
    byte[] data = new byte[need(stream, length)];
    stream.read(data, 0, length);
    record = new ByteArrayInputStream(data);
  }

  public int readInt() throws ReportFormatException
  {
    return readInt(record);
  }

  public int readCount() throws ReportFormatException
  {
    return readInt();
  }

  public boolean readBoolean() throws ReportFormatException
  {
    need(record, 1);
    return record.read() != 0;
  }

  /**
   * Returns the number of bytes left in the current record.
   */
  public int getRemainingBytes()
  {
    return record.available();
  }

  /**
   * Ends the current record; what was not read of it is skipped.
   */
  public void endRecord()
  {
    record = null;
  }

  private static int readInt(ByteArrayInputStream in) throws ReportFormatException
  {
    need(in, 4);
    int value = 0;
    for (int i = 0; i < 4; i++)
    {
      value = (value << 8) | in.read();
    }
    return value;
  }

  /**
   * Returns size when that many bytes are left in the given data.
   * 
   * @exception ReportFormatException
   *              if fewer are left, or size is negative
   */
  private static int need(ByteArrayInputStream in, int size) throws ReportFormatException
  {
    if (size < 0 || size > in.available())
    {
      throw new ReportFormatException(CommonResources.getFactory(), "TruncatedRecord", null);
    }
    return size;
  }
}
