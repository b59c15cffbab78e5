package cn.tornenia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the infrastructure carries (JSON with defaults, \\uXXXX text, age and star sign). */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void jsonGettersFallBackToDefaultsAndConvertText() throws Exception {
		JSONObject o = new JSONObject("{\"n\":null,\"cnt\":\"12\",\"dec\":\"3.7\",\"big\":\"12345678901\","
				+ "\"bad\":\"abc\",\"num\":5,\"arr\":\"[1,2]\",\"obj\":{\"a\":1}}");
		// missing, null or unreadable: the caller's default
		assertEquals(-1, JSONHelper.getInt(o, "none", -1));
		assertEquals(-1, JSONHelper.getInt(o, "n", -1));
		assertEquals(-1, JSONHelper.getInt(o, "bad", -1));
		assertEquals(7L, JSONHelper.getLong(o, "bad", 7L));
		assertEquals("d", JSONHelper.getString(o, "n", "d"));
		assertNull(JSONHelper.getString(o, "none"));
		assertNull(JSONHelper.getJSONArray(o, "num"));
		assertEquals(0, JSONHelper.getInt(null, "cnt", 0));
		// numbers sent as text are read as numbers; other values as their text
		assertEquals(12, JSONHelper.getInt(o, "cnt", -1));
		assertEquals(3, JSONHelper.getInt(o, "dec", -1));
		assertEquals(12345678901L, JSONHelper.getLong(o, "big", 0));
		assertEquals(3.7, JSONHelper.getDouble(o, "dec", 0), 1e-9);
		assertEquals("5", JSONHelper.getString(o, "num"));
		assertEquals(1, new JSONObject(JSONHelper.getString(o, "obj")).getInt("a"));
		assertEquals(2, JSONHelper.getJSONArray(o, "arr").length());
		// broken or empty text gives an empty object/array, not null
		assertEquals(0, JSONHelper.string2JSONObject("{oops").length());
		assertEquals(0, JSONHelper.string2JSONArray("").length());
	}

	@Test
	public void json2BeanCopiesOnlyListedKeysConvertedToFieldTypes() throws Exception {
		JSONObject o = new JSONObject();
		o.put("userid", "10086");          // long field from text
		o.put("sex", "1");                 // int field from text
		o.put("height", 175.0);            // int field from a double
		o.put("username", 12345);          // String field from a number
		o.put("photos", new JSONArray("[\"a.jpg\",\"b.jpg\"]")); // String field from an array
		o.put("lat", "39.9");              // double field from text
		o.put("income", "many");           // unreadable: the field keeps its value
		o.put("status", JSONObject.NULL);  // null: the field keeps its initial 1
		o.put("sign", "not listed");
		UserInfo u = JSONHelper.json2Bean(o, UserInfo.class,
				"userid", "sex", "height", "username", "photos", "lat", "income", "status", "job", "nosuchfield");
		assertEquals(10086L, u.getUserid());
		assertEquals(1, u.getSex());
		assertEquals(175, u.getHeight());
		assertEquals("12345", u.getUsername());
		assertEquals("a.jpg", new JSONArray(u.getPhotos()).getString(0));
		assertEquals(39.9, u.getLat(), 1e-9);
		assertEquals(0, u.getIncome());
		assertEquals(1, u.getStatus());
		assertNull(u.getJob());
		assertNull("keys not listed are not copied", u.getSign());
	}

	@Test
	public void unicodeEscapesRoundTrip() {
		String text = "聚会 at 8点·😀!";
		String escaped = UserHelper.UTF2Unicode(text);
		// ASCII stays, every other char (each half of an emoji) becomes \\u plus 4 lower-case hex digits
		assertEquals("\\u805a\\u4f1a at 8\\u70b9\\u00b7\\ud83d\\ude00!", escaped);
		assertEquals(text, UserHelper.unicode2UTF(escaped));
		// upper-case hex from the server is read too; broken escapes stay as they are
		assertEquals("é", UserHelper.unicode2UTF("\\u00E9"));
		assertEquals("a\\u12G4b\\u12", UserHelper.unicode2UTF("a\\u12G4b\\u12"));
		assertNull(UserHelper.unicode2UTF(null));
	}

	@Test
	public void ageCountsWholeYearsUpToToday() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(SysInfo.getCurrentTime() * 1000L);
		c.add(Calendar.YEAR, -30);
		assertEquals("birthday today", 30, UserHelper.getAge(f.format(c.getTime())));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("birthday tomorrow", 29, UserHelper.getAge(f.format(c.getTime())));
		c.add(Calendar.MONTH, -1);
		assertEquals("birthday a month ago", 30, UserHelper.getAge(f.format(c.getTime())));
		c.add(Calendar.YEAR, 31);
		assertEquals("born in the future", 0, UserHelper.getAge(f.format(c.getTime())));
		assertEquals(0, UserHelper.getAge(""));
		assertEquals(0, UserHelper.getAge("1990/13/45"));
	}

	@Test
	public void constellationChangesOnItsFirstDay() {
		// {month, first day, sign from that day, sign the day before}
		Object[][] cases = {
				{ 1, 20, "水瓶", "摩羯" }, { 2, 19, "双鱼", "水瓶" }, { 3, 21, "白羊", "双鱼" },
				{ 4, 20, "金牛", "白羊" }, { 5, 21, "双子", "金牛" }, { 6, 22, "巨蟹", "双子" },
				{ 7, 23, "狮子", "巨蟹" }, { 8, 23, "处女", "狮子" }, { 9, 23, "天秤", "处女" },
				{ 10, 24, "天蝎", "天秤" }, { 11, 23, "射手", "天蝎" }, { 12, 22, "摩羯", "射手" } };
		for (Object[] k : cases) {
			String first = String.format("1990-%02d-%02d", k[0], k[1]);
			String before = String.format("1990-%02d-%02d", k[0], (Integer) k[1] - 1);
			assertEquals(first, k[2], UserHelper.getConstellation(first));
			assertEquals(before, k[3], UserHelper.getConstellation(before));
		}
		assertEquals("摩羯", UserHelper.getConstellation("1990-01-01"));
		assertEquals("摩羯", UserHelper.getConstellation("1990-12-31"));
		assertEquals("", UserHelper.getConstellation("not a date"));
	}

	@Test
	public void aTimeOneMinuteAgoIsLabelledInMinutes() {
		// "now" is noon today, so the minute before is on the same day
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		long ago = c.getTimeInMillis() / 1000 - 60;
		SysInfo.setTimeGap(c.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000);
		try {
			assertEquals("1分钟前", DateUtility.getDefineTime(ago));
			assertEquals("1分钟前", DateUtility.getDefineTimeInDynamic(ago));
			assertEquals("1分钟前", DateUtility.getDefineTime(new Date(ago * 1000)));
		} finally {
			SysInfo.setTimeGap(0);
		}
	}

	@Test
	public void requestsInOneMillisecondGetTheirOwnSequence() {
		// a reply finds its request's handler by the sequence: a burst of requests must not share one
		Set<Integer> seen = new HashSet<Integer>();
		for (int k = 0; k < 50; k++) {
			assertTrue(seen.add(SysInfo.getSequence()));
		}
	}
}
