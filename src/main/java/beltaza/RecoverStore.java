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
  private CacheMap<MimeTypeUtils.MimeType.Category, Integer> totals = new CacheMap();
  private CacheMap<MimeTypeUtils.MimeType.Category, Integer> succeedTotals = new CacheMap();
  private CacheMap<MimeTypeUtils.MimeType.Category, Integer> recoveredTotals = new CacheMap();
  private ArrayList<AppInfo2> pendingApps = new ArrayList();
  private ArrayList<FileTag> fileTags = new ArrayList();
  public ArrayList<String> historyNames = new ArrayList();
  private ArrayList<MimeTypeUtils.MimeType.Category> categoryOrder = new ArrayList();
  private long progressTotal = 0L;
  private MimeTypeUtils.MimeType.Category lastCategory = null;
  private int itemCount = 0;
  private int receivedCount = 0;
  private long totalSize = 0L;
  private ArrayList<ContactDetails> groups = new ArrayList();
  public String rootPath;
  private long prepareTime = 0L;
  private List<PkgInfo> pendingItems = new ArrayList();
  private int nonUnknownCount = 0;
  private int counter = 0;
  private long receivedSize = 0L;
  private String currentPath = null;
  private static List<AppInfo2> apkCache = new ArrayList();
  private ProgressTracker progressTracker = new ProgressTracker();
  /**
   * Bound to the main looper, so the tracker is always driven on the main thread. what=0 starts
   * the timer and what=1 completes it, with a null obj completing at 0.
   */
  private Handler progressHandler = new Handler(AppContext.getContext().getMainLooper()) {
		public void handleMessage(Message paramAnonymousMessage)
	    {
	      super.handleMessage(paramAnonymousMessage);
	      switch (paramAnonymousMessage.what)
	      {
	      default:
	        return;
	      case 0:
	        RecoverStore.this.progressTracker.setListener(RecoverStore.this.progressListener);
	        RecoverStore.this.progressTracker.startTimer(RecoverStore.this.prepareTime, 15L);
	        return;
	      case 1:
	        long l2;
	        if (paramAnonymousMessage.obj != null) {
	          l2 = ((Long)paramAnonymousMessage.obj).longValue();
	        } else {
	          l2 = 0;
	        }
	        RecoverStore.this.progressTracker.complete(l2);
	      }
	    }
	};
  private ProgressTracker.ProgressListener progressListener = new ProgressTracker.ProgressListener()
  {
    public void onReady() {}
    
    public void onStarted(long paramAnonymousLong)
    {
      // The maximum is 115 when a prepare phase was announced, otherwise 100. The tracker value is
      // cast to int.
      if (RecoverStore.this.listener != null)
      {
        int i = (int)paramAnonymousLong;
        int j = 100;
        if (RecoverStore.this.prepareTime > 0L) {
          j = 115;
        }
        TransferLog.logInfo("onReceiveProgress", "OnPercentEnd");
        RecoverStore.this.listener.onProgress(i, j, i, j, CommonUtils.blocksToUnits(RecoverStore.this.totalSize), "");
      }
    }
    
    public void onProgress(long paramAnonymousLong)
    {
      if (RecoverStore.this.listener != null)
      {
        int i = (int)paramAnonymousLong;
        int j = 100;
        if (RecoverStore.this.prepareTime > 0L) {
          j = 115;
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "OnAutoRunPercent=>" + paramAnonymousLong + "/" + j + "(time->" + CommonUtils.blocksToUnits(RecoverStore.this.totalSize) + ":mTotalSize-" + RecoverStore.this.totalSize);
        }
        TransferLog.logInfo("onReceiveProgress", "OnAutoRunPercent");
        RecoverStore.this.listener.onProgress(i, j, i, j, CommonUtils.blocksToUnits(RecoverStore.this.totalSize), "");
      }
    }
  };
  private ReceiveListener listener = null;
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
   * Lazily created on first call; the synchronized method stops two threads from creating separate
   * instances.
   */
  public static synchronized RecoverStore getInstance()
  {
    if (instance == null) {
      instance = new RecoverStore();
    }
    return instance;
  }
  
  /**
   * Unlike reset, this keeps recoveredTotals and the counters.
   */
  public synchronized void resetTotals()
  {
    totals.clear();
    succeedTotals.clear();
    progressTotal = 0L;
  }
  
  /**
   * Any exception is only logged, and the old total may then be lost.
   */
  public void saveTotal(MimeTypeUtils.MimeType.Category paramCategory, int paramInt)
  {
    try
    {
      if (totals.containsKey(paramCategory)) {
        totals.remove(paramCategory);
      }
      totals.put(paramCategory, Integer.valueOf(paramInt));
    }
    catch (Exception localException)
    {
      TransferLog.logInfo("ReceiveDataCenter", "[saveReceiveTotal][Exception]" + localException);
    }
  }
  
  /**
   * Maps a category name from the transfer list to its enum. Names not listed here, UNKNOWN
   * included, leave totals and categoryOrder unchanged.
   */
  public void saveCategoryTotal(String paramString, int paramInt)
  {
    MimeTypeUtils.MimeType.Category localObject = null;
    if (MimeTypeUtils.MimeType.Category.APK.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.APK;
    } else if (MimeTypeUtils.MimeType.Category.CONTACT.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.CONTACT;
    } else if (MimeTypeUtils.MimeType.Category.SMS.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.SMS;
    } else if (MimeTypeUtils.MimeType.Category.CALLLOG.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.CALLLOG;
    } else if (MimeTypeUtils.MimeType.Category.IMAGE.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.IMAGE;
    } else if (MimeTypeUtils.MimeType.Category.VIDEO.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.VIDEO;
    } else if (MimeTypeUtils.MimeType.Category.DOCUMENT.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.DOCUMENT;
      // Receiving a DOCUMENT total also sets sdCardMounted.
      TransferSettings.getInstance().sdCardMounted = true;
    } else if (MimeTypeUtils.MimeType.Category.AUDIO.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.AUDIO;
    } else if (MimeTypeUtils.MimeType.Category.OTHER.toString().equals(paramString)) {
      localObject = MimeTypeUtils.MimeType.Category.OTHER;
    }
    if (DebugFlags.debugEnabled) {
      TransferLog.logWarn("Send", "Recieve >>>>>>> save total " + paramString + "(" + paramInt + ")");
    }
    if (localObject != null)
    {
      if (totals.containsKey(localObject)) {
        totals.remove(localObject);
      }
      // Removing before adding keeps each category in the list once. The sort then fixes its
      // position.
      categoryOrder.remove(localObject);
      categoryOrder.add(localObject);
      sortCategories();
      totals.put(localObject, Integer.valueOf(paramInt));
    }
  }
  
  /**
   * Rebuilds categoryOrder in a fixed display order: DOCUMENT, IMAGE, AUDIO, APK, UNKNOWN, VIDEO,
   * OTHER, CONTACT, SMS, CALLLOG. Any category outside this list would be dropped.
   */
  private void sortCategories()
  {
    ArrayList<MimeTypeUtils.MimeType.Category> localArrayList = new ArrayList();
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.DOCUMENT)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.DOCUMENT);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.IMAGE)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.IMAGE);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.AUDIO)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.AUDIO);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.APK)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.APK);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.UNKNOWN)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.UNKNOWN);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.VIDEO)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.VIDEO);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.OTHER)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.OTHER);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.CONTACT)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.CONTACT);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.SMS)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.SMS);
    }
    if (categoryOrder.contains(MimeTypeUtils.MimeType.Category.CALLLOG)) {
      localArrayList.add(MimeTypeUtils.MimeType.Category.CALLLOG);
    }
    categoryOrder = localArrayList;
  }
  
  public int getReceiveTotal(MimeTypeUtils.MimeType.Category paramCategory)
  {
    Integer localInteger = (Integer)totals.get(paramCategory);
    return localInteger == null ? 0 : localInteger.intValue();
  }
  
  public synchronized void setRecovered(MimeTypeUtils.MimeType.Category paramCategory, int paramInt)
  {
    saveRecovered(paramCategory, paramInt);
  }
  
  private void saveRecovered(MimeTypeUtils.MimeType.Category paramCategory, int paramInt)
  {
    try
    {
      if (recoveredTotals.containsKey(paramCategory)) {
        recoveredTotals.remove(paramCategory);
      }
      recoveredTotals.put(paramCategory, Integer.valueOf(paramInt));
    }
    catch (Exception localException)
    {
      TransferLog.logInfo("ReceiveDataCenter", "[saveSucceedRecoverd][Exception]" + localException);
    }
  }
  
  public int getRecovered(MimeTypeUtils.MimeType.Category paramCategory)
  {
    Integer localInteger = (Integer)recoveredTotals.get(paramCategory);
    return localInteger == null ? 0 : localInteger.intValue();
  }
  
  public synchronized void saveSucceed(MimeTypeUtils.MimeType.Category paramCategory, int paramInt, Context paramContext)
  {
    if (DebugFlags.debugEnabled) {
      TransferLog.logInfo("Send", "Recive -> SAVE succeed   >>>" + paramCategory.toString() + "(" + paramInt + ")\n" + " ====================================");
    }
    if (succeedTotals.containsKey(paramCategory)) {
      succeedTotals.remove(paramCategory);
    }
    if (paramCategory == MimeTypeUtils.MimeType.Category.CONTACT) {}
    succeedTotals.put(paramCategory, Integer.valueOf(paramInt));
  }
  
  public static void copyContactFile(Context mContext)
  {
    File localFile = StorageManager2.getContactExportFile();
    if ((localFile != null) && (localFile.exists()))
    {
      TransferLog.logInfo("copyContactFile", "[CONTACT][copyContactFile][isExists]");
      
      String str1 = formatTimestamp();
      // An empty or null filter is replaced in the shared settings, so later calls also see the
      // fallback name.
      if (TransferSettings.getInstance().filter != null && TransferSettings.getInstance().filter.length() != 0)
      {
    	  
      }else {
    	  TransferLog.logInfo("Connect Who","copy file :"+TransferSettings.getInstance().filter);
    	  TransferSettings.getInstance().filter = "UNKNOW Devices";
      }
      // The copy is named from the filter plus a timestamp.
      String str2 = TransferSettings.getInstance().filter + str1;
      String str3 = StorageManager2.getExportDir() + File.separator + "histroyListTemp" + File.separator + str2;
      copyFile(localFile.getAbsolutePath(), str3, str2,mContext);
    }
  }
  
  public static String formatTimestamp()
  {
    // Hyphens replace colons in the time, so the string can be used as a file name.
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH-mm-ss");
    Date localDate = new Date(System.currentTimeMillis());
    return localSimpleDateFormat.format(localDate);
  }
  
  /**
   * Creates the histroyListTemp folder if needed and copies byte by byte into paramString3 inside
   * it. A history entry is saved only after a copy that did not throw; if the source is missing,
   * nothing happens.
   */
  public static void copyFile(String paramString1, String paramString2, String paramString3, Context paramContext) {
    try {
      File localFile1 = new File(paramString1);
      
      File localFile2 = new File(StorageManager2.getExportDir() + File.separator + "histroyListTemp");
      if (!localFile2.exists()) {
        localFile2.mkdirs();
      }
      if (localFile1.exists()) {
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(new FileInputStream(paramString1));
        
        BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(localFile2, paramString3)));
        int i;
        while ((i = localBufferedInputStream.read()) != -1) {
          localBufferedOutputStream.write(i);
        }
        localBufferedOutputStream.flush();
        localBufferedInputStream.close();
        localBufferedOutputStream.close();
        
        boolean localBoolean = saveHistory(paramString3,paramContext);
        TransferLog.logInfo("isSuccess", localBoolean+"");
      }
    }
    catch (Exception localException) {
      TransferLog.logInfo("copyFile", "复制单个文件操作出错" + paramString3 + "   error:" + localException);
    }
  }
  
  /**
   * Appends at slot File_number, then raises the count; any old value in that slot is removed
   * before writing.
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
   * Walks slots 0 to File_number-1 and skips slots that are missing or empty.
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
   * Clears only the first slot whose value equals path and stops there. Throws if path is null.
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
  
  public static boolean clearHistory(Context context)
  {
    int size = SharedPrefsHelper.getInt("File_number", 0, "contact_history.xml");
    for(int i=0;i<size;i++){
    	SharedPrefsHelper.remove("contact_history.xml", "File_index"+i);
    }
    SharedPrefsHelper.putInt("File_number", 0, "contact_history.xml");
    return true;
  }
  
  public synchronized int getSucceed(MimeTypeUtils.MimeType.Category paramCategory)
  {
    Integer localInteger = (Integer)succeedTotals.get(paramCategory);
    return localInteger == null ? 0 : localInteger.intValue();
  }
  
  /**
   * Never returns null.
   */
  public ArrayList<AppInfo2> getPendingApps()
  {
    if (pendingApps == null) {
      return new ArrayList();
    }
    return pendingApps;
  }
  
  /**
   * Runs for every received file. The JSON file with the fixed name checked here is parsed as the
   * transfer list instead of being counted, so it never adds to receivedCount, receivedSize or the
   * progress.
   */
  public synchronized void onFileReceived(Context paramContext, NioFileInfo paramNioFileInfo, long paramLong)
  {
    String str1 = paramNioFileInfo.sendFileFullPath;
    if (str1.endsWith("360Transfer.json"))
    {
      String str2 = FileUtils2.readFileToString(new File(paramNioFileInfo.receiveFileFullPath));
      parseSendData(str2);
    }
    else
    {
      receivedCount += 1;
      
      boolean bool = StorageManager2.isTransferFile(str1);
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("Send", "Received: fileOrignPath->" + str1 + "/isTransferFolder=" + bool);
      }
      MimeTypeUtils.MimeType.Category localCategory2 = StorageManager2.categoryOf(str1);
      MimeTypeUtils.MimeType.Category localCategory1 = localCategory2;
      if (localCategory1 != MimeTypeUtils.MimeType.Category.DOCUMENT)
      {
        FileUtils2.getParentDirName(paramNioFileInfo.sendFileFullPath);
        String str4 = FileUtils2.getParentDirName(paramNioFileInfo.receiveFileFullPath);
        // The grandparent folder name is needed because the Books rule below only applies when
        // Books sits directly under the transfer folder.
        String str5 = FileUtils2.getParentDirName(FileUtils2.getParentPath(paramNioFileInfo.receiveFileFullPath));
        if (("Books".equals(str4)) && (DebugFlags.transferDirName.equals(str5))) {
          localCategory1 = MimeTypeUtils.MimeType.Category.DOCUMENT;
        }
      }
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("Send", "File Category =>" + localCategory1);
      }
      if (localCategory1 == MimeTypeUtils.MimeType.Category.IMAGE)
      {
        String str3 = paramNioFileInfo.receiveFileFullPath;
        TransferLog.logWarn("Send", "receivePath=" + str3);
        // Images are counted as succeeded only when they land under the transfer Picture folder or
        // a DCIM folder. Images elsewhere are received but not counted.
        if ((str3.contains(DebugFlags.transferDirName + "/Picture")) || (str3.contains(File.separator + "DCIM" + File.separator)))
        {
          int i4 = getInstance().getSucceed(localCategory1);
          getInstance().saveSucceed(localCategory1, i4 + 1, paramContext);
        }
        
      }
      else if (!bool)
      {
        FileTag localFileTag = StorageManager2.findItemByPath(str1);
        // A file directly inside the Settings folder of the transfer folder is filed as OTHER
        // whatever its type. It is then routed by file name, and a name with a trailing underscore
        // is treated like the plain name.
        if (paramNioFileInfo.receiveFileFullPath.endsWith(DebugFlags.transferDirName + File.separator + "Settings" + File.separator + FileUtils2.getFileName(paramNioFileInfo.receiveFileFullPath)))
        {
          localCategory1 = MimeTypeUtils.MimeType.Category.OTHER;
          String str3 = FileUtils2.getFileName(paramNioFileInfo.receiveFileFullPath);
          TransferLog.logInfo("[receiveData]", "[fileName]" + str3);
          if (("wifi.conf".equals(str3)) || ("wifi.conf_".equals(str3))) {
            RecoverManager2.getInstance().addWifiFile(str1);
          } else if (("wallpaper".equals(str3)) || ("wallpaper_".equals(str3))) {
            RecoverManager2.getInstance().addWallpaper(str1);
          } else {
            RecoverManager2.getInstance().addRingtone(str1);
          }
        }
        else if ((localFileTag != null) && (localCategory1 != MimeTypeUtils.MimeType.Category.AUDIO))
        {
          localCategory1 = MimeTypeUtils.MimeType.Category.OTHER;
          
          localFileTag.skipped = true;
          RecoverManager2.getInstance().addFile(str1);
        }
        int n = getInstance().getSucceed(localCategory1);
        getInstance().saveSucceed(localCategory1, n + 1, paramContext);
      }
      // Writes -1 to the "<CATEGORY>total" preference for contacts and SMS.
      if (localCategory1 == MimeTypeUtils.MimeType.Category.CONTACT) {
    	  SharedPrefsHelper.putDefaultInt(localCategory1.toString() + "total", -1);
      }
      if (localCategory1 == MimeTypeUtils.MimeType.Category.SMS) {
    	  SharedPrefsHelper.putDefaultInt(localCategory1.toString() + "total", -1);
      }
      if (localCategory1 == MimeTypeUtils.MimeType.Category.CONTACT)
      {
        TransferLog.logInfo("receiveData", "[CONTACT][copyContactFile]");
        copyContactFile(paramContext);
      }
        // receivedSize only grows by whole files here; partial progress is added on top in
        // updateProgress.
        receivedSize += paramNioFileInfo.fileSize;
        long l = getProgressTotal();
        // Percent of bytes done, with the total clamped to at least 1. Example: 250 of 1000 gives
        // 25, or 40 out of 115 when prepareTime is set, because the first 15 points belong to the
        // prepare phase.
        int i2 = (int)((float)receivedSize / l * 100.0F);
        
        int i3 = 100;
        if (prepareTime > 0L)
        {
          i2 += 15;
          i3 = 115;
        }
        if (listener != null)
        {
          // Transfer files report a fixed dummy name instead of their sender path.
          String str3 = bool ? "x.apk" : str1;
          listener.onProgress(i2, i3, receivedSize, l, paramLong, str3);
          listener.onFileProgress(null, paramNioFileInfo, localCategory1, 100, 0.0F, paramNioFileInfo.fileSize);
        }
    } 
  }
  
  /**
   * Warns about low space before anything else, and reports the category only when there is room.
   * Both steps need a listener.
   */
  public synchronized void onFileStarted(Context paramContext, NioFileInfo paramNioFileInfo)
  {
    if (null != paramNioFileInfo)
      
    {
      boolean bool2 = SdCardUtils.hasFreeSpaceAbove(paramNioFileInfo.fileSize);
      if (listener != null)
      {
        if (!bool2)
        {
          listener.onNoSpace();
        }
        else
        {
          String str1 = paramNioFileInfo.sendFileFullPath;
          if (!str1.endsWith("360Transfer.json"))
          {
            MimeTypeUtils.MimeType.Category localCategory2 = StorageManager2.categoryOf(str1);
            MimeTypeUtils.MimeType.Category localCategory1 = localCategory2;
            // Same category adjustment as in reportFileProgress: files in Books become DOCUMENT,
            // and audio in Settings becomes OTHER.
            if (localCategory1 != MimeTypeUtils.MimeType.Category.DOCUMENT)
            {
              String str2 = FileUtils2.getParentDirName(paramNioFileInfo.receiveFileFullPath);
              
              String str3 = FileUtils2.getParentDirName(FileUtils2.getParentPath(paramNioFileInfo.receiveFileFullPath));
              if (("Books".equals(str2)) && (DebugFlags.transferDirName.equals(str3)))
              {
                localCategory1 = MimeTypeUtils.MimeType.Category.DOCUMENT;
              }
              else if ((localCategory1 == MimeTypeUtils.MimeType.Category.AUDIO) && ("Settings".equals(str2)) && (DebugFlags.transferDirName.equals(str3)))
              {
                localCategory1 = MimeTypeUtils.MimeType.Category.OTHER;
              }
            }
            listener.onCategoryChanged(localCategory1);
          }
        }
      }
    }
  }
  
  public void onPrepareMessage(Payload paramPayload)
  {
    String str = null;
    // Reset first, so a payload that fails to parse leaves totalSize at 0.
    totalSize = 0L;
    try
    {
      // data must be a String; anything else ends in the ClassCastException branch.
      str = (String)paramPayload.data;
      if (!TextUtils.isEmpty(str))
      {
        JSONObject localJSONObject = new JSONObject(str);
        // Both keys are required; a missing one throws JSONException and no reply is sent.
        prepareTime = localJSONObject.getLong("prepareTime");
        totalSize = localJSONObject.getLong("totalSize");
        
        SdCardUtils.DiskCapacity localDiskCapacity = SdCardUtils.getDiskCapacity(SdCardUtils.getStorageRootPath());
        long l = 0L;
        if (localDiskCapacity != null) {
          l = localDiskCapacity.total - localDiskCapacity.used;
        }
        // The free space must exceed totalSize by more than 5120. Example: totalSize 10000 and
        // free 15000 fail, since 15000 is not above 15120. Unknown capacity counts as 0 free.
        boolean bool = l > totalSize + 5120L;
        if (!bool) {
          TransferManager.getInstance().getController(AppContext.getContext()).sendMessage(new Payload(105, null), new SendMessageCallback()
          {
            public void onMessageSent() {}
          });
        } else {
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
    catch (JSONException localJSONException)
    {
      TransferLog.logException("Send", "PrepareMessage Received: JSON Exception->", localJSONException);
    }
    catch (ClassCastException localClassCastException)
    {
      TransferLog.logException("Send", "PrepareMessage Received: ClassCastException->", localClassCastException);
    }
  }
  
  public void onDataEnd(Payload paramPayload)
  {
    if (listener != null) {
      listener.onTransferStart();
    }
    StorageManager2.clearSeen();
  }
  
  /**
   * Parses the transfer list. The JSON array holds one object per category, and "count",
   * "category", "size" and "root" are required in each. Counters and pendingApps are reset first,
   * so a second list replaces the first rather than adding to it.
   */
  public void parseSendData(String paramString)
  {

    TransferSettings.getInstance().ready = false;
    itemCount = 0;
    nonUnknownCount = 0;
    receivedCount = 0;
    totalSize = 0L;
    pendingApps.clear();
    try
    {
      boolean bool1 = TextUtils.isEmpty(paramString);
      if (bool1) {
        // An empty list returns before the progress message, the data request and onDataBegin. A
        // parse failure only logs, and the steps after the try still run.
        return;
      }
      JSONArray localJSONArray = new JSONArray(paramString);
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("Send", "Received:JSON->" + paramString);
      }
      int i = localJSONArray.length();
      int j = 0;
      
      for (int k = 0; k < i; k++)
      {
        JSONObject localJSONObject = (JSONObject)localJSONArray.get(k);
        int m = localJSONObject.getInt("count");
        
        String str1 = localJSONObject.getString("category");
        long l = localJSONObject.getLong("size");
        // Overwritten on every entry, so the last entry's root wins.
        rootPath = localJSONObject.getString("root");
        bool1 = MimeTypeUtils.MimeType.Category.CONTACT.toString().equals(str1);
        // Contacts, SMS and call logs count as a single item each whatever their "count". UNKNOWN
        // adds to itemCount but not to nonUnknownCount. Example: IMAGE 5, CONTACT 200 and UNKNOWN
        // 3 give itemCount 9 and nonUnknownCount 6.
        if ((!bool1) && (!MimeTypeUtils.MimeType.Category.SMS.toString().equals(str1)) && (!MimeTypeUtils.MimeType.Category.CALLLOG.toString().equals(str1)))
        {
          boolean bool2 = MimeTypeUtils.MimeType.Category.UNKNOWN.toString().equals(str1);
          if (!bool2) {
            nonUnknownCount += m;
          }
          itemCount += m;
        }
        else
        {
          nonUnknownCount += 1;
          itemCount += 1;
        }
        try
        {
          // getString throws when "groups" is absent. The catch then keeps the previous groups.
          String str2 = localJSONObject.getString("groups");
          if (str2 != null)
          {
            JSONArray localJSONArray2 = new JSONArray(str2);
            ArrayList localArrayList1 = new ArrayList();
            for (int groupIndex = 0; groupIndex < localJSONArray2.length(); groupIndex++)
            {
              ContactDetails localContactDetails = new ContactDetails();
              
              JSONObject localJSONObject2 = (JSONObject)localJSONArray2.get(groupIndex);
              
              localContactDetails.setId(localJSONObject2.getLong("id"));
              
              localContactDetails.setName(localJSONObject2.getString("name"));
              localArrayList1.add(localContactDetails);
            }
            setGroups(localArrayList1);
          }
        }
        catch (Exception localException1)
        {
          TransferLog.logInfo("ReceiveDataCenter", "JSON(Group)解析失败：" + localException1.getMessage());
        }
        totalSize += l;
        saveCategoryTotal(str1, m);
        bool1 = MimeTypeUtils.MimeType.Category.APK.toString().equals(str1);
        if (bool1)
        {
          // ready is only true when an APK entry carries "flash" set to true.
          TransferSettings.getInstance().ready = false;
          try
          {
            bool1 = localJSONObject.has("flash");
            if (bool1)
            {
              TransferSettings.getInstance().ready = localJSONObject.getBoolean("flash");
            }
          }
          catch (Exception localException3)
          {
            TransferLog.logInfo("ReceiveDataCenter", "JSON(flash)解析失败：" + localException3.getMessage());
          }
          parseApkData(localJSONObject);
        }
        else
        {
          bool1 = MimeTypeUtils.MimeType.Category.OTHER.toString().equals(str1);
          if (bool1)
          {
            parseFileTags(localJSONObject);
            if (j == 0) {
              j = 1;
            }
          }
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "Received:JSON->" + str1 + "/" + m);
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "Received:JSON-> mTotalSize=" + totalSize + "(" + str1.toString() + ")");
        }
      }
      setProgressTotal(totalSize);
      // Runs only when the list had no OTHER entry.
      if (j == 0) {
    	  StorageManager2.clearActiveHandlers();
      }
      int k = categoryOrder.size();
      int i1 = 0;
      progressList = new ArrayList();
      // Builds progressList in the sorted category order. index counts only categories that have a
      // total, and offset holds that category's item count.
      for (int n = 0; n < k; n++)
      {
        TransferFileInfo localTransferFileInfo = new TransferFileInfo();
        localTransferFileInfo.index = i1;
        localTransferFileInfo.category = ((MimeTypeUtils.MimeType.Category)categoryOrder.get(n));
        if (totals.containsKey(localTransferFileInfo.category))
        {
          localTransferFileInfo.offset = ((Integer)totals.get(localTransferFileInfo.category)).intValue();
          if (k != 0)
          {
            localTransferFileInfo.size = 0L;
            localTransferFileInfo.count = 0;
            
            progressList.add(localTransferFileInfo);
            i1++;
          }
        }
      }
    }
    catch (Exception localException2)
    {
      TransferLog.logException("Send", "Received: JSON Exception->", localException2);
    }
    // Message what=1 reaches the handler, which completes the tracker with 1000.
    sendProgressMessage(1000L);
    
    TransferController localTransferController = TransferManager.getInstance().getController(AppContext.getContext());
    Payload localPayload = new Payload(102, "requestSendData");
    if (DebugFlags.debugEnabled) {
      TransferLog.logInfo("Send", "******** send request Send Msg ********");
    }
    localTransferController.sendMessage(localPayload, null);
    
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
  
  public void updateProgress(long paramLong1, long paramLong2, long paramLong3, String paramString)
  {
    if (paramString.endsWith("360Transfer.json")) {
      return;
    }
    boolean bool = StorageManager2.isTransferFile(paramString);
    long l = getProgressTotal();
    if ((currentPath == null) || (!currentPath.equals(paramString))) {
      currentPath = paramString;
    }
    // paramLong1 is the byte count of the current file, added to the completed bytes. Example: 400
    // done plus 100 of a 1000 total gives 50, or 65 of 115 with prepareTime.
    int i = (int)((float)(receivedSize + paramLong1) / (float)l * 100.0F);
    int j = 100;
    if (prepareTime > 0L)
    {
      i += 15;
      j = 115;
    }
    if (listener != null)
    {
      String str = bool ? "X.apk" : paramString;
      listener.onProgress(i, j, receivedSize + paramLong1, l, paramLong3, str);
    }
  }
  
  public void reportFileProgress(NioUserInfo mUserInfo, NioFileInfo paramNioFileInfo, int paramInt1, float paramFloat, long paramLong)
  {
    String str1 = paramNioFileInfo.sendFileFullPath;
    if (str1.endsWith("360Transfer.json")) {
      return;
    }
    StorageManager2.isTransferFile(str1);
    if (listener != null)
    {
      MimeTypeUtils.MimeType.Category localCategory2 = StorageManager2.categoryOf(paramNioFileInfo.sendFileFullPath);
      MimeTypeUtils.MimeType.Category localCategory1 = localCategory2;
      if (localCategory1 != MimeTypeUtils.MimeType.Category.DOCUMENT)
      {
        String str2 = FileUtils2.getParentDirName(paramNioFileInfo.receiveFileFullPath);
        
        String str3 = FileUtils2.getParentDirName(FileUtils2.getParentPath(paramNioFileInfo.receiveFileFullPath));
        if (("Books".equals(str2)) && (DebugFlags.transferDirName.equals(str3)))
        {
          localCategory1 = MimeTypeUtils.MimeType.Category.DOCUMENT;
        }
        else if ((localCategory1 == MimeTypeUtils.MimeType.Category.AUDIO) && ("Settings".equals(str2)) && (DebugFlags.transferDirName.equals(str3)))
        {
          localCategory1 = MimeTypeUtils.MimeType.Category.OTHER;
        }
      }
      listener.onFileProgress(mUserInfo, paramNioFileInfo, localCategory1, paramInt1, paramFloat, paramLong);
    }
  }
  
  private void sendProgressMessage(long paramLong)
  {
    Message localMessage = new Message();
    localMessage.what = 1;
    localMessage.obj = Long.valueOf(paramLong);
    progressHandler.sendMessage(localMessage);
  }
  
  /**
   * Adds to fileTags without clearing it, and hands the whole list to BackupFiles even after a
   * parse error. "extra" is optional.
   */
  private void parseFileTags(JSONObject paramJSONObject)
  {
    try
    {
      AppContext.getContext();
      JSONArray localJSONArray = paramJSONObject.getJSONArray("info");
      int i = localJSONArray.length();
      for (int j = 0; j < i; j++)
      {
        JSONObject localJSONObject = (JSONObject)localJSONArray.get(j);
        
        FileTag localFileTag = new FileTag();
        localFileTag.tag = localJSONObject.getString("tag");
        localFileTag.filePath = localJSONObject.getString("filePath");
        
        StorageManager2.activateHandler(localFileTag.tag);
        try
        {
          localFileTag.extra = localJSONObject.getString("extra");
        }
        catch (JSONException localJSONException1) {}
        fileTags.add(localFileTag);
      }
    }
    catch (JSONException localJSONException2)
    {
      TransferLog.logException("Send", "JSONException", localJSONException2);
    }
    StorageManager2.setMediaItems(fileTags);
  }
  
  public void setProgressTotal(long paramLong)
  {
    progressTotal = paramLong;
    SpeedMeter.getInstance().setTotal(progressTotal);
  }
  
  public long getProgressTotal()
  {
    // Clamps to 1 and stores it, so the percent divisions never divide by zero; an unset total
    // reads as 1.
    if (progressTotal <= 0L) {
      progressTotal = 1L;
    }
    return progressTotal;
  }
  
  private void parseApkData(JSONObject paramJSONObject)
  {
    int i = 0;
    int j = 0;
    Context localContext = AppContext.getContext();
    NeedInstallManagerApi localNeedInstallManagerApi = (NeedInstallManagerApi)ComponentFactory.getInstance(localContext).get(NeedInstallManagerApi.class);
    // Without an available install manager nothing is queued, counted or cached for any app in the
    // list.
    if ((localNeedInstallManagerApi == null) || (!localNeedInstallManagerApi.isLoaded())) {
      return;
    }
    try
    {
      JSONArray localJSONArray = paramJSONObject.getJSONArray("info");
      int k = localJSONArray.length();
      String missingNames = "";
      int missingCount = 0;
      for (int m = 0; m < k; m++)
      {
        JSONObject localJSONObject = (JSONObject)localJSONArray.get(m);
        

        AppInfo2 localAppInfo2 = ApkFileResolver.parseAppInfo(localJSONObject);
        if (localAppInfo2 != null) {
          // Apps with onlyFlash go to NeedDownStore, count as one succeeded APK and enter the
          // static cache. All other apps are queued for install.
          if (localAppInfo2.onlyFlash)
          {
            NeedDownStore.needDownMap.put(localAppInfo2.packageName, localAppInfo2.label);
            j = 1;
            if (TextUtils.isEmpty(localAppInfo2.sourceDir))
            {
              missingCount++;
              missingNames = missingNames + localAppInfo2.packageName + ",";
            }
            getInstance().saveSucceed(MimeTypeUtils.MimeType.Category.APK, getInstance().getSucceed(MimeTypeUtils.MimeType.Category.APK) + 1, localContext);
            
            addApkToCache(localAppInfo2);
          }
          else
          {
            localNeedInstallManagerApi.addApp(localAppInfo2);
            pendingApps.add(localAppInfo2);
            i = 1;
          }
        }
        if (DebugFlags.debugEnabled) {
          TransferLog.logWarn("Send", "processAPKData -> " + localAppInfo2.label + "/" + localAppInfo2.sourceDir);
        }
      }
      // NeedDownStore is saved only if at least one app was added to it, and install starts only
      // if something was queued. commit runs in every case that gets this far.
      if (j != 0)
      {
    	  NeedDownStore.save();
      }
      if (i != 0)
      {
        localNeedInstallManagerApi.startUpdate();
      }
      localNeedInstallManagerApi.save();
      if (DebugFlags.debugEnabled) {
        TransferLog.logWarn("processAPKData", "processAPKData total-> " + localJSONArray.length());
      }
    }
    catch (JSONException localJSONException)
    {
      TransferLog.logException("processAPKData", "JSONException", localJSONException);
    }
  }
  
  public void sendRequest(TransferController paramTransferController, StopFileCallback paramStopFileCallback)
  {
    StorageManager2.clearExportCache();
    paramTransferController.removeConnectListener(paramStopFileCallback);
  }
  
  /**
   * Clears the per-transfer state, the shared speed meter and the recover manager. groups,
   * fileTags, categoryOrder and the static apk cache are kept.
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
  
  public void setListener(ReceiveListener paramReceiveListener)
  {
    if (listener != paramReceiveListener) {
      listener = paramReceiveListener;
    }
  }
  
  /**
   * Keeps at most one entry per packageName in the shared static cache; null is ignored.
   */
  public static synchronized void addApkToCache(AppInfo2 paramAppInfo2)
  {
    if (paramAppInfo2 == null) {
    	return;
    }
    Iterator<AppInfo2> localIterator = apkCache.iterator();
    
    while (localIterator.hasNext())
    {
      AppInfo2 localAppInfo2 = localIterator.next();
      if ((localAppInfo2 != null) && (TextUtils.equals(localAppInfo2.packageName, paramAppInfo2.packageName))) {
        return;
      }
    }
    apkCache.add(paramAppInfo2);
  }
  
  /**
   * Returns the live list, not a copy.
   */
  public static synchronized List<AppInfo2> getApkCache()
  {
    return apkCache;
  }
  
  public static synchronized void clearApkCache()
  {
    apkCache.clear();
  }
  
  public static class FileTag
  {
    public String tag;
    public String filePath;
    public String extra;
    public boolean skipped = false;
  }
  
  public static abstract interface ReceiveListener
  {
    public abstract void onTransferStart();
    
    public abstract void onProgress(int paramInt1, int paramInt2, long paramLong1, long paramLong2, long paramLong3, String paramString);
    
    public abstract void onFileProgress(NioUserInfo mUserInfo, NioFileInfo paramNioFileInfo, MimeTypeUtils.MimeType.Category paramCategory, int paramInt, float paramFloat, long paramLong);
    
    public abstract void onCategoryChanged(MimeTypeUtils.MimeType.Category paramCategory);
    
    public abstract void onNoSpace();
    
    public abstract void onInsufficientSpace();
    
    public abstract void onDataBegin();
  }
}
