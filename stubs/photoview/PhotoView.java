// Stand-in for the PhotoView library (package photoview): an ImageView for a full-screen photo.
package photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows the photo fitted to the view; taps are reported through a PhotoViewAttacher. */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
