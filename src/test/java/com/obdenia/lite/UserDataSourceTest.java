/*
 * Robolectric tests of UserDataSource on the app's database: a user written over an earlier one
 * reads back with every field, and an empty database yields null.
 */
package com.obdenia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdenia.db.UserDataSource;
import com.obdenia.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserDataSourceTest extends AppTestCase {

	@Test
	public void writtenUserReadsBackWithEveryFieldAndReplacesTheStoredOne() {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		User old = new User();
		old.setEmail("old@mail.example");
		// A first user is written so that the second write must replace it, and getUser must
		// return only the second.
		users.writeUser(old);

		User user = new User();
		user.setId("17");
		user.setEmail("pat@mail.example");
		user.setFirstName("Pat");
		user.setLastName("Green");
		user.setPostalCode("62701");
		user.setAge("41");
		user.setWeight("180");
		user.setHeightFt(5);
		user.setHeightIn(11);
		user.setGender("1");
		user.setHandicap("2");
		user.setHandedness("1");
		user.setCountry(3);
		users.writeUser(user);

		User back = users.getUser();
		users.close();
		assertEquals("17", back.getId());
		assertEquals("pat@mail.example", back.getEmail());
		assertEquals("Pat", back.getFirstName());
		assertEquals("Green", back.getLastName());
		assertEquals("62701", back.getPostalCode());
		assertEquals("41", back.getAge());
		assertEquals("180", back.getWeight());
		// getHeight gives the total in inches: 5 ft 11 in is 5 * 12 + 11 = 71.
		assertEquals("71", back.getHeight());
		assertEquals(5, back.getHeightFt());
		assertEquals(11, back.getHeightIn());
		assertEquals("1", back.getGender());
		assertEquals("2", back.getHandicap());
		assertEquals("1", back.getHandedness());
		assertEquals(3, back.getCountry());
	}

	@Test
	public void getUserIsNullOnAnEmptyDatabase() {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		assertNull(users.getUser());
		users.close();
	}
}
