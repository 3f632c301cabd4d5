/*
 * Reads and writes contacts through the platform's legacy Contacts.People provider. queryContacts
 * walks the people table in display-name order and builds a Contact for each person. For each
 * person it then opens one cursor per sub-directory (contact methods, phones, organizations,
 * optional photo, group memberships) and appends that cursor's rows onto the Contact's lists.
 * insertContact and updateContact write back through separate ContentResolver.insert calls, and
 * the update path inserts only the items the local copy does not already contain. Each insert or
 * update appends the person's id to insertedIds, which getContactIds hands over and resets and
 * clearBatch empties, so callers collect ids after a run of writes.
 */
package com.qihoo360.transfer.sdk.core.businesscard.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import com.qihoo360.transfer.sdk.module.ui.view.EraseListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import beltaza.AudioStats;
import beltaza.Address;
import beltaza.Company;
import beltaza.Contact;
import beltaza.ContactAccessor;
import beltaza.ContactDataItem;
import beltaza.ContactDetails;
import beltaza.CommonUtils;
import beltaza.DebugFlags;
import beltaza.EmailEntry;
import beltaza.GroupMembership;
import beltaza.GzipUtils;
import beltaza.Im;
import beltaza.Note;
import beltaza.Photo;

public class ContactAccessorSdk3_4 extends ContactAccessor {

	private static final boolean debug = DebugFlags.enabled;
	
    /**
     * Ids of people written by insertContact or updateContact, in call order, with -1 for a person
     * insert that returned no URI. getContactIds swaps in a fresh list rather than clearing this
     * one, so the list it returned stays intact for the caller.
     */
    private ArrayList<Integer> insertedIds = new ArrayList<Integer>();

    private final ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();
	
    @Override
	public ArrayList<ContentProviderOperation> buildBatchOperations() {
        return pendingOperations;
    }
	
    @Override
    @SuppressWarnings("deprecation")
	public ArrayList<Contact> queryContacts(ContentResolver resolver, String accountType, boolean includePhoto) {

        // Stays empty when the provider returns no cursor, so callers get an empty list rather
        // than null.
        ArrayList<Contact> result = new ArrayList<Contact>();
        
		Uri uri = Contacts.People.CONTENT_URI;
        String[] projection = new String[] { 	Contacts.People._ID,
        										Contacts.People.DISPLAY_NAME,
        										Contacts.People.NOTES
        									};
        String selection = null;
        String[] selectionArgs = null;
		// Orders people by display name using the provider's localized collation, which fixes the
		// order of the returned list.
		String sortOrder = Contacts.People.DISPLAY_NAME + " COLLATE LOCALIZED asc";

		Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return result;
		}

