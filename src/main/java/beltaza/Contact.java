/*
 * Holds one address-book contact and converts it between three forms. A parser builds a
 * VCardProperty holder for each vCard line and hands it to parseProperty. parseProperty dispatches
 * on the property name, maps TYPE parameters onto Android CommonDataKinds type codes, and appends
 * to per-kind lists, which the private add helpers create on first use. toVCard writes the data
 * back as vCard 2.1 text, and toJSONString serializes it to JSON. The flags chosen at construction
 * drive display-name building, address formatting and phone formatting. ensureDisplayName derives
 * a name from whatever has been parsed so far, so it gives the fullest result after all properties
 * are applied.
 */
package beltaza;

import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;

public class Contact extends AbstractRecord implements SelectableItem {

    /**
     * Mutable holder for one parsed vCard line: a property name, its parameters keyed by parameter
     * name, its split values and any binary payload. parseProperty reads these private fields
     * directly. clear resets all four, so one instance can be reused for the next line.
     */
    public static class VCardProperty {

        private String name;
        /**
         * Parameter values for each key. The kind of collection is chosen in addParameter the
         * first time a key appears.
         */
        private final CacheMap<String, Collection<String>> parameters = new CacheMap<String, Collection<String>>();
        private final List<String> values = new ArrayList<String>();
        /**
         * Binary payload. Only the PHOTO and LOGO branch of parseProperty reads it.
         */
        private byte[] data;

        public void setName(final String name) {
            this.name = name;
        }

        /**
         * TYPE values go into a HashSet, so a repeated type collapses to one element and the
         * iteration order is unspecified. Every other key gets an ArrayList, which keeps order and
         * duplicates. The collection is created on the first value for a key and reused
         * afterwards. For example, TYPE=HOME given twice leaves one element, while two VALUE
         * entries leave two.
         */
        public void addParameter(final String key, final String value) {
            final Collection<String> items;
            if (!this.parameters.containsKey(key)) {
                if (key.equals("TYPE")) {
                    items = new HashSet<String>();
                } else {
                    items = new ArrayList<String>();
                }
                this.parameters.put(key, items);
            } else {
                items = this.parameters.get(key);
            }
            items.add(value);
        }

        public void addValue(final String value) {
            this.values.add(value);
        }

        public void setData(final byte[] data) {
            this.data = data;
        }

        public final Collection<String> getParameterValues(final String key) {
            return this.parameters.get(key);
        }

        /**
         * Resets every field, including the name, so a reused holder starts empty. Without this,
         * parseProperty would see parameters and values left over from the previous line.
         */
        public void clear() {
            this.name = null;
            this.parameters.clear();
            this.values.clear();
            this.data = null;
        }
    }

    /**
     * Maps instant-messaging property names to the protocol number passed to addIm. Both spellings
     * of the Google Talk name share one number. The QQ, ICQ and Jabber numbers match the literals
     * the X-IM branch of parseProperty uses for those protocols.
     */
    private static final CacheMap<String, Integer> IM_TYPES;
    /**
     * Shared read-only empty list. addOrganization uses it in place of a null values list so the
     * size switch never dereferences null.
     */
    private static final List<String> EMPTY_VALUES = Collections.unmodifiableList(new ArrayList<String>(0));
    static {
        IM_TYPES = new CacheMap<String, Integer>();
        IM_TYPES.put("X-AIM", 0);
        IM_TYPES.put("X-MSN", 1);
        IM_TYPES.put("X-YAHOO", 2);
        IM_TYPES.put("X-ICQ", 6);
        IM_TYPES.put("X-QQ", 4);
        IM_TYPES.put("X-JABBER", 7);
        IM_TYPES.put("X-SKYPE-USERNAME", 3);
        IM_TYPES.put("X-GOOGLE-TALK", 5);
        IM_TYPES.put("X-GOOGLE TALK", 5);
    }
    /**
     * Owning account. It is printed by toString and written to JSON only when non-empty.
     */
    private String accountName = null;
    private String accountType = null;
    /**
     * Contact id. It and defaultRawId are written to JSON unconditionally.
     */
    private long id;
    /**
     * Name shown for the contact. It stays null until FN, NAME or ensureDisplayName sets it, and
     * is non-null after deriveDisplayName has run.
     */
    private String displayName;
    private long defaultRawId;
    /**
     * Usage fields written to JSON unconditionally. Each stays 0 until it is set.
     */
    private int photoId;
    private int starred;
    private int timesContacted;
    private int lastTimeContacted;
    private String customRingtone;

    // structured name data
    private String firstName = "";
    /**
     * Structured-name parts start as empty strings. The N branch of parseProperty overwrites only
     * the positions that the property supplies.
     */
    private String lastName = "";
    private String middleName = "";
    private String phoneticFirstName = "";
    private String phoneticLastName = "";
    private String phoneticMiddleName = "";
    /**
     * Set only from SORT-STRING in parseProperty. It goes to JSON but is not written by toVCard or
     * formatPhoneticNames.
     */
    private String phoneticFullName;
    private String prefix = "";
    private String suffix = "";
    public void setStarred(final int starred) {
        this.starred = starred;
    }

    public void setTimesContacted(final int timesContacted) {
        this.timesContacted = timesContacted;
    }

    public void setLastTimeContacted(final int lastTimeContacted) {
        this.lastTimeContacted = lastTimeContacted;
    }

    public void setCustomRingtone(final String customRingtone) {
        this.customRingtone = customRingtone;
    }

    /**
     * Each per-kind list stays null until its add helper or setter creates it. Readers therefore
     * either check for null, as toVCard and toJSONString do, or test through GzipUtils.isEmpty.
     */
    private List<EmailEntry> emails;
    private List<Sip> sips;
    private List<ContactDataItem> phoneNumbers;
    private List<Address> addresses;
    private List<Im> ims;
    private List<Note> notes;
    private List<Website> websites;
    private List<Event> events;
    private List<Photo> photos;
    private List<Nickname> nicknames;
    private List<Company> companies;
    /**
     * Filled from X-GROUP values and written back through toVcardLine. isBlank does not consider
     * it.
     */
    private List<GroupMembership> groupMemberships;

    public List<GroupMembership> getGroupMemberships() {
		return groupMemberships;
	}

	public void setGroupMemberships(List<GroupMembership> groupMemberships) {
		this.groupMemberships = groupMemberships;
	}

	/**
	 * Formatting flags handed to DisplayNameBuilder, Address.getFormattedAddress and
	 * VCardVersion.usesJapaneseFormat.
	 */
	private transient int flags;

