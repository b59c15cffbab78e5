package cn.tornenia.view.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;
import com.example.commonlibrary.ImageLoaderUtility;

import java.util.List;

public class PartyGalleryAdapter extends BaseAdapter
{

    private Context mContext;

    private List<String> mphotosList;
    
    /**
     * Marks the add-picture entry, and getView compares it with equals, so only an exact match
     * hides the close button.
     */
    private String ADD_PIC = "assets://dynamic_pic.png";
   
    private View.OnClickListener listener;
    
    public void setOnDeleteClickListener(View.OnClickListener listener){
    	this.listener=listener;
    }

    public PartyGalleryAdapter(Context context, List<String> photosList)
    {

        mContext = context;
        mphotosList = photosList;
    }
    
    /**
     * Stores the given list itself and redraws, so later changes the caller makes to that list
     * show up on the next redraw.
     */
    public void updateData(List<String> photosList){
    	mphotosList = photosList;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mphotosList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mphotosList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.view_partyrelease_img, null);
            
        }
        // There is no holder, so the image and button are looked up again on every bind, recycled
        // views included.
        AQuery aquery=new AQuery(convertView);
        ImageView photoImage=aquery.id(R.id.iv_release_img).getImageView();
        
        if(mphotosList.get(position).startsWith("assets://")){
        	ImageLoaderUtility.loadImage(photoImage,mphotosList.get(position));
        }
        else{
        	ImageLoaderUtility.loadImage(photoImage,"file://" + mphotosList.get(position));
        }
        
        
        if(ADD_PIC.equals(mphotosList.get(position))){
        	aquery.id(R.id.iv_release_close).gone();
        }else{
        	aquery.id(R.id.iv_release_close).visible();
        }
        
        // The tag is reset on every bind because a recycled view still carries its old position;
        // for example, tapping the third cell hands the listener a view tagged 2.
        aquery.id(R.id.iv_release_close).tag(position);
        aquery.id(R.id.iv_release_close).clicked(listener);


        return convertView;
    }

}
