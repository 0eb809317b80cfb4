/*
 * RecyclerView adapter that shows one row per promoted app, with its title and an icon loaded
 * through the ImageLoader singleton. It keeps references to the parser's four lists and reports
 * row taps through a static ListViewClickListener, passing the row position so the listener can
 * look up the matching entry. The constructor configures the ImageLoader before any row is bound.
 */
package com.bramerel.lockscreen.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bramerel.lockscreen.R;

import java.util.ArrayList;

public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.ViewHolder> {

    Context mContext;

    DisplayImageOptions options;

    /**
     * Captured once at construction, while getItemCount reads the list size on each call.
     */
    int numberOfElements;

    ArrayList<String> appTitles;
    ArrayList<String> appIconLinks;
    ArrayList<String> appMarketLinks;
    ArrayList<String> appCategories;

    public PromoWallRecyclerAdapter(Context context, ListViewClickListener itemClickListener,
                                    ArrayList<String> appTitles, ArrayList<String> appIconLinks,
                                    ArrayList<String> appMarketLinks, ArrayList<String> appCategories) {
        mContext = context;
        // The listener is held in a static field, so every adapter instance reports to the
        // listener passed to the most recent constructor.
        PromoWallRecyclerAdapter.itemClickListener = itemClickListener;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(1048576))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .build();
        this.appTitles = appTitles;
        this.appIconLinks = appIconLinks;
        this.appMarketLinks = appMarketLinks;
        this.appCategories = appCategories;
        this.numberOfElements = appMarketLinks.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View sView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.promo_wall_item, viewGroup, false);
        return new ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The row count comes from appMarketLinks, so appTitles and appIconLinks must be at least
        // as long; the parser adds to all of them together.
        viewHolder.txtlatestAppTitle.setText(appTitles.get(position));

        // An app with no icon attribute has an empty link, so the options show the loading
        // drawable in its place.
        ImageLoader.getInstance().displayImage(appIconLinks.get(position), viewHolder.latestAppIcon, options);

    }

    @Override
    public int getItemCount() {
        return appMarketLinks.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtlatestAppTitle;
        ImageView latestAppIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the tap target, not just the icon or the title.
            itemView.setOnClickListener(this);
            txtlatestAppTitle = (TextView) itemView.findViewById(R.id.latestAppTitle);
            latestAppIcon = (ImageView) itemView.findViewById(R.id.latestAppIcon);
        }

        public void onClick(View v) {
            // getPosition gives the row position, which the listener uses as an index into the
            // same lists this adapter shows.
            itemClickListener.listViewClickListener(v, getPosition());
        }
    }

    public static interface ListViewClickListener {
        public void listViewClickListener(View view, int position);
    }

    private static ListViewClickListener itemClickListener;
}
