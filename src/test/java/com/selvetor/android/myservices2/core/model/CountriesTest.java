/*
 * Checks Countries.allocCountries on country JSON in the server's shape. A full reply gives both
 * countries, with the default resolved through default_country_id. A reply without
 * default_country_id makes allocCountries return null, not a list without a default.
 */
package com.selvetor.android.myservices2.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

	@Test
	public void parsesTheCountryListAndItsDefaultAsTheServerSendsIt() throws Exception {
		JSONObject json = new JSONObject("{\"country_list\":[{\"id\":\"1\",\"name\":\"Egypt\",\"dialing_code\":\"20\"},"
				+ "{\"id\":\"2\",\"name\":\"Jordan\",\"dialing_code\":\"962\"}],\"default_country_id\":\"2\"}");
		// default_country_id "2" resolves to the entry with id "2", Jordan, whose dialing code is
		// "962".
		Countries countries = new Countries().allocCountries(json);
		assertEquals(2, countries.getCountryList().size());
		assertEquals("Jordan", countries.getDefaultCountry().getName());
		assertEquals("962", countries.getDefaultCountry().getDialingCode());
	}

	@Test
	public void aReplyWithoutDefaultCountryFailsTheWholeParse() throws Exception {
		JSONObject json = new JSONObject("{\"country_list\":[{\"id\":\"1\",\"name\":\"Egypt\",\"dialing_code\":\"20\"}]}");
		// The missing key makes the whole result null, even though the country list itself is
		// valid.
		assertNull(new Countries().allocCountries(json));
	}
}
