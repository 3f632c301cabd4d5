/*
 * Abstract accessor for the contact store, with one shared instance chosen by platform API level:
 * below 5 an Sdk3_4 accessor, otherwise an Sdk5 accessor. Subclasses supply querying, inserting,
 * updating, counting, group deletion and batch building. getContacts is a shortcut for
 * queryContacts with null group ids and photos requested. adjustIndex and release have neutral
 * defaults that subclasses may override.
 */
package beltaza;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Build;

import com.qihoo360.transfer.sdk.core.businesscard.vcard.ContactAccessorSdk3_4;
import com.qihoo360.transfer.sdk.core.businesscard.vcard.ContactAccessorSdk5;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactAccessor {
	private static ContactAccessor sInstance;
	
	public static ContactAccessor getInstance() {
		if (sInstance == null) {
			// Build.VERSION.SDK holds the level as a string, so it is parsed; e.g. "4" takes the
			// Sdk3_4 branch and "5" the Sdk5 branch.
			int currentapi = Integer.parseInt(Build.VERSION.SDK);
			if(currentapi < 5) {
				sInstance = new ContactAccessorSdk3_4();
			} else {
				sInstance = new ContactAccessorSdk5();
			}
		}
		return sInstance;
	}
	
	public ArrayList<Contact> getContacts(ContentResolver resolver) {
		return queryContacts(resolver, null, true);
	}
	
	abstract public ArrayList<Contact> queryContacts(ContentResolver resolver, String group_ids, boolean needPhoto);
	
	abstract public List<ContactDetails> queryGroups(ContentResolver resolver, String selections);
	
	abstract public void insertContact(ContentResolver resolver, Contact contact);
	
	abstract public void updateContact(ContentResolver resolver, Contact contactPosition1, Contact contactPosition2);
	
	abstract public void deleteGroups(List<ContactDetails> groups);
	
	abstract public int countContacts(ContentResolver resolver);
	
	/**
	 * By default each index maps to itself.
	 */
	public int adjustIndex(int originIndex) {
		return originIndex;
	}
	
	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void release() {}
	
	abstract public ArrayList<ContentProviderOperation> buildBatchOperations();
	
	abstract public ArrayList<Integer> getContactIds(ContentResolver resolver);
	
	abstract public void clearBatch();
}
