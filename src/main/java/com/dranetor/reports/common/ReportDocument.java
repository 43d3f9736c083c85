package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFileSystem;
import com.dranetor.reports.common.d.ReportFormatException;
import com.dranetor.reports.common.d.ReportReader;
import com.dranetor.reports.common.d.ReportWriter;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.j.Assert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A document that may own numbered child documents, each stored in its parent's storage as a
 * directory named "Subdocument N". Children share the parent's command history, name and format
 * info object.
 */
public class ReportDocument
{
  private static final Logger   logger                  = Logger.getLogger("com.dranetor.reports.common.Document");

  protected final ReportDocument parent;
  private List                   children                = new ArrayList();                                                  // Children of this
  /**
   * Zero means unnumbered, and the parent assigns a number in addChild. A root keeps 0.
   */
  private int                    childNumber             = 0;                                                                // The serial OLE name of this
  /**
   * Always above every child number seen so far, so an unnumbered child never reuses a number,
   * even after removeChild.
   */
  private int                    nextChildNumber         = 1;                                                                // Used to number children added in future that do not already have a child number.
  private String                 name;
  private boolean                modified                = false;
  private DateTimeValue          dateTime;
  private SummaryInfo            summaryInfo;
  protected boolean              saveFlag;
  protected boolean              keepStorage             = false;  

  private final static int       MAX_COUNTER             = 99999;
  private final static int       MIN_COUNTER             = 1;
  private RandomAccessPOIFileSystem poiFileSystem;
  private DirectoryEntry             storage;
  /**
   * updateCounter brings this back to MIN_COUNTER before use once it passes MAX_COUNTER.
   * readHeader may set it to any stored value.
   */
  private int                    counter                 = MIN_COUNTER;
  /**
   * Once set it is never cleared, and from then on ensureCounterAbove leaves the counter alone.
   */
  private boolean                counterWrapped          = false;
  protected final CommandHistory history;                                                                                   // Stores the Commands performed on this document
  private boolean                readOnly                = false;                                                           // Is this a read-only document?
  EncryptionInfo                 formatInfo;                                                                                // Info about the structure of the file

  protected ReportDocument()
  {
    parent = null;
    history = new CommandHistory();
    formatInfo = new EncryptionInfo();
  }

  /***
   * Creates a new document with a parent object
   * 
   * @param parent
   *          Parent of this document
   * @param childNumber
   *          The serial OLE number of this child
   * @param history
   *          A reference to the document's Command history.
   */
  protected ReportDocument(ReportDocument parent, int childNumber, CommandHistory history)
  {    
    Assert.check(parent != null);
    this.parent = parent;
    // The number must be set before addChild, which only assigns nextChildNumber while the number
    // is still 0.
    setChildNumber(childNumber);
    this.parent.addChild(this);
    setName(this.parent.getName());
    Assert.check(history != null);
    this.history = history;
    // The same EncryptionInfo object is shared, so format queries on a child answer for the
    // parent.
    setFormatInfo(this.parent.getFormatInfo());
  }