		try {
            while(cursor.moveToNext()) {
            	final Contact contact = new Contact();
            	// Column indexes are looked up again for every row; they are the same for each row
            	// of one cursor.
            	int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            	int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            	int notesColumn = cursor.getColumnIndex(Contacts.People.NOTES);
            	
            	contact.setId(cursor.getLong(idColumn));
            	contact.setDisplayName(cursor.getString(displayNameColumn));
            	// The display name is copied into the first name too, because this provider stores
            	// only a single name column.
            	contact.setFirstName(cursor.getString(displayNameColumn));
            	
            	String note = cursor.getString(notesColumn);
            	// A note is attached only when the text is not empty, so contacts without notes
            	// keep a null notes list rather than an empty one.
            	if(!GzipUtils.isEmpty(note)) {
            		Note noteEntry = new Note();
            		noteEntry.setText(note);
            		ArrayList<Note> notes = new ArrayList<Note>();
            		notes.add(noteEntry);
            		contact.setNotes(notes);
            	}
            	
            	// Builds the person's own URI from the id, e.g. id 42 gives the people content URI
            	// plus "/42". Every sub-directory reader appends its path to this URI.
            	Uri peopleUrl = Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(contact.getId()));
            		
            	// Phones and group memberships are always read here, and the photo only when
            	// includePhoto is set.
            	readContactDetails(resolver, peopleUrl, contact, includePhoto, true, true);
            	
            	result.add(contact);
            	
            	// Counted once per contact that reaches the result list.
            	AudioStats.increment(EraseListView.EraseItemCategory.Contact);
            }
		} finally {
            cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Fills the contact's lists in a fixed order: contact methods, phones, organizations, photo,
	 * then groups. Each reader opens and closes its own cursor, so a failure in one leaves the
	 * others unaffected.
	 */
	private void readContactDetails(ContentResolver resolver, Uri uri, final 
			Contact contact, boolean phoneData, boolean basicData, boolean includeGroups) {
		readContactMethods(resolver, uri, contact);
		
		if(basicData){
			readPhones(resolver, uri, contact);
		}
		
		readOrganizations(resolver, uri, contact);
		
		// phoneData controls whether the photo is read
		if(phoneData){
			readPhoto(resolver, uri, contact);
		}
		
		if(includeGroups){
			readGroupMemberships(resolver, uri, contact);
		}
	}

	private void readPhoto(ContentResolver resolver, Uri uri, Contact contact) {
		
		// The photo sub-directory is addressed by appending "photo" to the person URI.
		Uri photoUri = Uri.withAppendedPath(uri, "photo");
		String projection[] = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor = resolver.query(	photoUri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return;
		}
		try{
			int idColumn = cursor.getColumnIndex(Contacts.Photos._ID);
			int photoColumn = cursor.getColumnIndex(Contacts.Photos.DATA);
			
			// Only the first photo row is used, and only when its data column is not SQL NULL.
			if(cursor.moveToFirst() && !cursor.isNull(photoColumn)) {
				byte[] photoBytes = cursor.getBlob(photoColumn);
				if (photoBytes != null) {
					Photo photo = new Photo();
					photo.setId(cursor.getLong(idColumn));
					photo.setData(photoBytes);
				
					// Same append-or-create pattern as the other readers: a null list on the
					// contact is replaced by a new one holding this item, otherwise the item is
					// appended.
					List<Photo> photos = contact.getPhotos();
					if(photos == null) {
						photos = new ArrayList<Photo>();
						photos.add(photo);
						contact.setPhotos(photos);
					}else {
						photos.add(photo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();  
		}
	}
	

	private void readOrganizations(ContentResolver resolver, Uri uri, Contact contact) {
		// Organizations sit in a sub-directory of the person URI, so only this person's rows come
		// back.
		Uri orgUri = Uri.withAppendedPath(uri,  Contacts.Organizations.CONTENT_DIRECTORY);
		String projection[] = null;
		String selection = null;
		String[] selectionArgs = null;
		// Sorting on ISPRIMARY descending puts the primary organization first in the contact's
		// list.
		String sortOrder = Contacts.Organizations.ISPRIMARY + " DESC";
		Cursor cursor = resolver.query(	orgUri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return;
		}
		try{
			while(cursor.moveToNext()){
				int companyColumn = cursor.getColumnIndex(Contacts.Organizations.COMPANY);
				int titleColumn = cursor.getColumnIndex(Contacts.Organizations.TITLE);
				int typeColumn = cursor.getColumnIndex(Contacts.Organizations.TYPE);
				int isPrimaryColumn = cursor.getColumnIndex(Contacts.Organizations.ISPRIMARY);
				int idColumn = cursor.getColumnIndex(Contacts.Organizations._ID);
				int labelColumn = cursor.getColumnIndex(Contacts.Organizations.LABEL);

				Company company = new Company();
				company.setId(cursor.getLong(idColumn));
				company.setCompanyName(cursor.getString(companyColumn));
				company.setTitle(cursor.getString(titleColumn));
				// Type and primary flag are read as ints, so a NULL column comes back as 0 from
				// the cursor.
				company.setType(cursor.getInt(typeColumn));
				company.setPrimary(cursor.getInt(isPrimaryColumn));
				company.setLabel(cursor.getString(labelColumn));

				List<Company> companies = contact.getCompanies();
				if(companies == null) {
					companies = new ArrayList<Company>();
					companies.add(company);
					contact.setCompanies(companies);
				}else {
					companies.add(company);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();  
		}
	}

	private void readPhones(ContentResolver resolver, Uri uri, Contact contact){
		Uri phonesUri = Uri.withAppendedPath(uri,  Contacts.People.Phones.CONTENT_DIRECTORY);
		String projection[] = null;
		String selection = null;
		String[] selectionArgs = null;
		// Primary numbers sort first, so index 0 of the phone list is the primary one when a
		// primary is present.
		String sortOrder = Contacts.People.Phones.ISPRIMARY + " DESC";
		Cursor cursor = resolver.query(	phonesUri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return;
		}
		try{
			// Each row is handed to readPhoneRow. An exception on one row stops the remaining
			// rows, but numbers already appended stay on the contact.
			while(cursor.moveToNext()){
				readPhoneRow(cursor, contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();  
		}
	}

	/**
	 * Copies one phone row into a ContactDataItem and appends it to the contact's phone list. The
	 * cursor must already be positioned on a row.
	 */
	private void readPhoneRow(Cursor cursor, Contact contact) {
		ContactDataItem phone = new ContactDataItem();

		int idColumn = cursor.getColumnIndex(Contacts.People.Phones._ID);
		int typeColumn = cursor.getColumnIndex(Contacts.People.Phones.TYPE);
		int labelColumn = cursor.getColumnIndex(Contacts.People.Phones.LABEL);
		int isPrimaryColumn = cursor.getColumnIndex(Contacts.People.Phones.ISPRIMARY);
		int numberColumn = cursor.getColumnIndex(Contacts.People.Phones.NUMBER);

		phone.setId(cursor.getLong(idColumn));
		phone.setType(cursor.getInt(typeColumn));
		phone.setLabel(cursor.getString(labelColumn));
		phone.setPrimary(cursor.getInt(isPrimaryColumn));
		phone.setNumber(cursor.getString(numberColumn));

		List<ContactDataItem> phones = contact.getPhoneNumbers();
		if(phones == null) {
			phones = new ArrayList<ContactDataItem>();
			phones.add(phone);
			contact.setPhoneNumbers(phones);
		}else {
			phones.add(phone);
		}
	}
	
	private void readGroupMemberships(ContentResolver resolver, Uri uri, Contact contact) {
		// Reads this person's group-membership rows; the group ids are later used by the sync
		// insert path.
		Uri gmsUri = Uri.withAppendedPath(uri,  Contacts.GroupMembership.CONTENT_DIRECTORY);
		String projection[] = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor = resolver.query(	gmsUri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return;
		}
		try{
			while(cursor.moveToNext()){
				readGroupRow(cursor, contact);
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			cursor.close();  
		}
	}
	
	/**
	 * Reads the single contact-methods sub-directory, which mixes emails, postal addresses and IM
	 * entries, each row tagged by its KIND column.
	 */
	private void readContactMethods(ContentResolver resolver, Uri uri, Contact contact) {
		Uri methodsUri = Uri.withAppendedPath(uri,  Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		String projection[] = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = Contacts.ContactMethods.ISPRIMARY + " DESC";
		Cursor cursor = resolver.query(	methodsUri, projection, selection, selectionArgs, sortOrder);
		if(cursor != null) {
			try{
				while(cursor.moveToNext()){
					int kindColumn = cursor.getColumnIndex(Contacts.ContactMethods.KIND);
					// KIND is read first because it decides which row reader interprets DATA and
					// the other shared columns.
					int kind = cursor.getInt(kindColumn);
					
					// Rows of any other kind are skipped without error.
					if(kind == Contacts.KIND_EMAIL){
						readEmailRow(cursor, contact);
					}else if(kind == Contacts.KIND_POSTAL){
						readAddressRow(cursor, contact);// kind of postal address
					}else if(kind == Contacts.KIND_IM){
						readImRow(cursor, contact);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * DATA holds the email address for rows of email kind; the type, label and primary flag come
	 * from the shared contact-methods columns.
	 */
	private void readEmailRow(Cursor cursor, Contact contact) {
		EmailEntry email = new EmailEntry();

		int idData = cursor.getColumnIndex(Contacts.ContactMethods.DATA);
		int idType = cursor.getColumnIndex(Contacts.ContactMethods.TYPE);
		int idPrimary = cursor.getColumnIndex(Contacts.ContactMethods.ISPRIMARY);
		int idCol = cursor.getColumnIndex(Contacts.ContactMethods._ID);
		int idLabel = cursor.getColumnIndex(Contacts.ContactMethods.LABEL);
		
		email.setId(cursor.getLong(idCol));
		email.setAddress(cursor.getString(idData));
		email.setType(cursor.getInt(idType));
		email.setPrimary(cursor.getInt(idPrimary));
		email.setLabel(cursor.getString(idLabel));

		List<EmailEntry> emails = contact.getEmails();
		if(emails == null) {
			emails = new ArrayList<EmailEntry>();
			emails.add(email);
			contact.setEmails(emails);
		}else {
			emails.add(email);
		}
	}

	private void readAddressRow(Cursor cursor, Contact contact) {
		Address address = new Address();

		int idPrimary = cursor.getColumnIndex(Contacts.ContactMethods.ISPRIMARY);
		int idData = cursor.getColumnIndex(Contacts.ContactMethods.DATA);
		int idType = cursor.getColumnIndex(Contacts.ContactMethods.TYPE);
		int idCol = cursor.getColumnIndex(Contacts.ContactMethods._ID);
		int idLabel = cursor.getColumnIndex(Contacts.ContactMethods.LABEL);
		
		address.setPrimary(cursor.getInt(idPrimary));
		address.setId(cursor.getLong(idCol));
		// The whole DATA text is stored as the address line; no parsing into street or city
		// happens here.
		address.setAddressLine(cursor.getString(idData));
		address.setType(cursor.getInt(idType));
		address.setLabel(cursor.getString(idLabel));

		List<Address> addresses = contact.getAddresses();
		if(addresses == null) {
			addresses = new ArrayList<Address>();
			addresses.add(address);
			contact.setAddresses(addresses);
		}else {
			addresses.add(address);
		}
	}

	private void readImRow(Cursor cursor, Contact contact) {
		Im im = new Im();

		int idData = cursor.getColumnIndex(Contacts.ContactMethods.DATA);
		int idType = cursor.getColumnIndex(Contacts.ContactMethods.TYPE);
		int idLabel = cursor.getColumnIndex(Contacts.ContactMethods.LABEL);
		// AUX_DATA is read back unchanged, including any "pre:" prefix the insert paths add.
		int idAuxData = cursor.getColumnIndex(Contacts.ContactMethods.AUX_DATA);
		int id = cursor.getColumnIndex(Contacts.ContactMethods._ID);
		int idPri = cursor.getColumnIndex(Contacts.ContactMethods.ISPRIMARY);
		
		im.setId(cursor.getLong(id));
		im.setData(cursor.getString(idData));
		im.setType(cursor.getInt(idType));
		im.setLabel(cursor.getString(idLabel));
		im.setAuxData(cursor.getString(idAuxData));
		im.setPrimary(cursor.getInt(idPri));

		List<Im> ims = contact.getIms();
		if(ims == null) {
			ims = new ArrayList<Im>();
			ims.add(im);
			contact.setIms(ims);
		}else {
			ims.add(im);
		}
	}
	
	private void readGroupRow(Cursor cursor, Contact contact) {
		GroupMembership gm = new GroupMembership();

		int idColumn = cursor.getColumnIndex(Contacts.GroupMembership._ID);
		int groupIdColumn = cursor.getColumnIndex(Contacts.GroupMembership.GROUP_ID);

		gm.setId( cursor.getLong(idColumn));
		gm.setGroupId(cursor.getLong(groupIdColumn));
		// The person id comes from the contact rather than the cursor, so the contact's id must
		// already be set, as queryContacts does before reading details.
		gm.setPersonId(contact.getId());

		List<GroupMembership> groupMemberships = contact.getGroupMemberships();
		if(groupMemberships == null) {
			groupMemberships = new ArrayList<GroupMembership>();
			groupMemberships.add(gm);
			contact.setGroupMemberships(groupMemberships);
		}else {
			groupMemberships.add(gm);
		}
	}

	private void recordInsertedId(Uri uri) {
		// Starts at -1 so that a null URI still adds one entry, keeping one id per write call.
		int id = -1;
		if (uri != null) {
			// The long id from the URI's last segment is narrowed to int, e.g. ".../people/42"
			// records 42.
			id = (int) ContentUris.parseId(uri);
		}
		insertedIds.add(id);

	}

	@Override
	public void updateContact(ContentResolver resolver, Contact contact, Contact localContact) {
		// With no local match, or a local id of 0, the contact is inserted as a new person
		// instead.
		if(localContact == null || localContact.getId() == 0){
			insertContact(resolver, contact);
		}else{
			
			long id = localContact.getId();
			Uri personUri;
			// The URI is built from the local id rather than from any query, so the person row is
			// assumed to exist.
			personUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(id));
			if (personUri != null) {
				if(!GzipUtils.isEmpty(contact.getCompanies())) {
					Iterator<Company> companyIterator = contact.getCompanies().iterator();
					while(companyIterator.hasNext()) {
						Company company = companyIterator.next();
						// Presence is decided by List.contains, which depends on the item classes'
						// equals. Only an item that is missing from the local list, or any item
						// when that list is empty, gets inserted.
						if(!GzipUtils.isEmpty(localContact.getCompanies()) && localContact.getCompanies().contains(company)){
							// already present locally; nothing to do
						}else{
							CommonUtils.log("ContactAccessorSdk3_4", "company not found; " + company);
							
							ContentValues tmpValues = new ContentValues();
							Uri orgUri = Uri.withAppendedPath(personUri, Contacts.Organizations.CONTENT_DIRECTORY);
							tmpValues.put(Contacts.Organizations.COMPANY, company.getCompanyName());
							tmpValues.put(Contacts.Organizations.TITLE, company.getTitle());
							tmpValues.put(Contacts.Organizations.TYPE, company.getType());
							tmpValues.put(Contacts.Organizations.ISPRIMARY, company.getPrimary());
							// A label is written only for the custom type, since the type code
							// alone describes the standard kinds.
							if(company.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
								String label = company.getLabel();
								tmpValues.put(Contacts.Organizations.LABEL, label);
							}
							
							resolver.insert(orgUri, tmpValues);
							
							// The inserted item is also added to the local list, so a duplicate
							// later in the incoming list is found by contains and not inserted
							// twice. For example, two equal phones in the incoming contact give a
							// single insert.
							if(localContact.getCompanies() == null){
								localContact.setCompanies(new ArrayList<Company>());
							}
							localContact.getCompanies().add(company);
						}
					}
				}
				
				if(!GzipUtils.isEmpty(contact.getPhoneNumbers())) {
					Iterator<ContactDataItem> phoneIterator = contact.getPhoneNumbers().iterator();
					while(phoneIterator.hasNext()) {
						ContactDataItem phone = phoneIterator.next();
						if(!GzipUtils.isEmpty(localContact.getPhoneNumbers()) && localContact.getPhoneNumbers().contains(phone)){
							// already present locally; nothing to do
						}else{
							CommonUtils.log("ContactAccessorSdk3_4", "phone not found; " + phone);
							
							ContentValues tmpValues = new ContentValues();
							Uri phoneUri = Uri.withAppendedPath(personUri, Contacts.People.Phones.CONTENT_DIRECTORY);
							// An empty number is left out of the values rather than stored as an
							// empty string.
							if(!GzipUtils.isEmpty(phone.getNumber())){
								tmpValues.put(Contacts.People.Phones.NUMBER, phone.getNumber());
							}
							tmpValues.put(Contacts.People.Phones.TYPE, phone.getType());
							tmpValues.put(Contacts.People.Phones.ISPRIMARY, phone.getPrimary());
							
							// Phones need both the custom type and a non-empty label before a
							// label is written.
							if(phone.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM
									&& !GzipUtils.isEmpty(phone.getLabel())){
								tmpValues.put(Contacts.People.Phones.LABEL, phone.getLabel());
							}
							resolver.insert(phoneUri, tmpValues);
							
							if(localContact.getPhoneNumbers() == null){
								localContact.setPhoneNumbers(new ArrayList<ContactDataItem>());
							}
							localContact.getPhoneNumbers().add(phone);
						}
					}
				}
				
				if(!GzipUtils.isEmpty(contact.getEmails())) {
					Iterator<EmailEntry> emailIterator = contact.getEmails().iterator();
					while(emailIterator.hasNext()) {
						EmailEntry email = emailIterator.next();
						if(!GzipUtils.isEmpty(localContact.getEmails()) && localContact.getEmails().contains(email)){
							// already present locally; nothing to do
						}else{
							CommonUtils.log("ContactAccessorSdk3_4", "email not found; " + email);
							
							ContentValues tmpValues = new ContentValues();
							Uri emailUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
							// KIND marks this contact-method row as an email; postal and IM rows
							// go to the same directory with a different KIND.
							tmpValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
							tmpValues.put(Contacts.People.ContactMethods.TYPE, email.getType());
							tmpValues.put(Contacts.People.ContactMethods.DATA, email.getAddress());
							tmpValues.put(Contacts.People.ContactMethods.ISPRIMARY, email.getPrimary());
							
							if(email.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
								tmpValues.put(Contacts.People.ContactMethods.LABEL, email.getLabel());
							}
							
							resolver.insert(emailUri, tmpValues);
							
							if(localContact.getEmails() == null){
								localContact.setEmails(new ArrayList<EmailEntry>());
							}
							localContact.getEmails().add(email);
						}
					}
				}
				
				if(!GzipUtils.isEmpty(contact.getAddresses())) {
					Iterator<Address> addressIterator = contact.getAddresses().iterator();
					while(addressIterator.hasNext()) {
						Address address = addressIterator.next();
						if(!GzipUtils.isEmpty(localContact.getAddresses()) && localContact.getAddresses().contains(address)){
							// already present locally; nothing to do
						}else{
							CommonUtils.log("ContactAccessorSdk3_4", "address not found; " + address);
							
							ContentValues tmpValues = new ContentValues();
							Uri addressUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
							tmpValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_POSTAL);
							tmpValues.put(Contacts.People.ContactMethods.TYPE, address.getType());
							// Only the first address line is stored
							tmpValues.put(Contacts.People.ContactMethods.DATA, address.getAddressLine(0));
							tmpValues.put(Contacts.People.ContactMethods.ISPRIMARY, address.getPrimary());
							if(address.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
								tmpValues.put(Contacts.People.ContactMethods.LABEL, address.getLabel());
							}
							resolver.insert(addressUri, tmpValues);
							
							if(localContact.getAddresses() == null){
								localContact.setAddresses(new ArrayList<Address>());
							}
							localContact.getAddresses().add(address);
						}
					}
				}

				
				if(!GzipUtils.isEmpty(contact.getIms())) {
					Iterator<Im> imIterator = contact.getIms().iterator();
					while(imIterator.hasNext()) {
						Im im = imIterator.next();
						if(!GzipUtils.isEmpty(localContact.getIms()) && localContact.getIms().contains(im)){
							// already present locally; nothing to do
						}else{
							CommonUtils.log("ContactAccessorSdk3_4", "im not found; " + im);
							
							ContentValues tmpValues = new ContentValues();
							Uri imUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
							tmpValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_IM);
							tmpValues.put(Contacts.People.ContactMethods.TYPE, im.getType());
							tmpValues.put(Contacts.People.ContactMethods.DATA, im.getData());
							tmpValues.put(Contacts.People.ContactMethods.ISPRIMARY, im.getPrimary());
							// Aux data is stored with a "pre:" prefix, e.g. "x" becomes "pre:x".
							// Because of string concatenation, a null aux value becomes the text
							// "pre:null".
							tmpValues.put(Contacts.People.ContactMethods.AUX_DATA, "pre:" + im.getAuxData());
							if(im.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
								String label = im.getLabel();
								tmpValues.put(Contacts.People.ContactMethods.LABEL, label);
							}
							resolver.insert(imUri, tmpValues);
							
							if(localContact.getIms() == null){
								localContact.setIms(new ArrayList<Im>());
							}
							localContact.getIms().add(im);
						}
					}
				}
				
			}
			// Records the existing person's id, not a new one, so getContactIds reports updated
			// and inserted people alike.
			recordInsertedId(personUri);
		}
			
	}
	
	@Override
	public void insertContact(ContentResolver resolver, Contact contact){
		// The public entry point passes false for both flags, so neither the photo nor group
		// memberships from the contact are written.
		insertContact(resolver, contact, false, false);
	}	

	@Override
	public ArrayList<Integer> getContactIds(ContentResolver resolver) {
		// Hands the caller the current list and starts a new one, so each id is reported once.
		ArrayList<Integer> ids = insertedIds;
		insertedIds = new ArrayList<Integer>();
		// Returns null, not an empty list, when no writes happened since the last call.
		return ids.isEmpty() ? null : ids;
	}

	@Override
	public void clearBatch() {
		// Drops the pending ids without returning them.
		insertedIds.clear();
	}
	
	// sync: also insert the contact's group memberships; batch: also store the first photo
	@SuppressWarnings("deprecation")
	private void insertContact(ContentResolver resolver, Contact contact, boolean sync, boolean batch) {
		
		// The person row gets the display name as its only name field; the first name is not
		// written.
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, contact.getDisplayName());
		
		if(!GzipUtils.isEmpty(contact.getNotes())) {
			Iterator<Note> noteIterator = contact.getNotes().iterator();
			// Only the first note is stored, because the person row has a single notes column.
			if(noteIterator != null && noteIterator.hasNext()) {
				Note note = noteIterator.next();
				values.put(Contacts.People.NOTES, note.getText());
			}
		}
		
		// All the child rows below depend on this URI. When it is null, they are all skipped and
		// -1 is recorded.
		Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
		long personId = 0;
        if (personUri != null) {
        	// The numeric id is taken from the new URI and used as PERSON_ID for group membership
        	// rows.
        	personId = ContentUris.parseId(personUri);
        	ContentValues tmpValues = new ContentValues();
        	// Every new person is first added to group id 1, before any groups copied from the
        	// contact.
        	tmpValues.put(Contacts.GroupMembership.PERSON_ID, personId);
        	tmpValues.put(Contacts.GroupMembership.GROUP_ID, 1);
        	resolver.insert(Contacts.GroupMembership.CONTENT_URI, tmpValues);
        	
			// Each company becomes its own organizations row under the new person, with a label
			// only for the custom type.
			if(!GzipUtils.isEmpty(contact.getCompanies())) {
				Iterator<Company> companyIterator = contact.getCompanies().iterator();
				while(companyIterator.hasNext()) {
					Company company = companyIterator.next();
					tmpValues = new ContentValues();
					Uri orgUri = Uri.withAppendedPath(personUri, Contacts.Organizations.CONTENT_DIRECTORY);
					tmpValues.put(Contacts.Organizations.COMPANY, company.getCompanyName());
					tmpValues.put(Contacts.Organizations.TITLE, company.getTitle());
					tmpValues.put(Contacts.Organizations.TYPE, company.getType());
					tmpValues.put(Contacts.Organizations.ISPRIMARY, company.getPrimary());
					if(company.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
						String label = company.getLabel();
						tmpValues.put(Contacts.Organizations.LABEL, label);
					}
					resolver.insert(orgUri, tmpValues);
				}
			}
			
			if(!GzipUtils.isEmpty(contact.getPhoneNumbers())) {
				Iterator<ContactDataItem> phoneIterator = contact.getPhoneNumbers().iterator();
				while(phoneIterator.hasNext()) {
					ContactDataItem phone = phoneIterator.next();
					tmpValues = new ContentValues();
					// Phone rows follow the same rules as in updateContact: the number only when
					// non-empty, and a label only for the custom type with a non-empty label.
					Uri phoneUri = Uri.withAppendedPath(personUri, Contacts.People.Phones.CONTENT_DIRECTORY);
					if(!GzipUtils.isEmpty(phone.getNumber())){
						tmpValues.put(Contacts.People.Phones.NUMBER, phone.getNumber());
					}
					tmpValues.put(Contacts.People.Phones.TYPE, phone.getType());
					tmpValues.put(Contacts.People.Phones.ISPRIMARY, phone.getPrimary());
					
					if(phone.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM
							&& !GzipUtils.isEmpty(phone.getLabel())){
						tmpValues.put(Contacts.People.Phones.LABEL, phone.getLabel());
					}
					resolver.insert(phoneUri, tmpValues);
				}
			}
			
			if(!GzipUtils.isEmpty(contact.getEmails())) {
				Iterator<EmailEntry> emailIterator = contact.getEmails().iterator();
				while(emailIterator.hasNext()) {
					EmailEntry email = emailIterator.next();
					tmpValues = new ContentValues();
					Uri emailUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					tmpValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
					tmpValues.put(Contacts.People.ContactMethods.TYPE, email.getType());
					tmpValues.put(Contacts.People.ContactMethods.DATA, email.getAddress());
					tmpValues.put(Contacts.People.ContactMethods.ISPRIMARY, email.getPrimary());
					
					if(email.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
						String label = email.getLabel();
						tmpValues.put(Contacts.People.ContactMethods.LABEL, label);
					}
					resolver.insert(emailUri, tmpValues);
				}
			}
			
			if(!GzipUtils.isEmpty(contact.getAddresses())) {
				Iterator<Address> addressIterator = contact.getAddresses().iterator();
				while(addressIterator.hasNext()) {
					Address address = addressIterator.next();
					tmpValues = new ContentValues();
					Uri addressUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					// Postal addresses share the contact-methods directory with emails and IMs and
					// are told apart by KIND.
					tmpValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_POSTAL);
					tmpValues.put(Contacts.People.ContactMethods.TYPE, address.getType());
					// Only the first address line is stored
					tmpValues.put(Contacts.People.ContactMethods.DATA, address.getAddressLine(0));
					tmpValues.put(Contacts.People.ContactMethods.ISPRIMARY, address.getPrimary());
					if(address.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
						String label = address.getLabel();
						tmpValues.put(Contacts.People.ContactMethods.LABEL, label);
					}
					resolver.insert(addressUri, tmpValues);
					
				}
			}
			
			if(!GzipUtils.isEmpty(contact.getIms())) {
				Iterator<Im> imIterator = contact.getIms().iterator();
				while(imIterator.hasNext()) {
					Im im = imIterator.next();
					tmpValues = new ContentValues();
					Uri imUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					tmpValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_IM);
					tmpValues.put(Contacts.People.ContactMethods.TYPE, im.getType());
					tmpValues.put(Contacts.People.ContactMethods.DATA, im.getData());
					tmpValues.put(Contacts.People.ContactMethods.ISPRIMARY, im.getPrimary());
					tmpValues.put(Contacts.People.ContactMethods.AUX_DATA, "pre:" + im.getAuxData());
					if(im.getType() == Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
						String label = im.getLabel();
						tmpValues.put(Contacts.People.ContactMethods.LABEL, label);
					}
					resolver.insert(imUri, tmpValues);
					
				}
			}
			
			// Only the first photo is written, and only on the batch path.
			if(batch && !GzipUtils.isEmpty(contact.getPhotos())) {
				Contacts.People.setPhotoData(resolver, personUri, contact.getPhotos().get(0).getData());
			}
			
			// from contact group
			tmpValues = new ContentValues();
			// Group rows from the contact are copied only when sync is set.
			if(sync && !GzipUtils.isEmpty(contact.getGroupMemberships())){
				Iterator<GroupMembership> gmIterator = contact.getGroupMemberships().iterator();
				while(gmIterator.hasNext()){
					GroupMembership gm = gmIterator.next();
					// The same ContentValues is reused for every membership, and each put
					// overwrites the previous values, so each insert carries the current group id.
					tmpValues.put(Contacts.GroupMembership.PERSON_ID, personId);
					tmpValues.put(Contacts.GroupMembership.GROUP_ID, gm.getGroupId());
					resolver.insert(Contacts.GroupMembership.CONTENT_URI, tmpValues);
				}
			}
		}
		
		// Runs on success and failure alike, so each call adds exactly one entry to insertedIds.
		recordInsertedId(personUri);
	}
	
	@Override
	public int adjustIndex(int index){
		// Clamps indexes above 7 down to 7, e.g. 9 becomes 7 while 3 stays 3. Negative values pass
		// through unchanged.
		if(index > 7){
			index = 7;
		}

		return index;
	}

	@Override
	public void deleteGroups(List<ContactDetails> groups) {
	}

	@Override
	public List<ContactDetails> queryGroups(ContentResolver resolver,
			String accountType) {
		// Each group row becomes a ContactDetails holding its id, name and notes. accountType
		// plays no part in the query.
		ArrayList<ContactDetails> result = new ArrayList<ContactDetails>();
		// A null projection returns every column, and the indexes are looked up once because they
		// are the same for each row.
		Cursor cursor = resolver.query(Contacts.Groups.CONTENT_URI, null, null, null, null);
		if(cursor != null){
			try{
				int groupIdColumn = cursor.getColumnIndex(Contacts.Groups._ID);
				int groupNameColumn = cursor.getColumnIndex(Contacts.Groups.NAME);
				int groupNoteColumn = cursor.getColumnIndex(Contacts.Groups.NOTES);
				ContactDetails cd;
				while(cursor.moveToNext()){
					cd = new ContactDetails();
					cd.setId(cursor.getLong(groupIdColumn));
					cd.setName(cursor.getString(groupNameColumn));
					cd.setNote(cursor.getString(groupNoteColumn));
					result.add(cd);
				}
				
			} finally {
				cursor.close();
			}
		}
		
		return result;
	}

	// Deletes every raw contact and returns the number of rows removed
	@Override
	public int countContacts(ContentResolver resolver) {
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		// Produces the text "_id!=-1", which matches every row whose id is not -1.
		String selection = ContactsContract.RawContacts._ID + "!=" + -1;
		
		int count = 0;
		try{
			// Any exception from the delete leaves count at 0, so callers cannot tell a failure
			// apart from an empty table.
			count = resolver.delete(uri, selection, null);
		} catch(Exception e){
			// delete failed; report zero
		}
		
		return count;
	}
	

}
