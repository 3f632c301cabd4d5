package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.qihoo360.transfer.sdk.core.businesscard.vcard.exception.VCardException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts export (Contact.toVCard) read back by the restore (VcardParser, ContactTaskQueue).
 */
@RunWith(RobolectricTestRunner.class)
public class VcardRoundTripTest {

    private static Contact contact(String first, String last, String phone) {
        Contact contact = new Contact();
        contact.setFirstName(first);
        contact.setLastName(last);
        contact.setDisplayName(first + " " + last);
        ContactDataItem number = new ContactDataItem();
        number.setType(Phone.TYPE_MOBILE);
        number.setNumber(phone);
        number.setPrimary(1);
        contact.setPhoneNumbers(new ArrayList<ContactDataItem>(Arrays.asList(number)));
        return contact;
    }

    private static List<Contact> parse(String vcards, int firstIndex) throws Exception {
        final List<Contact> read = new ArrayList<Contact>();
        ContactTaskQueue queue = new ContactTaskQueue(0xC0000008);
        queue.enqueue(new EntryCommitter() {
            public int commitContact(Contact contact) {
                read.add(contact);
                return 1;
            }

            public void finish() {
            }

            public void logCommitTime() {
            }
        });
        new VcardParser().parse(new ByteArrayInputStream(vcards.getBytes("UTF-8")), null, queue, firstIndex);
        return read;
    }

    @Test
    public void exportedContactsReadBackFieldByField() throws Exception {
        Contact ann = contact("Ann", "Lee", "5551234567");
        EmailEntry email = new EmailEntry();
        email.setType(Email.TYPE_WORK);
        email.setAddress("ann@example.com");
        ann.setEmails(new ArrayList<EmailEntry>(Arrays.asList(email)));
        Address address = new Address();
        address.setType(StructuredPostal.TYPE_HOME);
        address.setStreet("1 Main St; Apt 2");
        address.setCity("北京");
        address.setPostcode("100000");
        ann.setAddresses(new ArrayList<Address>(Arrays.asList(address)));
        Company company = new Company();
        company.setCompanyName("Acme");
        company.setJobTitle("Engineer");
        ann.setCompanies(new ArrayList<Company>(Arrays.asList(company)));
        Contact wang = contact("小明", "王", "+86 138 0013 8000");

        List<Contact> read = parse(ann.toVCard() + wang.toVCard(), 0);

        assertEquals(2, read.size());
        Contact a = read.get(0);
        assertEquals("Ann Lee", a.getDisplayName());
        assertEquals("Ann", a.getFirstName());
        assertEquals("Lee", a.getLastName());
        ContactDataItem phone = a.getPhoneNumbers().get(0);
        assertEquals("5551234567", phone.getNumber().replaceAll("[^0-9]", ""));
        assertEquals(Phone.TYPE_MOBILE, phone.getType());
        assertEquals(1, phone.getPrimary());
        assertEquals("ann@example.com", a.getEmails().get(0).getAddress());
        assertEquals(Email.TYPE_WORK, a.getEmails().get(0).getType());
        Address readAddress = a.getAddresses().get(0);
        assertEquals("1 Main St; Apt 2", readAddress.getStreet());
        assertEquals("北京", readAddress.getCity());
        assertEquals("100000", readAddress.getPostcode());
        assertEquals(StructuredPostal.TYPE_HOME, readAddress.getType());
        assertEquals(1, a.getCompanies().size());
        assertEquals("Acme", a.getCompanies().get(0).getCompanyName());
        assertEquals("Engineer", a.getCompanies().get(0).getJobTitle());
        Contact w = read.get(1);
        assertEquals("小明 王", w.getDisplayName());
        assertEquals("王", w.getLastName());
        assertTrue(w.getPhoneNumbers().get(0).equals(wang.getPhoneNumbers().get(0)));
    }

    @Test
    public void resumeSkipsTheCardsAlreadyRestored() throws Exception {
        String vcards = contact("Ann", "Lee", "1").toVCard() + contact("Bo", "Li", "2").toVCard();
        List<Contact> read = parse(vcards, 1);
        assertEquals(1, read.size());
        assertEquals("Bo Li", read.get(0).getDisplayName());
    }

    @Test
    public void brokenOrEmptyExportFails() throws Exception {
        String card = contact("Ann", "Lee", "1").toVCard();
        for (String broken : new String[]{"", card.replace("END:VCARD\r\n", ""), card + "garbage\r\n",
                card.replace("VERSION:2.1", "VERSION:9")}) {
            try {
                parse(broken, 0);
                fail("no error for: " + broken);
            } catch (VCardException expected) {
            }
        }
    }

    @Test
    public void accentedAndEmojiNamesSurviveTheExport() throws Exception {
        Contact read = parse(contact("José", "Müller \uD83D\uDE00", "1").toVCard(), 0).get(0);
        assertEquals("José", read.getFirstName());
        assertEquals("Müller \uD83D\uDE00", read.getLastName());
    }
}
