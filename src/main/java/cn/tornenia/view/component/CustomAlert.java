/*
 * Builds four dialogs: a two-wheel picker whose second wheel's list depends on the first, a
 * single-wheel picker, a full-screen match card that can open a chat screen, and a list menu
 * anchored to the bottom. The pickers store each wheel's position in the shared InnerData statics
 * whenever scrolling finishes. On confirm they pass those indexes, not the strings, to the
 * caller's listener, so two pickers open at once would overwrite each other's selection. Each
 * method inflates a layout, wires click and scroll listeners, sets window attributes, shows the
 * dialog and returns it. Both pickers cast the context to Activity to read the display width, so
 * they need an Activity context.
 */
package cn.tornenia.view.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;
import cn.tornenia.view.latestmessage.ChatActivity;

import com.androidquery.AQuery;

public class CustomAlert {

    /**
     * Picker selections are held in statics shared by every dialog built here. They start at 0 to
     * match setCurrentItem(0) and are reset when a picker is built and after a confirm with a
     * non-null listener.
     */
    private static class InnerData {
        public static int selectProv = 0;
        public static int selectCity = 0;
        public static int selectYear = 0;
    }
    
    /**
     * Receives the zero-based item index from the list menu, shifted past the title row when a
     * non-empty title is shown.
     */
    public interface OnAlertSelectId {
        void onClick(int which);
    }

    /**
     * Receives the row indexes of the first and second wheels; the caller maps them back into its
     * own prov and cities arrays.
     */
    public interface OnAlertWheelSelectedId {
        void onSelected(int proveId, int cityId);
    }
    
    /**
     * Receives the index into the array passed to the single-wheel picker.
     */
    public interface OnAlertWheelSelectedValue {
        void onSelected(int yearId);
    }

    /**
     * onIgnore comes from the skip button; onChat comes from the chat button just before the chat
     * screen is started.
     */
    public interface OnChatStae{
        void onChat();
        void onIgnore();
    }
    
    /**
     * cities[i] must hold the second-wheel list for prov[i], and cities needs at least one row
     * because cities[0] fills the second wheel at first. Both buttons close the dialog, but only
     * confirm reports the indexes.
     */
    @SuppressLint("InflateParams")
    public static Dialog showAlertWheel(final Context context, final String[] prov,
            final String[][] cities, final OnAlertWheelSelectedId onAlertWhell) {
        // Reset so a confirm with no scrolling reports 0 and 0, matching the rows the wheels start
        // on.
        InnerData.selectProv = 0;
        InnerData.selectCity = 0;
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_cities_layout, null);

