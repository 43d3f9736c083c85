/*
 * Saves a SampleDocument with two children, a summary, two counter values and saveFlag set, then
 * checks the compound file and loads it back in each file mode. It checks that keepStorage decides
 * whether a save keeps the loaded storage, and that failed loads report the expected resource
 * messages and leave no storage. It also round-trips the header record through ReportWriter and
 * ReportReader and checks that a record of the wrong kind or cut short is rejected.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.d.ReportFormatException;
import com.dranetor.reports.common.d.ReportReader;
import com.dranetor.reports.common.d.ReportWriter;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving and loading documents, and the header record.
 */
public class ReportFileTest
{
  /**
   * JUnit gives each test a new folder and deletes it afterwards; saveSample called twice in one
   * test writes over the same doc.rpt.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String saveSample() throws Exception
  {
    SampleDocument doc = new SampleDocument();
    new SampleDocument(doc, 0);
    new SampleDocument(doc, 0);
    doc.setSummaryTitle("Title");
    doc.setSummaryText("Text");
    // These take 2 and 3, so a loaded copy's next value is 4.
    doc.nextCounter();
    doc.nextCounter();
    doc.saveFlag = true;
    String fileName = new File(folder.getRoot(), "doc.rpt").getPath();
    doc.save(fileName, 1);
    return fileName;
  }

  @Test
  public void testSaveAndLoadInEachMode() throws Exception
  {
    String fileName = saveSample();
    // Opened directly with POI, the saved file shows one storage per child, named by child number.
    POIFSFileSystem file = new POIFSFileSystem(new File(fileName));
    assertTrue(file.getRoot().hasEntry("Subdocument 1"));
    assertTrue(file.getRoot().hasEntry("Subdocument 2"));
    file.close();

    LoadMode[] modes = {LoadMode.FILE, LoadMode.DEFERRED_FILE, LoadMode.EDITABLE_FILE};
    for (int i = 0; i < modes.length; i++)
    {
      SampleDocument loaded = new SampleDocument();
      loaded.load(fileName, modes[i], false);
      assertEquals("Title", loaded.getSummaryTitle());
      assertEquals("Text", loaded.getSummaryText());
      // As with SummaryInfo, the setters report whether the stored value changed: the same title
      // gives false, a new text true.
      assertFalse(loaded.setSummaryTitle("Title"));
      assertTrue(loaded.setSummaryText("Other"));
      assertEquals(4, loaded.nextCounter());
      assertEquals(2, loaded.getChildCount());
      assertEquals(1, loaded.getChild(0).getChildNumber());
      assertEquals(2, loaded.getChild(1).getChildNumber());
      assertTrue(loaded.saveFlag);
      // No date and time was set before the save, and the loaded document has none.
      assertNull(loaded.getDateTime());
      // The second child is expected to be flagged deferred exactly when loaded in DEFERRED_FILE
      // mode.
      assertEquals(modes[i] == LoadMode.DEFERRED_FILE, ((SampleDocument)loaded.getChild(1)).deferred);
      loaded.reset();
      assertNull(loaded.getStorage());
      assertEquals(0, loaded.getChildCount());
    }
  }

  @Test
  public void testKeepStorage() throws Exception
  {
    SampleDocument doc = new SampleDocument();
    doc.load(saveSample(), LoadMode.FILE, false);
    DirectoryEntry loadedStorage = doc.getStorage();
    // With keepStorage set, a save leaves the loaded storage in place; with it cleared, the
    // document afterwards holds a different storage object.
    doc.keepStorage = true;
    doc.save(new File(folder.getRoot(), "copy.rpt").getPath(), 1);
    assertSame(loadedStorage, doc.getStorage());
    doc.keepStorage = false;
    doc.save(new File(folder.getRoot(), "copy2.rpt").getPath(), 1);
    assertNotSame(loadedStorage, doc.getStorage());

    // The copy saved while keeping the loaded storage still loads with its title and both
    // children.
    SampleDocument copy = new SampleDocument();
    copy.load(new File(folder.getRoot(), "copy.rpt").getPath(), LoadMode.FILE, false);
    assertEquals("Title", copy.getSummaryTitle());
    assertEquals(2, copy.getChildCount());
    copy.reset();
    doc.reset();
  }

  @Test
  public void testLoadErrors() throws Exception
  {
    File text = folder.newFile("text.rpt");
    FileWriter writer = new FileWriter(text);
    writer.write("not a compound file, but long enough to hold a header block of one");
    writer.close();

    SampleDocument doc = new SampleDocument();
    try
    {
      // A missing file is expected as FileNotFoundException, not as a ReportException with a
      // message key.
      doc.load(new File(folder.getRoot(), "missing.rpt").getPath(), LoadMode.FILE, false);
      fail();
    }
    catch (FileNotFoundException expected)
    {
    }
    // A text file and an empty file both give InvalidReportVersion; STREAM mode gives
    // FeatureNotImplemented, and a null mode gives InvalidLoadingMode.
    assertLoadFails(text.getPath(), LoadMode.FILE, "InvalidReportVersion");
    assertLoadFails(folder.newFile("empty.rpt").getPath(), LoadMode.FILE, "InvalidReportVersion");
    assertLoadFails(saveSample(), LoadMode.STREAM, "FeatureNotImplemented");
    assertLoadFails(saveSample(), null, "InvalidLoadingMode");
  }

  /**
   * A keyed ReportException takes factory.getString(key) as its message, so the key is checked
   * through the message text; a failed load must also leave the document without storage.
   */
  private void assertLoadFails(String fileName, LoadMode mode, String key) throws Exception
  {
    SampleDocument doc = new SampleDocument();
    try
    {
      doc.load(fileName, mode, false);
      fail();
    }
    catch (ReportException e)
    {
      assertEquals(CommonResources.getFactory().getString(key), e.getMessage());
    }
    assertNull(doc.getStorage());
  }

