/*
 * Adds three strings to BaseEntity for a launch ad: content, an image key and a type. The setters
 * store whatever they receive, and nothing checks that the type is one of the listed values.
 */
package cn.tornenia.entity.system;

import cn.tornenia.entity.BaseEntity;

/**
 * 启动广告
 */
public class AdInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 内容（网址等） */
	private String content;

	/** 图片 */
	private String uuid;

	/** 类型：url/activity/group */
	private String type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