  /**
   * Children are reset recursively before being dropped, then the open file system is closed;
   * readOnly decides how it is closed.
   */
  public void reset()
  {
    // Reset the children first
    for (Iterator iChild = children.iterator(); iChild.hasNext();)
    {
      ReportDocument oChild = (ReportDocument)iChild.next();
      oChild.reset();
    }
    children.clear();
    storage = null;
    if (poiFileSystem != null)
    {
      poiFileSystem.close(readOnly);
      poiFileSystem = null;
    }
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  /**
   * Returns whether this document is ready to load or save.
   * 
   * @return boolean indicating readiness
   */
  public boolean isReady()
  {
    return true;
  }

  /**
   * Passes the Command to the Command history.
   * 
   * @param cmd
   *          the command to perform
   * @exception ReportAccessException
   *              if the command fails
   */
  public void addCommand(Command cmd) throws ReportAccessException
  {
    if (cmd == null)
      return;
    history.add(cmd);
  }

  /**
   * Returns whether there are any Commands that can be undone.
   * 
   * @return boolean indicating if undo is possible
   */
  public boolean canUndo()
  {
    return history.canUndo();
  }

  /**
   * Undoes the most recently executed Command that has not been previously undone.
   * 
   * @exception ReportAccessException
   *              if the undo fails
   */
  public void undo() throws ReportAccessException
  {
    history.undo();
  }

  /**
   * Returns whether the most recently undone Command can be redone.
   * 
   * @return boolean indicating if a redo is possible
   */
  public boolean canRedo()
  {
    return history.canRedo();
  }

  /**
   * Redoes the most recently executed undone Command.
   * 
   * @exception ReportAccessException
   *              if the redo fails
   */
  public void redo() throws ReportAccessException
  {
    history.redo();
  }

  /**
   * Returns the name of this document.
   * 
   * @return the name of this document
   */
  public String getName()
  {
    return name;
  }

  private void setName(String name)
  {
    this.name = name;
  }

  /**
   * Wraps only after the counter has gone past MAX_COUNTER, so one value above it is handed out
   * first.
   */
  private void updateCounter()
  {
    if (counter > MAX_COUNTER)
    {
      counter = MIN_COUNTER;
      counterWrapped = true;
    }
  }

  /**
   * Returns the next number used to make OLE object names unique. The counter starts over at MIN_COUNTER once it
   * passes MAX_COUNTER.
   */
  public int nextCounter()
  {
    // For example, at 99999 this returns 100000; the next call wraps to MIN_COUNTER and returns 2.
    updateCounter();
    return ++counter; // update member variable before returning
  }

  /**
   * This method increases the counter to a value that is large enough so that calls to nextCounter() will not result in name collisions.
   * 
   * @param newCounter
   */
  public void ensureCounterAbove(int newCounter)
  {
    updateCounter();
    // After a wrap the counter stays unchanged whatever newCounter is. Otherwise, with counter 10
    // and newCounter 10, the counter becomes 11 and nextCounter then returns 12.
    if (newCounter >= counter && !counterWrapped)
    {
      counter = newCounter + 1;
    }
  }

  private void setModified(boolean modified)
  {
    this.modified = modified;
  }

  private boolean isModified()
  {
    return modified;
  }
  
  /**
   * Summary info is refreshed before writing. This always returns true; failures are thrown
   * instead.
   */
  protected boolean save(String _filename,int _version) throws ReportException
  {
    if(summaryInfo != null)  { summaryInfo.update(); }
    saveToFile(_filename,_version);
    return true;
  }

  protected void saveToFile(String _filename,int _version) throws ReportFormatException, ReportException
  {
    // The save is built in a fresh file system. The previous one and its storage are kept so a
    // failure can restore them.
    RandomAccessPOIFileSystem oldPoiFileSystem = poiFileSystem;
    DirectoryEntry oldStorage = storage;
    poiFileSystem = new RandomAccessPOIFileSystem();
    storage = poiFileSystem.getRoot();
    boolean valid;
    try
    {
      // Write the objects.
      writeContents(_version);
      valid = (_filename != null);
    }
    catch (ReportException e)
    {
      // clean up
      logger.error("Failed to save the report to storage");
      // The rollback leaves the document on its previous file system, as if the save had not
      // happened.
      poiFileSystem.close(false);
      poiFileSystem = oldPoiFileSystem;
      storage = oldStorage;
      throw e;
    }

    // write file to disk
    Assert.check(valid);
    if (_filename != null)
    {
      OutputStream redirectedOutput = null;
      try
      {
        // Open _filename
        redirectedOutput = new FileOutputStream(_filename);
        poiFileSystem.writeFilesystem(redirectedOutput);
        // Close the stream
        redirectedOutput.close();
      }
      catch (IOException e) {
        // Clean up
        if (redirectedOutput != null)
        {
          try
          {
            redirectedOutput.close();
          }
          catch (IOException closeFailure)
          {
            // The write's own failure is the one reported.
          }
        }
        poiFileSystem.close(false);
        poiFileSystem = oldPoiFileSystem;
        storage = oldStorage;
        throw new ReportException(e);
      }
    }

    // Perform cleanup
    if (keepStorage)
    {
      // With keepStorage the freshly written file system is discarded and the document stays on
      // the one it had. Otherwise the new file system replaces the old one, which is closed.
      poiFileSystem.close(false);
      poiFileSystem = oldPoiFileSystem;
      storage = oldStorage;
    }
    else if (oldPoiFileSystem != null)
    {
      oldPoiFileSystem.close(false);
    }
  }

  /**
   * Subclasses override this to write their contents; the base only asserts.
   */
  protected void writeContents(int version) throws ReportException, ReportFormatException
  {
    Assert.check(false);
  }

  /***
   * Performs the writing of the document's header information.
   * 
   * @param writer
   *          stream writer
   * @exception ReportException
   *              if the summary information cannot be written
   */
  protected void writeHeader(ReportWriter writer) throws ReportException, ReportFormatException
  {
    // Record header.

    writer.startRecord(0, 1792, 2);
    
    // Only the root writes summary info, into the root storage. summaryInfo must already exist, as
    // created by load or createSummaryInfo.
    if (isRoot())
    {
      try
      {
        summaryInfo.write(getStorage());
      } 
      catch (IOException ioe)
      {
        throw new ReportException(ioe);
      }
    }

    // Time Stamp.
    if (dateTime == null)
    {
      // -1 for both date and time marks a missing time stamp.
      writer.writeInt(-1);
      writer.writeInt(-1);
    } 
    else
    {
      writer.writeInt(DateValue.getCRDate(dateTime.getDateValue()));
      writer.writeInt(TimeValue.getCRTime(dateTime.getTimeValue()));
    }
    
    // The counter is wrapped first so the stored value is never above MAX_COUNTER.
    updateCounter();
    writer.writeInt(counter);
    
    // child document numbers
    int nChildren = children.size();
    // Child numbers are written in list order, and readHeader recreates the children from them.
    writer.writeCount(nChildren);
    for (int iChild = 0; iChild < nChildren; iChild++)
    {
      writer.writeInt(((ReportDocument)children.get(iChild))
          .getChildNumber());
    }
    // saveFlag comes last so readHeader can treat it as optional.
    writer.writeBoolean(saveFlag);
    writer.endRecord();
  }
  
  protected void load(String _filename, LoadMode _mode,boolean _deferLoad)
      throws FileNotFoundException, ReportException, ReportFormatException
  {
    createSummaryInfo();
    loadFromPath(_filename, _mode, _deferLoad);    
  }
  
  private void loadFromPath(String _filename, LoadMode _mode,boolean _deferLoad)
      throws FileNotFoundException, ReportException, ReportFormatException
  {
    Assert.check( _filename != null ); 
    // The file path becomes the document name, which children copy when they are created.
    name = _filename;
    if (isModified())
      logger.error("Loading a new document over a modified existing document");
    setModified(false);
    try
    {
      if (_mode == LoadMode.STREAM)
      {
        // STREAM mode always fails with FeatureNotImplemented.
        Assert.check(false);
        throw new ReportException(CommonResources.getFactory(), "FeatureNotImplemented");
      }
      else if (_mode == LoadMode.FILE || _mode == LoadMode.DEFERRED_FILE || _mode == LoadMode.EDITABLE_FILE)
      {
        // Read report from file
        try
        {
          poiFileSystem = new RandomAccessPOIFileSystem(name, _mode.getAccessMode());

          // Create a directory entry for the ROOT storage
          storage = poiFileSystem.getRoot();
        }
        catch (FileNotFoundException e)
        {
          // FileNotFoundException passes through unchanged so callers can tell a missing file
          // apart. Any other I/O error is reported as an invalid report version.
          throw e;
        }
        catch (IOException e)
        {
          logger.error("Invalid report version");
          throw new ReportException(CommonResources.getFactory(), "InvalidReportVersion", e);
        }
      }
      else
      {
        // Invalid mode
        logger.error("Attempt to load with an invalid mode");
        Assert.check(false);
        throw new ReportException(CommonResources.getFactory(), "InvalidLoadingMode");
      }

      // Only DEFERRED_FILE defers the subclass load.
      afterLoad(_mode == LoadMode.DEFERRED_FILE);
      setModified(false);
      return;
    }
    catch (ReportException e)
    {
      // Clear the storage after a failed load
      storage = null;
      // A failed load leaves storage null.
      logger.error("Loading document failed", e);
      // rethrow exception
      throw e;
    }
  }

  /**
   * Performs any subclass-specific tasks after the document has been loaded.
   * 
   * @param _deferLoad
   *          true to indicate that the load should be deferred, false otherwise
   * @exception ReportException
   *              when an error occurs during the load
   */
  protected void afterLoad(boolean _deferLoad) throws ReportException, ReportFormatException
  {
    Assert.check(false);
  }

  /**
   * Write each sub document.
   * 
   * @param version
   *          file version number
   * @exception ReportException
   */
  protected void saveChildren(int version) throws ReportException
  {
    // Each child writes into its own directory under this document's storage, so storage must be
    // set.
    int max = children.size();
    for (int i = 0; i < max; i++)
    {
      ((ReportDocument)children.get(i)).saveSubdocument(storage, version);
    }
  }

  /***
   * Writes the contents of this document the given storage.
   * 
   * @param storage
   *          the storage under which to create the sub-document
   * @param version
   *          file format version number
   * @exception ReportException
   */
  private void saveSubdocument(DirectoryEntry storage, int version)  throws ReportException
  {
    // The child must already hold a storage. It is replaced by a new "Subdocument N" directory
    // under the given one.
    Assert.check( this.storage != null );
    Assert.check( storage != null );
    DirectoryEntry old = this.storage;
    try
    {
      this.storage = storage.createDirectory(getSubdocumentName());
    }
    catch(IOException e)
    {
      throw new ReportException(e);
    }    
    writeContents(version);
    // With keepStorage the child returns to its earlier storage after writing.
    if(keepStorage)
      this.storage = old;
  }

  /***
   * Performs the reading of the document's header information.
   * 
   * @param reader
   *          input stream
   * @exception ReportException
   *              if the header cannot be read
   */
  protected void readHeader(ReportReader reader)  throws ReportException, ReportFormatException
  {
    // Retrieve summaryInfo from report
    if(isRoot())
    {
      try
      {
        summaryInfo.read(getStorage());       
      }
      catch(IOException e)
      {
        logger.error("Error loading summary info from report");
      }
    }
    reader.startRecord(0, 1792, 101);

    // Time Stamp.
    int crDate = reader.readInt();
    int crTime = reader.readInt();
    dateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
    counter = reader.readInt();
    // createChild adds each child to children, so the list must be empty beforehand for the check
    // below to hold.
    int nChildren = reader.readCount();

    for (int iChild = 0; iChild < nChildren; iChild++)
    {
      createChild(reader.readInt());
    }
    Assert.check(children.size() == nChildren);
    // A record with no trailing bytes leaves saveFlag unchanged.
    if (reader.getRemainingBytes() > 0)
    {
      saveFlag = reader.readBoolean();
    }
    reader.endRecord();
  }

  /**
   * Loads all sub-documents.
   * 
   * @param deferLoad
   *          <code>true</code> to defer the load of the child document, <code>false</code> otherwise
   * @exception ReportException
   *              thrown if a child document fails to load
   */
  protected void loadChildren(boolean deferLoad) throws ReportException
  {
    int max = children.size();
    for (int i = 0; i < max; i++)
    {
      ((ReportDocument)children.get(i)).loadSubdocument(storage, deferLoad);
    }
  }

  /**
   * Returns base part of this document's name in the compound document.
   * 
   * @return name as string
   */
  private String getSubdocumentName()
  {
    // For child number 3 the name is "Subdocument 3".
    return new StringBuffer().append("Subdocument ").append(childNumber).toString();
  }

  /***
   * Performs the loading of the contents of this document from the file under the given storage.
   * 
   * @param theStorage
   *          the storage under which to load the sub-document
   * @param _deferLoad
   *          true to indicate that the load should be deferred, false otherwise
   * @exception ReportException
   *              if afterLoad() fails
   */
  private void loadSubdocument(DirectoryEntry theStorage, boolean _deferLoad)
      throws ReportException
  {
    Assert.check(theStorage != null);
    // A child is loaded only once, so its storage must still be null.
    Assert.check(storage == null);
    // The child is marked modified for the duration of the load, so a failed load leaves it marked
    // modified.
    setModified(true);
    try
    {
      String newName = getSubdocumentName();
      Assert.check( newName != null );
      DirectoryEntry entry = null;
      try
      {
        entry = (DirectoryEntry)theStorage.getEntry(newName);
      }
      catch(FileNotFoundException fnf)
      {
        // a missing entry leaves the storage null
      }
      // A missing directory leaves storage null, and afterLoad still runs with it.
      storage = entry;
      afterLoad(_deferLoad);
      setModified(false);      
      return;
    } catch (ReportAccessException e)
    {
      logger.error("Failed to load child document (" + getSubdocumentName() + ").", e);
      storage = null;
      throw new ReportException(e);
    }
  }

  /**
   * Returns whether this document is root.
   * 
   * @return boolean indicating if this document has no parent
   */
  public boolean isRoot()
  {
    if (parent == null)
      return true;
    else
      return false;
  }

  /**
   * Returns this document's parent.
   * 
   * @return reference to the parent document
   */
  public ReportDocument getParent()
  {
    return parent;
  }

  /**
   * Returns this document's root.
   * 
   * @return reference to the root document
   */
  public ReportDocument getRootDocument()
  {
    ReportDocument curDoc = this, lastDoc;
    while (curDoc.isRoot() == false)
    {
      lastDoc = curDoc;
      curDoc = curDoc.getParent();
      // This only catches a document that is its own parent, not longer cycles.
      Assert.check(lastDoc != curDoc, "Current document is equal to the old document");
    }
    Assert.check(curDoc != null, "Current document is null");
    return curDoc;
  }

  /**
   * Returns the child document with the given number.
   * 
   * @param childNumber
   *          the child document number
   * @return the child document with the given number, or null if it cannot be found
   */
  public ReportDocument getChildByNumber(int childNumber)
  {
    ReportDocument child;
    for (int i = 0; i < children.size(); i++)
    {
      child = (ReportDocument)children.get(i);
      Assert.check(child != null, "Child document is null");
      if (child.getChildNumber() == childNumber)
        return child;
    }
    // No child document has the given number
    Assert.check(false, "No child document was found");
    // When no child matches, the check fails and null is returned.
    return null;
  }

  /**
   * Returns this document's number as a child of its parent.
   * 
   * @return the number of this document
   */
  public int getChildNumber()
  {
    // Root documents have no child number.
    Assert.check(!isRoot());
    return childNumber;
  }

  private void setChildNumber(int number)
  {
    childNumber = number;
  }

  protected int getChildCount()
  {
    return children.size();
  }

  protected ReportDocument getChild(int index)
  {
    return (ReportDocument)children.get(index);
  }


  /***
   * Creates a new document with this document as a parent object
   * 
   * @param childNumber
   *          the serial OLE number of the new sub-document
   */
  protected ReportDocument createChild(int childNumber)
  {
    return new ReportDocument(this, childNumber, history);
  }

  /**
   * Adds a child document.
   * 
   * @param document
   *          reference to the document to add as a child
   */
  public void addChild(ReportDocument document)
  {
    Assert.check(document != null);

    // 0 means unnumbered, and the next free number is assigned. Duplicate numbers are not checked.
    // For example, adding children numbered 1 and 5 leaves nextChildNumber at 6, so an unnumbered
    // child added next gets 6.
    if (document.getChildNumber() == 0)
    {
      document.setChildNumber(nextChildNumber++);
    }
    else
    {
      // need to update this so when we create the next child,
      // we won't create a child with the same number.
      nextChildNumber = Math.max(nextChildNumber, document.getChildNumber() + 1);
    }

    children.add(document);
  }

  /**
   * Removes a child document.
   * 
   * @param document
   *          reference to the document to remove from this document's children list
   */
  public void removeChild(ReportDocument document)
  {
    // nextChildNumber is not lowered, so the removed number is not handed out again.
    children.remove(document);
  }

  /**
   * Returns whether this document contains the given document as a child.
   * 
   * @param document
   *          reference to the document to check for inclusion in this document's children list
   * @return boolean indicating whether document is a child of this document
   */
  public boolean containsChild(ReportDocument document)
  {
    Assert.check(document != null, "Child document is null");
    return (children.indexOf(document) != -1);
  }

  /***
   * Removes the storage for a child of this document from its root document's storage
   * 
   * @param document
   *          child document
   * @return boolean indicating whether document is a child of this document
   */
  public boolean removeChildStorage(ReportDocument document)
  {
    Assert.check(false, "Need to work with storages");
    if (containsChild(document))
    {
    	Assert.check(false, "Need to work with storages");
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns summary information for the object.
   * 
   * @return reference to a SummaryInfo object
   */
  public SummaryInfo getSummaryInfo()
  {
    return summaryInfo;
  }

  /**
   * Creates summary information for the object.
   * 
   */
  public void createSummaryInfo()
  {
    summaryInfo = new SummaryInfo();    
    summaryInfo.initialize();
  }

  public DirectoryEntry getStorage()
  {
    return storage;
  }

  protected void setStorage(DirectoryEntry theStorage)
  {
    storage = theStorage;
  }

  /**
   * Returns the summary title
   */
  public String getSummaryTitle()
  {
    // summaryInfo exists only after createSummaryInfo, which load calls.
    Assert.check(summaryInfo != null);
    return summaryInfo.getTitle();
  }

  /**
   * Sets the summary title
   */
  public boolean setSummaryTitle(String title)
  {
    Assert.check(summaryInfo != null);
    return summaryInfo.setTitle(title);
  }

  /**
   * Returns the summary text
   */
  public String getSummaryText()
  {
    Assert.check(summaryInfo != null);
    return summaryInfo.getText();
  }

  /**
   * Sets the summary text
   */
  public boolean setSummaryText(String text)
  {
    Assert.check(summaryInfo != null);
    return summaryInfo.setText(text);
  }

  protected boolean isAnsiFormat()
  {
    return formatInfo.ansiFormat;
  }
  
  protected boolean isCompressed()
  {
    return formatInfo.compressed;
  }

  protected int getVersion()
  {
    return formatInfo.version;
  }

  public byte[] getPreviewBytes()
  {
    return formatInfo.previewBytes;
  }
  
  public byte[] getDataBytes()
  {
    return formatInfo.dataBytes;
  }

  protected EncryptionInfo getFormatInfo()
  {
    return formatInfo;
  }

  protected void setFormatInfo(EncryptionInfo info)
  {
    formatInfo = info;
  }

  public DateTimeValue getDateTime()
  {
    return dateTime;
  }  

}
