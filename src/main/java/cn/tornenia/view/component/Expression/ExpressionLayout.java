/*
 * Builds a paged emoji picker for one category (face, gif or game). init(int) turns that
 * category's resource ids and character strings into entries and splits them into fixed-size
 * pages. Each page becomes a GridView inside a ViewPager, with one dot per page below it. Grid
 * clicks are looked up in the adapter of the page held in current and passed to an
 * OnFaceOprateListener as either a selection or a delete. The EditText variant of
 * setFaceOpreateListener supplies a listener that inserts the chosen emoji as an ImageSpan at the
 * cursor, and deletes a trailing emoji span as one unit. A constructor must run before init(int),
 * because init(int) needs the inflated pager and dot container.
 */
package cn.tornenia.view.component.Expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情布局
 * 
 */
public class ExpressionLayout  extends RelativeLayout implements android.widget.AdapterView.OnItemClickListener{
	  private final  String Tag="ExpressionLayout";
	    /**
	     * 上下文
	     */
	    private Context mcontext;
	    /**
	     * 布局容器
	     */
	    private LayoutInflater mInflater;
	    /**
	     * 表情分页的结果集合
	     */
	    private ArrayList<View> pageViews;
	    /**
	     * 游标视图集合
	     */
	    private ArrayList<ImageView> pointViews;
	    /**
	     * 滑动的表情试图
	     */
	    private ViewPager mViewPager;
	    /**
	     * 游标显示布局
	     */
	    private LinearLayout mIndexContainer;
	    /*每页的适配器*/
	    private List<FaceAdapter> faceAdapters;
	    //标识 表情或动画
	    private int type=ExpressionUtil.Expression_Face;
	    /**
	     * 当前页，从0开始计数
	     */
	    private int current = 0;
	    /**
	     * 存放表情对象集合
	     */
	    private List<MsgEmojiModle> mMsgEmojiData =new ArrayList<MsgEmojiModle>();
	    /**
	     * Pages built by initData, one list per page, each padded to pageSize, with a trailing
	     * delete entry on face pages; initViewPager creates one grid and one adapter per list.
	     */
	    public  List<List<MsgEmojiModle>> mPageEmojiDatas =new ArrayList<List<MsgEmojiModle>>();
	    
