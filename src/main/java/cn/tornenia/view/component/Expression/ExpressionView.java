/*
 * Hosts three emoji categories as pages of an ExpressionViewPager: face, gif and game, each a
 * fully built ExpressionLayout shown through a HomePagerAdapter. Three tab buttons and the pager
 * stay in step in both directions: a swipe updates the selected tab, and a tap moves the pager.
 * The EditText listener overload wires only the face page, while the other overload wires the gif
 * and game pages.
 */
package cn.tornenia.view.component.Expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.ExpressionViewPager;
import cn.tornenia.view.homeview.adapter.HomePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpressionView extends LinearLayout  implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private Context mContext;
	
	private LayoutInflater mlf;
	
	private ImageView mIvBtn_face;
	private ImageView mIvBtn_gif;
	private ImageView mIvBtn_game;
	private ExpressionViewPager mExpressionViewPager;
	/**
	 * Pager pages in tab order (face, gif, game); the indices used in onPageSelected and onClick
	 * depend on this order.
	 */
	private List<View> mviewList;
	
	private HomePagerAdapter mPagerAdapter;
	
	private ExpressionLayout mNormalELayout;
	private ExpressionLayout mGifELayout;
	private ExpressionLayout mGameLayout;
	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		mlf = LayoutInflater.from(mContext);
		mlf.inflate(R.layout.expression_view, this, true);
		
		mIvBtn_face= (ImageView) findViewById(R.id.btn_face);
		mIvBtn_gif = (ImageView) findViewById(R.id.btn_gif);
		mIvBtn_game = (ImageView) findViewById(R.id.btn_game);
		// The face tab starts selected to match page 0, which is set below.
		mIvBtn_face.setSelected(true);
		mIvBtn_gif.setSelected(false);
		mIvBtn_game.setSelected(false);
		
		mIvBtn_gif.setOnClickListener(this);
		mIvBtn_face.setOnClickListener(this);
		mIvBtn_game.setOnClickListener(this);
		
		mExpressionViewPager = (ExpressionViewPager)findViewById(R.id.expression_viewpager);
		
		mviewList=new ArrayList<View>();
		mPagerAdapter=new HomePagerAdapter(mviewList);
		
		// Each layout is fully built here with init(type) before it is added as a page.
		mNormalELayout =new ExpressionLayout(mContext);
		mNormalELayout.init(ExpressionUtil.Expression_Face);
		mGifELayout =new ExpressionLayout(mContext);
		mGifELayout.init(ExpressionUtil.Expression_Gif);
		mGameLayout=new ExpressionLayout(mContext);
		mGameLayout.init(ExpressionUtil.Expression_GAME);
		
		mviewList.add(mNormalELayout);
		mviewList.add(mGifELayout);
		mviewList.add(mGameLayout);
		
		mExpressionViewPager.setAdapter(mPagerAdapter);
		mExpressionViewPager.setCurrentItem(0);
		mExpressionViewPager.setOnPageChangeListener(this);
		
	}
	
    /**
     * Only the face layout gets the EditText listener; gif and game selections reach only a
     * listener passed to the other overload.
     */
    public void setFaceOpreateListener(final EditText  mDynamicEditText, final int wordNum) {
    	mNormalELayout.setFaceOpreateListener(mDynamicEditText, wordNum);
    	
    }
     
     
     
    
    /**
     * Sets the same listener on the gif and game layouts and leaves the face layout untouched.
     */
    public void setFaceOpreateListener(ExpressionLayout.OnFaceOprateListener mOnFaceOprateListener) {
    	mGifELayout.setFaceOpreateListener(mOnFaceOprateListener);
    	mGameLayout.setFaceOpreateListener(mOnFaceOprateListener);
    }
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Marks the tab for the shown page; any other index changes nothing.
		if(arg0==0){
			mIvBtn_face.setSelected(true);
			mIvBtn_gif.setSelected(false);
			mIvBtn_game.setSelected(false);
		}else if(arg0==1){
			mIvBtn_gif.setSelected(true);
			mIvBtn_face.setSelected(false);
			mIvBtn_game.setSelected(false);
			
			
		}else if(arg0==2){
			mIvBtn_face.setSelected(false);
			mIvBtn_gif.setSelected(false);
			mIvBtn_game.setSelected(true);
			
		}
	}

	@Override
	public void onClick(View v) {

		// A tap moves the pager and sets the tab states directly; setCurrentItem also fires
		// onPageSelected when the page changes, which sets the same states again.
		if(v.getId()==R.id.btn_face){
			mExpressionViewPager.setCurrentItem(0);
			mIvBtn_face.setSelected(true);
			mIvBtn_gif.setSelected(false);
			mIvBtn_game.setSelected(false);
		}else if(v.getId()==R.id.btn_gif){
			mIvBtn_gif.setSelected(true);
			mIvBtn_face.setSelected(false);
			mIvBtn_game.setSelected(false);
			mExpressionViewPager.setCurrentItem(1);
		}else if(v.getId()==R.id.btn_game){
			mIvBtn_face.setSelected(false);
			mIvBtn_gif.setSelected(false);
			mIvBtn_game.setSelected(true);
			mExpressionViewPager.setCurrentItem(2);
		}
		
	}
	

}
