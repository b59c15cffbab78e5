/*
 * Carries what gets shared: a type code, the id of the shared object, a resource string, text and
 * the sharer's name.
 */
package cn.tornenia.entity;

/**
 * 分享内容
 */
public class ShareInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 分享类型：101群欢迎、62派对、8红包等 */
	private int type;

	/** 分享对象id */
	private long infoid;

	/** 资源 */
	private String resource;

	/** 内容 */
	private String content;

	/** 分享者 */
	private String username;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Must be read together with type, since its comment lists different kinds of object for
	 * different type values.
	 */
	public long getInfoid() {
		return infoid;
	}

	public void setInfoid(long infoid) {
		this.infoid = infoid;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
