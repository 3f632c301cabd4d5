/*
 * Reads the device's contacts, groups and their data rows into Contact objects, and turns incoming
 * Contact objects into ContentProviderOperation inserts against the contacts provider.
 * queryContacts runs three queries in order (aggregate contacts, non-deleted raw contacts, then
 * every Data row) and hands each Data row to a reader chosen by its MIME type. insertContact and
 * updateContact append to one shared operation list and record, per contact, where to find its raw
 * contact id; getContactIds turns that bookkeeping into contact ids after the batch runs and
 * empties all three collections. deleteGroups builds the incoming-to-local group id map that
 * insertContact later uses for memberships, so it has to run before contacts are inserted for
 * memberships to be written.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beltaza.TransferLog;
import beltaza.GzipUtils;
import beltaza.AudioStats;
import beltaza.CommonUtils;
import beltaza.CacheMap;
import beltaza.AppContext;
import beltaza.DebugFlags;
import beltaza.RawContactUtils;
import beltaza.ContactAccessor;
import beltaza.Address;
import beltaza.Company;
import beltaza.Contact;
import beltaza.EmailEntry;
import beltaza.Event;
import beltaza.ContactDetails;
import beltaza.GroupMembership;
import beltaza.Im;
import beltaza.Nickname;
import beltaza.Note;
import beltaza.ContactDataItem;
import beltaza.Photo;
import beltaza.Sip;
import beltaza.Website;

/**
 * Reads contacts through ContactsContract and queues writes into one batch. insertContact and
 * updateContact only queue operations; getContactIds applies them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactAccessorSdk5 extends ContactAccessor {
	private static final boolean debug = DebugFlags.DEBUG;

	private static final int nameTypeHash = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
			.hashCode();

	private static final int organizationTypeHash = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
			.hashCode();

	private static final int phoneTypeHash = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.hashCode();

	private static final int emailTypeHash = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.hashCode();

	private static final int postalTypeHash = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
			.hashCode();

	private static final int groupTypeHash = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
			.hashCode();

	private static final int websiteTypeHash = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.hashCode();

	private static final int noteTypeHash = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.hashCode();

	private static final int imTypeHash = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.hashCode();

	private static final int nicknameTypeHash = ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.hashCode();

	private static final int sipTypeHash = ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.hashCode();

	private static final int eventTypeHash = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.hashCode();

	/**
	 * Starts as an empty map, so insertContact writes no group memberships until deleteGroups or
	 * setGroupIds supplies entries. Both keys and values are strings, so lookups must use the same
	 * decimal text on both sides.
	 */
	private CacheMap<String, String> groupIds = new CacheMap<String, String>();

	/**
	 * Set once in the constructor from the device model and read only by insertContact when it
	 * fills the name row.
	 */
	private boolean isGalaxyS = false;

	/**
	 * Holds the pending operations for one applyBatch call. Back references point at positions in
	 * this list, so entries are only appended until the batch is applied or cleared.
	 */
	private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

	/**
	 * For every contact queued in this batch, in queue order, this holds either the operation
	 * index of its RawContacts insert (insert path) or its existing raw contact id (update path).
	 * getContactIds walks it in step with the batch results.
	 */
	private final ArrayList<Integer> rawContactIndexes = new ArrayList<Integer>();

	/**
	 * Holds the positions in rawContactIndexes whose value is an existing raw contact id rather
	 * than an operation index. Example: insert A at op 0, update B with raw id 77, then insert C
	 * at op 9 gives rawContactIndexes [0, 77, 9] and existingIndexes {1}. All three collections
	 * are cleared together so the positions never drift.
	 */
	private final Set<Integer> existingIndexes = new HashSet<Integer>();

	/**
	 * The queries in this class use their own local cursors and close them in finally blocks.
	 * release() closes this field when something has set it.
	 */
	Cursor cursor = null;

	public ContactAccessorSdk5() {
		// Compares the model name case-insensitively and exactly. A match makes insertContact
		// write only the display name in the name row.
		isGalaxyS = Build.MODEL.equalsIgnoreCase("GT-I9000");
	}

	/**
	 * Keys are incoming group ids and values are local group row ids, both as strings.
	 */
	public void setGroupIds(CacheMap<String, String> groupIds) {
		// Stores the caller's map itself, not a copy, so later changes to that map are seen by
		// insertContact. Passing null also turns membership writing off, because insertContact
		// checks for null before it reads the map.
		this.groupIds = groupIds;
	}

	/**
	 * Returns the live pending list, not a copy, so later inserts still append to it.
	 */
	@Override
	public ArrayList<ContentProviderOperation> buildBatchOperations() {
		return operations;
	}

	@Override
	public void release() {
		// Closes the shared cursor field if set. The field is nulled afterwards, so a second call
		// does nothing.
		if (cursor != null)
			cursor.close();
		cursor = null;
	}

	/**
	 * Returns one Contact per raw contact that survives the account filters, not one per
	 * aggregate. For example, aggregate 10 with raw contacts 101 and 102 yields two Contacts, both
	 * with id 10 and with defaultRawId 101 and 102, and each one collects only the Data rows of
	 * its own raw contact. verifyPhotos decides whether photo blobs are read. If every query
	 * returns null, the result is an empty list.
	 */
	@Override
	public ArrayList<Contact> queryContacts(ContentResolver resolver, String accountName, boolean verifyPhotos) {
		ArrayList<Contact> ret = new ArrayList<Contact>();

		// contactMap is keyed by aggregate contact id and personMap by raw contact id. personMap
		// holds the same objects that go into ret, so the Data pass fills the returned contacts in
		// place.
		final CacheMap<Long, Contact> contactMap = new CacheMap<Long, Contact>();
		final CacheMap<Long, Contact> personMap = new CacheMap<Long, Contact>();

		// The loop below reads these columns by position, so _ID must stay first and DISPLAY_NAME
		// second.
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID }, null, null, null);
		try {
			// A null cursor leaves contactMap empty. Every raw contact then takes the branch with
			// no aggregate row and gets its id straight from CONTACT_ID.
			while (c != null && c.moveToNext()) {
				Contact contact = new Contact();
				long id = c.getLong(0);
				contact.setId(id);
				contact.setDisplayName(c.getString(1));
				contactMap.put(id, contact);
			}
		} finally {
			if (c != null)
				c.close();
		}

		// Only rows with DELETED=0 are returned, so raw contacts marked for deletion never produce
		// a Contact. Apart from position 1, which is read as CONTACT_ID below, every column is
		// found by name.
		c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID,
				ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_NAME,
				ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.STARRED,
				ContactsContract.RawContacts.CUSTOM_RINGTONE, ContactsContract.RawContacts.TIMES_CONTACTED,
				ContactsContract.RawContacts.LAST_TIME_CONTACTED, }, ContactsContract.RawContacts.DELETED + "=0", null,
				null);
		try {
			if (c != null) {
				int columnIndex = c.getColumnIndex(ContactsContract.RawContacts._ID);
				int columnIndex_contact = c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
				int columnIndex_account_name = c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME);
				int columnIndex_account_type = c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
				int columnIndex_account_starred = c.getColumnIndex(ContactsContract.RawContacts.STARRED);
				int columnIndex_account_ringtone = c.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE);
				int columnIndex_account_times_contacted = c
						.getColumnIndex(ContactsContract.RawContacts.TIMES_CONTACTED);
				int columnIndex_account_last_time_contacted = c
						.getColumnIndex(ContactsContract.RawContacts.LAST_TIME_CONTACTED);

				// DISPLAY_NAME_PRIMARY is looked up only on API level 11 and above. Below that the
				// index stays -1, and the raw contact keeps the aggregate's display name or has
				// none at all.
				int columnIndex_account_display_name = -1;
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					columnIndex_account_display_name = c.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);
				}

				while (c.moveToNext()) {
					// CONTACT_ID is the second projected column, so this is the aggregate contact
					// id.
					long id = c.getLong(1);

					// A miss here means the raw contact's aggregate was not returned by the first
					// query.
					Contact contact = contactMap.get(id);
					Contact rawContact = null;
					// When the aggregate row exists, the raw contact inherits its id and display
					// name. Otherwise the id comes from the CONTACT_ID column.
					if (contact != null) {
						rawContact = new Contact();
						rawContact.setId(contact.getId());
						rawContact.setDisplayName(contact.getDisplayName());

						if (columnIndex_account_display_name >= 0) {
							String rawDisplayName = c.getString(columnIndex_account_display_name);
							if (rawDisplayName != null && rawDisplayName.length() > 0) {
								rawContact.setDisplayName(c.getString(columnIndex_account_display_name));
							}
						}

						// The counter goes up for every raw contact of a known aggregate before
						// any filtering. The decrements in the ignored-account and
						// account-mismatch branches cancel it, so the net count equals the raw
						// contacts kept in ret. The branch without an aggregate row increments
						// only when it adds, so the two paths reach the same total.
						AudioStats.increment(EraseListView.EraseItemCategory.Contact);

					} else {
						rawContact = new Contact();

						// Without an aggregate row the id still comes from CONTACT_ID, so contacts
						// from both branches carry the aggregate id in the same field.
						if (columnIndex_contact >= 0) {
							rawContact.setId(c.getLong(columnIndex_contact));
						}

						if (columnIndex_account_display_name >= 0) {
							String rawDisplayName = c.getString(columnIndex_account_display_name);
							if (rawDisplayName != null && rawDisplayName.length() > 0) {
								rawContact.setDisplayName(c.getString(columnIndex_account_display_name));
							}
						}

					}
					// defaultRawId is the key personMap uses below, and it is the raw contact id
					// that updateContact later writes data rows against when this Contact is
					// passed as match.
					if (columnIndex >= 0) {
						rawContact.setDefaultRawId(c.getLong(columnIndex));
					}

					if (columnIndex_account_name >= 0) {
						rawContact.setAccountName(c.getString(columnIndex_account_name));
					}

					if (columnIndex_account_type >= 0) {
						rawContact.setAccountType(c.getString(columnIndex_account_type));
					}

					if (columnIndex_account_starred >= 0) {
						rawContact.setStarred(c.getInt(columnIndex_account_starred));
					}

					if (columnIndex_account_times_contacted >= 0) {
						rawContact.setTimesContacted(c.getInt(columnIndex_account_times_contacted));
					}

					if (columnIndex_account_last_time_contacted >= 0) {
						rawContact.setLastTimeContacted(c.getInt(columnIndex_account_last_time_contacted));
					}

					if (columnIndex_account_ringtone >= 0) {
						rawContact.setCustomRingtone(c.getString(columnIndex_account_ringtone));
					}

					// The name and the type are each tested against the ignored list on their own,
					// so a match in either one drops the row.
					String account = c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
					String account_type = c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

					// 过滤QQ，微信，微博，WHATSAPPT等的账户
					if (isIgnoredAccount(account) || isIgnoredAccount(account_type)) {
						if (contact != null) {
							AudioStats.decrement(EraseListView.EraseItemCategory.Contact);
						}
						continue;
					}

					// A raw contact of a known aggregate is added and then removed again if its
					// account differs, with the counter undone. A raw contact without an aggregate
					// row is only added when the account filter passes.
					if (contact != null) {
						ret.add(rawContact);
						if (accountName != null && !TextUtils.equals(accountName, rawContact.getAccountName())) {
							if (DebugFlags.DEBUG) {
								TransferLog.logInfo("ACCOUNT", "account 为空联系人忽略");
							}
							ret.remove(rawContact);
							AudioStats.decrement(EraseListView.EraseItemCategory.Contact);
						}
					} else if (accountName == null || TextUtils.equals(accountName, rawContact.getAccountName())) {
						ret.add(rawContact);
						AudioStats.increment(EraseListView.EraseItemCategory.Contact);
					}
					// Every raw contact that passed the ignored-account check goes into personMap,
					// including ones dropped by the account filter, so their Data rows are still
					// read.
					personMap.put(rawContact.getDefaultRawId(), rawContact);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}

		try {
			// All columns of every Data row are fetched. Rows whose raw contact is not in
			// personMap are ignored.
			c = resolver.query(ContactsContract.Data.CONTENT_URI, null, null, null, null);
			if (c != null) {
				int columnIndexType = c.getColumnIndex(ContactsContract.Data.MIMETYPE);
				int columnIndexRow = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
				// Data rows come back in provider order, so the items in each list keep that
				// order. Rows whose MIME type has no reader, and photo rows when verifyPhotos is
				// false, are skipped without any effect.
				while (c.moveToNext()) {
					// The lookup goes by raw contact id. Rows of raw contacts that were deleted or
					// in an ignored account find nothing, because those were never put in
					// personMap.
					Contact contact = personMap.get(c.getLong(columnIndexRow));
					if (contact != null) {
						String mime = c.getString(columnIndexType);
						if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime))
							readPhone(c, contact);
						else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
							readName(c, contact);
						} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime))
							readEmail(c, contact);
						else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime))
							readPostal(c, contact);
						else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime))
							readOrganization(c, contact);
						else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime))
							readWebsite(c, contact);
						else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime))
							readIm(c, contact);
						else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime))
							readEvent(c, contact);
						else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
							readNote(c, contact);
						} else if (verifyPhotos && ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
							readPhoto(c, contact);
						} else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
							readNickname(c, contact);
						} else if (ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mime)) {
							readSip(c, contact);
						} else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
							readGroupMembership(c, contact);
						}
					}
				}
			}
		} finally {
			if (c != null)
				c.close();
		}

		// Contacts dropped by the accountName filter are still in personMap and have had their
		// data read, but they are not in this list.
		return ret;
	}

	/**
	 * Does a case-insensitive substring check on an account name or type. A null or empty value
	 * never matches.
	 */
	private boolean isIgnoredAccount(String account) {
		if (!TextUtils.isEmpty(account)) {
			// The match is a plain substring test after lowercasing. For example, an account type
			// of "com.whatsapp" matches, and so does any longer value that contains that text.
			String lowerCaseAccount = account.toLowerCase();
			if (lowerCaseAccount.contains(".weibo") || lowerCaseAccount.contains("com.tencent.mm.account")
					|| lowerCaseAccount.contains("com.tencent.mobileqq.account")
					|| lowerCaseAccount.contains("com.whatsapp")) {
				if (DebugFlags.DEBUG) {
					TransferLog.logWarn("ACCOUNT", "QQ WEIXIN WHATSAPP 联系人忽略");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows the Phone column layout: DATA1 is the number, DATA2 the type and DATA3 the label.
	 * Each reader appends to the contact's list and creates the list on the first item.
	 */
	private void readPhone(Cursor c, Contact contact) {
		ContactDataItem item = new ContactDataItem();

		int index = c.getColumnIndex(ContactsContract.Data.DATA1);
		int type = c.getColumnIndex(ContactsContract.Data.DATA2);
		int primary = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
		int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
		int label_index = c.getColumnIndex(ContactsContract.Data.DATA3);

		// The column indexes come from the Data cursor queried with a null projection, so every
		// Data column is present. They are looked up again for each row.
		item.setId(c.getLong(idIndex));
		item.setNumber(c.getString(index));
		item.setType((int) c.getInt(type));
		item.setPrimary(c.getInt(primary));
		item.setLabel(c.getString(label_index));

		// Each list-valued reader below follows this pattern: it reuses the contact's list if
		// there is one, and otherwise creates a list, adds the item and stores it.
		List<ContactDataItem> phones = contact.getPhoneNumbers();
		if (phones == null) {
			phones = new ArrayList<ContactDataItem>();
			phones.add(item);
			contact.setPhoneNumbers(phones);
		} else {
			phones.add(item);
		}
	}

	/**
	 * The DATAn meanings follow StructuredName: 2 is given, 3 family, 4 prefix, 5 middle, 6
	 * suffix, and 7 to 9 are phonetic given, middle and family. Each call overwrites the name
	 * fields, so when a raw contact has several name rows the last one read wins.
	 */
	private void readName(Cursor c, Contact contact) {
		int familyName = c.getColumnIndex(ContactsContract.Data.DATA3);
		int givenName = c.getColumnIndex(ContactsContract.Data.DATA2);
		int middleName = c.getColumnIndex(ContactsContract.Data.DATA5);
		int prefixName = c.getColumnIndex(ContactsContract.Data.DATA4);
		int suffixName = c.getColumnIndex(ContactsContract.Data.DATA6);

		int phoneticLastName = c.getColumnIndex(ContactsContract.Data.DATA9);
		int phoneticFirstName = c.getColumnIndex(ContactsContract.Data.DATA7);
		int phoneticMiddleName = c.getColumnIndex(ContactsContract.Data.DATA8);

		contact.setLastName(c.getString(familyName));
		contact.setFirstName(c.getString(givenName));
		contact.setMiddleName(c.getString(middleName));
		contact.setPrefix(c.getString(prefixName));
		contact.setSuffix(c.getString(suffixName));
		contact.setPhoneticLastName(c.getString(phoneticLastName));
		contact.setPhoneticFirstName(c.getString(phoneticFirstName));
		contact.setPhoneticMiddleName(c.getString(phoneticMiddleName));
	}

	/**
	 * Email rows use the same DATA1 to DATA3 layout as phones: address, type and label, plus
	 * IS_PRIMARY and the row _ID.
	 */
	private void readEmail(Cursor c, Contact contact) {
		EmailEntry item = new EmailEntry();

		int index = c.getColumnIndex(ContactsContract.Data.DATA1);
		int type = c.getColumnIndex(ContactsContract.Data.DATA2);
		int primary = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
		int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
		int label_index = c.getColumnIndex(ContactsContract.Data.DATA3);

		item.setId(c.getLong(idIndex));
		item.setAddress(c.getString(index));
		item.setType(c.getInt(type));
		item.setPrimary(c.getInt(primary));
		item.setLabel(c.getString(label_index));

		List<EmailEntry> emails = contact.getEmails();
		if (emails == null) {
			emails = new ArrayList<EmailEntry>();
			emails.add(item);
			contact.setEmails(emails);
		} else {
			emails.add(item);
		}
	}

	/**
	 * SIP addresses use the same DATA1 to DATA3 layout as email, so the same columns are read.
	 */
	private void readSip(Cursor c, Contact contact) {
		Sip item = new Sip();

		int index = c.getColumnIndex(ContactsContract.Data.DATA1);
		int type = c.getColumnIndex(ContactsContract.Data.DATA2);
		int primary = c.getColumnIndex(ContactsContract.Data.IS_PRIMARY);
		int idIndex = c.getColumnIndex(ContactsContract.Data._ID);
		int label_index = c.getColumnIndex(ContactsContract.Data.DATA3);

		item.setId(c.getLong(idIndex));
		item.setAddress(c.getString(index));
		item.setType(c.getInt(type));
		item.setPrimary(c.getInt(primary));
		item.setLabel(c.getString(label_index));

		List<Sip> emails = contact.getSips();
		if (emails == null) {
			emails = new ArrayList<Sip>();
			emails.add(item);
			contact.setSips(emails);
		} else {
			emails.add(item);
		}
	}

	/**
	 * The StructuredPostal constants name DATAn columns of the same Data row, so no extra query is
	 * needed. The extended address is not read here. On the write path fillAddress may join it
	 * onto STREET, so a written and re-read address can differ in its street text.
	 */
	private void readPostal(Cursor c, Contact contact) {
		Address item = new Address();

		int countryIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
		int regionIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
		int cityIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
		int streetIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
		int postalCodeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
		int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
		int idIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal._ID);
		int neghIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);
		int pobIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);

		// DATA3 is the label column for postal rows, and fillAddress writes the label only for
		// TYPE_CUSTOM.
		int label_index = c.getColumnIndex(ContactsContract.Data.DATA3);

		item.setId(c.getLong(idIndex));
		item.setCountry(c.getString(countryIndex));
		item.setRegion(c.getString(regionIndex));
		item.setCity(c.getString(cityIndex));
		item.setStreet(c.getString(streetIndex));
		item.setPostcode(c.getString(postalCodeIndex));
		item.setType(c.getInt(typeIndex));
		item.setPobox(c.getString(pobIndex));
		item.setNeighborhood(c.getString(neghIndex));
		item.setLabel(c.getString(label_index));

		List<Address> posts = contact.getAddresses();
		if (posts == null) {
			posts = new ArrayList<Address>();
			posts.add(item);
			contact.setAddresses(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * The row id comes from Organization._ID, which is the Data row's _ID. The label is read from
	 * DATA3 whatever the type.
	 */
	private void readOrganization(Cursor c, Contact contact) {
		Company item = new Company();

		int companyNameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
		int jobTitleIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
		int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE);
		int primaryIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY);
		int subMarkIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization._ID);

		int label_index = c.getColumnIndex(ContactsContract.Data.DATA3);

		item.setId(c.getLong(subMarkIndex));
		item.setCompanyName(c.getString(companyNameIndex));
		item.setJobTitle(c.getString(jobTitleIndex));
		item.setType(c.getInt(typeIndex));
		item.setPrimary(c.getInt(primaryIndex));
		item.setLabel(c.getString(label_index));

		List<Company> posts = contact.getCompanies();
		if (posts == null) {
			posts = new ArrayList<Company>();
			posts.add(item);
			contact.setCompanies(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * Websites have no primary flag on this read path. Only URL, type, label and the row id are
	 * kept.
	 */
	private void readWebsite(Cursor c, Contact contact) {
		Website item = new Website();

		int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
		int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE);
		int subMarkIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Website._ID);

		int label_index = c.getColumnIndex(ContactsContract.Data.DATA3);

		item.setId(c.getLong(subMarkIndex));
		item.setUrl(c.getString(index));
		item.setType(c.getInt(typeIndex));
		item.setLabel(c.getString(label_index));

		List<Website> posts = contact.getWebsites();
		if (posts == null) {
			posts = new ArrayList<Website>();
			posts.add(item);
			contact.setWebsites(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * The protocol is kept as a string. The write path compares it with "-1" to decide whether
	 * CUSTOM_PROTOCOL is written.
	 */
	private void readIm(Cursor c, Contact contact) {
		Im item = new Im();

		int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
		int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE);
		int labelIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA3);
		int protocolIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL);
		int customProtocolIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL);

		item.setId(c.getLong(c.getColumnIndex(ContactsContract.Data._ID)));
		item.setData(c.getString(index));
		item.setType(c.getInt(typeIndex));
		item.setLabel(c.getString(labelIndex));
		item.setProtocol(c.getString(protocolIndex));
		item.setCustomProtocol(c.getString(customProtocolIndex));

		List<Im> posts = contact.getIms();
		if (posts == null) {
			posts = new ArrayList<Im>();
			posts.add(item);
			contact.setIms(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * The start date is kept as the raw stored string and is not parsed. insertContact writes it
	 * back unchanged.
	 */
	private void readEvent(Cursor c, Contact contact) {
		Event item = new Event();

		int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
		int labelIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL);
		int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE);

		item.setId(c.getLong(c.getColumnIndex(ContactsContract.Data._ID)));
		item.setStartDate(c.getString(index));
		item.setLabel(c.getString(labelIndex));
		item.setType(c.getInt(typeIndex));

		List<Event> posts = contact.getEvents();
		if (posts == null) {
			posts = new ArrayList<Event>();
			posts.add(item);
			contact.setEvents(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * Nicknames carry a type and label like the other typed kinds, and the write path follows the
	 * same TYPE_CUSTOM label rule.
	 */
	private void readNickname(Cursor c, Contact contact) {
		Nickname item = new Nickname();

		int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME);
		int labelIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.LABEL);
		int typeIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.TYPE);

		item.setId(c.getLong(c.getColumnIndex(ContactsContract.Data._ID)));
		item.setName(c.getString(index));
		item.setLabel(c.getString(labelIndex));
		item.setType(c.getInt(typeIndex));

		List<Nickname> posts = contact.getNicknames();
		if (posts == null) {
			posts = new ArrayList<Nickname>();
			posts.add(item);
			contact.setNicknames(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * Notes keep only the text and the row id, so a contact with several note rows gets several
	 * Note entries.
	 */
	private void readNote(Cursor c, Contact contact) {
		Note item = new Note();

		int index = c.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);

		item.setId(c.getLong(c.getColumnIndex(ContactsContract.Data._ID)));
		item.setNote(c.getString(index));

		List<Note> posts = contact.getNotes();
		if (posts == null) {
			posts = new ArrayList<Note>();
			posts.add(item);
			contact.setNotes(posts);
		} else {
			posts.add(item);
		}
	}

	/**
	 * Called only when queryContacts was asked to verify photos, so photo blobs are loaded into
	 * memory only on request.
	 */
	private void readPhoto(Cursor c, Contact contact) {
		int photoIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
		int idIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID);

		// A NULL photo column yields no Photo entry.
		if (!c.isNull(photoIndex)) {
			byte[] photos = c.getBlob(photoIndex);
			if (photos != null) {
				Photo item = new Photo();

				item.setId(c.getLong(idIndex));
				item.setPhoto(photos);

				List<Photo> posts = contact.getPhotos();
				if (posts == null) {
					posts = new ArrayList<Photo>();
					posts.add(item);
					contact.setPhotos(posts);
				} else {
					posts.add(item);
				}
			}
		}
	}

	/**
	 * Queues one RawContacts insert followed by one Data insert per non-empty field, in a fixed
	 * order: name, nicknames, phones, organizations, emails, addresses, IMs, notes, photos,
	 * websites, events, SIP addresses, group memberships. Example: with 7 operations already
	 * queued and a contact holding one phone, the raw insert becomes operation 7, the phone
	 * becomes operation 8 with a back reference to 7, and rawContactIndexes gains 7. Nothing
	 * touches the provider until the batch is applied.
	 */
	@Override
	public void insertContact(ContentResolver resolver, Contact contact) {
		// This is read before the RawContacts insert is appended, so it equals that insert's
		// position. Every Data row below back-references this index to get the new raw contact id
		// once applyBatch runs.
		final int rawContactId = operations.size();

		// Adding here, before the builder is built, keeps this entry's position equal to the
		// contact's place in queue order, which getContactIds relies on to match results to
		// contacts.
		rawContactIndexes.add(rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);

		// If either the account name or the account type is empty, both are written as null and
		// the raw contact is created without an account. Aggregation is disabled on both paths.
		if (GzipUtils.isEmpty(contact.getAccountName()) || GzipUtils.isEmpty(contact.getAccountType())) {
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
			builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
					ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

		} else {
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, contact.getAccountName());
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, contact.getAccountType());
			builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
					ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

			if ("com.google".equals(contact.getAccountType())) {
				Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { Groups.SOURCE_ID },
						Groups.TITLE + "=?", new String[] { "System Group: My Contacts" }, null);

				try {
					if (c != null && c.moveToFirst()) {
						String systemId = c.getString(0);
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}

		// This insert must be added before any Data row so that rawContactId points at it.
		operations.add(builder.build());

		// A name row is written only when some name part, the display name or a phonetic part is
		// non-empty.
		if (!isBlank(contact)) {
			// Example: a contact with only a display name and no structured or phonetic parts
			// still passes isBlank, so a name row holding just DISPLAY_NAME is queued.
			final ContentProviderOperation.Builder nameOp = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);

			nameOp.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId);
			nameOp.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

			// On that model only the display name is written; the structured and phonetic parts
			// are left out.
			if (!isGalaxyS) {

				if (!GzipUtils.isEmpty(contact.getFirstName()))
					nameOp.withValue(StructuredName.GIVEN_NAME, contact.getFirstName());
				if (!GzipUtils.isEmpty(contact.getLastName()))
					nameOp.withValue(StructuredName.FAMILY_NAME, contact.getLastName());
				if (!GzipUtils.isEmpty(contact.getMiddleName()))
					nameOp.withValue(StructuredName.MIDDLE_NAME, contact.getMiddleName());
				if (!GzipUtils.isEmpty(contact.getPrefix()))
					nameOp.withValue(StructuredName.PREFIX, contact.getPrefix());
				if (!GzipUtils.isEmpty(contact.getSuffix()))
					nameOp.withValue(StructuredName.SUFFIX, contact.getSuffix());

				// The separate phonetic parts take precedence. The combined phonetic name is used
				// only when all three are empty, and it is then stored as the phonetic given name.
				if (!GzipUtils.isEmpty(contact.getPhoneticFirstName())
						|| !GzipUtils.isEmpty(contact.getPhoneticLastName())
						|| !GzipUtils.isEmpty(contact.getPhoneticMiddleName())) {
					if (!GzipUtils.isEmpty(contact.getPhoneticFirstName())) {
						nameOp.withValue(StructuredName.PHONETIC_GIVEN_NAME, contact.getPhoneticFirstName());
					}
					if (!GzipUtils.isEmpty(contact.getPhoneticLastName())) {
						nameOp.withValue(StructuredName.PHONETIC_FAMILY_NAME, contact.getPhoneticLastName());
					}
					if (!GzipUtils.isEmpty(contact.getPhoneticMiddleName())) {
						nameOp.withValue(StructuredName.PHONETIC_MIDDLE_NAME, contact.getPhoneticMiddleName());
					}
				} else if (!GzipUtils.isEmpty(contact.getPhoneticFullName())) {
					nameOp.withValue(StructuredName.PHONETIC_GIVEN_NAME, contact.getPhoneticFullName());
				}
			}

			if (!GzipUtils.isEmpty(contact.getDisplayName())) {
				nameOp.withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName());
			}
			operations.add(nameOp.build());
		}

		// Nicknames with an empty name are skipped, so a list of only empty names adds no
		// operations.
		if (!GzipUtils.isEmpty(contact.getNicknames())) {
			for (Nickname nickname : contact.getNicknames()) {
				if (!GzipUtils.isEmpty(nickname.getName())) {
					final ContentProviderOperation.Builder nicknameOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					nicknameOp.withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID,
							rawContactId);
					nicknameOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
					nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, nickname.getType());
					// LABEL is written only for TYPE_CUSTOM with a non-empty label; other types
					// leave it unset. Phone, organization, email, IM, website, event and SIP rows
					// below follow the same rule.
					if (nickname.getType() == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM
							&& !GzipUtils.isEmpty(nickname.getLabel())) {
						nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.LABEL, nickname.getLabel());
					}
					nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname.getName());
					operations.add(nicknameOp.build());
				}
			}
		}

		// Phones with an empty number are skipped. For the rest the stored type, the number and
		// the primary flag are copied as they are.
		if (!GzipUtils.isEmpty(contact.getPhoneNumbers())) {
			for (ContactDataItem dataItem : contact.getPhoneNumbers()) {
				if (!GzipUtils.isEmpty(dataItem.getNumber())) {
					final ContentProviderOperation.Builder phoneOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					phoneOp.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
					phoneOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, dataItem.getType());
					if (dataItem.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM
							&& !GzipUtils.isEmpty(dataItem.getLabel())) {
						phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, dataItem.getLabel());
					}
					phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, dataItem.getNumber());
					phoneOp.withValue(ContactsContract.Data.IS_PRIMARY, dataItem.getPrimary());
					operations.add(phoneOp.build());
				}
			}
		}

		if (!GzipUtils.isEmpty(contact.getCompanies())) {
			for (Company company : contact.getCompanies()) {
				// An organization is skipped only when both its name and its title are empty;
				// either one is enough to write the row.
				if (GzipUtils.isEmpty(company.getCompanyName()) && GzipUtils.isEmpty(company.getJobTitle())) {
					continue;
				}

				final ContentProviderOperation.Builder companyOp = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				companyOp.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
						rawContactId);
				companyOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				companyOp.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, company.getType());
				if (company.getType() == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM
						&& !GzipUtils.isEmpty(company.getLabel())) {
					companyOp.withValue(ContactsContract.CommonDataKinds.Organization.LABEL, company.getLabel());
				}
				if (!GzipUtils.isEmpty(company.getCompanyName())) {
					companyOp.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company.getCompanyName());
				}
				if (!GzipUtils.isEmpty(company.getJobTitle())) {
					companyOp.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, company.getJobTitle());
				}
				companyOp.withValue(Data.IS_PRIMARY, company.getPrimary());
				operations.add(companyOp.build());
			}
		}

		// Entries with an empty address are skipped. Email.DATA is the same column as the address,
		// so this writes the text read by readEmail.
		if (!GzipUtils.isEmpty(contact.getEmails())) {
			for (EmailEntry email : contact.getEmails()) {
				if (!GzipUtils.isEmpty(email.getAddress())) {
					final ContentProviderOperation.Builder mailOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					mailOp.withValueBackReference(Email.RAW_CONTACT_ID, rawContactId);
					mailOp.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					mailOp.withValue(Email.TYPE, email.getType());
					if (email.getType() == Email.TYPE_CUSTOM && !GzipUtils.isEmpty(email.getLabel())) {
						mailOp.withValue(Email.LABEL, email.getLabel());
					}
					mailOp.withValue(Email.DATA, email.getAddress());
					mailOp.withValue(Data.IS_PRIMARY, email.getPrimary());
					operations.add(mailOp.build());
				}
			}
		}

		// Addresses get no emptiness check here. Passing -1 as the raw id makes fillAddress use
		// the back reference to rawContactId.
		if (!GzipUtils.isEmpty(contact.getAddresses())) {
			for (Address post : contact.getAddresses()) {
				final ContentProviderOperation.Builder postOp = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				fillAddress(contact.getFlags(), postOp, post, -1, rawContactId);
				operations.add(postOp.build());
			}
		}

		// IM entries get no emptiness check. PROTOCOL and DATA are set only when non-empty.
		if (!GzipUtils.isEmpty(contact.getIms())) {
			for (Im im : contact.getIms()) {
				final ContentProviderOperation.Builder postOp = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				postOp.withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, rawContactId);
				postOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				postOp.withValue(ContactsContract.CommonDataKinds.Im.TYPE, im.getType());
				if (im.getType() == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM && !GzipUtils.isEmpty(im.getLabel())) {
					postOp.withValue(ContactsContract.CommonDataKinds.Im.LABEL, im.getLabel());
				}

				if (!GzipUtils.isEmpty(im.getProtocol())) {
					postOp.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getProtocol());
				}

				// "-1" is the custom protocol value
				if ("-1".equals(im.getProtocol()) && !GzipUtils.isEmpty(im.getCustomProtocol())) {
					postOp.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getCustomProtocol());
				}

				if (!GzipUtils.isEmpty(im.getData())) {
					postOp.withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getData());
				}

				postOp.withValue(Data.IS_PRIMARY, im.getPrimary());
				operations.add(postOp.build());
			}
		}

		// Each non-empty note becomes its own Data row, so two notes on the incoming contact give
		// two rows.
		if (!GzipUtils.isEmpty(contact.getNotes())) {
			for (Note n : contact.getNotes()) {
				if (!GzipUtils.isEmpty(n.getNote())) {
					final ContentProviderOperation.Builder noteOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					noteOp.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactId);
					noteOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
					noteOp.withValue(ContactsContract.CommonDataKinds.Note.NOTE, n.getNote());
					operations.add(noteOp.build());
				}
			}
		}

		// Only a null byte array is skipped. An empty array is still written as a photo row.
		if (!GzipUtils.isEmpty(contact.getPhotos())) {
			for (Photo photo : contact.getPhotos()) {
				if (photo.getPhoto() != null) {
					final ContentProviderOperation.Builder photoOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					photoOp.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId);
					photoOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					photoOp.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.getPhoto());
					photoOp.withValue(ContactsContract.CommonDataKinds.Photo.IS_PRIMARY, photo.getPrimary());
					operations.add(photoOp.build());
				}
			}
		}

		// Websites with an empty URL are skipped. The row carries no primary flag, matching what
		// readWebsite reads.
		if (!GzipUtils.isEmpty(contact.getWebsites())) {
			for (Website s : contact.getWebsites()) {
				if (!GzipUtils.isEmpty(s.getUrl())) {
					final ContentProviderOperation.Builder websiteOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					websiteOp.withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
							rawContactId);
					websiteOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					websiteOp.withValue(ContactsContract.CommonDataKinds.Website.URL, s.getUrl());
					websiteOp.withValue(ContactsContract.CommonDataKinds.Website.TYPE, s.getType());
					if (s.getType() == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM
							&& !GzipUtils.isEmpty(s.getLabel())) {
						websiteOp.withValue(ContactsContract.CommonDataKinds.Website.LABEL, s.getLabel());
					}
					operations.add(websiteOp.build());
				}
			}
		}

		// Events are skipped when the start date is empty. The date string is written exactly as
		// received.
		if (!GzipUtils.isEmpty(contact.getEvents())) {
			for (Event event : contact.getEvents()) {
				if (!GzipUtils.isEmpty(event.getStartDate())) {
					final ContentProviderOperation.Builder eventOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					eventOp.withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, rawContactId);
					eventOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
					eventOp.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getStartDate());
					eventOp.withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.getType());
					if (event.getType() == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM
							&& !GzipUtils.isEmpty(event.getLabel())) {
						eventOp.withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.getLabel());
					}
					operations.add(eventOp.build());
				}
			}
		}

		// SIP rows are skipped when the address is empty, and the label follows the same
		// TYPE_CUSTOM rule as the other typed rows.
		if (!GzipUtils.isEmpty(contact.getSips())) {
			for (Sip sip : contact.getSips()) {
				if (!GzipUtils.isEmpty(sip.getAddress())) {
					final ContentProviderOperation.Builder sipOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);

					sipOp.withValueBackReference(SipAddress.RAW_CONTACT_ID, rawContactId);
					sipOp.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
					// These raw column names follow the SipAddress layout: DATA1 is the address,
					// DATA2 the type and DATA3 the label.
					sipOp.withValue("DATA2", sip.getType());
					if (sip.getType() == SipAddress.TYPE_CUSTOM && !GzipUtils.isEmpty(sip.getLabel())) {
						sipOp.withValue("DATA3", sip.getLabel());
					}

					sipOp.withValue("DATA1", sip.getAddress());
					sipOp.withValue(Data.IS_PRIMARY, sip.getPrimary());
					operations.add(sipOp.build());
				}
			}
		}

		// Memberships are written only when a non-empty group id map has been set. Each
		// membership's group id is looked up as a string key, and entries with no mapped local
		// group are dropped.
		if (!GzipUtils.isEmpty(contact.getGroupMemberships())) {
			if (groupIds != null && groupIds.size() > 0) {
				// A builder is created for every membership, but it is added only when the group
				// id has a mapped local row. Unmapped memberships therefore leave no trace in the
				// batch.
				for (GroupMembership membership : contact.getGroupMemberships()) {
					final ContentProviderOperation.Builder groupOp = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					groupOp.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
							rawContactId);
					groupOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

					// The mapped value is the local group row id recorded by deleteGroups.
					if (groupIds.containsKey(membership.getGroupId().toString())) {
						groupOp.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
								groupIds.get(membership.getGroupId().toString()));
						operations.add(groupOp.build());

					}
				}
			}
		}
	}

	/**
	 * Adds to an existing raw contact only the data items that match does not already hold. The
	 * name and the account stay untouched. Example: match holds phone "555" and contact holds
	 * "555" and "777"; only "777" is queued, and "777" is then appended to match's list. Because
	 * match is changed in place, calling again with the same pair queues nothing more for those
	 * kinds.
	 */
	@Override
	public void updateContact(ContentResolver resolver, Contact contact, Contact match) {
		// With no match, or a match whose raw id is 0, the contact goes through insertContact
		// instead.
		if (match == null || (match.getDefaultRawId()) == 0) {

			insertContact(resolver, contact);

		} else {
			// This id is also what getContactIds later returns for this contact, as is, with no
			// conversion to an aggregate id.
			long defaultRawId = match.getDefaultRawId();
			final ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI);

			// Only items not already in match (tested by List.contains) are added, and each added
			// item is appended to match. So a repeat within the contact's own list is written
			// once. These rows set defaultRawId directly with no back reference, and the name
			// fields are never touched on this path.
			if (!GzipUtils.isEmpty(contact.getNicknames())) {
				for (Nickname nickname : contact.getNicknames()) {
					if (!GzipUtils.isEmpty(nickname.getName())
							&& (GzipUtils.isEmpty(match.getNicknames()) || !match.getNicknames().contains(nickname))) {
						CommonUtils.log("ContactAccessorSdk5", "nickname not found; " + nickname);
						final ContentProviderOperation.Builder nicknameOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						// The raw contact already exists, so these rows name it directly. They do
						// not depend on any other operation in the batch, so their position in it
						// does not matter.
						nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, defaultRawId);
						nicknameOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
						nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, nickname.getType());
						if (nickname.getType() == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM
								&& !GzipUtils.isEmpty(nickname.getLabel())) {
							nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.LABEL, nickname.getLabel());
						}
						nicknameOp.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname.getName());
						operations.add(nicknameOp.build());

						if (match.getNicknames() == null) {
							match.setNicknames(new ArrayList<Nickname>());
						}
						match.getNicknames().add(nickname);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getPhoneNumbers())) {
				for (ContactDataItem dataItem : contact.getPhoneNumbers()) {
					// Phones need a non-empty number and must not already be in match to be
					// queued. Duplicate detection depends on how the item type defines equality.
					if (!GzipUtils.isEmpty(dataItem.getNumber())
							&& (GzipUtils.isEmpty(match.getPhoneNumbers()) || !match.getPhoneNumbers().contains(
									dataItem))) {
						CommonUtils.log("ContactAccessorSdk5", "phone found: " + dataItem);
						final ContentProviderOperation.Builder phoneOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, defaultRawId);
						phoneOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, dataItem.getType());
						if (dataItem.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM
								&& !GzipUtils.isEmpty(dataItem.getLabel())) {
							phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, dataItem.getLabel());
						}
						phoneOp.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, dataItem.getNumber());
						phoneOp.withValue(ContactsContract.Data.IS_PRIMARY, dataItem.getPrimary());
						operations.add(phoneOp.build());

						if (match.getPhoneNumbers() == null) {
							match.setPhoneNumbers(new ArrayList<ContactDataItem>());
						}
						match.getPhoneNumbers().add(dataItem);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getCompanies())) {
				for (Company company : contact.getCompanies()) {
					if (GzipUtils.isEmpty(company.getCompanyName()) && GzipUtils.isEmpty(company.getJobTitle())) {
						continue;
					}

					// The empty-company skip comes first, and only after it the duplicate check,
					// so an organization with neither a name nor a title is never added to match.
					if (GzipUtils.isEmpty(match.getCompanies()) || !match.getCompanies().contains(company)) {
						CommonUtils.log("ContactAccessorSdk5", "Found newstyle CompanyInfo  = " + company);
						final ContentProviderOperation.Builder companyOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						companyOp.withValue(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, defaultRawId);
						companyOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
						companyOp.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, company.getType());
						if (company.getType() == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM
								&& !GzipUtils.isEmpty(company.getLabel())) {
							companyOp.withValue(ContactsContract.CommonDataKinds.Organization.LABEL, company.getLabel());
						}
						if (!GzipUtils.isEmpty(company.getCompanyName())) {
							companyOp.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
									company.getCompanyName());
						}
						if (!GzipUtils.isEmpty(company.getJobTitle())) {
							companyOp.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, company.getJobTitle());
						}
						companyOp.withValue(Data.IS_PRIMARY, company.getPrimary());
						operations.add(companyOp.build());

						if (match.getCompanies() == null) {
							match.setCompanies(new ArrayList<Company>());
						}
						match.getCompanies().add(company);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getEmails())) {
				for (EmailEntry email : contact.getEmails()) {
					// Emails follow the same rule as phones: a non-empty address and absent from
					// match.
					if (!GzipUtils.isEmpty(email.getAddress())
							&& (GzipUtils.isEmpty(match.getEmails()) || !match.getEmails().contains(email))) {
						CommonUtils.log("ContactAccessorSdk5", "email not found; " + email);
						final ContentProviderOperation.Builder mailOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						mailOp.withValue(Email.RAW_CONTACT_ID, defaultRawId);
						mailOp.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
						mailOp.withValue(Email.TYPE, email.getType());
						if (email.getType() == Email.TYPE_CUSTOM && !GzipUtils.isEmpty(email.getLabel())) {
							mailOp.withValue(Email.LABEL, email.getLabel());
						}
						mailOp.withValue(Email.DATA, email.getAddress());
						mailOp.withValue(Data.IS_PRIMARY, email.getPrimary());
						operations.add(mailOp.build());

						if (match.getEmails() == null) {
							match.setEmails(new ArrayList<EmailEntry>());
						}
						match.getEmails().add(email);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getAddresses())) {
				for (Address post : contact.getAddresses()) {
					// Addresses have no emptiness check on this path either, so an address with
					// every field empty is still written when match does not already contain an
					// equal one.
					if (GzipUtils.isEmpty(match.getAddresses()) || !match.getAddresses().contains(post)) {
						CommonUtils.log("ContactAccessorSdk5", "address not found; " + post);
						final ContentProviderOperation.Builder postOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						// Passing the real raw id makes fillAddress set RAW_CONTACT_ID directly,
						// so the 0 operation index is not used.
						fillAddress(contact.getFlags(), postOp, post, defaultRawId, 0);
						operations.add(postOp.build());

						if (match.getAddresses() == null) {
							match.setAddresses(new ArrayList<Address>());
						}
						match.getAddresses().add(post);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getIms())) {
				for (Im im : contact.getIms()) {
					// IM entries are deduplicated but not checked for empty data, the same as on
					// the insert path.
					if (GzipUtils.isEmpty(match.getIms()) || !match.getIms().contains(im)) {
						CommonUtils.log("ContactAccessorSdk5", "im not found; " + im);
						final ContentProviderOperation.Builder postOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						postOp.withValue(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, defaultRawId);
						postOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
						postOp.withValue(ContactsContract.CommonDataKinds.Im.TYPE, im.getType());
						if (im.getType() == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM
								&& !GzipUtils.isEmpty(im.getLabel())) {
							postOp.withValue(ContactsContract.CommonDataKinds.Im.LABEL, im.getLabel());
						}

						if (!GzipUtils.isEmpty(im.getProtocol())) {
							postOp.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.getProtocol());
						}

						if ("-1".equals(im.getProtocol()) && !GzipUtils.isEmpty(im.getCustomProtocol())) {
							postOp.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getCustomProtocol());
						}

						if (!GzipUtils.isEmpty(im.getData())) {
							postOp.withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getData());
						}

						postOp.withValue(Data.IS_PRIMARY, im.getPrimary());
						operations.add(postOp.build());

						if (match.getIms() == null) {
							match.setIms(new ArrayList<Im>());
						}
						match.getIms().add(im);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getNotes())) {
				for (Note note : contact.getNotes()) {
					// Notes with empty text are skipped before the duplicate check, so they never
					// reach match.
					if (!GzipUtils.isEmpty(note.getNote())
							&& (GzipUtils.isEmpty(match.getNotes()) || !match.getNotes().contains(note))) {
						CommonUtils.log("ContactAccessorSdk5", "note not found; " + note);
						final ContentProviderOperation.Builder noteOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						noteOp.withValue(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, defaultRawId);
						noteOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
						noteOp.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note.getNote());
						operations.add(noteOp.build());

						if (match.getNotes() == null) {
							match.setNotes(new ArrayList<Note>());
						}

						match.getNotes().add(note);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getPhotos())) {
				for (Photo photo : contact.getPhotos()) {
					// Photos are compared through List.contains, so whether an identical image
					// counts as a duplicate depends on the Photo type's equality.
					if (photo.getPhoto() != null
							&& (GzipUtils.isEmpty(match.getPhotos()) || !match.getPhotos().contains(photo))) {
						CommonUtils.log("ContactAccessorSdk5", "photo  not found");
						final ContentProviderOperation.Builder photoOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						photoOp.withValue(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, defaultRawId);
						photoOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
						photoOp.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.getPhoto());
						photoOp.withValue(ContactsContract.CommonDataKinds.Photo.IS_PRIMARY, photo.getPrimary());
						operations.add(photoOp.build());

						if (match.getPhotos() == null) {
							match.setPhotos(new ArrayList<Photo>());
						}
						match.getPhotos().add(photo);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getWebsites())) {
				for (Website s : contact.getWebsites()) {
					// Websites need a non-empty URL and must be absent from match to be queued.
					if (!GzipUtils.isEmpty(s.getUrl())
							&& (GzipUtils.isEmpty(match.getWebsites()) || !match.getWebsites().contains(s))) {
						CommonUtils.log("ContactAccessorSdk5", "website not found; " + s);
						final ContentProviderOperation.Builder websiteOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						websiteOp.withValue(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, defaultRawId);
						websiteOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
						websiteOp.withValue(ContactsContract.CommonDataKinds.Website.URL, s.getUrl());
						websiteOp.withValue(ContactsContract.CommonDataKinds.Website.TYPE, s.getType());
						if (s.getType() == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM
								&& !GzipUtils.isEmpty(s.getLabel())) {
							websiteOp.withValue(ContactsContract.CommonDataKinds.Website.LABEL, s.getLabel());
						}
						operations.add(websiteOp.build());

						if (match.getWebsites() == null) {
							match.setWebsites(new ArrayList<Website>());
						}
						match.getWebsites().add(s);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getEvents())) {
				for (Event event : contact.getEvents()) {
					// Events need a non-empty start date and must be absent from match to be
					// queued.
					if (!GzipUtils.isEmpty(event.getStartDate())
							&& (GzipUtils.isEmpty(match.getEvents()) || !match.getEvents().contains(event))) {
						CommonUtils.log("ContactAccessorSdk5", "event not found; " + event);
						final ContentProviderOperation.Builder eventOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						eventOp.withValue(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, defaultRawId);
						eventOp.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
						eventOp.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getStartDate());
						eventOp.withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.getType());
						if (event.getType() == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM
								&& !GzipUtils.isEmpty(event.getLabel())) {
							eventOp.withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.getLabel());
						}
						operations.add(eventOp.build());

						if (match.getEvents() == null) {
							match.setEvents(new ArrayList<Event>());
						}
						match.getEvents().add(event);
					}
				}
			}

			if (!GzipUtils.isEmpty(contact.getSips())) {
				for (Sip sip : contact.getSips()) {
					// SIP entries need a non-empty address and must be absent from match, and they
					// are written through the raw DATA1 to DATA3 columns as on the insert path.
					if (!GzipUtils.isEmpty(sip.getAddress())
							&& (GzipUtils.isEmpty(match.getSips()) || !match.getSips().contains(sip))) {
						CommonUtils.log("ContactAccessorSdk5", "sip not found;" + sip);
						final ContentProviderOperation.Builder sipOp = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);

						sipOp.withValue(SipAddress.RAW_CONTACT_ID, defaultRawId);
						sipOp.withValue(ContactsContract.Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
						sipOp.withValue("DATA2", sip.getType());
						if (sip.getType() == SipAddress.TYPE_CUSTOM && !GzipUtils.isEmpty(sip.getLabel())) {
							sipOp.withValue("DATA3", sip.getLabel());
						}

						sipOp.withValue("DATA1", sip.getAddress());
						sipOp.withValue(Data.IS_PRIMARY, sip.getPrimary());
						operations.add(sipOp.build());

						if (match.getSips() == null) {
							match.setSips(new ArrayList<Sip>());
						}
						match.getSips().add(sip);
					}
				}
			}

			// Each pass through this branch queues one GroupMembership row for the existing raw
			// contact with GROUP_ROW_ID set to 5, whatever memberships the incoming contact
			// carries.
			final ContentProviderOperation.Builder sipOp1 = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			sipOp1.withValue(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, defaultRawId);
			sipOp1.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			sipOp1.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, 5L);
			operations.add(sipOp1.build());
			// remember that this entry refers to an existing raw contact id, not an operation index
			existingIndexes.add(rawContactIndexes.size());
			// The position just added to existingIndexes is this element's index, because it was
			// taken from size() right before this add.
			rawContactIndexes.add((int) defaultRawId);
		}
	}

	/**
	 * Returns true only when all ten name-related fields are empty, and insertContact then queues
	 * no name row. Example: a contact whose only name field is a phonetic full name is not blank,
	 * so a name row is written with that value as PHONETIC_GIVEN_NAME.
	 */
	private boolean isBlank(final Contact contact) {
		return GzipUtils.isEmpty(contact.getLastName()) && GzipUtils.isEmpty(contact.getMiddleName())
				&& GzipUtils.isEmpty(contact.getFirstName()) && GzipUtils.isEmpty(contact.getPrefix())
				&& GzipUtils.isEmpty(contact.getSuffix()) && GzipUtils.isEmpty(contact.getDisplayName())
				&& GzipUtils.isEmpty(contact.getPhoneticLastName())
				&& GzipUtils.isEmpty(contact.getPhoneticMiddleName())
				&& GzipUtils.isEmpty(contact.getPhoneticFirstName())
				&& GzipUtils.isEmpty(contact.getPhoneticFullName());
	}

	/**
	 * Sets RAW_CONTACT_ID directly when rawContactId is positive, and otherwise back-references
	 * operation operationsIndex. Street and extended address are merged into STREET: "1 Main St"
	 * plus "Apt 2" gives "1 Main St Apt 2". If only one is present, that one is used. If neither
	 * is present, STREET is null.
	 */
	private void fillAddress(int flag, ContentProviderOperation.Builder builder, Address item, long rawContactId,
			int operationsIndex) {
		// insertContact passes -1 and so takes the back-reference branch. updateContact sends raw
		// id 0 to insertContact instead, so on its path this value is the real id.
		if (rawContactId > 0) {
			builder.withValue(StructuredPostal.RAW_CONTACT_ID, rawContactId);
		} else {
			builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, operationsIndex);
		}

		builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		builder.withValue(StructuredPostal.TYPE, item.getType());
		if (item.getType() == StructuredPostal.TYPE_CUSTOM && !GzipUtils.isEmpty(item.getLabel())) {
			builder.withValue(StructuredPostal.LABEL, item.getLabel());
		}

		// The street stays null when both parts are empty. STREET is then written as an explicit
		// null, not left out.
		String street = null;
		if (GzipUtils.isEmpty(item.getStreet())) {
			if (!GzipUtils.isEmpty(item.getExtendedAddress())) {
				street = item.getExtendedAddress();
			}
		} else {
			if (GzipUtils.isEmpty(item.getExtendedAddress())) {
				street = item.getStreet();
			} else {
				street = item.getStreet() + " " + item.getExtendedAddress();
			}
		}

		// These parts are written even when null, so the new row stores nulls for the missing
		// parts.
		builder.withValue(StructuredPostal.POBOX, item.getPobox());
		builder.withValue(StructuredPostal.STREET, street);
		builder.withValue(StructuredPostal.CITY, item.getCity());
		builder.withValue(StructuredPostal.REGION, item.getRegion());
		builder.withValue(StructuredPostal.POSTCODE, item.getPostcode());
		builder.withValue(StructuredPostal.COUNTRY, item.getCountry());
		// The formatted text depends on the contact's flags, which are passed in as flag.
		String formatted = item.getFormattedAddress(flag);
		builder.withValue(StructuredPostal.FORMATTED_ADDRESS, formatted);

		// IS_PRIMARY is copied from the item on both the insert and the update path.
		builder.withValue(Data.IS_PRIMARY, item.getPrimary());
	}

	/**
	 * Stores the local group row id together with the owning contact's id, which is the aggregate
	 * id when one existed.
	 */
	private void readGroupMembership(Cursor c, Contact contact) {
		// Only the Data row id, the local group row id and the owning contact's id are kept. The
		// incoming-side group id used by insertContact is not filled here.
		GroupMembership item = new GroupMembership();

		int index = c.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership._ID);
		int groupIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);

		item.setId(c.getLong(index));
		item.setGroupRowId(c.getLong(groupIndex));
		item.setContactId(contact.getId());

		List<GroupMembership> membership = contact.getGroupMemberships();
		if (membership == null) {
			membership = new ArrayList<GroupMembership>();
			membership.add(item);
			contact.setGroupMemberships(membership);
		} else {
			membership.add(item);
		}
	}

	/**
	 * Applies the whole queue in one applyBatch call and returns one id per queued contact, in
	 * queue order. Example: rawContactIndexes [0, 77, 9] with existingIndexes {1} gives the
	 * aggregate id found through results[0], then 77 unchanged, then the aggregate id found
	 * through results[9]. Any exception makes the method return null, and the queue is cleared
	 * either way, so a failed batch is not kept for a retry.
	 */
	@Override
	public ArrayList<Integer> getContactIds(ContentResolver resolver) {
		ArrayList<Integer> contactIds = new ArrayList<Integer>();

		try {
			ContentProviderResult[] results = (ContentProviderResult[]) resolver.applyBatch(
					ContactsContract.AUTHORITY, operations);

			// The counter runs in step with the list position, which is what existingIndexes
			// stores, so the contains check finds update entries by their position.
			Integer index = -1;
			for (Integer rawContactIndex : rawContactIndexes) {
				index++;
				if (existingIndexes.contains(index)) {
					contactIds.add(rawContactIndex);
					continue;
				}

				Uri uri = null;
				// Here rawContactIndex is an operation index, and it is also the result index
				// because applyBatch returns one result per operation, in order.
				if (results != null && results.length != 0 && results[rawContactIndex] != null) {
					uri = results[rawContactIndex].uri;
				}

				// The id stays -1 when there are no results or no URI for this insert, so the
				// caller sees -1 in that contact's place.
				long rawId = -1;
				if (uri != null) {
					// The id parsed from the URI is the new raw contact id, and RawContactUtils
					// turns it into the contact id that is returned.
					rawId = ContentUris.parseId(uri);
					rawId = RawContactUtils.getContactId(resolver, rawId);
				}

				contactIds.add((int) rawId);
			}
		} catch (final Exception e) {
			CommonUtils.logError("ContactAccessorSdk5", "endTransaction error. ", e);
			contactIds = null;
		} finally {
			// Clearing in finally means a failed applyBatch also discards every queued operation
			// and index.
			operations.clear();
			rawContactIndexes.clear();
			existingIndexes.clear();
		}

		return contactIds;
	}

	@Override
	public void clearBatch() {
		// Drops the queued operations and both index collections together. Clearing only some of
		// them would leave indexes pointing at the wrong operations.
		operations.clear();
		rawContactIndexes.clear();
		existingIndexes.clear();
	}

	/**
	 * With an account name, returns that account's groups whose DELETED flag is 0. Otherwise
	 * returns every group whose deleted column is 0. All group columns are fetched, and a null
	 * cursor gives an empty list.
	 */
	@Override
	public List<ContactDetails> queryGroups(final ContentResolver resolver, final String account) {
		ArrayList<ContactDetails> result = new ArrayList<ContactDetails>();

		Cursor c = null;
		if (!TextUtils.isEmpty(account)) {
			c = resolver.query(Groups.CONTENT_URI, null,
					ContactsContract.Groups.ACCOUNT_NAME + "=? and " + ContactsContract.Groups.DELETED + "=0",
					new String[] { account }, null);
		} else {
			c = resolver.query(Groups.CONTENT_URI, null, ContactsContract.RawContacts.DELETED + "=0", null, null);
		}

		if (c != null) {
			try {
				int index_id = c.getColumnIndex(ContactsContract.Groups._ID);
				int index_title = c.getColumnIndex(ContactsContract.Groups.TITLE);
				int index_note = c.getColumnIndex(ContactsContract.Groups.NOTES);
				int index_account_name = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
				int index_account_type = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
				while (c.moveToNext()) {
					ContactDetails item = new ContactDetails();

					item.setId(c.getLong(index_id));
					item.setTitle(c.getString(index_title));
					item.setNotes(c.getString(index_note));

					item.setAccountName(c.getString(index_account_name));
					item.setAccountType(c.getString(index_account_type));

					result.add(item);
				}
			} finally {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Sends a delete to RawContacts for every row whose _id is not -1 and returns the row count
	 * the provider reports. Any exception is swallowed and 0 is returned.
	 */
	@Override
	public int countContacts(ContentResolver resolver) {
		int rows = 0;
		try {
			rows = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "_id!=-1", null);
		} catch (Exception e) {

		}
		return rows;
	}

	/**
	 * For each incoming group, an existing local group with the same title (ignoring case) is made
	 * visible and reused. Otherwise a new visible group with that title is inserted. Either way
	 * the incoming id is mapped to the local id, and the finished map replaces groupIds. Null or
	 * empty items leave groupIds unchanged. An exception outside the inner parse also skips
	 * setGroupIds, so the partial map is lost.
	 */
	@Override
	public void deleteGroups(List<ContactDetails> items) {
		try {
			CacheMap<String, String> groupMaps = new CacheMap<String, String>();
			if (items != null && items.size() > 0) {
				// The local groups are queried once, before the loop, and never refreshed. A group
				// inserted for one item therefore does not match a later item with the same title,
				// and each such item inserts its own group.
				List<ContactDetails> contactsGroups = queryGroups(AppContext.getContext().getContentResolver(), null);
				boolean isExist = false;
				for (ContactDetails item : items) {
					isExist = false;
					for (ContactDetails group : contactsGroups) {
						// A null title on either side never matches, so an incoming group without
						// a title always leads to an insert.
						if (group.getTitle() != null && item.getTitle() != null
								&& group.getTitle().equalsIgnoreCase(item.getTitle())) {
							ContentValues values = new ContentValues();
							// A matched existing group is also made visible.
							values.put(Groups.GROUP_VISIBLE, 1);
							AppContext
									.getContext()
									.getContentResolver()
									.update(Groups.CONTENT_URI, values, Groups._ID + "=?",
											new String[] { String.valueOf(group.getId()) });

							// The key is the incoming id as decimal text. It has to equal
							// membership.getGroupId().toString() in insertContact for the lookup
							// there to succeed.
							String newGroupId = item.getId() + "";
							String oldGroupId = group.getId() + "";
							groupMaps.put(newGroupId, oldGroupId);
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						ContentValues values = new ContentValues();
						values.put(Groups.TITLE, item.getTitle());
						values.put(Groups.GROUP_VISIBLE, 1);
						Uri insertGroupUri = AppContext.getContext().getContentResolver()
								.insert(Groups.CONTENT_URI, values);
						String insertGroupUriStr = insertGroupUri == null ? "" : insertGroupUri.toString();
						// The new row id is taken from the text after the last '/'. For example, a
						// URI ending in "/42" maps the incoming id to "42". A null URI, a
						// non-numeric tail or a negative value leaves the group unmapped.
						int startIndex = insertGroupUriStr.lastIndexOf("/");
						// A URI without a '/' after position 0 is skipped, and so is the empty
						// string used for a null URI.
						if (startIndex > 0 && insertGroupUriStr.length() >= startIndex) {
							String idText = insertGroupUriStr.substring(startIndex + 1, insertGroupUriStr.length());
							try {
								Integer id = Integer.parseInt(idText);
								if (id != null && id >= 0) {
									String newGroupId = item.getId() + "";
									String oldGroupId = id + "";
									groupMaps.put(newGroupId, oldGroupId);
								}
							} catch (Exception e) {
								TransferLog.logInfo("createGroups", "[parseInt][tmp]" + idText + "[Exception]" + e);
							}
						}
					}
				}

				setGroupIds(groupMaps);
			}
		} catch (Exception e) {
			TransferLog.logInfo("createGroups", "[Exception]" + e);
		}
	}
}
