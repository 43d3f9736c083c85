package com.dranetor.reports.common;

/**
 * How a document is loaded. The modes are compared with ==.
 */
public final class LoadMode
{
  public static final LoadMode STREAM        = new LoadMode(null);
  public static final LoadMode FILE          = new LoadMode("r");
  public static final LoadMode DEFERRED_FILE = new LoadMode("r");
  public static final LoadMode EDITABLE_FILE = new LoadMode("rw");

  private final String         accessMode;

  private LoadMode(String accessMode)
  {
    this.accessMode = accessMode;
  }

  /**
   * Returns how the file is opened: "r" for read-only, "rw" for read-write, null for STREAM.
   */
  public String getAccessMode()
  {
    return accessMode;
  }
}
