package cn.tornenia.common.util;

import java.util.Random;

/**
 * 随机数
 */
public class MathUtil {

	private static final Random random = new Random();

	/**
	 * 0 到 max 之间 (含 max) 的随机整数
	 */
	public static int getRandom(int max) {
		if (max <= 0) {
			return 0;
		}
		return random.nextInt(max + 1);
	}

	/**
	 * min 到 max 之间 (含两端) 的随机整数
	 */
	public static int getRandom(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min + 1);
	}
}
