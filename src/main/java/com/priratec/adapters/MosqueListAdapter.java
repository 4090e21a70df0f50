/*
 * Shows a list of PlaceResult rows, each with its index, name, vicinity and, once a Distance
 * Matrix element is attached, its distance and travel time. setItems swaps the shown list and
 * redraws it. A tap on a row serializes that PlaceResult to JSON and hands it to
 * MapDetailsActivity under the "map_result" extra, so the details screen also gets the index and
 * element set on it.
 */
package com.priratec.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.maps.MapDetailsActivity;
import com.priratec.maps.PlaceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby mosques: a row per place; a tap opens its map and details.
 */
public final class MosqueListAdapter extends RecyclerView.Adapter<MosqueListAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount works before the first setItems. setItems keeps the caller's
     * list object itself, so later changes to that list show only after another notify call.
     */
    private List<PlaceResult> items = new ArrayList<PlaceResult>();
    private List<PlaceResult> allItems = new ArrayList<PlaceResult>();

    public void setItems(List<PlaceResult> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setAllItems(List<PlaceResult> allItems) {
        this.allItems = allItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mosque_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PlaceResult place = items.get(position);
        holder.index.setText(String.valueOf(place.getIndex()));
        holder.name.setText(place.getName());
        holder.address.setText(place.getAddress());
        // Rows without an element, as before distances arrive, show an empty distance line instead
        // of failing on null.
        holder.distance.setText(place.getElement() == null ? ""
                : place.getElement().getDistanceText() + " · " + place.getElement().getDurationText());
        // The listener is set again on every bind because a recycled holder would otherwise still
        // open the place it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The whole place travels as JSON, which PlaceResult.fromJson can read back on the
                // receiving side.
                context.startActivity(new Intent(context, MapDetailsActivity.class).putExtra("map_result", new Gson().toJson(place)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView index;
        final TextView name;
        final TextView address;
        final TextView distance;

        ViewHolder(View view) {
            super(view);
            index = (TextView) view.findViewById(R.id.index);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            distance = (TextView) view.findViewById(R.id.distance);
        }
    }
}
