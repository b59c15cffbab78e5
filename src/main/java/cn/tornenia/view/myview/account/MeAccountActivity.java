/*
 * Shows the account menu as a list built in code and opens a different screen when a row is
 * tapped. initData wraps a fixed set of AccountItem entries in MeAccountAdapter. The click
 * listener reads each row's type back from the adapter and picks the activity to start.
 */
package cn.tornenia.view.myview.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.entity.vo.AccountItem;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.adapter.MeAccountAdapter;
import cn.tornenia.view.party.PartyCouponActivity;

import java.util.ArrayList;
import java.util.List;

public class MeAccountActivity extends BaseActivity implements GroupInitable
{
    private ListView listview;
    private MeAccountAdapter accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_wallet);
        // initView must run before initData, which sets the adapter on the ListView found there.
        // The click listener reads accountAdapter only when a row is tapped, by which time the
        // adapter exists.
        initView();
        initData();
        setListener();
    }

    @Override
    public void initView() {
        aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_my_account));
        listview = (ListView) findViewById(R.id.me_account_listview);
    }

    @Override
    public void setListener() {
        aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the adapter's list in insertion order, so 0 is the wallet,
                // 1 the red packet and 2 password management.
                AccountItem item = (AccountItem) accountAdapter.getItem(position);
                int type = item.getType();
                // Dispatches on the item's type, not its position, so reordering the list in
                // initData does not change where each row leads. A type with no case does nothing.
                switch (type) {
                    case 1:  //约局钱包
                        Intent intent = new Intent(MeAccountActivity.this, MeWalletActivity.class);
                        startActivity(intent);
                        break;
                    case 2:  //优惠券
                        intent = new Intent(MeAccountActivity.this, PartyCouponActivity.class);
                        startActivity(intent);
                        break;
                    case 3:  //约局红包
                        intent = new Intent(MeAccountActivity.this, TorneNiaRedPacketActivity.class);
                        startActivity(intent);
                        break;
                    case 4:  //密码管理
                        intent = new Intent(MeAccountActivity.this, PwdManagerActivity.class);
                        startActivity(intent);
                        break;

                }
            }
        });

    }

    @Override
    public void initData() {
        // Only types 1, 3 and 4 are added, in that order. The icon, name and type of each row are
        // set here, and the type is what the click switch matches on.
        AccountItem item1 = new AccountItem();
        item1.setIcId(R.drawable.account_ic_1);
        item1.setType(1);
        item1.setItemName(getString(R.string.account_party_wallet));

        AccountItem item3 = new AccountItem();
        item3.setIcId(R.drawable.account_ic_3);
        item3.setItemName(getString(R.string.account_party_redpacket));
        item3.setType(3);

        AccountItem item4 = new AccountItem();
        item4.setIcId(R.drawable.account_ic_4);
        item4.setItemName(getString(R.string.account_party_pwdmanager));
        item4.setType(4); //密码管理

        List<AccountItem> items = new ArrayList<AccountItem>();
        items.add(item1);
        items.add(item3);
        items.add(item4);

        accountAdapter = new MeAccountAdapter(this,items);
        listview.setAdapter(accountAdapter);
    }
}
