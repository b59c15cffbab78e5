/*
 * Builds a city picker whose first entry is a header row and whose other entries come one per
 * string from SysInfo.getGroupCityList(), then hands the list to GroupCityAdapter. Each entry is a
 * map keyed by "sepkey", "cityname" and "citycode". The adapter's click listener reads the tapped
 * map back from the view tag and returns its name and code to the caller as the activity result.
 */
package cn.tornenia.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.adapter.GroupCityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群组城市选择。城市来自 SysInfo.getGroupCityList()("城市名|城市代码")；
 * 选中后返回 selectCityName 和 selectCityCode。
 */
public class GroupCityActivity extends BaseActivity {

	private ListView group_city_list;
	private GroupCityAdapter groupCityAdapter;
	private List<HashMap<String, String>> citylist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_city);
		aq.id(R.id.view_head_title).text(R.string.lb_group_city_title);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 分隔标题 + 各城市
		HashMap<String, String> sep = new HashMap<String, String>();
		// The header map gets "sepkey" "sep" and no "citycode" key, unlike the city entries built
		// in the loop.
		sep.put("sepkey", "sep");
		sep.put("cityname", getString(R.string.lb_group_city_all));
		citylist.add(sep);
		for (String city : SysInfo.getGroupCityList()) {
			// The pipe is escaped because split takes a regex. "A|B" gives name A and code B, and
			// an entry with no pipe keeps the whole string as the name and stores an empty code.
			String[] nameCode = city.split("\\|");
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("sepkey", "normal");
			item.put("cityname", nameCode[0]);
			item.put("citycode", nameCode.length > 1 ? nameCode[1] : "");
			citylist.add(item);
		}

		group_city_list = (ListView) findViewById(R.id.group_city_list);
		groupCityAdapter = new GroupCityAdapter(this, citylist);
		groupCityAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast expects the adapter to tag each clickable view with its row map.
				HashMap<String, String> item = (HashMap<String, String>) v.getTag();
				Intent data = new Intent();
				data.putExtra("selectCityName", item.get("cityname"));
				data.putExtra("selectCityCode", item.get("citycode"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		group_city_list.setAdapter(groupCityAdapter);
	}
}
