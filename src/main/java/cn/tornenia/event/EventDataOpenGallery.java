/*
 * Event for a gallery pick. The name, file list and activity number are fixed in the constructor,
 * and getFiles returns the same list object it was given.
 */
package cn.tornenia.event;

import java.util.ArrayList;

/**
 * 相册选图结果：activity为发起选图的界面编号，files为选中的文件路径
 */
public class EventDataOpenGallery extends EventDataBase {

	public static final String NAME = "EventDataOpenGallery";

	private int activity;

	private ArrayList<String> files;

	public EventDataOpenGallery(String aName, ArrayList<String> files, int activity) {
		super(aName);
		this.files = files;
		this.activity = activity;
	}

	public int getActivity() {
		return activity;
	}

	public ArrayList<String> getFiles() {
		return files;
	}
}
