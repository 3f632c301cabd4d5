/*
 * Tracks one incoming transfer on the receiving side: it reads the sender's JSON manifest into
 * per-category expected counts, an ordered category list, app lists and file tags, then counts
 * each received file under a category and reports percentage progress to one ReceiveListener.
 * onPrepareMessage reads prepareTime and totalSize and checks free disk space. When the manifest
 * file arrives, onFileReceived hands it to parseSendData, which fills the totals, builds
 * progressList, completes the progress tracker, asks the sender for data and calls onDataBegin.
 * Later file events (onFileStarted, reportFileProgress, updateProgress, onFileReceived) sort each
 * file into a category and share receivedSize and progressTotal to compute progress. A prepareTime
 * above zero moves every scale from 0..100 to 0..115 with 15 added, and reset clears most of this
 * state between transfers.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoverStore
{
  /**
   * Expected item count per category, taken from the manifest; each save replaces the value
   * instead of adding to it.
   */
  private CacheMap<MimeTypeUtils.MimeType.Category, Integer> totals = new CacheMap();
  /**
   * Received-file count per category; callers raise it by reading getSucceed and saving that value
   * plus one.
   */
  private CacheMap<MimeTypeUtils.MimeType.Category, Integer> succeedTotals = new CacheMap();
  /**
   * Written only through setRecovered and read through getRecovered.
   */
  private CacheMap<MimeTypeUtils.MimeType.Category, Integer> recoveredTotals = new CacheMap();
  /**
   * Apps from the manifest that were queued for install; cleared by each parseSendData and by
   * reset.
   */
  private ArrayList<AppInfo2> pendingApps = new ArrayList();
  /**
   * Grows with every parseFileTags call; neither reset nor parseSendData clears it.
   */
  private ArrayList<FileTag> fileTags = new ArrayList();
  public ArrayList<String> historyNames = new ArrayList();
  /**
   * Categories named in the manifest, always rebuilt by sortCategories into a fixed display order;
   * parseSendData turns it into progressList.
   */
  private ArrayList<MimeTypeUtils.MimeType.Category> categoryOrder = new ArrayList();
  /**
   * Byte total that all percentages divide by; getProgressTotal raises it to at least 1 before
   * use.
   */
  private long progressTotal = 0L;
  private MimeTypeUtils.MimeType.Category lastCategory = null;
  private int itemCount = 0;
  private int receivedCount = 0;
  private long totalSize = 0L;
  private ArrayList<ContactDetails> groups = new ArrayList();
  public String rootPath;
  /**
   * From the prepare message; when it is above zero, progress is reported out of 115 with 15
   * already added, and it is also the tracker's start value.
   */
  private long prepareTime = 0L;
  private List<PkgInfo> pendingItems = new ArrayList();
  private int nonUnknownCount = 0;
  private int counter = 0;
  /**
   * Sum of fileSize over completed non-manifest files; it is the completed part of every
   * percentage.
   */
  private long receivedSize = 0L;
  private String currentPath = null;
  /**
   * Shared by all callers through static methods and holds at most one entry per package name.
   */
  private static List<AppInfo2> apkCache = new ArrayList();
  private ProgressTracker progressTracker = new ProgressTracker();
  /**
   * Runs on the main looper so tracker calls happen on the UI thread; what 0 attaches
   * progressListener and starts the timer at prepareTime with step 15, and what 1 completes the
   * tracker.
   */
  private Handler progressHandler = new Handler(AppContext.getContext().getMainLooper()) {
		public void handleMessage(Message msg)
	    {
	      super.handleMessage(msg);
	      switch (msg.what)
	      {
	      // Any other message code is ignored.
	      default:
	        return;
	      case 0:
	        RecoverStore.this.progressTracker.setListener(RecoverStore.this.progressListener);
	        RecoverStore.this.progressTracker.startTimer(RecoverStore.this.prepareTime, 15L);
	        return;
	      case 1:
	        long completeAt;
	        // sendProgressMessage puts a Long in obj; a message with no obj completes at 0.
	        if (msg.obj != null) {
	          completeAt = (Long) msg.obj;
	        } else {
	          completeAt = 0;
	        }
	        RecoverStore.this.progressTracker.complete(completeAt);
	      }
	    }
	};
  /**
   * Forwards ProgressTracker ticks to the listener using the same 100 or 115 scale as the
   * file-based progress; onReady does nothing.
   */
  private ProgressTracker.ProgressListener progressListener = new ProgressTracker.ProgressListener()
  {
    public void onReady() {}
    
    public void onStarted(long progress)
    {
      if (RecoverStore.this.listener != null)
      {
        // The tracker value is passed both as the percent and as the size argument, and the
        // converted totalSize goes in the remainTime slot.
        int percent = (int)progress;
        int max = 100;
        if (RecoverStore.this.prepareTime > 0L) {
          max = 115;
        }
        TransferLog.logInfo("onReceiveProgress", "OnPercentEnd");
        RecoverStore.this.listener.onProgress(percent, max, percent, max, CommonUtils.blocksToUnits(RecoverStore.this.totalSize), "");
      }
    }
    
    public void onProgress(long progress)
    {
      if (RecoverStore.this.listener != null)
      {
        int percent = (int)progress;
        int max = 100;
        if (RecoverStore.this.prepareTime > 0L) {
          max = 115;
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "OnAutoRunPercent=>" + progress + "/" + max + "(time->" + CommonUtils.blocksToUnits(RecoverStore.this.totalSize) + ":mTotalSize-" + RecoverStore.this.totalSize);
        }
        TransferLog.logInfo("onReceiveProgress", "OnAutoRunPercent");
        RecoverStore.this.listener.onProgress(percent, max, percent, max, CommonUtils.blocksToUnits(RecoverStore.this.totalSize), "");
      }
    }
  };
  /**
   * Only one listener at a time; it may be null, so every callback site checks it first.
   */
  private ReceiveListener listener = null;
  /**
   * Null until parseSendData has run once.
   */
  private ArrayList<TransferFileInfo> progressList;
  public static RecoverStore instance;
  
  public ArrayList<ContactDetails> getGroups()
  {
    return groups;
  }
  
  public void setGroups(ArrayList<ContactDetails> groups2)
  {
    groups = groups2;
  }
  
  private RecoverStore() {}
  
  /**
   * Synchronized so that two threads calling at the same time cannot create two instances.
   */
  public static synchronized RecoverStore getInstance()
  {
    if (instance == null) {
      instance = new RecoverStore();
    }
    return instance;
  }
  
  /**
   * Clears only expected and received counts and the byte total; recovered counts, category order
   * and receivedSize stay.
   */
  public synchronized void resetTotals()
  {
    totals.clear();
    succeedTotals.clear();
    progressTotal = 0L;
  }
  
  /**
   * Removes and then puts so the new count replaces the old one; any exception from the map is
   * logged and ignored.
   */
  public void saveTotal(MimeTypeUtils.MimeType.Category category, int count)
  {
    try
    {
      if (totals.containsKey(category)) {
        totals.remove(category);
      }
      totals.put(category, count);
    }
    catch (Exception e)
    {
      TransferLog.logInfo("ReceiveDataCenter", "[saveReceiveTotal][Exception]" + e);
    }
  }
  
  /**
   * Maps the manifest category name to a Category by matching each value's toString; UNKNOWN is
   * not matched, so such names and any unrecognised name record nothing here.
   */
  public void saveCategoryTotal(String categoryName, int count)
  {
    MimeTypeUtils.MimeType.Category category = null;
    if (MimeTypeUtils.MimeType.Category.APK.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.APK;
    } else if (MimeTypeUtils.MimeType.Category.CONTACT.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.CONTACT;
    } else if (MimeTypeUtils.MimeType.Category.SMS.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.SMS;
    } else if (MimeTypeUtils.MimeType.Category.CALLLOG.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.CALLLOG;
    } else if (MimeTypeUtils.MimeType.Category.IMAGE.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.IMAGE;
    } else if (MimeTypeUtils.MimeType.Category.VIDEO.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.VIDEO;
    } else if (MimeTypeUtils.MimeType.Category.DOCUMENT.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.DOCUMENT;
      // Choosing DOCUMENT also sets the shared sdCardMounted flag as a side effect.
      TransferSettings.getInstance().sdCardMounted = true;
    } else if (MimeTypeUtils.MimeType.Category.AUDIO.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.AUDIO;
    } else if (MimeTypeUtils.MimeType.Category.OTHER.toString().equals(categoryName)) {
      category = MimeTypeUtils.MimeType.Category.OTHER;
    }
    if (DebugFlags.debugEnabled) {
      TransferLog.logWarn("Send", "Recieve >>>>>>> save total " + categoryName + "(" + count + ")");
    }
    if (category != null)
    {
      if (totals.containsKey(category)) {
        totals.remove(category);
      }
      // Removing first keeps each category in the list once even if the manifest names it twice;
      // sortCategories then fixes the order, so adding at the end makes no difference.
      categoryOrder.remove(category);
      categoryOrder.add(category);
      sortCategories();
      totals.put(category, count);
    }
  }
  
  /**
   * Builds a new list holding only the present categories in the fixed order DOCUMENT, IMAGE,
   * AUDIO, APK, UNKNOWN, VIDEO, OTHER, CONTACT, SMS, CALLLOG, then replaces categoryOrder with it.
   */
  private void sortCategories()
  {
    ArrayList<MimeTypeUtils.MimeType.Category> sorted = new ArrayList();
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.DOCUMENT)) {
      sorted.add(MimeTypeUtils.MimeType.Category.DOCUMENT);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.IMAGE)) {
      sorted.add(MimeTypeUtils.MimeType.Category.IMAGE);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.AUDIO)) {
      sorted.add(MimeTypeUtils.MimeType.Category.AUDIO);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.APK)) {
      sorted.add(MimeTypeUtils.MimeType.Category.APK);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.UNKNOWN)) {
      sorted.add(MimeTypeUtils.MimeType.Category.UNKNOWN);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.VIDEO)) {
      sorted.add(MimeTypeUtils.MimeType.Category.VIDEO);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.OTHER)) {
      sorted.add(MimeTypeUtils.MimeType.Category.OTHER);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.CONTACT)) {
      sorted.add(MimeTypeUtils.MimeType.Category.CONTACT);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.SMS)) {
      sorted.add(MimeTypeUtils.MimeType.Category.SMS);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.CALLLOG)) {
      sorted.add(MimeTypeUtils.MimeType.Category.CALLLOG);
    }
    categoryOrder = sorted;
  }
  
  /**
   * Returns 0 for a category the manifest never named.
   */
  public int getReceiveTotal(MimeTypeUtils.MimeType.Category category)
  {
    Integer total = totals.get(category);
    return total == null ? 0 : total;
  }
  
  public synchronized void setRecovered(MimeTypeUtils.MimeType.Category category, int count)
  {
    saveRecovered(category, count);
  }
  
  /**
   * Same replace-then-put pattern as saveTotal, with exceptions logged and ignored.
   */
  private void saveRecovered(MimeTypeUtils.MimeType.Category category, int count)
  {
    try
    {
      if (recoveredTotals.containsKey(category)) {
        recoveredTotals.remove(category);
      }
      recoveredTotals.put(category, count);
    }
    catch (Exception e)
    {
      TransferLog.logInfo("ReceiveDataCenter", "[saveSucceedRecoverd][Exception]" + e);
    }
  }
  
  public int getRecovered(MimeTypeUtils.MimeType.Category category)
  {
    Integer recovered = recoveredTotals.get(category);
    return recovered == null ? 0 : recovered;
  }
  
  /**
   * Stores count as the new value rather than adding it, so increments depend on the caller
   * reading getSucceed first; both steps run on the same instance lock.
   */
  public synchronized void saveSucceed(MimeTypeUtils.MimeType.Category category, int count, Context context)
  {
    if (DebugFlags.debugEnabled) {
      TransferLog.logInfo("Send", "Recive -> SAVE succeed   >>>" + category.toString() + "(" + count + ")\n" + " ====================================");
    }
    if (succeedTotals.containsKey(category)) {
      succeedTotals.remove(category);
    }
    if (category == MimeTypeUtils.MimeType.Category.CONTACT) {}
    succeedTotals.put(category, count);
  }
  
  /**
   * Does nothing unless the contact export file exists; otherwise it names the history copy as the
   * device filter followed by a yyyy.MM.dd HH-mm-ss timestamp.
   */
  public static void copyContactFile(Context context)
  {
    File contactFile = StorageManager2.getContactExportFile();
    if ((contactFile != null) && (contactFile.exists()))
    {
      TransferLog.logInfo("copyContactFile", "[CONTACT][copyContactFile][isExists]");
      
      String timestamp = formatTimestamp();
      if (TransferSettings.getInstance().filter != null && TransferSettings.getInstance().filter.length() != 0)
      {
    	  
      }else {
    	  // An empty or null filter is replaced in the shared settings by a fixed label, so later
    	  // copies reuse that label.
    	  TransferLog.logInfo("Connect Who","copy file :"+TransferSettings.getInstance().filter);
    	  TransferSettings.getInstance().filter = "UNKNOW Devices";
      }
      String fileName = TransferSettings.getInstance().filter + timestamp;
      String historyPath = StorageManager2.getExportDir() + File.separator + "histroyListTemp" + File.separator + fileName;
      copyFile(contactFile.getAbsolutePath(), historyPath, fileName,context);
    }
  }
  
  /**
   * java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it; the time part uses
   * hyphens rather than colons.
   */
  public static String formatTimestamp()
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH-mm-ss");
    Date now = new Date(System.currentTimeMillis());
    return format.format(now);
  }
  
  /**
   * Creates the histroyListTemp folder if needed and copies byte by byte into fileName inside
   * it. A history entry is saved only after a copy that did not throw; if the source is missing,
   * nothing happens.
   */
  public static void copyFile(String sourcePath, String targetPath, String fileName, Context context) {
    try {
      File source = new File(sourcePath);
      
      File historyDir = new File(StorageManager2.getExportDir() + File.separator + "histroyListTemp");
      if (!historyDir.exists()) {
        historyDir.mkdirs();
      }
      if (source.exists()) {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourcePath));
        
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(historyDir, fileName)));
        int b;
        // Copies one byte per call, with the buffered streams keeping the underlying reads and
        // writes in blocks.
        while ((b = in.read()) != -1) {
          out.write(b);
        }
        out.flush();
        in.close();
        out.close();
        
        boolean saved = saveHistory(fileName,context);
        TransferLog.logInfo("isSuccess", saved+"");
      }
    }
    catch (Exception e) {
      TransferLog.logInfo("copyFile", "复制单个文件操作出错" + fileName + "   error:" + e);
    }
  }
  
  /**
   * Appends an entry: the name goes into slot File_index{n}, where n is the current File_number,
   * and the count becomes n+1. For example, with File_number 3 it writes File_index3 and sets 4.
   * Clearing that slot first drops any stale value left there, and it always returns true.
   */
  public static boolean saveHistory(String fileName, Context context)
  {
    int cursize = SharedPrefsHelper.getInt("File_number", 0, "contact_history.xml");
    SharedPrefsHelper.putInt("File_number", cursize + 1, "contact_history.xml");
    
    SharedPrefsHelper.remove("contact_history.xml", "File_index" + cursize);
    SharedPrefsHelper.putSharedString("File_index" + cursize, fileName, "contact_history.xml");
    return true;
  }
  
  /**
   * Reads slots 0 up to File_number-1 and skips null or empty values, so slots emptied by
   * removeHistory do not show up.
   */
  public List<String> loadHistory(Context context)
  {
    List<String> list = new ArrayList();
    list.clear();
    int size = SharedPrefsHelper.getInt("File_number", 0, "contact_history.xml");
    for(int i=0;i<size;i++){
    	String path = SharedPrefsHelper.getString("File_index"+i, null, "contact_history.xml");
    	if(path != null && !path.isEmpty()){
    		list.add(path);
    	}
    }
	return list;
  }
  
  /**
   * Removes the first slot whose value equals path and lowers File_number by one; path must be
   * non-null because equals is called on it. Returns false when no slot matches.
   */
  public static boolean removeHistory(String path, Context context)
  {
    int size = SharedPrefsHelper.getInt("File_number", 0, "contact_history.xml");
    for(int i=0;i<size;i++){
    	String p = SharedPrefsHelper.getString("File_index"+i, null, "contact_history.xml");
    	if(path.equals(p)){
    		SharedPrefsHelper.remove("contact_history.xml", "File_index"+i);
    		SharedPrefsHelper.putInt("File_number", size-1, "contact_history.xml");
    		return true;
    	}
    }
    return false;
  }
  
  /**
   * Removes every slot below the stored count, then sets the count to 0; always returns true.
   */
  public static boolean clearHistory(Context context)
  {
    int size = SharedPrefsHelper.getInt("File_number", 0, "contact_history.xml");
    for(int i=0;i<size;i++){
    	SharedPrefsHelper.remove("contact_history.xml", "File_index"+i);
    }
    SharedPrefsHelper.putInt("File_number", 0, "contact_history.xml");
    return true;
  }
  
  /**
   * Returns 0 for a category with no received files yet.
   */
  public synchronized int getSucceed(MimeTypeUtils.MimeType.Category category)
  {
    Integer succeed = succeedTotals.get(category);
    return succeed == null ? 0 : succeed;
  }
  
  /**
   * Returns the live list, so callers see and can change the same entries as this store.
   */
  public ArrayList<AppInfo2> getPendingApps()
  {
    if (pendingApps == null) {
      return new ArrayList();
    }
    return pendingApps;
  }
  
  /**
   * Synchronized with the other counters so that the get-then-save increments of received counts
   * do not interleave.
   */
  public synchronized void onFileReceived(Context context, NioFileInfo fileInfo, long speed)
  {
    String sendPath = fileInfo.sendFileFullPath;
    // The manifest is recognised by the suffix of the sender's path, but its contents are read
    // from the local received copy.
    if (sendPath.endsWith("360Transfer.json"))
    {
      String json = FileUtils2.readFileToString(new File(fileInfo.receiveFileFullPath));
      parseSendData(json);
    }
    else
    {
      // Counts every file except the manifest, whatever its category.
      receivedCount += 1;
      
      boolean isTransferFile = StorageManager2.isTransferFile(sendPath);
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("Send", "Received: fileOrignPath->" + sendPath + "/isTransferFolder=" + isTransferFile);
      }
      MimeTypeUtils.MimeType.Category category = StorageManager2.categoryOf(sendPath);
      // A file that the sender calls something else becomes DOCUMENT when its local parent folder
      // is Books directly under the transfer folder, for example <transferDir>/Books/a.epub.
      if (category != MimeTypeUtils.MimeType.Category.DOCUMENT)
      {
        FileUtils2.getParentDirName(fileInfo.sendFileFullPath);
        String parentName = FileUtils2.getParentDirName(fileInfo.receiveFileFullPath);
        String grandparentName = FileUtils2.getParentDirName(FileUtils2.getParentPath(fileInfo.receiveFileFullPath));
        if (("Books".equals(parentName)) && (DebugFlags.transferDirName.equals(grandparentName))) {
          category = MimeTypeUtils.MimeType.Category.DOCUMENT;
        }
      }
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("Send", "File Category =>" + category);
      }
      // Images are counted as received only when the local path lies under the transfer folder's
      // Picture folder or under a DCIM folder; other images change no count.
      if (category == MimeTypeUtils.MimeType.Category.IMAGE)
      {
        String receivePath = fileInfo.receiveFileFullPath;
        TransferLog.logWarn("Send", "receivePath=" + receivePath);
        if ((receivePath.contains(DebugFlags.transferDirName + "/Picture")) || (receivePath.contains(File.separator + "DCIM" + File.separator)))
        {
          int succeed = getInstance().getSucceed(category);
          getInstance().saveSucceed(category, succeed + 1, context);
        }
        
      }
      else if (!isTransferFile)
      {
        // Files outside the transfer folder are counted here; transfer-folder files that are not
        // images change no count.
        FileTag fileTag = StorageManager2.findItemByPath(sendPath);
        // Matches a local path whose parent is the Settings folder under the transfer folder;
        // these files are counted as OTHER and passed to the recovery manager by name.
        if (fileInfo.receiveFileFullPath.endsWith(DebugFlags.transferDirName + File.separator + "Settings" + File.separator + FileUtils2.getFileName(fileInfo.receiveFileFullPath)))
        {
          category = MimeTypeUtils.MimeType.Category.OTHER;
          String fileName = FileUtils2.getFileName(fileInfo.receiveFileFullPath);
          TransferLog.logInfo("[receiveData]", "[fileName]" + fileName);
          // wifi.conf and wallpaper, with or without a trailing underscore, get their own
          // handlers; any other name in Settings is treated as a ringtone.
          if (("wifi.conf".equals(fileName)) || ("wifi.conf_".equals(fileName))) {
            RecoverManager2.getInstance().addWifiFile(sendPath);
          } else if (("wallpaper".equals(fileName)) || ("wallpaper_".equals(fileName))) {
            RecoverManager2.getInstance().addWallpaper(sendPath);
          } else {
            RecoverManager2.getInstance().addRingtone(sendPath);
          }
        }
        else if ((fileTag != null) && (category != MimeTypeUtils.MimeType.Category.AUDIO))
        {
          category = MimeTypeUtils.MimeType.Category.OTHER;
          
          fileTag.skipped = true;
          RecoverManager2.getInstance().addFile(sendPath);
        }
        int succeed = getInstance().getSucceed(category);
        getInstance().saveSucceed(category, succeed + 1, context);
      }
      // Contact and SMS files store -1 under the category name plus total in the default
      // preferences.
      if (category == MimeTypeUtils.MimeType.Category.CONTACT) {
    	  SharedPrefsHelper.putDefaultInt(category.toString() + "total", -1);
      }
      if (category == MimeTypeUtils.MimeType.Category.SMS) {
    	  SharedPrefsHelper.putDefaultInt(category.toString() + "total", -1);
      }
      if (category == MimeTypeUtils.MimeType.Category.CONTACT)
      {
        TransferLog.logInfo("receiveData", "[CONTACT][copyContactFile]");
        // Each received contact file also leaves a timestamped copy in the history list.
        copyContactFile(context);
      }
        // For example, with receivedSize 250 and a total of 1000, percent is 25, or 40 out of 115
        // when prepareTime is set; the per-file callback then reports 100 with a null user and the
        // file size in the speed slot.
        receivedSize += fileInfo.fileSize;
        long total = getProgressTotal();
        int percent = (int)((float)receivedSize / total * 100.0F);
        
        int max = 100;
        if (prepareTime > 0L)
        {
          percent += 15;
          max = 115;
        }
        if (listener != null)
        {
          // Files from the transfer folder are shown to the listener under a fixed placeholder
          // name instead of their real path.
          String shownPath = isTransferFile ? "x.apk" : sendPath;
          listener.onProgress(percent, max, receivedSize, total, speed, shownPath);
          listener.onFileProgress(null, fileInfo, category, 100, 0.0F, fileInfo.fileSize);
        }
    } 
  }
  
  /**
   * Checks whether there is room for the incoming file and, if there is, tells the listener which
   * category it belongs to; with no listener, nothing happens.
   */
  public synchronized void onFileStarted(Context context, NioFileInfo fileInfo)
  {
    if (null != fileInfo)
      
    {
      boolean hasSpace = SdCardUtils.hasFreeSpaceAbove(fileInfo.fileSize);
      if (listener != null)
      {
        if (!hasSpace)
        {
          listener.onNoSpace();
        }
        else
        {
          String sendPath = fileInfo.sendFileFullPath;
          if (!sendPath.endsWith("360Transfer.json"))
          {
            // Same reclassification as reportFileProgress: Books under the transfer folder becomes
            // DOCUMENT, and audio under its Settings folder becomes OTHER.
            MimeTypeUtils.MimeType.Category category = StorageManager2.categoryOf(sendPath);
            if (category != MimeTypeUtils.MimeType.Category.DOCUMENT)
            {
              String parentName = FileUtils2.getParentDirName(fileInfo.receiveFileFullPath);
              
              String grandparentName = FileUtils2.getParentDirName(FileUtils2.getParentPath(fileInfo.receiveFileFullPath));
              if (("Books".equals(parentName)) && (DebugFlags.transferDirName.equals(grandparentName)))
              {
                category = MimeTypeUtils.MimeType.Category.DOCUMENT;
              }
              else if ((category == MimeTypeUtils.MimeType.Category.AUDIO) && ("Settings".equals(parentName)) && (DebugFlags.transferDirName.equals(grandparentName)))
              {
                category = MimeTypeUtils.MimeType.Category.OTHER;
              }
            }
            listener.onCategoryChanged(category);
          }
        }
      }
    }
  }
  
  /**
   * payload.data must be a JSON string with both prepareTime and totalSize; a missing key or a
   * non-String payload is logged, while other exceptions reach the caller.
   */
  public void onPrepareMessage(Payload payload)
  {
    String json = null;
    // Reset first, so a failed parse leaves totalSize at 0 rather than at the last transfer's
    // value.
    totalSize = 0L;
    try
    {
      json = (String)payload.data;
      if (!TextUtils.isEmpty(json))
      {
        JSONObject prepare = new JSONObject(json);
        prepareTime = prepare.getLong("prepareTime");
        totalSize = prepare.getLong("totalSize");
        
        SdCardUtils.DiskCapacity capacity = SdCardUtils.getDiskCapacity(SdCardUtils.getStorageRootPath());
        long free = 0L;
        if (capacity != null) {
          // Free space is total minus used for the storage root; without capacity data it counts
          // as 0, which fails the check below.
          free = capacity.total - capacity.used;
        }
        // Room is judged enough only when free space is larger than totalSize plus 5120. For
        // example, totalSize 10000 needs free space above 15120.
        boolean enough = free > totalSize + 5120L;
        if (!enough) {
          // When space is short, payload 105 is sent and its callback does nothing.
          TransferManager.getInstance().getController(AppContext.getContext()).sendMessage(new Payload(105, null), new SendMessageCallback()
          {
            public void onMessageSent() {}
          });
        } else {
          // When space is enough, payload 106 is sent, and after sending, the listener's
          // onInsufficientSpace is called.
          TransferManager.getInstance().getController(AppContext.getContext()).sendMessage(new Payload(106, null), new SendMessageCallback()
          {
            public void onMessageSent()
            {
              if (RecoverStore.this.listener != null) {
                RecoverStore.this.listener.onInsufficientSpace();
              }
            }
          });
        }
      }
    }
    catch (JSONException e)
    {
      TransferLog.logException("Send", "PrepareMessage Received: JSON Exception->", e);
    }
    catch (ClassCastException e)
    {
      TransferLog.logException("Send", "PrepareMessage Received: ClassCastException->", e);
    }
  }
  
  /**
   * Notifies the listener, then clears the seen state kept in StorageManager2.
   */
  public void onDataEnd(Payload payload)
  {
    if (listener != null) {
      listener.onTransferStart();
    }
    StorageManager2.clearSeen();
  }
  
  /**
   * Resets the per-manifest counters, but not totals, categoryOrder or receivedSize, then reads a
   * JSON array of entries that need count, category, size and root, with optional groups, flash
   * and info.
   */
  public void parseSendData(String json)
  {

    TransferSettings.getInstance().ready = false;
    itemCount = 0;
    nonUnknownCount = 0;
    receivedCount = 0;
    totalSize = 0L;
    pendingApps.clear();
    try
    {
      if (TextUtils.isEmpty(json)) {
        return;
      }
      // Any failure in the entries below jumps to the outer catch, so later entries are skipped,
      // but the request and onDataBegin at the end still run.
      JSONArray categories = new JSONArray(json);
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("Send", "Received:JSON->" + json);
      }
      int categoryCount = categories.length();
      int hasOther = 0;
      
      for (int entryIndex = 0; entryIndex < categoryCount; entryIndex++)
      {
        JSONObject entry = (JSONObject)categories.get(entryIndex);
        int count = entry.getInt("count");
        
        String categoryName = entry.getString("category");
        long size = entry.getLong("size");
        // Overwritten by every entry, so the last entry's root is the one kept.
        rootPath = entry.getString("root");
        boolean isContact = MimeTypeUtils.MimeType.Category.CONTACT.toString().equals(categoryName);
        // Contacts, SMS and call logs count as one item each whatever their count; UNKNOWN counts
        // toward itemCount but not nonUnknownCount. For example, IMAGE 5, UNKNOWN 2 and SMS 300
        // give itemCount 8 and nonUnknownCount 6.
        if ((!isContact) && (!MimeTypeUtils.MimeType.Category.SMS.toString().equals(categoryName)) && (!MimeTypeUtils.MimeType.Category.CALLLOG.toString().equals(categoryName)))
        {
          boolean isUnknown = MimeTypeUtils.MimeType.Category.UNKNOWN.toString().equals(categoryName);
          if (!isUnknown) {
            nonUnknownCount += count;
          }
          itemCount += count;
        }
        else
        {
          nonUnknownCount += 1;
          itemCount += 1;
        }
        try
        {
          // A missing groups key throws and is only logged; when it is present, each entry
          // replaces the whole group list with the id and name pairs from this JSON array string.
          String groupsJson = entry.getString("groups");
          if (groupsJson != null)
          {
            JSONArray groupArray = new JSONArray(groupsJson);
            ArrayList groupList = new ArrayList();
            for (int groupIndex = 0; groupIndex < groupArray.length(); groupIndex++)
            {
              ContactDetails group = new ContactDetails();
              
              JSONObject groupJson = (JSONObject)groupArray.get(groupIndex);
              
              group.setId(groupJson.getLong("id"));
              
              group.setName(groupJson.getString("name"));
              groupList.add(group);
            }
            setGroups(groupList);
          }
        }
        catch (Exception e)
        {
          TransferLog.logInfo("ReceiveDataCenter", "JSON(Group)解析失败：" + e.getMessage());
        }
        totalSize += size;
        saveCategoryTotal(categoryName, count);
        if (MimeTypeUtils.MimeType.Category.APK.toString().equals(categoryName))
        {
          // Reset for every APK entry and then set from flash only when the key exists.
          TransferSettings.getInstance().ready = false;
          try
          {
            if (entry.has("flash"))
            {
              TransferSettings.getInstance().ready = entry.getBoolean("flash");
            }
          }
          catch (Exception e)
          {
            TransferLog.logInfo("ReceiveDataCenter", "JSON(flash)解析失败：" + e.getMessage());
          }
          parseApkData(entry);
        }
        else
        {
          if (MimeTypeUtils.MimeType.Category.OTHER.toString().equals(categoryName))
          {
            parseFileTags(entry);
            // Remembers that an OTHER entry was present; if none was, the active handlers are
            // cleared after the loop.
            if (hasOther == 0) {
              hasOther = 1;
            }
          }
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "Received:JSON->" + categoryName + "/" + count);
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "Received:JSON-> mTotalSize=" + totalSize + "(" + categoryName.toString() + ")");
        }
      }
      setProgressTotal(totalSize);
      if (hasOther == 0) {
    	  StorageManager2.clearActiveHandlers();
      }
      int orderCount = categoryOrder.size();
      int index = 0;
      progressList = new ArrayList();
      // Adds one TransferFileInfo per ordered category that has a total, with consecutive indexes,
      // the expected count as offset, and size and count starting at 0.
      for (int orderIndex = 0; orderIndex < orderCount; orderIndex++)
      {
        TransferFileInfo info = new TransferFileInfo();
        info.index = index;
        info.category = categoryOrder.get(orderIndex);
        if (totals.containsKey(info.category))
        {
          info.offset = totals.get(info.category);
          if (orderCount != 0)
          {
            info.size = 0L;
            info.count = 0;
            
            progressList.add(info);
            index++;
          }
        }
      }
    }
    catch (Exception e)
    {
      TransferLog.logException("Send", "Received: JSON Exception->", e);
    }
    // Moves the progress tracker to completion at 1000 on the main thread.
    sendProgressMessage(1000L);
    
    TransferController controller = TransferManager.getInstance().getController(AppContext.getContext());
    // Asks the sender to start sending data, then tells the listener that data is about to begin.
    Payload request = new Payload(102, "requestSendData");
    if (DebugFlags.debugEnabled) {
      TransferLog.logInfo("Send", "******** send request Send Msg ********");
    }
    controller.sendMessage(request, null);
    
    TransferLog.logInfo("ReceiveDataActivity", "******** onReceiveDataBegin Start ********" + (listener == null ? "null" : " 不是null"));
    if (listener != null)
    {
      TransferLog.logInfo("ReceiveDataActivity", "******** onReceiveDataBegin ********");
      listener.onDataBegin();
    }
  }
  
  public ArrayList<TransferFileInfo> getProgressList()
  {
    return progressList;
  }
  
  public void updateProgress(long size, long totalSize, long time, String fullPath)
  {
    if (fullPath.endsWith("360Transfer.json")) {
      return;
    }
    // The current file's position is added to receivedSize, which does not yet include this file
    // because it only grows in onFileReceived.
    boolean isTransferFile = StorageManager2.isTransferFile(fullPath);
    long total = getProgressTotal();
    if ((currentPath == null) || (!currentPath.equals(fullPath))) {
      currentPath = fullPath;
    }
    // size is the byte count of the current file, added to the completed bytes. Example: 400
    // done plus 100 of a 1000 total gives 50, or 65 of 115 with prepareTime.
    int percent = (int)((float)(receivedSize + size) / (float)total * 100.0F);
    int max = 100;
    if (prepareTime > 0L)
    {
      percent += 15;
      max = 115;
    }
    if (listener != null)
    {
      // Transfer-folder files are shown under a placeholder name, as in onFileReceived.
      String shownPath = isTransferFile ? "X.apk" : fullPath;
      listener.onProgress(percent, max, receivedSize + size, total, time, shownPath);
    }
  }
  
  /**
   * Ignores the manifest, does nothing without a listener, and otherwise forwards per-file
   * progress after reclassifying Books and Settings audio as in onFileStarted.
   */
  public void reportFileProgress(NioUserInfo userInfo, NioFileInfo fileInfo, int progress, float avg, long speed)
  {
    String sendPath = fileInfo.sendFileFullPath;
    if (sendPath.endsWith("360Transfer.json")) {
      return;
    }
    StorageManager2.isTransferFile(sendPath);
    if (listener != null)
    {
      MimeTypeUtils.MimeType.Category category = StorageManager2.categoryOf(fileInfo.sendFileFullPath);
      if (category != MimeTypeUtils.MimeType.Category.DOCUMENT)
      {
        String parentName = FileUtils2.getParentDirName(fileInfo.receiveFileFullPath);
        
        String grandparentName = FileUtils2.getParentDirName(FileUtils2.getParentPath(fileInfo.receiveFileFullPath));
        if (("Books".equals(parentName)) && (DebugFlags.transferDirName.equals(grandparentName)))
        {
          category = MimeTypeUtils.MimeType.Category.DOCUMENT;
        }
        else if ((category == MimeTypeUtils.MimeType.Category.AUDIO) && ("Settings".equals(parentName)) && (DebugFlags.transferDirName.equals(grandparentName)))
        {
          category = MimeTypeUtils.MimeType.Category.OTHER;
        }
      }
      listener.onFileProgress(userInfo, fileInfo, category, progress, avg, speed);
    }
  }
  
  /**
   * The Long value becomes the completion point the handler passes to ProgressTracker.complete.
   */
  private void sendProgressMessage(long completeAt)
  {
    Message msg = new Message();
    msg.what = 1;
    msg.obj = completeAt;
    progressHandler.sendMessage(msg);
  }
  
  /**
   * Reads the entry's info array into FileTag objects; tag and filePath are required, and extra
   * may be missing.
   */
  private void parseFileTags(JSONObject entry)
  {
    try
    {
      AppContext.getContext();
      JSONArray infos = entry.getJSONArray("info");
      int infoCount = infos.length();
      for (int infoIndex = 0; infoIndex < infoCount; infoIndex++)
      {
        JSONObject info = (JSONObject)infos.get(infoIndex);
        
        FileTag fileTag = new FileTag();
        fileTag.tag = info.getString("tag");
        fileTag.filePath = info.getString("filePath");
        
        // Each tag activates its handler before the optional extra is read, so a tag with no extra
        // is still active.
        StorageManager2.activateHandler(fileTag.tag);
        try
        {
          fileTag.extra = info.getString("extra");
        }
        catch (JSONException e) {}
        fileTags.add(fileTag);
      }
    }
    catch (JSONException e)
    {
      // A bad element stops the loop, but tags added before it remain, and setMediaItems below
      // still receives the whole list.
      TransferLog.logException("Send", "JSONException", e);
    }
    StorageManager2.setMediaItems(fileTags);
  }
  
  /**
   * Also passes the total to SpeedMeter so its speed and time figures use the same byte total.
   */
  public void setProgressTotal(long total)
  {
    progressTotal = total;
    SpeedMeter.getInstance().setTotal(progressTotal);
  }
  
  /**
   * Stores 1 when the total is zero or negative, so the percentage divisions never divide by zero;
   * with no manifest, each byte then counts as 100 percent.
   */
  public long getProgressTotal()
  {
    if (progressTotal <= 0L) {
      progressTotal = 1L;
    }
    return progressTotal;
  }
  
  /**
   * Returns without reading the entry when the install manager is missing or not loaded yet.
   */
  private void parseApkData(JSONObject entry)
  {
    int appsQueued = 0;
    int flashAdded = 0;
    Context context = AppContext.getContext();
    NeedInstallManagerApi installManager = (NeedInstallManagerApi)ComponentFactory.getInstance(context).get(NeedInstallManagerApi.class);
    if ((installManager == null) || (!installManager.isLoaded())) {
      return;
    }
    try
    {
      JSONArray infos = entry.getJSONArray("info");
      int infoCount = infos.length();
      String missingNames = "";
      int missingCount = 0;
      for (int infoIndex = 0; infoIndex < infoCount; infoIndex++)
      {
        JSONObject info = (JSONObject)infos.get(infoIndex);
        

        AppInfo2 app = ApkFileResolver.parseAppInfo(info);
        if (app != null) {
          // Apps marked onlyFlash are recorded in NeedDownStore by package name, counted as
          // received APKs and cached; all other apps are queued with the install manager and added
          // to pendingApps.
          if (app.onlyFlash)
          {
            NeedDownStore.needDownMap.put(app.packageName, app.label);
            flashAdded = 1;
            // Collects the packages that have no sourceDir as a comma-terminated list of names.
            if (TextUtils.isEmpty(app.sourceDir))
            {
              missingCount++;
              missingNames = missingNames + app.packageName + ",";
            }
            getInstance().saveSucceed(MimeTypeUtils.MimeType.Category.APK, getInstance().getSucceed(MimeTypeUtils.MimeType.Category.APK) + 1, context);
            
            addApkToCache(app);
          }
          else
          {
            installManager.addApp(app);
            pendingApps.add(app);
            appsQueued = 1;
          }
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "processAPKData -> " + app.label + "/" + app.sourceDir);
        }
      }
      // NeedDownStore is saved only when some onlyFlash app was added, and startUpdate runs only
      // when some app was queued; the install manager is saved after every successful parse.
      if (flashAdded != 0)
      {
    	  NeedDownStore.save();
      }
      if (appsQueued != 0)
      {
        installManager.startUpdate();
      }
      installManager.save();
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("processAPKData", "processAPKData total-> " + infos.length());
      }
    }
    catch (JSONException e)
    {
      TransferLog.logException("processAPKData", "JSONException", e);
    }
  }
  
  /**
   * Clears the export cache and removes the callback from the controller's connect listeners.
   */
  public void sendRequest(TransferController controller, StopFileCallback callback)
  {
    StorageManager2.clearExportCache();
    controller.removeConnectListener(callback);
  }
  
  /**
   * Clears counts, sizes, prepareTime, rootPath and pendingApps, and resets SpeedMeter and
   * RecoverManager2. categoryOrder, fileTags, groups, progressList, currentPath, the listener and
   * the static APK cache are kept.
   */
  public synchronized void reset()
  {
    totals.clear();
    succeedTotals.clear();
    recoveredTotals.clear();
    progressTotal = 0L;
    lastCategory = null;
    itemCount = 0;
    receivedCount = 0;
    totalSize = 0L;
    rootPath = null;
    pendingApps.clear();
    SpeedMeter.getInstance().reset();
    receivedSize = 0L;
    prepareTime = 0L;
    RecoverManager2.getInstance().clearAll();
  }
  
  /**
   * Replaces the single listener; passing null detaches it, and all callback sites check for null.
   */
  public void setListener(ReceiveListener listener)
  {
    if (this.listener != listener) {
      this.listener = listener;
    }
  }
  
  /**
   * Ignores null and keeps the first app seen for each package name; TextUtils.equals also treats
   * two null package names as equal.
   */
  public static synchronized void addApkToCache(AppInfo2 app)
  {
    if (app == null) {
    	return;
    }
    Iterator<AppInfo2> iterator = apkCache.iterator();
    
    while (iterator.hasNext())
    {
      AppInfo2 cached = iterator.next();
      if ((cached != null) && (TextUtils.equals(cached.packageName, app.packageName))) {
        return;
      }
    }
    apkCache.add(app);
  }
  
  /**
   * Returns the live shared list, not a copy, so later changes to it are visible to the caller.
   */
  public static synchronized List<AppInfo2> getApkCache()
  {
    return apkCache;
  }
  
  public static synchronized void clearApkCache()
  {
    apkCache.clear();
  }
  
  /**
   * One OTHER item from the manifest; skipped becomes true once onFileReceived matches a received
   * file to it.
   */
  public static class FileTag
  {
    public String tag;
    public String filePath;
    public String extra;
    public boolean skipped = false;
  }
  
  /**
   * Receives progress both from the timer-driven tracker and from file events; the percent in
   * onProgress is out of the given max, which is 100, or 115 when prepareTime is set.
   */
  public static abstract interface ReceiveListener
  {
    public abstract void onTransferStart();
    
    public abstract void onProgress(int percent, int max, long size, long totalSize, long remainTime, String fileName);
    
    public abstract void onFileProgress(NioUserInfo userInfo, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, int progress, float avg, long speed);
    
    public abstract void onCategoryChanged(MimeTypeUtils.MimeType.Category category);
    
    public abstract void onNoSpace();
    
    public abstract void onInsufficientSpace();
    
    public abstract void onDataBegin();
  }
}
