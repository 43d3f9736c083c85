package com.dranetor.reports.common;

import com.dranetor.reports.common.d.ReportReader;
import com.dranetor.reports.common.d.ReportWriter;

/**
 * A document as a caller of the library writes one: its contents are the header record, in a
 * stream "Header" of its storage, and its children.
 */
public class SampleDocument extends ReportDocument
{
  /** What the last afterLoad was told. */
  boolean deferred;

  public SampleDocument()
  {
    createSummaryInfo();
  }

  SampleDocument(SampleDocument parent, int childNumber)
  {
    super(parent, childNumber, parent.history);
  }

  protected void writeContents(int version) throws ReportException
  {
    ReportWriter writer = new ReportWriter(getStorage(), "Header");
    writeHeader(writer);
    writer.close();
    saveChildren(version);
  }

  protected void afterLoad(boolean deferLoad) throws ReportException
  {
    deferred = deferLoad;
    readHeader(new ReportReader(getStorage(), "Header"));
    loadChildren(deferLoad);
  }

  protected ReportDocument createChild(int childNumber)
  {
    return new SampleDocument(this, childNumber);
  }
}
