/*
 * Tests Account and AccountCollection: an encrypted collection reads back only with its own key
 * and an unaltered text, and the plain string form round trips through the factory while malformed
 * records in a collection are dropped.
 */
package evdevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountCollectionTest
{
	private static Account NewAccount(byte btType, String szAppID, String szNick, String szCode)
	{
		Account kAccount = new Account();
		kAccount.SetType(btType);
		kAccount.SetAppID(szAppID);
		kAccount.SetNickName(szNick);
		kAccount.SetAccessCode(szCode);
		return kAccount;
	}

	/**
	 * Two accounts of different types, so reading back checks both the order and the fields of
	 * each account.
	 */
	private static AccountCollection TwoAccounts()
	{
		List<IAccount> list = new ArrayList<IAccount>();
		list.add(NewAccount((byte) 0, "guest1", "Tom", "AC1"));
		list.add(NewAccount((byte) 2, "fb77", "Ann", "AC2"));
		AccountCollection kCollection = new AccountCollection();
		kCollection.SetAccountList(list);
		return kCollection;
	}

	private static void AssertAccount(IAccount kAccount, byte btType, String szAppID, String szNick, String szCode)
	{
		assertEquals(btType, kAccount.GetType());
		assertEquals(szAppID, kAccount.GetAppID());
		assertEquals(szNick, kAccount.GetNickName());
		assertEquals(szCode, kAccount.GetAccessCode());
	}

	@Test
	public void encryptedCollectionReadsBackWithTheSameKeyOnly()
	{
		AccountCollection kCollection = TwoAccounts();
		String szEncrypted = kCollection.Encrypt("device-key");
		assertNotEquals("", szEncrypted);

		AccountCollection kRead = new AccountCollection();
		kRead.ConstructFromEncryptString(szEncrypted, "device-key");
		assertEquals(2, kRead.GetCount());
		AssertAccount(kRead.GetAccount(0), (byte) 0, "guest1", "Tom", "AC1");
		AssertAccount(kRead.GetAccount(1), (byte) 2, "fb77", "Ann", "AC2");

		AccountCollection kDefaultKey = new AccountCollection();
		// Encrypt and ConstructFromEncryptString without a key must pair with each other.
		kDefaultKey.ConstructFromEncryptString(kCollection.Encrypt());
		assertEquals(2, kDefaultKey.GetCount());

		// A wrong key yields an empty collection rather than an exception, and it also clears the
		// two accounts read before.
		kRead.ConstructFromEncryptString(szEncrypted, "another-key");
		assertEquals(0, kRead.GetCount());
		// The last hex digit becomes 0, or 1 if it was already 0, so the text always differs in
		// exactly one digit.
		char cLast = szEncrypted.charAt(szEncrypted.length() - 1);
		kRead.ConstructFromEncryptString(szEncrypted.substring(0, szEncrypted.length() - 1) + (cLast == '0' ? '1' : '0'), "device-key");
		assertEquals(0, kRead.GetCount());
	}

	@Test
	public void stringFormReadsBackThroughFactoryAndSkipsBadRecords()
	{
		Account kAccount = NewAccount((byte) 1, "acc9", "Bob", "XYZ");
		String szForm = kAccount.ConvertToString();
		// Expected form: "1##", then type, app ID, nick name and access code joined by commas.
		assertEquals("1##1,acc9,Bob,XYZ", szForm);

		IAccount kCopy = new BaseAccountFactory().Create((byte) 1);
		kCopy.ConstructFromString(szForm);
		AssertAccount(kCopy, (byte) 1, "acc9", "Bob", "XYZ");
		// A default Account round trips too, and overwrites every field read before with type 0
		// and empty strings.
		assertTrue(kCopy.ConstructFromString(new Account().ConvertToString()));
		AssertAccount(kCopy, (byte) 0, "", "", "");

		AccountCollection kCollection = new AccountCollection();
		// Records are tab separated; the one with a second ## part and the one without ## are
		// skipped and the trailing empty record adds nothing, which leaves two, with empty nick
		// name and code read as empty strings.
		kCollection.ConstructFromString(szForm + "\t1##0,x,y,z##extra\tno-separator\t1##0,g2,,\t");
		assertEquals(2, kCollection.GetCount());
		AssertAccount(kCollection.GetAccount(0), (byte) 1, "acc9", "Bob", "XYZ");
		AssertAccount(kCollection.GetAccount(1), (byte) 0, "g2", "", "");
	}
}
