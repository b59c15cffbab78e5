package cn.tornenia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的数据库列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/** 列名 */
	String name();

	/** 列类型 */
	ColumnType type();

	/** 是否属于简要信息 */
	boolean inSimple() default false;
}
