package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that keeps its parent from stealing horizontal drags, for nesting inside
 * vertically scrolling containers.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private final String Tag = "CustomHorizontalScrollView";
    
    private float xDown = 0;
    private float yDown = 0;
    private float xMove = 0;
    private float yMove = 0;
    
    private float offsetX = 0;
    private float offsetY = 0;
    
    private Context mContext;
    
    public CustomHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
 
        switch(ev.getAction()){
            
        case MotionEvent.ACTION_DOWN:{
            xDown = ev.getX();
            yDown = ev.getY();
        }
            break;
        case MotionEvent.ACTION_MOVE:{
            
            xMove = ev.getX();
            yMove = ev.getY();
            
            // offsetX and offsetY add up the per-move steps, giving the net drag since the last
            // UP or CANCEL. For example, x steps of 5 and 5 with a y step of 1 give 10 against 1, so the
            // drag counts as horizontal.
            offsetX += (ev.getX() - xDown);
            offsetY += (ev.getY() - yDown);
            
            xDown = ev.getX();
            yDown = ev.getY();
  
            // The gesture is kept while horizontal movement dominates or there is none yet.
            // Otherwise the parent may intercept it.
            if (Math.abs(offsetX) > Math.abs(offsetY) || Math.abs(offsetX) == 0) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                this.getParent().requestDisallowInterceptTouchEvent(false);
            }
            
        }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:{
            {
                // Offsets are cleared only on UP or CANCEL, and the parent gets interception back for the
                // next gesture.
                offsetX = 0;
                offsetY = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            break;
        }
        }
        
        // Every event still reaches the normal scroll handling.
        return super.dispatchTouchEvent(ev);
        
    }
}
