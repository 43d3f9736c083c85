package com.dranetor.reports.common.encryption;

/**
 * Info about the structure of a report file, shared by a document and its children.
 */
public class EncryptionInfo
{
  public boolean ansiFormat;
  public boolean compressed;
  public int     version;
  public byte[]  previewBytes;
  public byte[]  dataBytes;
}
