/*
 * Three column types that the Column annotation can name for its field.
 */
package cn.tornenia.annotation;

/**
 * 数据库列类型
 */
public enum ColumnType {
	INTEGER, TEXT, REAL
}
