/*
 * Checks the user store from insert to removal. Two card holders are added, and the first is found
 * by name and read back into an IDCard. That holder is then deleted alone while the other stays,
 * and a final clear removes the rest.
 */
package com.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android_serialport_api.sample.IDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card holders stored, found, read back and removed. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    @Test
    public void userIsStoredReadAndRemoved() {
        UserDatabase db = new UserDatabase(RuntimeEnvironment.getApplication());
        // DB_Add_user returns 0 for each successful insert. The hex string given here is expected
        // back as three bytes, two digits per byte, so "FF" becomes 0xFF.
        assertEquals(0, db.DB_Add_user("0A1BFF", "有", "20300101", "20100101", "Some Police Station",
                "110101199001011234", "1 Main Street", "19900101", "Han", "M", "Zhang San"));
        // A holder with mostly empty fields is accepted too, and it outlives the single delete
        // below.
        assertEquals(0, db.DB_Add_user("00", "无", "", "", "", "", "", "", "", "F", "Li Si"));
        assertTrue(db.DB_Find_User("Zhang San"));

        IDCard card = new IDCard();
        card.name = "Zhang San";
        // Only name is set before this call, and the name acts as the lookup key; DB_Get_User
        // fills the other fields of the same card in place instead of returning a record.
        db.DB_Get_User(card);
        assertArrayEquals(new byte[]{0x0A, 0x1B, (byte) 0xFF}, card.fpdata);
        assertTrue(card.fpflag);
        assertEquals("110101199001011234", card.idcardno);
        assertEquals("1 Main Street", card.address);
        assertEquals("Zhang San", card.name);

        assertTrue(db.DB_Dll_User("Zhang San"));
        assertFalse(db.DB_Find_User("Zhang San"));
        assertTrue(db.DB_Find_User("Li Si"));
        // After the clear no name is found any more, not even the empty string.
        db.DB_DLLALL_User();
        assertFalse(db.DB_Find_User("Li Si"));
        assertFalse(db.DB_Find_User(""));
    }
}