    /**
     * Stays false unless setIncludePhotos is called, and while false toVCard leaves out photo
     * lines.
     */
    private transient boolean includePhotos;

    /**
     * Uses a fixed default flag value and leaves both account fields null.
     */
    public Contact() {
        // default vCard type flags
        this.flags = -1073741816;
    }

    /**
     * Takes the flags used for name, address and phone formatting, together with the owning
     * account.
     */
    public Contact(final int flags, final String accountName, final String accountType) {
        this.flags = flags;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setIncludePhotos(final boolean includePhotos) {
        this.includePhotos = includePhotos;
    }

    public long getDefaultRawId() {
        return defaultRawId;
    }

    public void setDefaultRawId(final long defaultRawId) {
        this.defaultRawId = defaultRawId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneticFullName() {
        return this.phoneticFullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(final String middleName) {
        this.middleName = middleName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public String getPhoneticFirstName() {
        return phoneticFirstName;
    }

    public void setPhoneticFirstName(final String phoneticFirstName) {
        this.phoneticFirstName = phoneticFirstName;
    }

    public String getPhoneticLastName() {
        return phoneticLastName;
    }

    public void setPhoneticLastName(final String phoneticLastName) {
        this.phoneticLastName = phoneticLastName;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public void setPhoneticMiddleName(final String phoneticMiddleName) {
        this.phoneticMiddleName = phoneticMiddleName;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public void setAccountType(final String accountType) {
        this.accountType = accountType;
    }

    public List<ContactDataItem> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(final List<ContactDataItem> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<EmailEntry> getEmails() {
        return emails;
    }

    public void setEmails(final List<EmailEntry> emails) {
        this.emails = emails;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public void setCompanies(final List<Company> companies) {
        this.companies = companies;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(final List<Address> addresses) {
        this.addresses = addresses;
    }

    public List<Website> getWebsites() {
        return websites;
    }

    public void setWebsites(final List<Website> websites) {
        this.websites = websites;
    }

    public List<Im> getIms() {
        return ims;
    }

    public void setIms(final List<Im> ims) {
        this.ims = ims;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(final List<Event> events) {
        this.events = events;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(final List<Note> notes) {
        this.notes = notes;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(final List<Photo> photos) {
        this.photos = photos;
    }

    public List<Nickname> getNicknames() {
        return nicknames;
    }

    public void setNicknames(final List<Nickname> nickname) {
        this.nicknames = nickname;
    }

    public List<Sip> getSips() {
        return sips;
    }

    public void setSips(final List<Sip> sips) {
        this.sips = sips;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * True when every data list except group memberships is empty by GzipUtils.isEmpty. Names and
     * the display name are not examined, so a contact holding only an N property still counts as
     * blank.
     */
    public boolean isBlank() {
        return GzipUtils.isEmpty(nicknames) && GzipUtils.isEmpty(phoneNumbers) && GzipUtils.isEmpty(emails)
                && GzipUtils.isEmpty(sips) && GzipUtils.isEmpty(companies) && GzipUtils.isEmpty(addresses)
                && GzipUtils.isEmpty(websites) && GzipUtils.isEmpty(ims) && GzipUtils.isEmpty(events)
                && GzipUtils.isEmpty(notes) && GzipUtils.isEmpty(photos);
    }

    @Override
    public String toString() {
        // Produces logging text with fields in a fixed order. Lists print through their own
        // toString, and a null list prints as null.
        return "contactId:" + getId() + ", displayName:" + displayName + ", {" + "account_name=" + accountName
                + ", account_type=" + accountType + ", addresses=" + addresses + ", companies=" + companies
                + ", emails=" + emails + ", events=" + events + ", firstName=" + firstName + ", rawId=" + getId()
                + ", nicknames=" + nicknames + ", ims=" + ims + ", lastName=" + lastName + ", prefix=" + prefix
                + ", surfix=" + suffix + ", middleName=" + middleName + ", notes=" + notes + ", phoneNumbers="
                + phoneNumbers + ", sips=" + sips + ", websites=" + websites + "}";
    }

    /**
     * Builds the vCard N line in last;first;middle;prefix;suffix order. When the QuotedPrintable
     * check accepts all five parts, they are written as is. Otherwise the line gets the UTF-8
     * quoted-printable parameters and each non-empty part is encoded. For example, last Doe and
     * first John in the plain form give N:Doe;John;;;; followed by CRLF.
     */
    public String formatStructuredName() {
        final StringBuilder builder = new StringBuilder();
        builder.append("N");
        boolean quated = false;
        if (QuotedPrintable.areAllPrintableAscii(new String[]{firstName})
                && QuotedPrintable.areAllPrintableAscii(new String[]{lastName})
                && QuotedPrintable.areAllPrintableAscii(new String[]{middleName})
                && QuotedPrintable.areAllPrintableAscii(new String[]{prefix})
                && QuotedPrintable.areAllPrintableAscii(new String[]{suffix})) {
            builder.append(":");
        } else {
            quated = true;
            builder.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        }
        // An empty part writes nothing but keeps its separator, so each part stays at its fixed
        // position.
        if (!TextUtils.isEmpty(lastName)) {
            builder.append(quated ? QuotedPrintable.encodeQuotedPrintable(lastName) : lastName);
        }
        builder.append(";");
        if (!TextUtils.isEmpty(firstName)) {
            builder.append(quated ? QuotedPrintable.encodeQuotedPrintable(firstName) : firstName);
        }
        builder.append(";");
        if (!TextUtils.isEmpty(middleName)) {
            builder.append(quated ? QuotedPrintable.encodeQuotedPrintable(middleName) : middleName);
        }
        builder.append(";");
        if (!TextUtils.isEmpty(prefix)) {
            builder.append(quated ? QuotedPrintable.encodeQuotedPrintable(prefix) : prefix);
        }
        builder.append(";");
        if (!TextUtils.isEmpty(suffix)) {
            builder.append(quated ? QuotedPrintable.encodeQuotedPrintable(suffix) : suffix);
        }
        // Only the plain form gets a trailing separator after the suffix position.
        if (!quated) {
            builder.append(";");
        }
        builder.append("\r\n");
        return builder.toString();
    }

    /**
     * Writes one X-PHONETIC line for each non-empty phonetic part, in first, last, middle order.
     * It returns an empty string when all three are empty, so toVCard appends nothing.
     */
    public String formatPhoneticNames() {
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(phoneticFirstName)) {
            builder.append("X-PHONETIC-FIRST-NAME").append(":").append(phoneticFirstName);
            builder.append("\r\n");
        }
        if (!TextUtils.isEmpty(phoneticLastName)) {
            builder.append("X-PHONETIC-LAST-NAME").append(":").append(phoneticLastName);
            builder.append("\r\n");
        }
        if (!TextUtils.isEmpty(phoneticMiddleName)) {
            builder.append("X-PHONETIC-MIDDLE-NAME").append(":").append(phoneticMiddleName);
            builder.append("\r\n");
        }
        return builder.toString();
    }

    /**
     * Emits a vCard 2.1 block: FN from the display name, then the N and phonetic lines, then each
     * list in a fixed order. That order is nicknames, phones, emails, SIP, companies, addresses,
     * websites, IMs, events, notes, photos and groups. Every item renders its own line and null
     * lists are skipped. FN is written from whatever displayName holds, so callers set it first,
     * for example through ensureDisplayName.
     */
    public String toVCard() {
        final StringBuilder builder = new StringBuilder();

        builder.append("BEGIN:VCARD").append("\r\n").append("VERSION:2.1").append("\r\n");
        builder.append("FN");
        // Applies the same printable check as formatStructuredName. The name goes plain after a
        // colon, or else quoted-printable with the UTF-8 charset.
        if (QuotedPrintable.areAllPrintableAscii(new String[] {
                    displayName
                })) {
            builder.append(":").append(displayName);
        } else {
            builder.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
            builder.append(QuotedPrintable.encodeQuotedPrintable(displayName));
        }
        builder.append("\r\n");
        builder.append(formatStructuredName());
        builder.append(formatPhoneticNames());

        if (nicknames != null) {
            for (Nickname nickname : nicknames) {
                builder.append(nickname.toVcard());
            }
        }
        if (phoneNumbers != null) {
            for (ContactDataItem phone : phoneNumbers) {
                builder.append(phone.toVcard());
            }
        }
        if (emails != null) {
            for (EmailEntry emailItem : emails) {
                builder.append(emailItem.toVcard());
            }
        }
        if (sips != null) {
            for (Sip sip : sips) {
                builder.append(sip.toVcard());
            }
        }
        if (companies != null) {
            for (Company company : companies) {
                builder.append(company.toVcard());
            }
        }
        if (addresses != null) {
            for (Address address : addresses) {
                builder.append(address.toVcard());
            }
        }
        if (websites != null) {
            for (Website website : websites) {
                builder.append(website.toVcard());
            }
        }
        if (ims != null) {
            for (Im im : ims) {
                builder.append(im.toVcard());
            }
        }
        if (events != null) {
            for (Event event : events) {
                builder.append(event.toVcard());
            }
        }
        if (notes != null) {
            for (Note note : notes) {
                builder.append(note.toVcard());
            }
        }
        // Photos are written only after setIncludePhotos(true), even if the list is filled.
        if (includePhotos) {
            if (photos != null) {
                for (Photo photo : photos) {
                    builder.append(photo.toVcard());
                }
            }
        }
        // Group lines come from toVcardLine rather than toVcard and sit last, just before
        // END:VCARD.
        if (this.groupMemberships != null) {
            for (GroupMembership group: this.groupMemberships) {

                builder.append(group.toVcardLine());
            }
        }
        builder.append("END:VCARD").append("\r\n");
        return builder.toString();
    }

    /**
     * Hashes the display name after folding each char through upper case and then lower case,
     * which is the same folding equalsIgnoreCase applies. Two contacts that equals accepts, whose
     * names match ignoring case, therefore hash alike. An empty or null name hashes to 0. For
     * example, "Ab" and "aB" both give 31*97+98 = 3105.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(displayName)) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < displayName.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(displayName.charAt(i)));
        }
        return h;
    }

    /**
     * Requires a non-empty display name on this contact that matches the other's ignoring case.
     * After that, if this contact has phone numbers, one equal pair between the two phone lists is
     * enough. With no phones of its own, both contacts must be blank. For example, two contacts
     * named Ann that share one of three numbers are equal, whatever their emails.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        final Contact other = (Contact) o;
        if (TextUtils.isEmpty(displayName) || !displayName.equalsIgnoreCase(other.displayName)) {
            return false;
        }
        // Once this contact has numbers, the phone comparison alone decides the result and no
        // other field is compared.
        if (!GzipUtils.isEmpty(phoneNumbers)) {
            if (GzipUtils.isEmpty(other.phoneNumbers)) {
                return false;
            }

            for (ContactDataItem phoneNumber : phoneNumbers) {
                for (ContactDataItem anotherPhoneNumber : other.phoneNumbers) {
                    if (phoneNumber.equals(anotherPhoneNumber)) {
                        return true;
                    }
                }
            }

            // No pair of numbers matched, even though the names agreed.
            return false;
        } else {
            return isBlank() && other.isBlank();
        }
    }

    /**
     * Derives a name only when the current one is null or empty, so an explicit FN or NAME value
     * is left untouched.
     */
    public void ensureDisplayName() {
        if (TextUtils.isEmpty(this.displayName)) {
            deriveDisplayName();
        }
    }

    /**
     * Takes the first source present, in this order: structured last or first name through
     * DisplayNameBuilder.buildName; phonetic last or first name through buildPhoneticName; then
     * the first email address, phone number, formatted address or company display name. A middle
     * name, prefix or suffix alone never selects the first branch. Whatever the source yields, a
     * null result is replaced by an empty string at the end.
     */
    private void deriveDisplayName() {
        if (!TextUtils.isEmpty(getLastName()) || !TextUtils.isEmpty(getFirstName())) {
            displayName = DisplayNameBuilder.buildName(flags, getLastName(), getMiddleName(), getFirstName(),
                    getPrefix(), getSuffix());
        } else {
            if (!TextUtils.isEmpty(getPhoneticLastName()) || !TextUtils.isEmpty(getPhoneticFirstName())) {
                displayName = DisplayNameBuilder.buildPhoneticName(flags, getPhoneticLastName(), getPhoneticMiddleName(), getPhoneticFirstName());
            } else {
                if (!GzipUtils.isEmpty(getEmails())) {
                    final Iterator<EmailEntry> iterator = getEmails().iterator();
                    if (iterator != null && iterator.hasNext()) {
                        displayName = iterator.next().getAddress();
                    }
                } else if (!GzipUtils.isEmpty(getPhoneNumbers())) {
                    final Iterator<ContactDataItem> iterator = getPhoneNumbers().iterator();
                    if (iterator != null && iterator.hasNext()) {
                        displayName = iterator.next().getNumber();
                    }
                } else if (!GzipUtils.isEmpty(getAddresses())) {
                    final Iterator<Address> iterator = getAddresses().iterator();
                    if (iterator != null && iterator.hasNext()) {
                        displayName = iterator.next().getFormattedAddress(flags);
                    }
                } else if (!GzipUtils.isEmpty(getCompanies())) {
                    final Iterator<Company> iterator = getCompanies().iterator();
                    if (iterator != null && iterator.hasNext()) {
                        displayName = iterator.next().getDisplayName();
                    }
                }
            }
        }
        // Guarantees a non-null name even when no source exists or the chosen source returned
        // null.
        if (displayName == null) {
            displayName = "";
        }
    }

    /**
     * Applies one vCard property to this contact, dispatching on its exact, case-sensitive name.
     * Most branches use value0, which is all values joined with semicolons and trimmed; N, ADR and
     * ORG read the separate values instead. VERSION, SOUND, ROLE, X-ANDROID-CUSTOM and any unknown
     * name change nothing.
     */
    public void parseProperty(VCardProperty property) {
        final String name = property.name;
        final Map<String, Collection<String>> parameterMap = property.parameters;
        final List<String> values = property.values;
        final byte[] data = property.data;
        // A property with an empty value list returns before any branch, so it cannot clear or set
        // a field.
        if (values.size() == 0) {
            return;
        }

        // Joins the split values back together, for example ["a","b "] becomes "a;b" after the
        // trim.
        final String value0 = joinValues(values).trim();

        if (name.equals("VERSION")) {
            // vCard version. Ignore this property
        } else if (name.equals("FN")) {
            // FN always overwrites, including a name set earlier by NAME. NAME applies only while
            // the name is still null, so it is ignored after FN or after ensureDisplayName has set
            // an empty string.
            displayName = value0;
        } else if (name.equals("NAME") && displayName == null) {
            // "NAME:" serves as an alternative to "FN:".
            displayName = value0;
        } else
            if (name.equals("N")) {
                // N values are positional; see setStructuredName.
                setStructuredName(values);
            } else if (name.equals("X-GROUP")) {

                // Each X-GROUP value must parse as a long. A non-numeric value makes new Long
                // throw NumberFormatException out of parseProperty, and values earlier on the same
                // line stay added.
                for (String groupId: values) {
                    GroupMembership group = new GroupMembership();
                    group.setGroupId(new Long(groupId));
                    addGroupMembership(group);
                }

            } // Some Android specific fields.
            else if (name.equals("SORT-STRING")) {
                // SORT-STRING is kept whole, without splitting into phonetic parts.
                this.phoneticFullName = value0;
            } else if (name.equals("NICKNAME") || name.equals("X-EPOCSECONDNAME")
                       || name.equals("X-NICKNAME")) {
                addNickname(value0);
            }
            else if (name.equals("SOUND")) {
            } else if (name.equals("ADR")) {
                // An ADR whose values are all empty strings adds nothing.
                boolean empty = true;
                for (final String value : values) {
                    if (value.length() > 0) {
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    return;
                }

                // type stays -1 until a TYPE value chooses one, and a negative type at the end
                // selects the default.
                int type = -1;
                String label = null;
                boolean isPrimary = false;

                // Walks the TYPE set. PREF marks the address primary, and HOME and WORK (or
                // COMPANY) set the type. PARCEL, DOM and INTL are ignored, and anything else
                // becomes a custom type labeled with the upper-cased value. Later matches
                // overwrite earlier ones, and because TYPE values sit in a HashSet, which one wins
                // among several is unspecified.
                final Collection<String> typeSets = parameterMap.get("TYPE");
                if (typeSets != null) {
                    for (String typeValue : typeSets) {
                        String typeStringUpperCase = typeValue.toUpperCase();
                        if (typeStringUpperCase.equals("PREF")) {
                            isPrimary = true;
                        } else if (typeStringUpperCase.equals("HOME")) {
                            type = CommonDataKinds.StructuredPostal.TYPE_HOME;
                        } else if (typeStringUpperCase.equals("WORK") || typeStringUpperCase.equalsIgnoreCase("COMPANY")) {
                            type = CommonDataKinds.StructuredPostal.TYPE_WORK;
                        } else if (typeStringUpperCase.equals("PARCEL") || typeStringUpperCase.equals("DOM")
                                   || typeStringUpperCase.equals("INTL")) {
                            // parcel, domestic and international types are ignored
                        } else {
                            // The X- prefix is dropped only while no type is chosen yet. For
                            // example, X-CABIN seen first gives label CABIN, but seen after HOME
                            // it stays X-CABIN.
                            if (typeStringUpperCase.startsWith("X-") && type < 0) {
                                typeStringUpperCase = typeStringUpperCase.substring(2);
                            }
                            type = CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
                            label = typeStringUpperCase;
                        }

                    }
                }
                // With no usable TYPE the address defaults to home.
                addAddress((type >= 0 ? type : CommonDataKinds.StructuredPostal.TYPE_HOME), values, label, isPrimary);
            } else if (name.equals("EMAIL")) {
                int type = -1;
                String label = null;
                boolean isPrimary = false;
                // Uses the same TYPE scheme as ADR, with CELL mapped to mobile and no COMPANY
                // alias. With no TYPE the entry gets TYPE_OTHER.
                final Collection<String> typeSets = parameterMap.get("TYPE");
                if (typeSets != null) {
                    for (final String typeValue : typeSets) {
                        String typeStringUpperCase = typeValue.toUpperCase();
                        if (typeStringUpperCase.equals("PREF")) {
                            isPrimary = true;
                        } else if (typeStringUpperCase.equals("HOME")) {
                            type = CommonDataKinds.Email.TYPE_HOME;
                        } else if (typeStringUpperCase.equals("WORK")) {
                            type = CommonDataKinds.Email.TYPE_WORK;
                        } else if (typeStringUpperCase.equals("CELL")) {
                            type = CommonDataKinds.Email.TYPE_MOBILE;
                        } else {
                            if (typeStringUpperCase.startsWith("X-") && type < 0) {
                                typeStringUpperCase = typeStringUpperCase.substring(2);
                            }
                            type = CommonDataKinds.Email.TYPE_CUSTOM;
                            label = typeStringUpperCase;
                        }

                    }
                }
                addEmail((type >= 0 ? type : CommonDataKinds.Email.TYPE_OTHER), value0, label, isPrimary);
            } else if (name.equals("X-EVENT")) {
                // ANNIVERSARY and BIRTHDAY map to their event types and any other TYPE becomes
                // custom; with no TYPE the event gets TYPE_OTHER. The date text is stored exactly
                // as received.
                final Collection<String> typeSets = parameterMap.get("TYPE");
                int type = -1;
                String label = null;
                if (typeSets != null) {
                    for (final String typeValue : typeSets) {
                        String typeStringUpperCase = typeValue.toUpperCase();
                        if (typeStringUpperCase.equals("ANNIVERSARY")) {
                            type = CommonDataKinds.Event.TYPE_ANNIVERSARY;
                        } else if (typeStringUpperCase.equals("BIRTHDAY")) {
                            type = CommonDataKinds.Event.TYPE_BIRTHDAY;
                        } else {
                            if (typeStringUpperCase.startsWith("X-") && type < 0) {
                                typeStringUpperCase = typeStringUpperCase.substring(2);
                            }
                            type = CommonDataKinds.Event.TYPE_CUSTOM;
                            label = typeStringUpperCase;
                        }
                    }
                }
                addEvent((type >= 0 ? type : CommonDataKinds.Event.TYPE_OTHER), value0, label);
            } else if (name.equals("BDAY")) {
                // BDAY and X-ANNIVERSARY set their type directly, with no label and no parameter
                // handling.
                addEvent(CommonDataKinds.Event.TYPE_BIRTHDAY, value0, null);
            } else if (name.equals("X-ANNIVERSARY")) {
                addEvent(CommonDataKinds.Event.TYPE_ANNIVERSARY, value0, null);
            } else if (name.equals("X-SIP")) {
                int type = -1;
                String label = null;
                boolean isPrimary = false;
                // Uses the same scheme as EMAIL without CELL, and defaults to TYPE_OTHER.
                final Collection<String> typeSets = parameterMap.get("TYPE");
                if (typeSets != null) {
                    for (String typeValue : typeSets) {
                        String typeStringUpperCase = typeValue.toUpperCase();
                        if (typeStringUpperCase.equals("PREF")) {
                            isPrimary = true;
                        } else if (typeStringUpperCase.equals("HOME")) {
                            type = CommonDataKinds.SipAddress.TYPE_HOME;
                        } else if (typeStringUpperCase.equals("WORK")) {
                            type = CommonDataKinds.SipAddress.TYPE_WORK;
                        } else {
                            if (typeStringUpperCase.startsWith("X-") && type < 0) {
                                typeStringUpperCase = typeStringUpperCase.substring(2);
                            }
                            type = CommonDataKinds.SipAddress.TYPE_CUSTOM;
                            label = typeStringUpperCase;
                        }

                    }
                }
                addSip((type >= 0 ? type : CommonDataKinds.SipAddress.TYPE_OTHER), value0, label, isPrimary);
            } else if (name.equals("ORG")) {
                boolean isPrimary = false;
                // Unlike the other branches, PREF is matched case-sensitively here, so TYPE=pref
                // does not mark the company primary.
                final Collection<String> typeSets = parameterMap.get("TYPE");
                if (typeSets != null) {
                    for (String typeValue : typeSets) {
                        if (typeValue.equals("PREF")) {
                            isPrimary = true;
                        }
                    }
                }
                // Passes all ORG values on: the first is the company and the rest form the
                // department; see addOrganization.
                addOrganization(CommonDataKinds.Organization.TYPE_WORK, values, isPrimary);
            } else if (name.equals("TITLE")) {
                // Puts the title on an existing company that lacks one, or starts a new company;
                // see addTitle.
                addTitle(value0);
            } else if (name.equals("ROLE")) {
            } else if (name.equals("PHOTO") || name.equals("LOGO")) {
                boolean isPrimary = false;

                // Photos given by URL are skipped, and only inline bytes from the holder are
                // stored. PREF is matched case-sensitively, and the first other TYPE value is kept
                // as the label.
                final Collection<String> valueSets = parameterMap.get("VALUE");
                if (valueSets == null || !valueSets.contains("URL")) {
                    String label = null;

                    final Collection<String> typeSets = parameterMap.get("TYPE");
                    if (typeSets != null) {
                        for (String typeValue : typeSets) {
                            if ("PREF".equals(typeValue)) {
                                isPrimary = true;
                            } else if (label == null) {
                                label = typeValue;
                            }
                        }
                    }
                    addPhoto(label, data, isPrimary);
                }
            } else if (name.equals("TEL")) {
                Collection<String> typeSets = parameterMap.get("TYPE");
                // DisplayNameBuilder.getPhoneType decides the type from the TYPE set and the
                // number. An Integer result is used as the type; any other object makes a custom
                // type whose label is its toString.
                final Object typeInfo = DisplayNameBuilder.getPhoneType(typeSets, value0);
                String label = null;
                int type;
                if (typeInfo instanceof Integer) {
                    type = (Integer)typeInfo;
                } else {
                    type = CommonDataKinds.Phone.TYPE_CUSTOM;
                    label = typeInfo.toString();
                }

                // PREF is checked with an exact, case-sensitive contains on the TYPE set.
                final boolean isPrimary = typeSets == null ? false : typeSets.contains("PREF");
                addPhoneNumber(type, value0, label, isPrimary);
            } else if (name.equals("X-SKYPE-PSTNNUMBER")) {
                // Skype PSTN numbers are stored as TYPE_OTHER phones with no label, and only PREF
                // is read from TYPE.
                Collection<String> typeSets = parameterMap.get("TYPE");
                String label = null;
                final boolean isPrimary = typeSets == null ? false : typeSets.contains("PREF");
                addPhoneNumber(CommonDataKinds.Phone.TYPE_OTHER, value0, label, isPrimary);
            } else {
                // IM names listed in IM_TYPES take their protocol from the map. Here only the
                // first non-PREF TYPE value sets the type, because later ones are skipped once
                // type is set. That value always loses an X- prefix before it becomes a custom
                // label. With no TYPE the entry defaults to home.
                if (IM_TYPES.containsKey(name)) {
                    int protocol = IM_TYPES.get(name);
                    String label = null;
                    boolean isPrimary = false;
                    int type = -1;
                    Collection<String> typeSets = parameterMap.get("TYPE");
                    if (typeSets != null) {
                        for (String typeValue : typeSets) {
                            String typeStringUpperCase = typeValue.toUpperCase();
                            if (typeStringUpperCase.equals("PREF")) {
                                isPrimary = true;
                            } else if (type < 0) {
                                if (typeStringUpperCase.equalsIgnoreCase("HOME")) {
                                    type = CommonDataKinds.Im.TYPE_HOME;
                                } else if (typeStringUpperCase.equalsIgnoreCase("WORK")) {
                                    type = CommonDataKinds.Im.TYPE_WORK;
                                } else {
                                    if (typeStringUpperCase.startsWith("X-")) {
                                        typeStringUpperCase = typeStringUpperCase.substring(2);
                                    }
                                    type = CommonDataKinds.Im.TYPE_CUSTOM;
                                    label = typeStringUpperCase;
                                }
                            }
                        }
                    }
                    addIm(protocol, null, (type >= 0 ? type : CommonDataKinds.Im.TYPE_HOME), label, value0, isPrimary);
                } else if (name.equals("X-IM")) {
                    // X-IM carries the protocol inside TYPE. Known names pick a protocol number,
                    // while an unknown plain name sets protocol -1 and keeps the name as
                    // customType. HOME and WORK set the type at any point, but X- values become
                    // the custom label only while no type is set. For example, TYPE=WORK,FOOCHAT
                    // gives protocol -1, customType FOOCHAT and type work. Protocol stays 0 when
                    // TYPE names none.
                    int protocol = 0;
                    String customType = null;
                    int type = -1;
                    String label = null;
                    boolean isPrimary = false;
                    Collection<String> typeSets = parameterMap.get("TYPE");
                    if (typeSets != null) {
                        for (String typeValue : typeSets) {
                            String typeStringUpperCase = typeValue.toUpperCase();
                            if (typeStringUpperCase.equals("PREF")) {
                                isPrimary = true;
                            } else if (typeStringUpperCase.equalsIgnoreCase("HOME")) {
                                type = CommonDataKinds.Im.TYPE_HOME;
                            } else if (typeStringUpperCase.equalsIgnoreCase("WORK")) {
                                type = CommonDataKinds.Im.TYPE_WORK;
                            } else if (typeStringUpperCase.startsWith("X-")) {
                                if (type < 0) {
                                    label = typeStringUpperCase.substring(2);
                                    type = CommonDataKinds.Im.TYPE_CUSTOM;
                                }
                            } else {
                                if (typeStringUpperCase.equals("AIM")) {
                                    protocol = CommonDataKinds.Im.PROTOCOL_AIM;
                                } else if (typeStringUpperCase.equals("MSN")) {
                                    protocol = CommonDataKinds.Im.PROTOCOL_MSN;
                                } else if (typeStringUpperCase.equals("YAHOO")) {
                                    protocol = CommonDataKinds.Im.PROTOCOL_YAHOO;
                                }  else if (typeStringUpperCase.equals("SKYPE")) {
                                    protocol = CommonDataKinds.Im.PROTOCOL_SKYPE;
                                } else if (typeStringUpperCase.equals("QQ")) {
                                    protocol = 4;
                                } else if (typeStringUpperCase.equals("GOOGLE_TALK")) {
                                    protocol = CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
                                } else if (typeStringUpperCase.equals("ICQ")) {
                                    protocol = 6;
                                } else if (typeStringUpperCase.equals("JABBER")) {
                                    protocol = 7;
                                } else if (typeStringUpperCase.equals("NETMEETING")) {
                                    protocol = 7;
                                } else {
                                    protocol = -1;
                                    customType = typeStringUpperCase;
                                }
                            }
                        }
                    }
                    addIm(protocol, customType, (type >= 0 ? type : CommonDataKinds.Im.TYPE_HOME), label, value0, isPrimary);
                } else if (name.equals("NOTE")) {
                    addNote(value0);
                } else if (name.equals("URL")) {
                    // HOMEPAGE, BLOG, PROFILE, HOME, WORK and FTP map to website types, and other
                    // values become custom labels. With no TYPE the site defaults to homepage.
                    int type = -1;
                    String label = null;
                    final Collection<String> typeSets = parameterMap.get("TYPE");
                    if (typeSets != null) {
                        for (String typeValue : typeSets) {
                            String typeStringUpperCase = typeValue.toUpperCase();
                            if (typeStringUpperCase.equals("HOMEPAGE")) {
                                type = CommonDataKinds.Website.TYPE_HOMEPAGE;
                            } else if (typeStringUpperCase.equals("BLOG")) {
                                type = CommonDataKinds.Website.TYPE_BLOG;
                            } else if (typeStringUpperCase.equals("PROFILE")) {
                                type = CommonDataKinds.Website.TYPE_PROFILE;
                            } else if (typeStringUpperCase.equals("HOME")) {
                                type = CommonDataKinds.Website.TYPE_HOME;
                            } else if (typeStringUpperCase.equals("WORK")) {
                                type = CommonDataKinds.Website.TYPE_WORK;
                            } else if (typeStringUpperCase.equals("FTP")) {
                                type = CommonDataKinds.Website.TYPE_FTP;
                            } else {
                                if (typeStringUpperCase.startsWith("X-") && type < 0) {
                                    typeStringUpperCase = typeStringUpperCase.substring(2);
                                }
                                type = CommonDataKinds.Website.TYPE_CUSTOM;
                                label = typeStringUpperCase;
                            }
                        }
                    }
                    addWebsite((type >= 0 ? type : CommonDataKinds.Website.TYPE_HOMEPAGE), value0, label);
                } else if (name.equals("X-PHONETIC-FIRST-NAME")) {
                    setPhoneticFirstName(value0);
                } else if (name.equals("X-PHONETIC-MIDDLE-NAME")) {
                    setPhoneticMiddleName(value0);
                } else if (name.equals("X-PHONETIC-LAST-NAME")) {
                    setPhoneticLastName(value0);
                } else if (name.equals("X-ANDROID-CUSTOM")) {
                }
            }
    }

    /**
     * Joins values with semicolons, for example ["Main St","Apt 4"] gives "Main St;Apt 4". A
     * single value is returned as is, and an empty list gives an empty string.
     */
    private String joinValues(final List<String> list) {
        final String result;
        final int limit = list.size();
        if (limit > 1) {
            final StringBuilder builder = new StringBuilder();
            int i = 0;
            for (final String item : list) {
                builder.append(item);
                if (i < limit - 1) {
                    builder.append(";");
                }
                i++;
            }
            result = builder.toString();
        } else if (limit == 1) {
            result = list.get(0);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Maps N values by position as last, first, middle, prefix and suffix. The switch enters at
     * the capped size and falls through, setting that part and every earlier one. For example,
     * ["Doe","John","Q"] enters at case 3 and sets middle Q, first John and last Doe, while prefix
     * and suffix keep their earlier values. Values past the fifth are ignored, and a null or empty
     * list changes nothing.
     */
    private void setStructuredName(final List<String> values) {
        if (values == null) {
            return;
        }
        final int size = values.size();
        if (size < 1) {
            return;
        }

        final int limit = (size <= 5 ? size : 5);
        // Cases have no break, so each one falls through to the next lower position down to the
        // last name.
        switch (limit) {
            case 5: {
                setSuffix(values.get(4));
            }
            case 4: {
                setPrefix(values.get(3));
            }
            case 3: {
                setMiddleName(values.get(2));
            }
            case 2: {
                setFirstName(values.get(1));
            }
            default: {
                setLastName(values.get(0));
                break;
            }
        }
    }

    /**
     * Creates the list on first use. A group id seen twice is added twice.
     */
    private void addGroupMembership(GroupMembership g) {
        if (this.groupMemberships == null) {
            this.groupMemberships = new ArrayList<GroupMembership>();
        }
        this.groupMemberships.add(g);
    }

    /**
     * Creates the nickname list on first use and appends one entry per NICKNAME-style property.
     */
    private void addNickname(final String value0) {
        if (getNicknames() == null) {
            setNicknames(new ArrayList<Nickname>());
        }

        final Nickname item = new Nickname();
        item.setName(value0);
        getNicknames().add(item);
    }

    /**
     * Appends an email entry and stores the primary flag as 1 or 0.
     */
    private void addEmail(final int type, final String data, final String label, final boolean isPrimary) {
        if (getEmails() == null) {
            setEmails(new ArrayList<EmailEntry>());
        }

        final EmailEntry item = new EmailEntry();
        item.setType(type);
        item.setAddress(data);
        item.setLabel(label);
        item.setPrimary(isPrimary ? 1 : 0);
        getEmails().add(item);
    }

    /**
     * Stores the start date as the raw property text, without any date parsing.
     */
    private void addEvent(final int type, final String startDate, final String label) {
        if (getEvents() == null) {
            setEvents(new ArrayList<Event>());
        }
        final Event item = new Event();
        item.setType(type);
        item.setStartDate(startDate);
        item.setLabel(label);
        getEvents().add(item);
    }

    /**
     * Appends a SIP address with type, label and a primary flag of 1 or 0.
     */
    private void addSip(final int type, final String value0, final String label, final boolean isPrimary) {
        if (getSips() == null) {
            setSips(new ArrayList<Sip>());
        }
        final Sip item = new Sip();
        item.setType(type);
        item.setAddress(value0);
        item.setLabel(label);
        item.setPrimary(isPrimary ? 1 : 0);
        getSips().add(item);
    }

    /**
     * Maps ADR values by position: PO box, extended address, street, city, region, postcode and
     * country. Missing trailing values leave those fields unset and values past the seventh are
     * ignored. For example, four values set everything up to the city.
     */
    private void addAddress(final int type, final List<String> values, final String label, final boolean isPrimary) {
        if (getAddresses() == null) {
            setAddresses(new ArrayList<Address>());
        }
        final Address item = new Address();
        item.setType(type);
        item.setLabel(label);
        item.setPrimary(isPrimary ? 1 : 0);
        if (values.size() > 0) {
            item.setPoBox(values.get(0));
        }
        if (values.size() > 1) {
            item.setExtendedAddress(values.get(1));
        }
        if (values.size() > 2) {
            item.setStreet(values.get(2));
        }
        if (values.size() > 3) {
            item.setCity(values.get(3));
        }
        if (values.size() > 4) {
            item.setRegion(values.get(4));
        }
        if (values.size() > 5) {
            item.setPostcode(values.get(5));
        }
        if (values.size() > 6) {
            item.setCountry(values.get(6));
        }
        getAddresses().add(item);

    }

    /**
     * Always appends a new Company carrying type, company, title and a primary flag of 1 or 0.
     */
    private void addCompany(final int type, final String company, final String department,
                            final String title, final boolean isPrimary) {
        if (getCompanies() == null) {
            setCompanies(new ArrayList<Company>());
        }
        final Company item = new Company();
        item.setType(type);
        item.setCompany(company);
        item.setTitle(title);
        item.setPrimary((isPrimary ? 1 : 0));
        getCompanies().add(item);

    }

    /**
     * Splits ORG values into a company (the first value) and a department (the rest joined with
     * spaces). For example, ["Acme","Sales","East"] gives company Acme and department "Sales
     * East", and no values give an empty company. If a company entry exists whose company is null,
     * such as one created by an earlier TITLE, that entry takes the company and primary flag.
     * Otherwise a new entry is appended.
     */
    private void addOrganization(final int type, final List<String> values, final boolean isPrimary) {
        String company = null;
        String department = null;

        // A null values list is treated like an empty one.
        final List<String> filteredValues = (values == null ? EMPTY_VALUES : values);
        final int size = filteredValues.size();
        switch (size) {
            case 0: {
                company = "";
                department = null;
                break;
            }
            case 1: {
                company = filteredValues.get(0);
                department = null;
                break;
            }

            default: {
                company = filteredValues.get(0);
                final StringBuilder builder = new StringBuilder();
                for (int i = 1; i < size; i++) {
                    if (i > 1) {
                        builder.append(' ');
                    }
                    builder.append(filteredValues.get(i));
                }
                department = builder.toString();
                break;
            }
        }

        if (getCompanies() != null) {
            for (final Company item : getCompanies()) {
                if (item.getCompany() == null) {
                    item.setCompany(company);
                    item.setPrimary((isPrimary ? 1 : 0));
                    return;
                }
            }
        }
        addCompany(type, company, department, null, isPrimary);
    }

    /**
     * Puts the title on the first company that has none, so a TITLE after ORG lands on that
     * organization. When no such company exists, it appends a work company holding only the title.
     * Together with addOrganization, this merges ORG and TITLE into one entry in either order.
     */
    private void addTitle(final String title) {
        if (getCompanies() != null) {
            for (final Company item : getCompanies()) {
                if (item.getTitle() == null) {
                    item.setTitle(title);
                    return;
                }
            }
        }
        addCompany(CommonDataKinds.Organization.TYPE_WORK, null, null, title, false);
    }

    /**
     * Stores the raw bytes from the property holder together with a primary flag of 1 or 0.
     */
    private void addPhoto(final String label, final byte[] photo, final boolean isPrimary) {
        if (this.getPhotos() == null) {
            this.setPhotos(new ArrayList<Photo>());
        }
        final Photo item = new Photo();
        item.setData(photo);
        item.setPrimary(isPrimary ? 1 : 0);
        getPhotos().add(item);
    }

    /**
     * Pager numbers are stored trimmed but unformatted. Every other type goes through
     * PhoneNumberUtils.formatNumber, in Japanese or NANP style as
     * VCardVersion.usesJapaneseFormat(flags) decides. The builder is Editable, so formatNumber
     * rewrites it in place before it is read back.
     */
    private void addPhoneNumber(int type, String value0, String label, final boolean isPrimary) {
        if (getPhoneNumbers() == null) {
            setPhoneNumbers(new ArrayList<ContactDataItem>());
        }

        final SpannableStringBuilder tmpBuilder = new SpannableStringBuilder();

        String phoneNumber = value0.trim();
        if (type != CommonDataKinds.Phone.TYPE_PAGER) {
            tmpBuilder.append(phoneNumber);
            PhoneNumberUtils.formatNumber(tmpBuilder, (VCardVersion.usesJapaneseFormat(flags) ? PhoneNumberUtils.FORMAT_JAPAN
                    : PhoneNumberUtils.FORMAT_NANP));
            phoneNumber = tmpBuilder.toString();
        }
        final ContactDataItem item = new ContactDataItem();
        item.setType(type);
        item.setNumber(phoneNumber);
        item.setLabel(label);
        item.setPrimary((isPrimary ? 1 : 0));
        getPhoneNumbers().add(item);
    }

    /**
     * Stores the protocol number as text, so a custom X-IM protocol of -1 becomes "-1" next to its
     * customProtocol name.
     */
    private void addIm(int protocol, String customProtocol, int type, String label, String value0, boolean isPrimary) {
        if (getIms() == null) {
            setIms(new ArrayList<Im>());
        }
        Im item = new Im();
        item.setProtocol(String.valueOf(protocol));
        item.setCustomProtocol(customProtocol);
        item.setType(type);
        item.setLabel(label);
        item.setData(value0);
        item.setPrimary(isPrimary ? 1 : 0);
        getIms().add(item);
    }

    private void addNote(String value0) {
        if (getNotes() == null) {
            setNotes(new ArrayList<Note>());
        }
        Note item = new Note();
        item.setNote(value0);
        getNotes().add(item);
    }

    private void addWebsite(int type, String url, String label) {
        if (getWebsites() == null) {
            setWebsites(new ArrayList<Website>());
        }
        Website item = new Website();
        item.setType(type);
        item.setUrl(url);
        item.setLabel(label);
        getWebsites().add(item);
    }

    /**
     * Writes ids and usage counters always, and strings and lists only when non-empty. Without a
     * display name it falls back to first, middle and last name concatenated with no separator, so
     * John, Q and Doe give "JohnQDoe". If that is empty too, the displayName key is left out.
     * Lists go in unchanged, leaving their JSON form to the library and the item classes, so
     * readers must use the key names exactly as written here.
     */
    @Override
    public String toJSONString() {
        final JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("defaultRawId", defaultRawId);
        if (!TextUtils.isEmpty(displayName)) {
            object.put("displayName", displayName);
        } else {
            String name = "";
            if (!TextUtils.isEmpty(firstName)) {
                name += firstName;
            }
            if (!TextUtils.isEmpty(middleName)) {
                name += middleName;
            }
            if (!TextUtils.isEmpty(lastName)) {
                name += lastName;
            }
            if (!TextUtils.isEmpty(name)) {
                object.put("displayName", name);
            }
        }
        if (!TextUtils.isEmpty(accountName)) {
            object.put("accountName", accountName);
        }

        if (!TextUtils.isEmpty(accountType)) {
            object.put("accountType", accountType);
        }
        object.put("photoId", photoId);
        object.put("starred", starred);
        object.put("timesContacted", timesContacted);
        object.put("lastTimeContacted", lastTimeContacted);
        if (!TextUtils.isEmpty(customRingtone)) {
            object.put("customRingtone", customRingtone);
        }
        if (!TextUtils.isEmpty(firstName)) {
            object.put("firstName", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            object.put("lastName", lastName);
        }
        if (!TextUtils.isEmpty(middleName)) {
            object.put("middleName", middleName);
        }
        if (!TextUtils.isEmpty(phoneticFullName)) {
            object.put("phoneticFullName", phoneticFullName);
        }
        if (!TextUtils.isEmpty(phoneticFirstName)) {
            object.put("phoneticFirstName", phoneticFirstName);
        }
        if (!TextUtils.isEmpty(phoneticLastName)) {
            object.put("phoneticLastName", phoneticLastName);
        }

        if (!TextUtils.isEmpty(phoneticMiddleName)) {
            object.put("phoneticMiddleName", phoneticMiddleName);
        }
        if (!TextUtils.isEmpty(prefix)) {
            object.put("prefix", prefix);
        }
        if (!TextUtils.isEmpty(suffix)) {
            object.put("suffix", suffix);
        }

        if (nicknames != null && nicknames.size() > 0) {
            object.put("nicknames", nicknames);
        }
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            object.put("phoneNumbers", phoneNumbers);
        }
        if (emails != null && emails.size() > 0) {
            object.put("emails", emails);
        }
        if (sips != null && sips.size() > 0) {
            object.put("sips", sips);
        }
        if (companies != null && companies.size() > 0) {
            object.put("companies", companies);
        }
        if (addresses != null && addresses.size() > 0) {
            object.put("addresses", addresses);
        }
        if (websites != null && websites.size() > 0) {
            object.put("websites", websites);
        }
        if (ims != null && ims.size() > 0) {
            object.put("ims", ims);
        }
        if (events != null && events.size() > 0) {
            object.put("events", events);
        }
        if (notes != null && notes.size() > 0) {
            object.put("notes", notes);
        }
        if (photos != null && photos.size() > 0) {
            object.put("photoes", photos);
        }
        if (groupMemberships != null && groupMemberships.size() > 0) {
            object.put("groupMemberShips", groupMemberships);
        }
        return object.toJSONString();
    }

	/**
	 * Reports a fixed size of 0.
	 */
	@Override
	public long getSize() {
		return 0;
	}

	/**
	 * Reports no path.
	 */
	@Override
	public String getPath() {
		return null;
	}

	/**
	 * The selection state is not stored, so isSelected below always returns false.
	 */
	@Override
	public void setSelected(boolean isSelected) {
	}
	
	@Override
    public boolean isSelected(){
		return false;
	}
}
