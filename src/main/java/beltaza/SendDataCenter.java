/*
 * Collects what the user picked to send, grouped by category, and then runs the send through to
 * completion. The add methods fill mData with item lists, keep mCategoryList in a fixed order, and
 * store byte sizes in mCtegorySize. prepareSend records the counts and the resend database, sends
 * a summary payload and cleans the pending items on a background thread. A code 102 request starts
 * the mRetryStartSend polling, and that leads to startSend, which passes every list to a
 * DataSender. sendCallback and the main-looper handler then turn sender and peer events into
 * SendListener calls, with progress scaled to 100 or 115.
 */
package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * All state is held in one shared instance with no locking. The handler callbacks run on the main
 * looper, while prepareFiles cleans the items on a thread of its own.
 */
public class SendDataCenter {
	private static SendDataCenter instance;

	/**
	 * Maps each category to the items to send. startSend empties it once every list has been given
	 * to the sender, but mCategoryList keeps its entries.
	 */
	private CacheMap<Category, List<SelectableItem>> mData = new CacheMap<Category, List<SelectableItem>>();
	/**
	 * Sets the send order, because startSend and buildSendJson both walk this list. Each add or
	 * put rebuilds it through sortCategoryList.
	 */
	private ArrayList<Category> mCategoryList = new ArrayList<Category>();
	/**
	 * Byte size per category. getTotalSize sums only the categories still in mCategoryList, so a
	 * size left here for a removed category is not counted.
	 */
	private OrderedMap<Category, Long> mCtegorySize = new OrderedMap<Category, Long>();

	/**
	 * Running item count. addData adds the full list size, but the SMS, contact and call-log
	 * loaders add one per category whatever their list length.
	 */
	private int mTotal = 0;
	private long mTime = 0;
	/**
	 * Number of 500 ms polls left in mRetryStartSend. Each accepted request resets it to 6.
	 */
	private int mRetry = 6;
	private long mTotalSize = 0;
	/**
	 * Expected count per category, filled by updateCounts. mEachCatSentCount below holds the
	 * counts reported through setCount.
	 */
	private OrderedMap<Category, Integer> mEachCatCount = new OrderedMap<Category, Integer>();
	private OrderedMap<Category, Integer> mEachCatSentCount = new OrderedMap<Category, Integer>();
	private long mCount = 0;
	private long mSize = 0;
	private SendListener mListener;
	private boolean prepared;
	ArrayList<ContactDetails> groups = new ArrayList<ContactDetails>();

	public long getSavedSize() {
		return mSize;
	}

	public void setSavedSize(long mSize) {
		this.mSize = mSize;
	}

