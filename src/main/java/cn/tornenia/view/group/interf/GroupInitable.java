/*
 * Contract for screens whose set-up is split into three separately callable methods.
 */
package cn.tornenia.view.group.interf;

/**
 * 界面初始化的三步：控件、数据、监听
 */
public interface GroupInitable {

	void initView();

	void initData();

	void setListener();
}
