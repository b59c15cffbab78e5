package cn.tornenia.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

import com.amap.api.location.AMapLocation;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;

/**
 * 用户相关的工具: 文字转码、年龄星座、字数、加密、位置、离线消息回执
 */
public class UserHelper {
	private final static String Tag = "UserHelper";

	/**
	 * 加密密钥 (DES，取前 8 个字节)
	 */
	public static String finger = "Tn#qiuou2015";

	/**
	 * 离线消息回执攒到这个条数时用 10219 发出
	 */
	private static final int OFFLINE_FEEDBACK_BATCH = 10;

	/**
	 * A fixed charset keeps the encryption and digest bytes independent of the platform default.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	// ---------------- 文字转码 ----------------

	/**
	 * 把服务器文本中的 \\uXXXX 转义还原成字符，其余字符不变
	 */
	public static String unicode2UTF(String str) {
		if (str == null || str.indexOf("\\u") < 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		int len = str.length();
		while (i < len) {
			char c = str.charAt(i);
			if (c == '\\' && i + 6 <= len && str.charAt(i + 1) == 'u' && isHex(str, i + 2, i + 6)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String str, int start, int end) {
		if (end > str.length()) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 把非 ASCII 字符转成 \\uXXXX 发给服务器 (emoji 的代理对各转一个)
	 */
	public static String UTF2Unicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 0x7f) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---------------- 年龄、星座 ----------------

	private static Date parseBirthday(String birthday) {
		if (StringUtility.isBlank(birthday)) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Strict parsing rejects impossible dates such as month 13, although parse still
			// ignores any text after a valid date. A new formatter per call means no
			// SimpleDateFormat instance is shared between threads.
			format.setLenient(false);
			return format.parse(birthday.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 生日 (yyyy-MM-dd) 到今天的周岁，空或格式不对时为 0
	 */
	public static int getAge(String birthday) {
		return getAge(parseBirthday(birthday));
	}

	public static int getAge(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		// SysInfo.getCurrentTime is taken as seconds, hence the ×1000, so the age follows that
		// clock rather than the device clock.
		now.setTimeInMillis(SysInfo.getCurrentTime() * 1000L);
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int birthMonth = birth.get(Calendar.MONTH);
		// Example: the years differ by 20 and the month is the same, but today is the 14th and the
		// birthday is the 15th, so the age drops to 19.
		if (nowMonth < birthMonth
				|| (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday in the future gives 0 instead of a negative age.
		return age < 0 ? 0 : age;
	}

	/**
	 * Indexed by Calendar.MONTH (0 to 11), each entry is the day from which the next entry of
	 * CONSTELLATIONS applies; that array has 13 entries, so month + 1 is valid for December.
	 */
	private static final int[] CONSTELLATION_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] CONSTELLATIONS = { "摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹",
			"狮子", "处女", "天秤", "天蝎", "射手", "摩羯" };

	/**
	 * 生日 (yyyy-MM-dd) 所在星座，不带"座"字；空或格式不对时为空串
	 */
	public static String getConstellation(String birthday) {
		Date date = parseBirthday(birthday);
		if (date == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Example: month 0, day 25 ≥ 20 gives CONSTELLATIONS[1]; month 11, day 25 ≥ 22 gives index
		// 12, which holds the same text as index 0.
		return day < CONSTELLATION_START_DAY[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}

	// ---------------- 文字检查 ----------------

	/**
	 * 字数: 汉字等算 1 个，ASCII 字符算半个，四舍五入。maxLength 是调用方比较的上限，不截断计数。
	 */
	public static int calculateLength(String str, int maxLength) {
		if (str == null) {
			return 0;
		}
		double len = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Chars 1 to 126 count 0.5 each. Everything else counts 1, including 0, 127 and each
			// half of a surrogate pair, so an emoji counts 2.
			if (c > 0 && c < 127) {
				len += 0.5;
			} else {
				len += 1;
			}
		}
		// Math.round rounds halves up: "abc" is 1.5, which becomes 2, and a single ASCII char
		// counts as 1.
		return (int) Math.round(len);
	}

	/**
	 * 是否含有 emoji 表情
	 */
	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		int i = 0;
		while (i < str.length()) {
			// Walking by code point tests an emoji outside the BMP as one value, and charCount
			// then advances by 2.
			int cp = str.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmoji(int cp) {
		// Besides pictograph blocks, the zero-width joiner, variation selector 16 and combining
		// keycap count on their own, as do ©, ® and ™.
		return cp >= 0x1F000 && cp <= 0x1FAFF // 表情、符号、旗帜
				|| cp >= 0x2600 && cp <= 0x27BF // 杂项符号、装饰符号
				|| cp >= 0x2300 && cp <= 0x23FF // 技术符号 (⌚ ⏰ ...)
				|| cp >= 0x2B00 && cp <= 0x2BFF // 箭头、星形
				|| cp >= 0x1F1E6 && cp <= 0x1F1FF
				|| cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
				|| cp == 0x00A9 || cp == 0x00AE || cp == 0x2122 || cp == 0x3030 || cp == 0x303D;
	}

	/**
	 * 是否全是数字 (空串算是，不含符号和小数点)
	 */
	public static boolean checkIsDigital(String str) {
		// Only ASCII 0 to 9 match, and null gives false.
		return str != null && str.matches("[0-9]*");
	}

	// ---------------- 加密 ----------------

	/**
	 * DES 加密 (密钥取 key 的前 8 个字节)，结果 Base64
	 */
	public static String desCrypto(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			// DESKeySpec uses the first 8 key bytes and throws for a shorter key; that case and a
			// null key both end in the catch and return null.
			DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF8));
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			// With ECB and PKCS5 padding, the ciphertext is the input length rounded up to the
			// next multiple of 8, always adding at least one byte, so 5 bytes give 8 and 8 bytes
			// give 16. NO_WRAP keeps the Base64 on one line.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] result = cipher.doFinal(data.getBytes(UTF8));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.error(Tag, "desCrypto: " + e);
			return null;
		}
	}

	/**
	 * MD5，32 位小写十六进制
	 */
	public static String encryptToMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(UTF8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two lowercase hex digits, high nibble first. Masking with 0xf
				// handles negative bytes and keeps leading zeros, so 0x0a gives "0a".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.error(Tag, "encryptToMD5: " + e);
			return null;
		}
	}

	/**
	 * 随机 key (32 位十六进制)
	 */
	public static String getRandomKey() {
		// The 36 chars of a UUID string minus its 4 hyphens leave 32.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	// ---------------- 其它 ----------------

	/**
	 * 语音消息气泡宽度 (像素): 1 秒 70dp，每多 1 秒加 4dp，最宽 200dp
	 */
	public static int getMsgWidth(int voiceLen) {
		// Example: 10 s gives 70 + 9×4 = 106 dp, and 0 or 1 s gives 70 dp. From 34 s on (70 + 33×4
		// = 202), the width is capped at 200 dp.
		int dp = 70 + Math.max(0, voiceLen - 1) * 4;
		if (dp > 200) {
			dp = 200;
		}
		return UIHelper.dip2px(NightSeApplication.getAppContext(), dp);
	}

	/**
	 * 高德定位结果转成上报用的位置
	 */
	public static UserLocation getUserLocation(AMapLocation location) {
		UserLocation userLocation = new UserLocation();
		// A null location yields a UserLocation with no fields set.
		if (location != null) {
			userLocation.setLng(location.getLongitude());
			userLocation.setLat(location.getLatitude());
			userLocation.setCitycode(location.getCityCode());
		}
		return userLocation;
	}

	/**
	 * 收到离线消息 (推送带 _off) 后记下其编号: 存在 Constants.PREFERENCES_OFFLINE 中 ("id;id;")，
	 * 重连 (10002) 和断开 (10003) 时随 offmsgs 带给服务器；攒够一批时直接用 10219 回执并清空。
	 */
	public static synchronized void offlineMessageFeedback(String offId) {
		if (StringUtility.isBlank(offId)) {
			return;
		}
		// Each id is appended with its own trailing ";", keeping the stored "id;id;" form. Because
		// the method is synchronized, two callers cannot both read the same list and overwrite
		// each other's id.
		String msg = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "") + offId + ";";
		// split drops the trailing empty entry, so the count reaches 10 after the tenth id, and
		// the batch is sent without its final ";".
		if (msg.split(";").length >= OFFLINE_FEEDBACK_BATCH) {
			try {
				IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
				imRequest.offlineMessageFeedback(msg.substring(0, msg.length() - 1));
				msg = "";
			} catch (NetworkException e) {
				LogUtil.error(Tag, "offlineMessageFeedback: " + e.getMessage());
			}
		}
		SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, msg);
	}
}