  /**
   * Writes one record of the given kind with a time stamp and counter 7, and no saveFlag.
   */
  private DirectoryEntry writeRecord(int kind, boolean withCounter) throws Exception
  {
    // The record holds 730000 and 3600, read back as the CR date and time numbers, then optionally
    // counter 7 and a count of 0: 16 data bytes, or 8 without them. Kind 0 with this tag and
    // version 2 is what readHeader accepts, as testHeaderRecord shows.
    DirectoryEntry storage = new POIFSFileSystem().getRoot();
    ReportWriter writer = new ReportWriter(storage, "Header");
    writer.startRecord(kind, 1792, 2);
    writer.writeInt(730000);
    writer.writeInt(3600);
    if (withCounter)
    {
      writer.writeInt(7);
      writer.writeCount(0);
    }
    writer.endRecord();
    writer.close();
    return storage;
  }

  private SampleDocument readRecord(DirectoryEntry storage) throws Exception
  {
    SampleDocument doc = new SampleDocument();
    // Set first so the tests can see whether reading the header changes it: a record without a
    // saveFlag leaves it true.
    doc.saveFlag = true;
    doc.setStorage(storage);
    doc.readHeader(new ReportReader(storage, "Header"));
    return doc;
  }

  @Test
  public void testHeaderRecord() throws Exception
  {
    SampleDocument doc = readRecord(writeRecord(0, true));
    assertEquals(730000, DateValue.getCRDate(doc.getDateTime().getDateValue()));
    assertEquals(3600, TimeValue.getCRTime(doc.getDateTime().getTimeValue()));
    // Counter 7 in the record makes the next value 8.
    assertEquals(8, doc.nextCounter());
    assertTrue(doc.saveFlag);

    doc.saveFlag = false;
    DirectoryEntry storage = new POIFSFileSystem().getRoot();
    doc.setStorage(storage);
    ReportWriter writer = new ReportWriter(storage, "Header");
    // The written header carries the date and time and saveFlag false, and reading it back gives
    // the same three values.
    doc.writeHeader(writer);
    writer.close();
    SampleDocument again = readRecord(storage);
    assertEquals(730000, DateValue.getCRDate(again.getDateTime().getDateValue()));
    assertEquals(3600, TimeValue.getCRTime(again.getDateTime().getTimeValue()));
    assertFalse(again.saveFlag);
  }

  @Test
  public void testDamagedHeaderRecord() throws Exception
  {
    // The first record has kind 1 instead of 0; the second ends after its 8 bytes of date and
    // time, so reading on runs out of data.
    DirectoryEntry[] damaged = {writeRecord(1, true), writeRecord(0, false)};
    for (int i = 0; i < damaged.length; i++)
    {
      try
      {
        readRecord(damaged[i]);
        fail();
      }
      catch (ReportFormatException expected)
      {
      }
    }
  }
}
