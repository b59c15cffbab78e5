// Stand-in for the PhotoView library (package photoview): reports taps on a photo (no zooming).
package photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Reports a tap on the image view to the OnPhotoTapListener, with the tap's place as fractions
 * (0..1) of the view's width and height; a tap without a touch position counts as the middle.
 */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private OnPhotoTapListener photoTapListener;
	private float lastX = -1;
	private float lastY = -1;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					lastX = event.getX();
					lastY = event.getY();
				}
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoTapListener == null) {
					return;
				}
				float x = 0.5f;
				float y = 0.5f;
				if (lastX >= 0 && v.getWidth() > 0 && v.getHeight() > 0) {
					x = lastX / v.getWidth();
					y = lastY / v.getHeight();
				}
				lastX = lastY = -1;
				photoTapListener.onPhotoTap(v, x, y);
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.photoTapListener = listener;
	}
}