	public void setGroups(ArrayList<ContactDetails> mGroups) {
		this.groups = mGroups;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	/**
	 * Creates the instance on the first call. Every later call returns that same object.
	 */
	public static SendDataCenter getInstance() {
		if (instance == null) {
			instance = new SendDataCenter();
		}
		return instance;
	}

	private SendDataCenter() {

	}

	/**
	 * Replaces the category's list. The old list's size is taken off mTotal, clamped at zero
	 * because contacts, SMS and call logs were counted as one each. For example, 50 contacts
	 * counted as 1 and then re-added here would give 1 − 50, which becomes 0.
	 */
	public void addData(Category category, List<SelectableItem> data) {
		if (mData.containsKey(category)) {
			mTotal -= mData.remove(category).size();
			mCategoryList.remove(category);
			if (mTotal < 0) {
				mTotal = 0;
			}
		}

		// Where the category is added makes no difference, because sortCategoryList rebuilds the
		// list from its fixed order. A category not among the ten named there drops out of the
		// list, although its data still goes into mData.
		mCategoryList.add(category);
		sortCategoryList();
		mData.put(category, data);
		mTotal += data.size();
		TransferLog.logWarn("Send", ">>>>addData:" + category.toString() + "|data" + data.size() + "|Total now is "
				+ mTotal);
	}

	/**
	 * Does the same as addData but leaves mTotal alone, so each caller adjusts the count itself.
	 */
	private void putData(Category category, List<SelectableItem> data) {
		if (mData.containsKey(category)) {
			mCategoryList.remove(category);
		}
		mCategoryList.add(category);
		sortCategoryList();
		mData.put(category, data);
	}

	/**
	 * Rebuilds the list in the fixed order DOCUMENT, IMAGE, AUDIO, APK, UNKNOWN, VIDEO, OTHER,
	 * CONTACT, SMS, CALLLOG. Each category is added at most once, so duplicates are dropped as
	 * well.
	 */
	private void sortCategoryList() {
		ArrayList<Category> newData = new ArrayList<Category>();
		if (mCategoryList.contains(Category.DOCUMENT)) {
			newData.add(Category.DOCUMENT);
		}

		if (mCategoryList.contains(Category.IMAGE)) {
			newData.add(Category.IMAGE);
		}
		if (mCategoryList.contains(Category.AUDIO)) {
			newData.add(Category.AUDIO);
		}
		if (mCategoryList.contains(Category.APK)) {
			newData.add(Category.APK);
		}
		if (mCategoryList.contains(Category.UNKNOWN)) {
			newData.add(Category.UNKNOWN);
		}
		if (mCategoryList.contains(Category.VIDEO)) {
			newData.add(Category.VIDEO);
		}
		if (mCategoryList.contains(Category.OTHER)) {
			newData.add(Category.OTHER);
		}

		if (mCategoryList.contains(Category.CONTACT)) {
			newData.add(Category.CONTACT);
		}
		if (mCategoryList.contains(Category.SMS)) {
			newData.add(Category.SMS);
		}
		if (mCategoryList.contains(Category.CALLLOG)) {
			newData.add(Category.CALLLOG);
		}
		mCategoryList = newData;
	}

	/**
	 * Does nothing if SMS is already listed. Only the first loaded item is kept, and updateCounts,
	 * buildSendJson and getCategoryInfos read that item's getSize as the SMS count.
	 */
	public void addSms(Context context) {
		if (!mCategoryList.contains(Category.SMS)) {
			DataSource source = TransferFacade.getInstance().getDataSource();
			ArrayList smsList = source.loadSms(context);
			if (smsList != null && smsList.size() != 0) {
				ArrayList newList = new ArrayList();
				if (smsList != null && smsList.size() > 0) {
					newList.add(smsList.get(0));
				}
				putData(Category.SMS, newList);
				mTotal++;
			}
		}
	}

	/**
	 * Lowers mTotal by one whatever the list length. The size entry stays in mCtegorySize, but it
	 * stops counting toward getTotalSize.
	 */
	public void removeCategory(Category category) {
		if (mCategoryList.contains(category)) {
			mData.remove(category);
			mCategoryList.remove(category);
			mTotal--;
		}
	}

	/**
	 * Skipped when contacts are already listed. A null or empty load adds nothing and leaves
	 * mTotal unchanged.
	 */
	public void addContacts(Context context) {
		if (!mCategoryList.contains(Category.CONTACT)) {
			if (DebugFlags.enabled) {
				TransferLog.logWarn("Send", "addContact -> " + this);
			}
			DataSource source = TransferFacade.getInstance().getDataSource();
			ArrayList<Contact> contactList = source.loadContacts(context);
			if (contactList != null && contactList.size() != 0) {
				ArrayList<SelectableItem> newList = new ArrayList<SelectableItem>();
				for (Contact contact : contactList) {
					newList.add(contact);
				}
				putData(Category.CONTACT, newList);
				mTotal++;
			}
		}
	}

	/**
	 * Each entry must be a MediaFolder album; any other type throws ClassCastException and is
	 * skipped. Only albums with depth > 0 that are selected count. For example, an album with
	 * depth 3 and 3 children sends all 3, while depth 2 with 3 children sends only the selected
	 * children.
	 */
	public void addImages(List<SelectableItem> imageList) {
		Category key = Category.IMAGE;
		if (this.mCategoryList.contains(key)) {
			this.mData.remove(key);
			this.mCategoryList.remove(key);
		}

		long totalsize = 0;
		ArrayList<SelectableItem> temp = new ArrayList<SelectableItem>();
		if (imageList != null) {

			for (SelectableItem data : imageList) {
				try {
					MediaFolder album = (MediaFolder) data;

					if (album.depth > 0 && album.isSelected()) {
						List<SelectableItem> list = album.getChildren();
						// every child selected: take the whole album
						if (album.depth == list.size()) {
							temp.addAll(list);
							for (SelectableItem photo : list) {
								totalsize += photo.getSize();
							}
						} else {
							for (SelectableItem photo : list) {
								if (photo.isSelected()) {
									temp.add(photo);
									totalsize += photo.getSize();
								}
							}
						}
					}
				} catch (ClassCastException e) {

				}

			}

		}

		// The size is the sum of the photos actually taken, and it is stored before addData.
		setSize(key, totalsize);
		// The stored order is the reverse of the album and child walk above, and the send follows
		// this order.
		Collections.reverse(temp);
		addData(key, temp);

	}

	/**
	 * Unlike images, the whole list is stored, unselected items included, while the size counts
	 * only selected items. A null list records size 0 and stores no data.
	 */
	public void addVideos(List<SelectableItem> videoList) {
		Category key = Category.VIDEO;
		if (this.mCategoryList.contains(key)) {
			this.mData.remove(key);
			this.mCategoryList.remove(key);
		}

		long totalsize = 0;
		if (videoList != null) {

			for (SelectableItem data : videoList) {
				try {
					if (data.isSelected()) {
						totalsize += data.getSize();
					}
				} catch (ClassCastException e) {

				}

			}
		}

		setSize(key, totalsize);

		if (videoList != null) {
			addData(key, videoList);
		}
	}

	public void addAudios(List<SelectableItem> audioList) {
		Category key = Category.AUDIO;
		if (this.mCategoryList.contains(key)) {
			this.mData.remove(key);
			this.mCategoryList.remove(key);
		}

		long totalsize = 0;
		if (audioList != null) {
			for (SelectableItem data : audioList) {
				try {
					if (data.isSelected()) {
						totalsize += data.getSize();
					}
				} catch (ClassCastException e) {

				}
			}
		}
		setSize(key, totalsize);
		if (audioList != null) {
			addData(key, audioList);
		}
	}

	/**
	 * Also stores the selected size through setSavedSize. When TransferSettings.exported is set,
	 * the category size is recorded as a fixed 1024 instead of the sum.
	 */
	public void addApks(List<SelectableItem> apkList) {
		Category key = Category.APK;
		if (this.mCategoryList.contains(key)) {
			this.mData.remove(key);
			this.mCategoryList.remove(key);
		}
		long totalsize = 0;
		if (apkList != null) {
			for (SelectableItem data : apkList) {
				try {

					if (data.isSelected()) {
						totalsize += data.getSize();
					}
				} catch (ClassCastException e) {

				}

			}
		}
		SendDataCenter.getInstance().setSavedSize(totalsize);
		if (!TransferSettings.getInstance().exported) {

			setSize(key, totalsize);
		} else {
			setSize(key, 1024l);
		}
		if (apkList != null) {

			addData(key, apkList);
		}

	}

	/**
	 * Removes the APK list and its size but leaves mTotal unchanged.
	 */
	public void clearApks() {
		Category key = Category.APK;

		if (this.mCategoryList.contains(key)) {
			this.mData.remove(key);
			this.mCategoryList.remove(key);
		}

		if (this.mCtegorySize.containsKey(key)) {
			this.mCtegorySize.remove(key);
		}

	}

	/**
	 * Works like addContacts: it is skipped if call logs are already listed, and an empty load
	 * adds nothing.
	 */
	public void addCallLogs(Context context) {
		if (!mCategoryList.contains(Category.CALLLOG)) {
			if (DebugFlags.enabled) {
				TransferLog.logWarn("Send", "addCallLog -> " + this);
			}
			DataSource source = TransferFacade.getInstance().getDataSource();

			ArrayList<CallLog2> callLogList = source.loadCallLogs(context);
			if (callLogList != null && callLogList.size() != 0) {
				ArrayList<SelectableItem> newList = new ArrayList<SelectableItem>();
				for (CallLog2 contact : callLogList) {
					newList.add(contact);
				}
				putData(Category.CALLLOG, newList);
				mTotal++;
			}
		}
	}

	public List<SelectableItem> getData(Category category) {
		return mData.get(category);
	}

	/**
	 * Sends nothing itself. It marks the instance prepared, adds stopfileCallback as a connect
	 * listener, and sets sendStarted, which prepareFiles passes to each CleanItem.clean.
	 */
	public void prepareAndSend(final StopFileCallback stopfileCallback,
			TransferController transferController) {
		SendDataCenter.getInstance().setPrepared(true);
		transferController.addConnectListener(stopfileCallback);
		sendStarted = true;
	}

	/**
	 * Writes the buildSendJson output to 360Transfer.json in the export directory, then sends that
	 * file through a new DataSender.
	 */
	public void saveSendList() {
		Context context = AppContext.getContext();
		String json = buildSendJson();

		File file = new File(StorageManager2.getExportDir(),
				"360Transfer.json");
		FileUtils2.writeStringToFile(json, file);

		DataSender sender = new DataSender(context);
		sender.sendFile(file, null);

	}

	/**
	 * This is the only place the request listener is handed over, and saveToDb is its only caller.
	 */
	private void registerRequestReceiver() {
		Context context = AppContext.getContext();
		DataSender sender = new DataSender(context);
		sender.sendCommand(mRequestSendFilesMsgReceiver);
	}

	private void registerSpaceReceiver() {
		Context context = AppContext.getContext();
		TransferController controller = TransferManager.getInstance().getController(context);
		controller.addDeviceListener(mClientSpaceNotEnoughMsgReceiver);
	}

	/**
	 * Turns payload code 105 into handler message 2 and code 106 into message 3, so the space
	 * callbacks reach SendListener on the main looper. Other codes are ignored.
	 */
	private MessageListener mClientSpaceNotEnoughMsgReceiver = new MessageListener() {

		@Override
		public void onMessageReceived(Payload msg) {
			TransferLog.logWarn("ToSendDataCenter",
					"mClientSpaceNotEnoughMsgReceiver onMessageReceived");
			int code = msg.code;
			if (code == 105) {
				handler.sendEmptyMessage(2);
			} else if (code == 106) {
				handler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * Handles only code 102, and only once. mRequestReceived is set before the cast, so later
	 * requests are ignored even if this one was not "requestSendData". One of the reset methods
	 * must clear the flag before another request is accepted.
	 */
	private MessageListener mRequestSendFilesMsgReceiver = new MessageListener() {

		@Override
		public void onMessageReceived(Payload msg) {
			TransferLog.logWarn("ToSendDataCenter",
					"mRequestSendFilesMsgReceiver onMessageReceived");

			if (msg != null && msg.code == 102) {
				if (!mRequestReceived) {
					try {
						mRequestReceived = true;
						String data = (String) msg.data;
						if ("requestSendData".equals(data)) {
							// Message 1 completes autoRunner with 2000. The first poll of
							// mRetryStartSend is then scheduled 500 ms later.
							postPercent(2000l);
							mRetry = 6;

							handler.postDelayed(mRetryStartSend, 500);
							TransferLog.logWarn("ToSendDataCenter",
									"assembleSendList end");
						}

					} catch (ClassCastException cce) {

					}

				}
			}

		}
	};
	/***
	 * 收到发送请求后置为true，防止重复处理；重置时恢复为false
	 */
	private boolean mRequestReceived = false;

	/**
	 * Each run lowers mRetry first. Starting from 6, the first run leaves 5; if smsSelected is set
	 * on any run, the send starts at once. Otherwise the sixth run reaches 0 and starts the send
	 * anyway, about 3 s after the request. smsSelected is cleared on both paths.
	 */
	private Runnable mRetryStartSend = new Runnable() {

		@Override
		public void run() {
			mRetry--;
			if (mRetry <= 0) {
				startSend();
				TransferSettings.getInstance().smsSelected = false;
			} else {
				if (TransferSettings.getInstance().smsSelected) {
					startSend();

					TransferSettings.getInstance().smsSelected = false;

				} else {
					handler.postDelayed(this, 500);
				}
			}
		}
	};
	/**
	 * Kept so that cancelSend and resetOnExit can reach the sender of the latest startSend. Each
	 * startSend replaces it.
	 */
	private DataSender sender = null;

	/**
	 * updateCounts runs first because mData is cleared below. mTotalSize is captured here as the
	 * base for the percentage in sendCallback.onProgress.
	 */
	private void startSend() {
		updateCounts();

		mTotalSize = getTotalSize();
		SpeedMeter.getInstance().setTotal(mTotalSize);
		Context context = AppContext.getContext();
		sender = new DataSender(context);
		// The loop walks a clone because removeCategory changes mCategoryList during it; iterating
		// the original list while it is modified would throw ConcurrentModificationException.
		ArrayList<Category> newCategoryList = (ArrayList<Category>) mCategoryList
				.clone();
		if (newCategoryList != null && newCategoryList.size() > 0) {
			for (Category category : newCategoryList) {
				List<SelectableItem> list = mData.get(category);
				if (!TransferSettings.getInstance().notifyEnabled
						&& Category.DOCUMENT == category) {
					// When notifications are off, documents are dropped from the send, and
					// removeCategory also takes one off mTotal.
					removeCategory(category);

					continue;
				}

				sender.addFiles(category, list);
			}
			mData.clear(); // *clear when file prepared
		}

		collectMemory();
		StorageManager2.clearSeen();
		sender.setListener(sendCallback);

		sender.sendFiles();
	}

	/**
	 * Does nothing before the first startSend.
	 */
	public void cancelSend() {
		if (sender != null) {
			sender.cancelSend();
		}
	}

	/**
	 * Order: record the resend database, write and send the list file, then start listening for
	 * the peer's send request.
	 */
	private void saveToDb(Context context) {
		recordResend(context);
		saveSendList();
		registerRequestReceiver();
	}

	/** The resend record: what this send holds, per file and per category. */
	private void recordResend(Context context) {
		ResendDatabase dir = ResendDatabase.getInstance(context);
		// clearAll runs before the inserts, so the database holds only the current selection.
		// Insert failures are only logged.
		dir.open();
		dir.clearAll();
		ArrayList<Category> categoryList = mCategoryList;
		TransferLog.logInfo("insertBySql", " start**********");
		boolean result = dir.retryInsert(mData, categoryList);
		TransferLog.logInfo("insertBySql ", "create failedList DB result is : "
				+ result);
		TransferLog.logInfo("insertBySql", " end**********");
		result = dir.insertCategoryCounts(mData, categoryList);
		if (!result) {
			TransferLog
					.logInfo("insertBySql", "insertAllFileCount failed end**********");
		}
	}

	public void saveFileList(Context context) {
		saveToDb(context);
	}

	public void prepareSend(Context context) {
		// The counts are taken and the resend record is made when the send starts, so a peer lost
		// before its request still shows, and leaves to resend, what was not sent.
		updateCounts();
		recordResend(context);
		registerSpaceReceiver();
		// The callback is empty, so nothing happens when cleaning finishes.
		DoneCallback callback = new DoneCallback() {

			@Override
			public void onDone() {

			}
		};
		prepareFiles(context, callback);
	}

	/**
	 * Items from taskCenter. prepareFiles uses an empty list when getItems returns null.
	 */
	private ArrayList<CleanItemList.CleanItem> mTaskList = null;
	/**
	 * prepareAndSend is the only place that sets this, and nothing in this class sets it back to
	 * false.
	 */
	private boolean sendStarted = false;
	private CleanItemList taskCenter = new CleanItemList();

	interface DoneCallback {

		void onDone();
	}

	/**
	 * Adds every item's size to prepareTime without resetting it first. For example, items of 3
	 * and 4 raise prepareTime by 7. The summary goes out as payload code 100, and once it is sent
	 * prepareCallback starts the progress timer. The items are then cleaned on a new thread.
	 */
	public void prepareFiles(final Context context, final DoneCallback callback) {
		mTaskList = taskCenter.getItems();
		if (mTaskList == null) {
			mTaskList = new ArrayList<CleanItemList.CleanItem>();
		}

		for (CleanItemList.CleanItem item : mTaskList) {
			prepareTime += item.getSize();
		}
		String content = buildSummaryJson();
		if (!TextUtils.isEmpty(content)) {
			Payload msg = new Payload(100, content);
			DataSender sender = new DataSender(context);
			sender.sendMessage(msg, prepareCallback);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Looper.prepare gives the thread a looper for the clean calls. Looper.loop then
				// keeps the thread running after the items are cleaned.
				Looper.prepare();

				for (CleanItemList.CleanItem item : mTaskList) {
					item.clean(context, sendStarted);
				}
				if (callback != null) {
					callback.onDone();
				}

				Looper.loop();
			}
		}).start();

	}

	/**
	 * Message 0 carries the time as a boxed Long, and the handler casts it back to start the
	 * autoRunner timer.
	 */
	private void postProgress(long time) {
		Message msg = new Message();
		msg.obj = time;
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/**
	 * Message 1 carries the percent as a boxed Long for autoRunner.complete.
	 */
	private void postPercent(long percent) {
		Message msg = new Message();
		msg.obj = percent;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Produces an object with prepareTime and totalSize only.
	 */
	private String buildSummaryJson() {
		JSONObject json = new JSONObject();
		json.put("prepareTime", Long.valueOf(prepareTime));
		json.put("totalSize", Long.valueOf(getTotalSize()));
		return json.toJSONString();
	}

	/**
	 * SMS takes its count from the first item's getSize, so an item whose getSize is 120 records
	 * 120. Documents are skipped when notifications are off. Entries for categories no longer
	 * listed are kept, because the map is never cleared here.
	 */
	private void updateCounts() {
		for (Category category : mCategoryList) {
			List<SelectableItem> list = mData.get(category);
			if (Category.SMS == category) {
				if (list != null && list.size() > 0) {
					mEachCatCount.put(category, (int) list.get(0).getSize());
				} else {
					mEachCatCount.put(category, 0);
				}
				continue;
			}
			if (!TransferSettings.getInstance().notifyEnabled
					&& Category.DOCUMENT == category) {
				continue;
			}
			mEachCatCount.put(category, list == null ? 0 : list.size());
		}
	}

	public int getCount(Category category) {
		Integer count = mEachCatCount.get(category);
		return count == null ? 0 : count.intValue();
	}

	/**
	 * For CALLLOG, CONTACT and SMS the given count is ignored and the expected count from getCount
	 * is stored instead, so these categories always report a full send.
	 */
	public void setCount(Category category, int count) {
		if (mEachCatSentCount.containsKey(category)) {
			mEachCatSentCount.remove(category);
		}

		int sentCount = count;
		if (category == Category.CALLLOG || category == Category.CONTACT
				|| category == Category.SMS) {
			sentCount = getCount(category);
		}

		mEachCatSentCount.put(category, sentCount);
	}

	public int getSentCount(Category category) {
		Integer count = mEachCatSentCount.get(category);
		return count == null ? 0 : count.intValue();
	}

	public void setSize(Category category, long size) {

		if (DebugFlags.enabled) {
			TransferLog.logWarn("Send", "Save file size =>" + size + "("
					+ category.toString() + ")");
		}
		if (mCtegorySize.containsKey(category)) {
			mCtegorySize.remove(category);
		}

		mCtegorySize.put(category, size);

	}

	/**
	 * A category with no stored size gives 0.
	 */
	public long getSize(Category category) {
		Long size = mCtegorySize.get(category);
		if (DebugFlags.enabled) {
			TransferLog.logWarn("Send", "get Send size ->" + category + " ["
					+ size + "]");
		}
		return size == null ? 0L : size.longValue();
	}

	/***
	 * 断开连接后只需要清空掉很少数据，其他都保留着的。
	 */
	public void resetOnExit() {
		clearing = true;
		mTime = 0;
		mTotal = 0;
		mData.clear();
		mCategoryList.clear();
		AppSettings.getInstance().clearCache();
		prepareTime = 0;
		mCtegorySize.clear();

		mRequestReceived = false;
		if (sender != null) {
			sender.clearData();
		}
		mTotalSize = 0;
		clearing = false;
	}

	/**
	 * Goes further than resetOnExit: it also clears both count maps, SpeedMeter and
	 * RecoverManager2. It does not touch sender or mTotalSize.
	 */
	public void resetAll() {
		clearing = true;
		mTime = 0;
		mTotal = 0;
		mData.clear();
		mCategoryList.clear();
		mEachCatCount.clear();
		mEachCatSentCount.clear();
		SpeedMeter.getInstance().reset();
		AppSettings.getInstance().clearCache();
		prepareTime = 0;
		mCtegorySize.clear();
		RecoverManager2.getInstance().clearAll();
		mRequestReceived = false;
		clearing = false;
	}

	/**
	 * Clears only the timers and the request flag, so another code 102 request will be accepted.
	 */
	public void resetTimes() {
		clearing = true;
		mTime = 0;
		prepareTime = 0;
		mRequestReceived = false;
		clearing = false;
	}

	/**
	 * Clears the same data as resetAll and also mCount, but it does not set clearing or reset
	 * SpeedMeter and the AppSettings cache.
	 */
	public void resetState() {
		mTime = 0;
		mTotal = 0;
		mData.clear();
		mCategoryList.clear();
		mCount = 0;
		mEachCatCount.clear();
		mEachCatSentCount.clear();
		prepareTime = 0;
		mCtegorySize.clear();
		RecoverManager2.getInstance().clearAll();
		mRequestReceived = false;
	}

	public void setListener(SendListener listener) {
		mListener = listener;
	}

	/**
	 * In onProgress, transferred and total are the percentage and the scale (100 or 115), not item
	 * counts.
	 */
	public interface SendListener {
		void onProgress(int transferred, int total, long present, long total2,
				long leftTime, String speed);

		void onFileSent(NioUserInfo user, NioFileInfo file, Category category,
				int index2, float speed, long time);

		void onCategoryDone(Category category);

		void onCompleted();

		void onClientExit();

		void onSpaceNotEnough();

		void onSpaceAvailable();
	}

	private int mSendMode = 0;

	public void setSendMode(int mode) {
		mSendMode = mode;
	}

	/**
	 * Set to true only while resetOnExit, resetAll or resetTimes runs.
	 */
	public boolean clearing = false;
	private int mCategoryCount = 0;
	
	/**
	 * Builds one object per non-empty category holding category, count, size, root and info, plus
	 * groups for contacts and flash for APKs when TransferSettings is ready. Documents are skipped
	 * when notifications are off.
	 */
	private String buildSendJson() {
		String json = "";
		mCategoryCount = 0;
		JSONArray array = new JSONArray();
		for (Category category : mCategoryList) {
			if (!TransferSettings.getInstance().notifyEnabled
					&& Category.DOCUMENT == category) {
				continue;
			}
			List<SelectableItem> list = mData.get(category);
			// When callLogSelected is false, the wallpaper entry is removed from the stored OTHER
			// list itself, so it also leaves mData. The break straight after the removal stops the
			// loop before its iterator is used again.
			if (!TransferSettings.getInstance().callLogSelected
					&& Category.OTHER == category) {
				String wallpaperPath = StorageManager2.getWallpaperFile()
						.toString();
				for (SelectableItem remove2 : list) {
					if (remove2.getPath().equals(wallpaperPath)) {
						list.remove(remove2);
						break;
					}
				}

			}

			if (list == null || list.size() == 0) {
				continue;
			}
			JSONObject object = new JSONObject();
			object.put("category", category.toString());
			if(category==Category.SMS){
				object.put("count", (int)list.get(0).getSize());
				mCategoryCount++;
			}else{
				// mCategoryCount counts CONTACT and CALLLOG as one each, adds nothing for UNKNOWN,
				// and adds the full list size for every other category.
				if (category==Category.CONTACT
						|| category==Category.CALLLOG) {
					mCategoryCount++;
				}else if (category==Category.UNKNOWN) {
				}
				else{
					mCategoryCount+=list.size();
				}
				int count=0;
				count=list.size();
				
				if(TransferSettings.getInstance().isReady()){
					if(Category.APK==category){
						object.put("flash",true);
					}
				}
				object.put("count", list.size());
			}
			
			
			// Builds the JSON array text by hand while size counts down. The first group gets "[",
			// every group but the last gets ",", and the last gets "]". Three groups a, b, c give
			// "[a,b,c]". The result is stored as a string value, not as a nested array.
			if (category == Category.CONTACT) {
				StringBuffer sb = new StringBuffer();
				if (groups != null && groups.size() > 0) {
					int size = groups.size();

					for (ContactDetails contactGroup : groups) {
						String itemJson = contactGroup.toJSONString();
						size--;
						if (!TextUtils.isEmpty(itemJson)) {

							if (size == groups.size() - 1) {
								itemJson = "["
										+ itemJson;
							}

							if (size > 0) {
								itemJson = itemJson
										+ ",";
							}
							if (size == 0) {
								itemJson = itemJson
										+ "]";
							}
						}

						sb.append(itemJson);
					}

				}
				object.put("groups", sb.toString());
			}
			long currentCatSize = getSize(category);
			object.put("size", currentCatSize);
			object.put("root", SdCardUtils.getStorageRootPath());
			JSONArray jsonArray = buildInfo(category, list);
			object.put("info", jsonArray);
			array.add(object);
		}
		json = array.toJSONString();
		return json;
	}

	/**
	 * Only OTHER and APK items produce entries, each converted by its own class's JSON method.
	 * Every other category gives an empty array.
	 */
	private JSONArray buildInfo(Category category, List<SelectableItem> list) {
        JSONArray array = new JSONArray();
        for (SelectableItem category2 : list) {
            JSONObject object = null;
            switch (category) {
                case OTHER:
                    object = ((SelectableFile) category2).toJson();
                    break;
                case APK:
                    object = ((AppInfo2) category2).toJSONObject();
                    break;
                default:
                    break;
            }
            if (object != null) {
                array.add(object);
            }
        }
        return array;
    }

	/**
	 * Skips null and UNKNOWN categories and those with no list, which after startSend means all of
	 * them. index counts only the added items. offset is the list size, or the first item's
	 * getSize for SMS. Duplicates are judged by TransferFileInfo.equals.
	 */
	public ArrayList<TransferFileInfo> getCategoryInfos() {
		ArrayList<TransferFileInfo> infos = new ArrayList<TransferFileInfo>();
		int count = 0;
		for (Category category : mCategoryList) {
			if (category == null || category == Category.UNKNOWN) {
				continue;
			}
			TransferFileInfo item = new TransferFileInfo();
			item.index = count;
			item.category = category;
			List<SelectableItem> categorys = mData.get(category);
			if (categorys != null && categorys.size() > 0) {
				if (category == Category.SMS) {
					item.offset = mData.get(category).get(0).getSize();
				} else {
					item.offset = mData.get(category).size();
				}

				if (!infos.contains(item)) {
					infos.add(item);
					count++;
				}
			}
		}
		return infos;
	}

	

	/**
	 * Sums the stored sizes of the listed categories; for example, IMAGE 5000 plus an exported APK
	 * at 1024 gives 6024. An exception ends the loop and returns the partial sum.
	 */
	public long getTotalSize() {

		long size = 0;

		try {
			for (Category category : mCategoryList) {
				size += getSize(category);
			}
			if (DebugFlags.enabled) {
				TransferLog.logWarn("Send", "getTotalSize ->>>" + size);
			}
		} catch (Exception e) {
		}

		return (long) size;

	}

	/**
	 * Runs before sendFiles. It clears the AppSettings cache and asks the runtime for a garbage
	 * collection.
	 */
	private void collectMemory() {
		AppSettings.getInstance().clearCache();
		System.gc();
	}

	/**
	 * Starts the progress timer only when there was preparation work (prepareTime > 0) once the
	 * summary payload has been sent.
	 */
	private SendMessageCallback prepareCallback = new SendMessageCallback() {

		@Override
		public void onMessageSent() {
			if (prepareTime > 0) {
				postProgress(prepareTime);

			}

		}
	};

	/**
	 * Bound to the main looper so that listener and autoRunner calls run there. Message 0 starts
	 * the timer, message 1 completes it, and messages 2 and 3 report the space state.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				long preTime = (Long) msg.obj;

				autoRunner.setListener(autoRunCallback);
				autoRunner.startTimer(preTime, 15);
				break;
			case 1:
				long percent = (Long) msg.obj;
				autoRunner.complete(percent);
				break;
			case 2:
				if (mListener != null) {

					mListener.onSpaceNotEnough();

				}
				break;
			case 3:
				if (mListener != null) {
					mListener.onSpaceAvailable();
				}
				break;
			}

		}
	};

	/**
	 * Bridges DataSender events to mListener and does nothing when no listener is set. onSendEnd
	 * calls resetOnExit before onCompleted.
	 */
	private DataSender.SendListener sendCallback = new DataSender.SendListener() {
		@Override
		public void onProgress(long total, long present, long leftTime,
				String speed) {
			// The percentage is worked out in float. For example, 50 of 200 gives 25. When
			// prepareTime > 0 it becomes 40 out of a scale of 115.
			int value = (int) ((float) total / mTotalSize * 100);
			int max = 100;
			if (prepareTime > 0) {
				value += 15;
				max = 115;

			}

			if (mListener != null) {
				mListener.onProgress(value, max, total, present, leftTime,
						speed);

			}
		}



		@Override
		public void onBeginSendFile(final NioUserInfo client, final NioFileInfo item,
				final Category category, final int index, final float leftTime,
				final long speed) {

			if (mListener != null) {
				mListener.onFileSent(client, item, category, index, leftTime,
						speed);
			}

		}

		@Override
		public void onSendEnd() {
			resetOnExit();
			if (mListener != null) {

				mListener.onCompleted();

			}
		}

		@Override
		public void onClientExit() {
			if (mListener != null) {
				TransferLog.logInfo("ToSendDataCenter", "[onSendClientExit]");

				mListener.onClientExit();
			}
		}

		@Override
		public void onFileCategory(final Category category) {
			if (mListener != null) {

				mListener.onCategoryDone(category);

			}
		}
	};

	/**
	 * Runs a progress timer during preparation. Handler message 0 starts it and message 1
	 * completes it.
	 */
	private ProgressTracker autoRunner = new ProgressTracker();

	/**
	 * onReady captures the total size once. onStarted and onProgress then report the percentage
	 * against 100 or 115, with zero byte values, blocksToUnits of that size, and an empty speed.
	 */
	private ProgressTracker.ProgressListener autoRunCallback = new ProgressTracker.ProgressListener() {

		long mAllFile = 0;

		@Override
		public void onReady() {
			mAllFile = getTotalSize();
		}

		@Override
		public void onStarted(long percent) {
			if (mListener != null) {

				int max = 100;
				if (prepareTime > 0) {


					max = 115;

				}
				mListener.onProgress((int) percent, max, 0, 0, CommonUtils
						.blocksToUnits(mAllFile), "");

			}
		}

		@Override
		public void onProgress(long percent) {
			if (mListener != null) {
				int max = 100;
				if (prepareTime > 0) {
					max = 115;

				}

				if (DebugFlags.enabled) {
					TransferLog.logWarn("Send", "OnAutoRunPercent=>" + percent
							+ "/" + max + "[totalSize=" + mAllFile);
				}

				mListener.onProgress((int) percent, max, 0, 0, CommonUtils
						.blocksToUnits(mAllFile), "");

			}
		}

	};
	/**
	 * The summed CleanItem sizes from prepareFiles. The summary sends this value, it serves as the
	 * timer duration, and any value above 0 switches the progress scale to 115.
	 */
	private long prepareTime = 0;
	public int pendingCount = 0;
}
