/*
 * Serializable base for entities, with serialVersionUID fixed at 1.
 */
package cn.tornenia.entity;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseEntity() {
	}
}
