/*
 * Rewrites an entity's String fields in place by reflection, passing each non-null value through
 * UserHelper.unicode2UTF.
 */
package cn.tornenia.db.dbcommon;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UserHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 入库前的文字转码
 */
public class DBConvertCodeUtil {

	private static final String TAG = "DBConvertCodeUtil";

	/**
	 * 把实体(含父类)所有 String 字段中服务器的 \\uXXXX 转义还原成字符，空实体不处理
	 */
	public static void convertCodeEntity(Object entity) {
		if (entity == null) {
			return;
		}
		// Walks from the runtime class up through every superclass and stops before Object, so
		// fields declared in parent entity classes are converted too.
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Static and final String fields are skipped, so only reassignable instance fields
				// are written back.
				if (field.getType() != String.class || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
					continue;
				}
				try {
					field.setAccessible(true);
					String value = (String) field.get(entity);
					if (value != null) {
						field.set(entity, UserHelper.unicode2UTF(value));
					}
				} catch (IllegalAccessException e) {
					// A failure on one field is logged, and the loops go on with the remaining
					// fields.
					LogUtil.error(TAG, "convertCodeEntity " + c.getSimpleName() + "." + field.getName() + ": " + e);
				}
			}
		}
	}
}
