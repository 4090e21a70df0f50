/*
 * Feeds the navigation drawer's list. Position 0 is a header built from one image and two texts,
 * and every later position n shows icons[n - 1] and titles[n - 1]. getItemViewType and
 * onCreateViewHolder choose the header or item layout by position. One ViewHolder type serves both
 * layouts, so any view a layout lacks stays null.
 */
package com.priratec.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

/**
 * The drawer's rows: a header (image, name, website), then one row per menu item.
 */
public final class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * titles and icons are parallel arrays. icons must be at least as long as titles, or binding a
     * later row throws.
     */
    private final String[] titles;
    private final int[] icons;
    private final String name;
    private final String website;
    private final int header;

    public InfoAdapter(String[] titles, int[] icons, String name, String website, int header) {
        this.titles = titles;
        this.icons = icons;
        this.name = name;
        this.website = website;
        this.header = header;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_header : R.layout.drawer_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.image.setImageResource(header);
            holder.title.setText(name);
            holder.website.setText(website);
        } else {
            // Shifted by one because the header takes position 0; for position 3 this reads
            // icons[2] and titles[2].
            holder.image.setImageResource(icons[position - 1]);
            holder.title.setText(titles[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One more than titles to make room for the header, so an empty titles array still shows
        // the header.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView website;

        ViewHolder(View view) {
            super(view);
            // The same lookups run for both layouts; website is only set when binding the header
            // row.
            image = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            website = (TextView) view.findViewById(R.id.website);
        }
    }
}