	    /**
	     * Each constructor only inflates the tool layout through init(Context); the pages are
	     * built later by init(int).
	     */
	    public ExpressionLayout(Context context) {
			super(context);
			init(context);
		}
		public ExpressionLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		public ExpressionLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
	    /** 每页个数 */
	    private int pageSize = 23;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	        // The adapter is found through current, which onPageSelected keeps up to date, not
	        // through parent; position is the cell in that page's grid, e.g. on face pages
	        // position 23 is the delete entry that getData appends.
	        MsgEmojiModle msgEmoji = (MsgEmojiModle) faceAdapters.get(current).getItem(position);
	        // With no listener set, clicks are ignored.
	        if (mOnFaceOprateListener != null) {
	            // The delete cell is recognised only by its drawable id, which getData sets on
	            // face pages.
	            if (msgEmoji.getId() == R.drawable.face_delete_normal) {
	                mOnFaceOprateListener.onFaceDeleted();
	            } else {
	                mOnFaceOprateListener.onFaceSelected(msgEmoji);
	            }
	        }
		}
		
	    /**
	     * Inflates with this as the root and attaches the result, so the findViewById calls below
	     * can find the pager and the dot container inside it.
	     */
	    private void init(Context context){
	    	this.mcontext=context;
	    	 mInflater = LayoutInflater.from(context);
	         mInflater.inflate(R.layout.view_msg_expression_tool, this, true);
	         mViewPager = (ViewPager)findViewById(R.id.face_viewpager);
	         mIndexContainer = (LinearLayout) findViewById(R.id.msg_face_index_view); 
	    }
	    
	    /**
	     * initData must run first, because initViewPager reads mPageEmojiDatas and initDots counts
	     * the pageViews that initViewPager builds.
	     */
	    public void init(int type){
	    	this.type=type;
	    	initData();
	    	initView();
	    }
	    
	    /**
	     * Ready-made listener that edits mDynamicEditText directly; a wordNum of 0 turns the
	     * length check off.
	     */
	    public void setFaceOpreateListener(final EditText  mDynamicEditText, final int wordNum) {
	    	setFaceOpreateListener(new OnFaceOprateListener() {
	    		@Override
	    		public void onFaceSelected(MsgEmojiModle msgEmoji) {
	    			
	    			String str=msgEmoji.getCharacter();
                    // An entry with a null or empty character string inserts nothing and only
                    // logs.
                    if (null != str&&!"".equals(str)) {
                            if(wordNum!=0)
                            {
                            	String CompleteText=mDynamicEditText.getText().toString();
                                // The value UserHelper.calculateLength returns for the current
                                // text, plus the length of the emoji's character string, must not
                                // exceed wordNum; otherwise the emoji is dropped.
                                int  number= UserHelper.calculateLength(CompleteText,wordNum);
                                if(str.length() +number>wordNum){
                                	Log.e("onFaceSelected","onFaceSelected>>>>这个表情超过"+wordNum+"个字，无法添加");
                                	return;
                                }
                            }
                            
                            // If the resource cannot be decoded to a bitmap, the selection is
                            // ignored.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), msgEmoji.getId());
                            if(bitmap!=null){
                            	bitmap = ImageUtils.getScaleBitMap(mcontext,bitmap,25);
                            	ImageSpan imageSpan = new ImageSpan(mcontext, bitmap);
                            	// The span end comes from the entry's 1-based index, not from the
                            	// string length: indexes 1 to 9 give leng 1 and a span end of 4,
                            	// while indexes 10 and up give leng 2 and a span end of 5.
                            	int position=msgEmoji.getIndex() ;
                            	SpannableString sss=new SpannableString(str);  
                            	int leng=1;
                            	if (position > 9) {
                            		leng=2;
								}
                            	sss.setSpan(imageSpan, 0, leng+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  

                            	// 在光标位置插入表情
                            	int index = mDynamicEditText.getSelectionStart();
                            	// The insert goes at the selection start, so the emoji lands at
                            	// the cursor rather than at the end of the text.
                            	Editable edit_text = mDynamicEditText.getText();
                            	edit_text.insert(index, sss);
                            }
                    } else {
                    	Log.e(Tag, "未选择表情");
                    }
	    		}
	    		
	    		@Override
	    		public void onFaceDeleted() {
	                int len = mDynamicEditText.getText().length();
	                // Empty text has nothing to delete.
	                if (len == 0) {
	                    return;
	                }
	                // 末尾是表情时整体删除，否则删除一个字符
	                ImageSpan[] spans=mDynamicEditText.getText().getSpans(len - 1, len, ImageSpan.class);
	                // getSpans above returns every ImageSpan touching the last character; only the
	                // last of them counts as a trailing emoji, and only if it ends exactly at the
	                // end of the text.
	                boolean isDeleted = false;
	                if (spans != null && spans.length > 0) {
	                    ImageSpan lastSpan = spans[spans.length - 1];
	                    int spanEnd = mDynamicEditText.getText().getSpanEnd(lastSpan);
	                    if (spanEnd == len) {
	                        isDeleted = true;
	                    }
	                }
	                if (isDeleted) {
	                    int spanStartIndex = mDynamicEditText.getText().getSpanStart(spans[spans.length - 1]);
	                    // e.g. "ab" followed by a span over positions 2 to 6: len is 6 and the
	                    // span starts at 2, so delete(2, 6) removes the whole emoji in one press.
	                    mDynamicEditText.getText().delete(spanStartIndex, len);
	                } else {
	                	 // With no trailing span, only the final character is removed.
	                	 mDynamicEditText.getText().delete(len - 1, len);
	                }
	            }
	    	});
	    }
	    
	   /**
	     * 初始化控件
	     */
	    private void initView() {
	    	// The pager is built first, since initDots counts the pages in pageViews.
	    	initViewPager();
	        initDots();
	    }

	    /**
	     * 初始化显示表情的viewpager
	     */
	    private void initViewPager() {
	    	// Both lists are rebuilt on each call; index i in pageViews, faceAdapters and
	    	// mPageEmojiDatas always refers to the same page.
	    	pageViews = new ArrayList<View>();
	    	faceAdapters=new ArrayList<FaceAdapter>();
	    	
	        for (int i = 0; i < mPageEmojiDatas.size(); i++) {        	
	            GridView view = (GridView) mInflater.inflate(R.layout.view_msg_expression_gridview, null);
	            FaceAdapter adapter=null;
	            // Face pages keep the grid's inflated layout; gif and game pages get full width,
	            // four columns and wider spacing, with dp converted to pixels by UIHelper.dip2px.
	            if(type==ExpressionUtil.Expression_Face){               	
	            	adapter =new FaceAdapter(mcontext, mPageEmojiDatas.get(i));
	            }else if(type==ExpressionUtil.Expression_Gif||type==ExpressionUtil.Expression_GAME){
	            	adapter =new FaceAdapter(mcontext, mPageEmojiDatas.get(i),ExpressionUtil.Expression_Gif);
	            	
	            	ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            	view.setLayoutParams(params);
	            	view.setNumColumns(4);
	            	view.setHorizontalSpacing(UIHelper.dip2px(mcontext, 10f));
	            	view.setVerticalSpacing(UIHelper.dip2px(mcontext, 30f));
	            }
	            
	            view.setSelector(R.drawable.mm_trans);
	            view.setAdapter(adapter);	
	            faceAdapters.add(adapter);
	            // All grids share this one click listener, which is why onItemClick needs current
	            // to tell the pages apart.
	            view.setOnItemClickListener(this);
	            pageViews.add(view);
	        }
	        mViewPager.setAdapter(new ViewPagerAdapter(pageViews));
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            @Override
	            public void onPageScrolled(int arg0, float arg1, int arg2) {
	            }

	            @Override
	            public void onPageSelected(int arg0) {
	                // Keeps current in step with the shown page, so that onItemClick reads the
	                // matching adapter and the dots follow the page.
	                current = arg0;
	                setDotsState(current);
	            }

	            @Override
	            public void onPageScrollStateChanged(int arg0) {
	            }
	        });
	    }

	    /**
	     * 初始化数据然后分成页数  
	     */
	    private void initData() {
	    	int[] imageIds=null;
	    	String [] charactor=null;
	    	// Picks the page size and the source arrays by category; the id array and the
	    	// character array are read with the same index, so they are treated as parallel.
	    	if(type==ExpressionUtil.Expression_Face){
		    	pageSize = 23;
		    	imageIds=ExpressionUtil.getExpressionImageResIds();
		    	 charactor=ExpressionUtil.getExpressionCharacter();
		    }else if(type==ExpressionUtil.Expression_Gif){
		    	pageSize = 8;
		    	imageIds=ExpressionUtil.getExpressionGifImageResIds();
		    	 charactor=ExpressionUtil.getExpressionGifCharacter();
		    }else if(type==ExpressionUtil.Expression_GAME){
		    	pageSize = 8;
		    	imageIds=ExpressionUtil.getExpressionGameImageResIds();
		    	 charactor=ExpressionUtil.getExpressionGameCharacter();
		    }
	    	int len=imageIds.length;
	        for (int i = 0; i < len; i++) {
	            int resID =imageIds[i];
	            // A zero resource id skips its slot, but i still advances, so the 1-based index
	            // stored by setIndex stays the array position plus one, not a count of kept
	            // entries.
	            if (resID != 0) {
	                MsgEmojiModle emojEentry = new MsgEmojiModle();    
	                emojEentry.setId(resID);
	                emojEentry.setCharacter(charactor[i]);
	                emojEentry.setIndex(i+1);
					emojEentry.setCategory(type);
	                mMsgEmojiData.add(emojEentry);
	            }
	        }
	       
	        // Rounds up so a partial last page is kept, e.g. 50 entries at 23 per page give
	        // ceil(2.17) = 3 pages.
	        int pageCount = (int) Math.ceil((double) mMsgEmojiData.size() / (double) pageSize);

	        for (int i = 0; i < pageCount; i++) {
	        	mPageEmojiDatas.add(getData(i));
	        }
	    }

	    /**
	     * 初始化游标显示布局
	     */
	    private void initDots() {
	    	// Clears the old dots so a repeated build does not stack them.
	    	mIndexContainer.removeAllViews();

	        int num = pageViews.size();
	        // With no pages, no dots are added and current is left unchanged.
	        if (num > 0) {
	            for (int i = 0; i < num; i++) {
	                ImageView mImage = createImageView();
	                mImage.setEnabled(true);
	                mIndexContainer.addView(mImage);
	            }
	            
	            // The disabled dot marks the current page; building resets it to the first page.
	            current = 0;
	            mIndexContainer.getChildAt(current).setEnabled(false);
	        }
	    }

	    /**
	     * 设置选中的游标
	     * 
	     * @param index
	     */
	    private void setDotsState(int index) {
	    	// Afterwards exactly one dot is disabled, the one at index; all others are enabled.
	    	for (int i = 0; i < mIndexContainer.getChildCount(); i++) {
	    		if (index == i) {
	    			mIndexContainer.getChildAt(index).setEnabled(false);
	            } else {
	            	mIndexContainer.getChildAt(i).setEnabled(true);
	            }
	        }
	    }

	    /**
	     * 创建指引游标
	     * 
	     * @return
	     */
	    private ImageView createImageView() {
	        ImageView mImage = new ImageView(mcontext);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
	        
        	// Leaves a gap of 5 dp on each side between dots.
        	int margin=UIHelper.dip2px(mcontext, 5f);
	        params.setMargins(margin, 0, margin, 0);
	        mImage.setLayoutParams(params);
	        mImage.setImageResource(R.drawable.expression_dots_state);
	        return mImage;
	    }

	    /**
	     * 获取分页数据
	     * 
	     * @param page
	     * @return
	     */
	    private List<MsgEmojiModle> getData(int page) {
	        // Slices the entries [page*pageSize, min(page*pageSize + pageSize, size)); e.g. with
	        // 50 entries at 23 per page, page 2 takes entries 46 to 49.
	        int startIndex = page * pageSize;
	        int endIndex = startIndex + pageSize;

	        if (endIndex > mMsgEmojiData.size()) {
	            endIndex = mMsgEmojiData.size();
	        }
	        List<MsgEmojiModle> list = new ArrayList<MsgEmojiModle>();
	        list.addAll(mMsgEmojiData.subList(startIndex, endIndex));
	        // Pads a short last page with blank entries so every page has pageSize cells; page 2
	        // in the example above gets 19 blanks.
	        if (list.size() < pageSize) {
	            
	            for (int i = list.size(); i < pageSize; i++) {
	            	MsgEmojiModle object = new MsgEmojiModle();
	                list.add(object);
	            }
	            
	        }
	        // After padding, the size always equals pageSize, so every face page gets the delete
	        // entry as cell pageSize + 1 (24 at the face size of 23); gif and game pages get none.
	        if (list.size() == pageSize&&type==ExpressionUtil.Expression_Face) {
	            MsgEmojiModle object = new MsgEmojiModle();
	            object.setId(R.drawable.face_delete_normal);
	            list.add(object);
	        }
	        
	        
	        return list;
	    }

    /**
     * Receives grid clicks; it is set directly or through the EditText variant, and the last call
     * replaces any earlier listener.
     */
    private OnFaceOprateListener mOnFaceOprateListener;

    /**
     * 对外提供set接口，用于设置点击监听
     * 
     * @param mOnFaceOprateListener
     */
    public void setFaceOpreateListener(OnFaceOprateListener mOnFaceOprateListener) {
        this.mOnFaceOprateListener = mOnFaceOprateListener;
    }

    /**
     * 点击表情的时候友监听
     * 
     */
    public interface OnFaceOprateListener {
        /**
         * 点击表情的时候
         * 
         * @param emojEentry
         *            表情对象
         */
        void onFaceSelected(MsgEmojiModle emojEentry);

        /**
         * 点击删除表情的时候
         */
        void onFaceDeleted();
    }

   

}
