/*
 * Feeds a chat tool panel from two parallel arrays, an icon resource id and a label for each
 * position. The item count comes from the icon array, so the label array must be at least as long.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.qiuou.R;

public class ChatToolAdapter extends BaseAdapter
{
	private Context content = null;
	private int[] chatToolsDrawable = null;
	private String[] chatToolsContent = null;
	
	public ChatToolAdapter(Context c,int chatToolsDrawable[],String[] chatToolsContent)
	{
		this.content=c;
		this.chatToolsDrawable=chatToolsDrawable;
		this.chatToolsContent=chatToolsContent;
	}
	
	@Override
	public Object getItem(int position) {
		// No item object exists; callers use the position to index the arrays.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount()
	{
		return chatToolsDrawable.length;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView==null)
		{
			// A layout is inflated only when there is no recycled view; the two lookups below run
			// on every call because no holder is cached.
			convertView=LayoutInflater.from(content).inflate(R.layout.chat_cell,null);
		}
		//加载图片的ID
		ImageView iv_chat_tool=(ImageView)convertView.findViewById(R.id.chat_too_iv);
		//加载文件内容的ID
		TextView tv_chat_tool=(TextView)convertView.findViewById(R.id.chat_too_tv);
		// “更多”项不显示文字
		if(chatToolsContent[position].equals("更多"))
		{
			tv_chat_tool.setVisibility(View.GONE);
		}
		else
		{
			// Visibility is set again here because a recycled view may still be hidden from an
			// earlier "更多" row.
			tv_chat_tool.setVisibility(View.VISIBLE);
		}
		iv_chat_tool.setImageResource(chatToolsDrawable[position]);
		tv_chat_tool.setText(chatToolsContent[position]);
		
		return convertView;
	}
}
