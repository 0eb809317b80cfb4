/*
 * Shows lock-type preview images in a RecyclerView, with one native ad inserted at a fixed list
 * position once the WAMS ad library reports an ad ready. While no ad is loaded, adapter positions
 * and lock-type indices are the same; once an ad exists, positions after the ad slot are one
 * higher than the index they show. The binder, the click handler and the selection update all
 * shift by one to map between the two. The constructor sets up the image loader and registers this
 * adapter as the ad listener, whose callback swaps in the ad and rebuilds the list.
 */
package com.bramerel.lockscreen.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bramerel.lockscreen.R;
import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSNativeListener;

import java.util.ArrayList;
import java.util.List;

public class LtItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {
    public static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_TYPE_ITEM = 1;
    /**
     * Adapter position taken by the ad, the third row, while an ad is loaded.
     */
    private static final int NATIVE_POSITION = 2;
    /**
     * Static, so every adapter instance shares the listener passed to the most recently
     * constructed one.
     */
    private static LtItemViewClickListener itemClickListener;

    Context context;
    LayoutInflater inflater;

    DisplayImageOptions loaderDisplayOptions;
    ImageLoaderConfiguration loaderConfiguration;
    ImageLoader imageLoader;

    /**
     * Lock-type index, not adapter position; it has to be shifted past the ad slot before
     * notifying.
     */
    int selectedLockType;
    NativeAd nativeAd;


    public LtItemAdapter(Context context, LtItemViewClickListener itemClickListener, int currentBg) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;

        this.selectedLockType = currentBg;


        // Image Loader Config For lock type previews
        loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        // Both caches are off, so each bind decodes the drawable again.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

        //Set WAMS Native listener
        WAMS.getInstance().loadNative(this);
    }

    public void loadNativeAd() {

        //Call for fill native ad view to ad position
        notifyItemChanged(NATIVE_POSITION);

    }


    /**
     * Redraws the old and the new selected rows so only the new one shows the selected image. With
     * an ad loaded, an index of 2 or more sits one row later: for example, index 2 is redrawn at
     * position 3.
     */
    public void setSelectedLockType(int bg) {
        if (nativeAd != null) {
            if (this.selectedLockType < NATIVE_POSITION) {
                notifyItemChanged(this.selectedLockType);
            } else {
                notifyItemChanged((this.selectedLockType + 1));
            }
            this.selectedLockType = bg;
            if (this.selectedLockType < NATIVE_POSITION) {
                notifyItemChanged(this.selectedLockType);
            } else {
                notifyItemChanged((this.selectedLockType + 1));
            }
        } else {
            notifyItemChanged(this.selectedLockType);
            this.selectedLockType = bg;
            notifyItemChanged(this.selectedLockType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without an ad, position 2 is an ordinary lock-type row.
        return nativeAd != null && position == NATIVE_POSITION ? VIEW_TYPE_AD : VIEW_TYPE_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {

            case VIEW_TYPE_AD:
                View sView = mInflater.inflate(R.layout.list_native_ad, parent, false);
                holder = new ViewHolderAd(sView);
                break;

            case VIEW_TYPE_TYPE_ITEM:
                sView = mInflater.inflate(R.layout.lt_item_layout, parent, false);
                holder = new ViewHolderType(sView);
                break;

            default:
                sView = mInflater.inflate(R.layout.lt_item_layout, parent, false);
                holder = new ViewHolderType(sView);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case VIEW_TYPE_AD:
                ViewHolderAd viewHolderAd = (LtItemAdapter.ViewHolderAd) holder;

                String adTitle = nativeAd.getAdTitle();
                // Titles over 35 characters are cut to 32 plus "...", so a 40-character title
                // becomes 35 characters long.
                if (adTitle.length() > 35) {
                    adTitle = adTitle.substring(0, 32) + "...";
                }


                viewHolderAd.adTitle.setText(adTitle);

                try {
                    // A failure here is logged and the rest of the ad row is still bound.
                    viewHolderAd.adImage.setNativeAd(nativeAd);
                } catch (Exception e) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
                }

                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(viewHolderAd.adImage);
                clickableViews.add(viewHolderAd.adButton);

                // The ad library handles taps on the listed views, the media and the
                // call-to-action, inside the ad container.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);


                View nativeChoiseView = new AdChoicesView(context, nativeAd, true);
                if (nativeChoiseView != null) {
                    // Recycled holders may already hold an AdChoices view, so it is cleared before
                    // adding the new one.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(nativeChoiseView);
                }
                break;

            case VIEW_TYPE_TYPE_ITEM:
                ViewHolderType viewHolderType = (LtItemAdapter.ViewHolderType) holder;

                // Maps adapter position back to lock-type index. For example, with an ad, position
                // 3 shows index 2.
                if (nativeAd != null && position > NATIVE_POSITION) {
                    position--;
                }
                if (position == selectedLockType) {
                    // Drawables are looked up by name with a 1-based number: index 0 loads
                    // "lock_type_1", or "lock_type_1_sel" when selected.
                    imageLoader.displayImage("drawable://"
                            + context.getResources().getIdentifier("lock_type_" + (position + 1) + "_sel", "drawable", context.getPackageName()), viewHolderType.picture, loaderDisplayOptions);
                } else {
                    imageLoader.displayImage("drawable://"
                            + context.getResources().getIdentifier("lock_type_" + (position + 1), "drawable", context.getPackageName()), viewHolderType.picture, loaderDisplayOptions);
                }
                break;


        }

    }

    @Override
    public int getItemCount() {
        // The lock-type count is read from a string resource, and one row is added for the ad when
        // it exists.
        return nativeAd != null ? Integer.parseInt(context.getString(R.string.number_of_backgrounds)) + 1 : Integer.parseInt(context.getString(R.string.number_of_backgrounds));
    }

    @Override
    public void onWAMSNativeReady(String actionID) {
        // Unregisters the previous ad's views before replacing it, so the old ad no longer handles
        // taps on recycled views.
        if (nativeAd != null)
            nativeAd.unregisterView();
        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));
        // A full refresh is needed because the item count and the view type at the ad slot both
        // change.
        notifyDataSetChanged();
    }

    public interface LtItemViewClickListener {
        public void listViewClickListener(View v, int position);
    }

    public class ViewHolderType extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView picture;

        public ViewHolderType(View itemView) {
            super(itemView);


            picture = (ImageView) itemView.findViewById(R.id.bg_item_image);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Passes the lock-type index, not the adapter position, so callers never see the ad's
            // offset.
            if (nativeAd != null && getAdapterPosition() > NATIVE_POSITION) {
                itemClickListener.listViewClickListener(v, getAdapterPosition() - 1);
            } else {
                itemClickListener.listViewClickListener(v, getAdapterPosition());
            }
        }
    }


    public class ViewHolderAd extends RecyclerView.ViewHolder {
        RelativeLayout adClick;
        TextView adTitle;
        MediaView adImage;
        TextView adButton;
        RelativeLayout adChoise;


        public ViewHolderAd(View itemView) {
            super(itemView);

            adClick = (RelativeLayout) itemView.findViewById(R.id.list_native_click);
            adTitle = (TextView) itemView.findViewById(R.id.list_native_title);
            adImage = (MediaView) itemView.findViewById(R.id.list_native_media);
            adButton = (TextView) itemView.findViewById(R.id.list_native_cta);

            adChoise = (RelativeLayout) itemView.findViewById(R.id.list_native_choise);
        }
    }
}
