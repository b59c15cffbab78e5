/*
 * Mutable page position that starts at page 1 with 10 items per page unless set otherwise.
 */
package cn.tornenia.common;

/**
 * 分页
 */
public class Pagination {

	/** 当前页，从1开始 */
	private int page = 1;

	/** 每页条数 */
	private int count = 10;

	public Pagination() {
	}

	/**
	 * Note the argument order: count comes first, then page.
	 */
	public Pagination(int count, int page) {
		this.count = count;
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