        TextView btn_cancle = (TextView) view.findViewById(R.id.btn_select_cancle);
        TextView btn_select = (TextView) view.findViewById(R.id.btn_select_city);

        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs for both buttons, so the dialog closes whether or not a selection is
                // reported.
                dlg.cancel();
                switch (v.getId()) {
                    case R.id.btn_select_city:
                        if (onAlertWhell != null) {
                            onAlertWhell.onSelected(InnerData.selectProv, InnerData.selectCity);
                            InnerData.selectProv = 0;
                            InnerData.selectCity = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        btn_cancle.setOnClickListener(mClickListener);
        btn_select.setOnClickListener(mClickListener);

        WheelView country = (WheelView) view.findViewById(R.id.country);
        ArrayWheelAdapter<String> countryAdapter = new ArrayWheelAdapter<String>(context, prov);
        country.setVisibleItems(10);
        country.setCurrentItem(0);
        country.setViewAdapter(countryAdapter);

        // Only cities[0] is loaded here, matching the first wheel's starting row 0; an empty
        // cities array throws at this line.
        String[] cityList = cities[0];
        final WheelView city = (WheelView) view.findViewById(R.id.city);
        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(context, cityList);
        city.setVisibleItems(10);
        city.setCurrentItem(0);
        city.setViewAdapter(cityAdapter);

        OnWheelScrollListener mOnWheelScrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // One listener serves both wheels, so the wheel is told apart by its view id.
                switch (wheel.getId()) {
                    case R.id.country:
                        Log.i("-----", "selectProv");
                        // 控制“区”wheel轮滑
                        InnerData.selectProv = wheel.getCurrentItem();;
                        // Rebuilds the second wheel from the row the first wheel settled on. For
                        // example, stopping on index 3 loads cities[3] and sets the city index
                        // back to 0, because the old index may not exist in the new list.
                        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
                                context, cities[wheel.getCurrentItem()]);
                        // Visible rows stay at the same count as the initial city wheel.
                        city.setVisibleItems(10);
                        city.setCurrentItem(0);
                        city.setViewAdapter(cityAdapter);
                        InnerData.selectCity = 0;
                        break;
                    case R.id.city:
                        Log.i("-----", "selectCity");
                        // Positions are recorded only when scrolling finishes, so a confirm tapped
                        // mid-scroll reports the last settled row.
                        InnerData.selectCity = wheel.getCurrentItem();
                        break;
                    default:
                        break;
                }
            }
        };
        country.addScrollingListener(mOnWheelScrollListener);
        city.addScrollingListener(mOnWheelScrollListener);

        // BOTTOM gravity anchors the sheet to the screen's bottom edge; the same lp object is
        // changed again after show to set the width.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true); 
        dlg.setContentView(view);
        dlg.show();

        // Throws ClassCastException if the context is not an Activity. The dialog is given the
        // default display's full pixel width.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        dlg.getWindow().setAttributes(lp);
        return dlg;
    }

    /**
     * Follows the two-wheel picker with a single wheel over year. Confirm reports the settled
     * row's index into year, which must be non-null for the adapter.
     */
    @SuppressLint("InflateParams")
    public static Dialog showAlertWheel(final Context context, final String[] year,
            final OnAlertWheelSelectedValue onAlertWhell) {
        // Reset so a confirm without scrolling reports 0, the wheel's starting row.
        InnerData.selectYear = 0;
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_year_layout, null);

        TextView btn_cancle = (TextView) view.findViewById(R.id.btn_select_cancle);
        TextView btn_select = (TextView) view.findViewById(R.id.btn_select_year);

        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                switch (v.getId()) {
                    case R.id.btn_select_year:
                        if (onAlertWhell != null) {
                            onAlertWhell.onSelected(InnerData.selectYear);
                            InnerData.selectYear = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        btn_cancle.setOnClickListener(mClickListener);
        btn_select.setOnClickListener(mClickListener);

        WheelView yearWheel = (WheelView) view.findViewById(R.id.year_layout_wheel);
        ArrayWheelAdapter<String> countryAdapter = new ArrayWheelAdapter<String>(context, year);
        yearWheel.setVisibleItems(10);
        yearWheel.setCurrentItem(0);
        yearWheel.setViewAdapter(countryAdapter);

        OnWheelScrollListener mOnWheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                switch (wheel.getId()) {
                    case R.id.year_layout_wheel:
                        // Updated only when a scroll settles, not while the wheel moves.
                        InnerData.selectYear = wheel.getCurrentItem();
                        break;
                    default:
                        break;
                }
            }
        };

        yearWheel.addScrollingListener(mOnWheelScrollListener);

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(view);
        dlg.show();

        // The same Activity cast as the two-wheel picker, so a non-Activity context throws here
        // too.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        dlg.getWindow().setAttributes(lp);
        return dlg;
    }

    /**
     * Shows a full-screen card for userInfo with its name passed through UserHelper.unicode2UTF
     * and a round head image. userInfo must be non-null because it is read at once.
     */
    @SuppressLint("InflateParams")
    public static Dialog showAlert(final Context context, final UserInfo userInfo, final OnChatStae onChatStae) {
        final Dialog dlg = new Dialog(context, R.style.Translucent_NoTitle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_club_match_success, null);

        AQuery aq = new AQuery(view);

        aq.id(R.id.username).text(UserHelper.unicode2UTF(userInfo.getUsername()));
        String image_url = FileUtility.getFileURL(userInfo.getShead(), 2);
        ImageLoaderUtil.loadImageWithRoundForMatch(aq.id(R.id.userhead).getImageView(), 
                2, image_url);

        aq.id(R.id.btn_skip).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skip always dismisses, even when onChatStae is null, and only then calls
                // onIgnore.
                dlg.dismiss();
                if (onChatStae != null) {
                    onChatStae.onIgnore();
                }
            }
        });
        
        aq.id(R.id.btn_chat).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null onChatStae the chat button does nothing: the dialog stays open and
                // no chat screen starts.
                if (onChatStae != null) {
                    dlg.dismiss();
                    onChatStae.onChat();
                    Intent intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    // The chat screen gets the user id, the username as stored (not passed through
                    // unicode2UTF) and SRC set to 0.
                    intent.putExtra("buddyid", userInfo.getUserid());
                    intent.putExtra("buddyname", userInfo.getUsername());
                    intent.putExtra("SRC", 0);
                    context.startActivity(intent);
                }
            }
        });

        // Outside touches do not close the card, so the skip and chat buttons are the on-screen
        // ways to dismiss it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        dlg.show();
        return dlg;
    }
    
    /**
     * AlertAdapter builds the rows from title, items, exit and the localized cancel string.
     * alertDo must be non-null because every row click calls it before dismissing.
     */
    @SuppressLint("InflateParams")
    public static Dialog showAlert(final Context context, final String title,
            final String[] items, String exit, final OnAlertSelectId alertDo,
            DialogInterface.OnCancelListener cancelListener) {
        final String cancel = context.getString(R.string.alert_cancel);

        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.alert_dialog_menu_layout, null);

        // A minimum width far larger than any screen makes the menu layout as wide as the window
        // lets it be.
        layout.setMinimumWidth(10000);

        final ListView list = (ListView) layout.findViewById(R.id.content_list);

        AlertAdapter adapter = new AlertAdapter(context, title, items, exit, cancel);
        list.setAdapter(adapter);
        list.setDividerHeight(0);

        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // With a non-empty title, row 0 is the title, so positions shift down by one: a
                // tap on position 3 reports 2. A tap on the title row itself fails the position
                // check and falls through to report 0, the same as the first item.
                if (title != null && !title.equals("") && position - 1 >= 0) {
                    alertDo.onClick(position - 1);
                    dlg.dismiss();
                    list.requestFocus();
                } else {
                    alertDo.onClick(position);
                    dlg.dismiss();
                    list.requestFocus();
                }
            }
        });

        // The menu is anchored to the bottom like the pickers, but no width is set here.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);

        // Only a non-null listener is installed. It runs on outside touch or back, not on row
        // clicks, because those call dismiss rather than cancel.
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }

        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
}
