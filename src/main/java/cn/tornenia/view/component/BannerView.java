/*
 * A banner strip that shows the first system banner whose position equals a key chosen by the
 * caller. setBanner stores the key and rebuilds the view from the banner list held in SysInfo.
 * setBannerClickListener puts a click handler on the single image.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.homeview.task.HomePartyGirlBannerLoad;

import java.util.List;

public class BannerView extends LinearLayout {
    
	private String bannerStr = "";    
    private ImageView view_banner_img;
    private Context mContext;    
	private OnClickListener bannerClickListener;
	
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_banner, this,
				true);
		view_banner_img = (ImageView) findViewById(R.id.view_banner_img);		
	}

	public void setBanner(String banner) {
		bannerStr = banner;
		refreshBannerView();		
	}
	
	public void setBannerClickListener(OnClickListener clickListener){
		bannerClickListener = clickListener;
		view_banner_img.setOnClickListener(bannerClickListener);
	}

	// 显示与当前位置匹配的第一个banner
	public void refreshBannerView(){	
		// Hiding the image first keeps it gone when no banner matches. The loop returns on the
		// first match, so later banners with the same position are ignored.
		view_banner_img.setVisibility(View.GONE);
		List<BannerInfo> bannerList = SysInfo.getBannerlist();
		for(int k = 0; k < bannerList.size(); k ++){  
			// equals is called on the stored key, so a null key passed to setBanner throws here
			// whenever the list is non-empty.
			if(bannerStr.equals(bannerList.get(k).getPosition())){
				String bannerImgUrl = FileUtility.getFileURL(bannerList
						.get(k).getUuid(), 3);
				view_banner_img.setVisibility(View.VISIBLE);
				// The matched BannerInfo is kept as the image's tag, where a click listener can
				// read it back.
				view_banner_img.setTag(bannerList.get(k));
				ImageLoaderUtil.loadImageWithRound(view_banner_img,null,12, bannerImgUrl);//显示banner			
				HomePartyGirlBannerLoad bannerload = new HomePartyGirlBannerLoad(mContext, view_banner_img);
		        bannerload.execute(bannerImgUrl);
		        return;
			} 			
		}
	}   
	

}
