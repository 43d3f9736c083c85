package com.dranetor.reports.common.d;

import com.dranetor.reports.common.ReportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * Writes records into a stream of a storage. Each record is its kind, format tag, version and
 * data length, then its data; numbers are 4 bytes, high byte first, and booleans 1 byte. The
 * stream is created in the storage by {@link #close()}.
 */
public class ReportWriter
{
  private final DirectoryEntry        storage;
  private final String                streamName;
  private final ByteArrayOutputStream stream = new ByteArrayOutputStream(); // The records ended so far
  private final ByteArrayOutputStream record = new ByteArrayOutputStream(); // The data of the current record
  private int                         kind;
  private int                         tag;
  private int                         version;

  /**
   * @param storage
   *          the storage to write the stream into
   * @param streamName
   *          the name of the stream
   */
  public ReportWriter(DirectoryEntry storage, String streamName)
  {
    this.storage = storage;
    this.streamName = streamName;
  }

  /**
   * Starts a record.
   * 
   * @param kind
   *          the kind of record
   * @param tag
   *          the format tag
   * @param version
   *          the version of the record's layout
   */
  public void startRecord(int kind, int tag, int version)
  {
    this.kind = kind;
    this.tag = tag;
    this.version = version;
    record.reset();
  }

  public void writeInt(int value)
  {
    writeInt(record, value);
  }

  public void writeCount(int count)
  {
    writeInt(count);
  }

  public void writeBoolean(boolean value)
  {
    record.write(value ? 1 : 0);
  }

  /**
   * Ends the current record and adds it to the stream.
   */
  public void endRecord()
  {
    writeInt(stream, kind);
    writeInt(stream, tag);
    writeInt(stream, version);
    writeInt(stream, record.size());
    stream.write(record.toByteArray(), 0, record.size());
  }

  /**
   * Creates the stream with the ended records in the storage.
   * 
   * @exception ReportException
   *              if the stream cannot be created, e.g. because it exists
   */
  public void close() throws ReportException
  {
    try
    {
      storage.createDocument(streamName, new ByteArrayInputStream(stream.toByteArray()));
    }
    catch (IOException e)
    {
      throw new ReportException(e);
    }
  }

  private static void writeInt(ByteArrayOutputStream out, int value)
  {
    for (int shift = 24; shift >= 0; shift -= 8)
    {
      out.write(value >>> shift);
    }
  }
}
