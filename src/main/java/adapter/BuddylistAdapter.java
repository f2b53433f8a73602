/*
 * Feeds a list view with one row per SingleUser taken from a list the adapter holds by reference.
 * getView reuses rows through a ViewHolder kept as the view tag, fills in the name and status
 * message, loads the avatar through the shared ImageLoader and maps the status string to an icon.
 * Every avatar load reports to one listener per adapter, which fades an image in only the first
 * time its URI finishes loading.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.main.sento.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pojo.SingleUser;

public class BuddylistAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	/**
	 * Held by reference, not copied, so later changes to the caller's list show up in the next
	 * getCount and getView calls.
	 */
	private ArrayList<SingleUser> buddyList;
	/**
	 * One listener serves all rows, so its record of already-shown URIs covers the whole list.
	 */
	ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
	DisplayImageOptions optionsrel;
	
	public BuddylistAdapter(Context context, ArrayList<SingleUser> buddyList) {
		super();
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.buddyList = buddyList;
	}

	@Override
	public int getCount() {
		return buddyList.size();
	}

	@Override
	public Object getItem(int position) {
		return buddyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ImageLoader imageLoader = ImageLoader.getInstance();
    	
    	// The placeholder covers loading, a missing URI and failure. Images are cached in memory
    	// and on disk and drawn with corners rounded at radius 90.
    	optionsrel = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder) // resource or drawable
		.showImageForEmptyUri(R.drawable.placeholder) // resource or drawable
		.showImageOnFail(R.drawable.placeholder) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true) 
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(90))
		.build();
    	
		ViewHolder viewHolder;
		
		// A new row is inflated without a parent and its child views are looked up once. A
		// recycled row reuses the holder stored in its tag, which skips findViewById.
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.custom_buddylist_item, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageViewUserAvatar);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.textViewUserName);
            viewHolder.statusMessage = (TextView) convertView.findViewById(R.id.textViewStatusMessage);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.imageViewStatusIcon);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		
		SingleUser sl = buddyList.get(position);
		// A null entry leaves a recycled row showing whatever it displayed before.
		if(sl != null){
			
			imageLoader.displayImage(sl.getAvatar(), viewHolder.avatar, optionsrel, caricaImageRelListener);
			viewHolder.userName.setText(sl.getName());
			viewHolder.statusMessage.setText(sl.getStatusMessage());
			
			// getStatus must not return null. Surrounding whitespace is ignored, so " away " shows
			// the away icon.
			switch (sl.getStatus().trim()) {
			case "available":
				viewHolder.status.setImageResource(R.drawable.ic_user_available);
                break;
			case "away":
				viewHolder.status.setImageResource(R.drawable.ic_user_away);
                break;
			case "busy":
				viewHolder.status.setImageResource(R.drawable.ic_user_busy);
                break;
			case "offline":
				viewHolder.status.setImageResource(R.drawable.ic_user_offline);
            	break;
			// Invisible users get the same icon as offline ones.
			case "invisible":
				viewHolder.status.setImageResource(R.drawable.ic_user_offline);
            	break;
			// Any status not matched above falls back to the available icon.
			default:
				viewHolder.status.setImageResource(R.drawable.ic_user_available);
			}
			
		}
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView statusMessage;
		ImageView status;
	}
	
	private class CaricaImmagineRel extends SimpleImageLoadingListener {

        /**
         * Grows by one entry for each distinct URI that loads successfully and is never cleared.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI fades in over 500 ms. Later loads of the
                // same URI, such as when a recycled row is bound again, appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
