/*
 * Adds position, image key and link strings to BaseEntity for a banner. The setters store the
 * values exactly as given, with no checks or defaults.
 */
package cn.tornenia.entity.system;

import cn.tornenia.entity.BaseEntity;

/**
 * 横幅
 */
public class BannerInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 位置 */
	private String position;

	/** 图片 */
	private String uuid;

	/** 链接 */
	private String url;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
