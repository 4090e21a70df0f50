/*
 * Fills a list view with promoted apps, inflating one row per item with its name, description, a
 * Free or Paid label and an image that ImageLoader fetches in the background. A row's download
 * button opens the app's URL with an ACTION_VIEW intent and then logs the press through
 * AnalyticsHelper.logMoreAppsPress.
 */
package com.priratec.images;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratec.analytics.AnalyticsHelper;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import java.util.List;

public final class CrossPromoAdapter extends BaseAdapter {

    //member variables
    private int count = 0;
    private List<AppInfo> items;
    private Context context;
    /**
     * A single loader per adapter, so all rows share its memory cache and its thread pool.
     */
    public ImageLoader imageLoader;

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    public CrossPromoAdapter(List<AppInfo> items, Context context) {
        super();

        this.items = items;
        this.context = context;
        // The size is captured once here, so items later added to or removed from the list do not
        // change getCount.
        this.count = items.size();

        imageLoader = new ImageLoader(context);
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call; the recycled view argument is not used.
        final AppInfo appInfo = items.get(position);
        final LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        final RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.crosspromote_item, viewGroup, false);

        final TextView title = (TextView) relativeLayout.findViewById(R.id.txtTitle);
        final TextView description = (TextView) relativeLayout.findViewById(R.id.txtDes);
        final TextView btnIsfree = (TextView) relativeLayout.findViewById(R.id.btnIsfree);
        final ImageView img = (ImageView) relativeLayout.findViewById(R.id.img);

        Button btnDownload = (Button) relativeLayout.findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String url = appInfo.getUrl();
                // The analytics event is logged only after startActivity returns without throwing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AnalyticsHelper.logMoreAppsPress(appInfo.getName());
            }
        });

        // displayImage binds this URL to the ImageView, so a late download meant for another row
        // is not shown here.
        this.imageLoader.displayImage(appInfo.getImageUrl(), img);
        title.setText(appInfo.getName());
        if (appInfo.isFree())
            btnIsfree.setText("Free");
        else
            btnIsfree.setText("Paid");
        description.setText(appInfo.getDescription());
        return relativeLayout;
    }
}
