/*
 * Feeds a RecyclerView with a fixed list of eleven business categories, each shown as a card with
 * a name and a drawable thumbnail. Tapping any card asks the hosting MainActivity to display view
 * 6.
 */
package com.dalnotor.trudon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.model.DocItem;
import com.dalnotor.trudon.model.SearchTerm;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * The list order is the display order: position i binds mItems.get(i), so position 0 is
     * "Accomodation".
     */
    List<DocItem> mItems;
    /**
     * Stays null until the first view holder is created. The click handler casts it to
     * MainActivity, so this adapter only works inside that activity.
     */
    Context context = null;
    /**
     * Builds the list by hand, one entry per category, pairing a display name with a drawable
     * resource ID.
     */
    public CardAdapter() {
        super();
        mItems = new ArrayList<>();

        final DocItem category = new DocItem();
        category.setName("Accomodation");
        category.setThumbnail(R.drawable.accomdationnew);
        mItems.add(category);

        final DocItem category1 = new DocItem();
        category1.setName("Restaurants");
        category1.setThumbnail(R.drawable.restaurantsnew);
        mItems.add(category1);

        final DocItem category2 = new DocItem();
        category2.setName("Plumbers");
        category2.setThumbnail(R.drawable.plumbernew);
        mItems.add(category2);

        final DocItem category3 = new DocItem();
        category3.setName("Electricians");
        category3.setThumbnail(R.drawable.electriciannew);
        mItems.add(category3);

        final DocItem category4 = new DocItem();
        category4.setName("Optometrist");
        category4.setThumbnail(R.drawable.optomestrist);
        mItems.add(category4);

        final DocItem category5 = new DocItem();
        category5.setName("Personnel Agency");
        category5.setThumbnail(R.drawable.pa);
        mItems.add(category5);

        final DocItem category6 = new DocItem();
        category6.setName("Cleaning Services");
        category6.setThumbnail(R.drawable.cleaning);
        mItems.add(category6);

        final DocItem category7 = new DocItem();
        category7.setName("Hospitals");
        category7.setThumbnail(R.drawable.hospital);
        mItems.add(category7);

        final DocItem category8 = new DocItem();
        category8.setName("Builders");
        category8.setThumbnail(R.drawable.buildersneww);
        mItems.add(category8);

        final DocItem category9 = new DocItem();
        category9.setName("Banks");
        category9.setThumbnail(R.drawable.bank);
        mItems.add(category9);

        final DocItem category10 = new DocItem();
        category10.setName("SuperMarkets");
        category10.setThumbnail(R.drawable.supermarket);
        mItems.add(category10);
    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.recycler_view_card_item, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        // Overwritten for every new holder. All views come from the same RecyclerView, so the
        // value is the same each time.
        context = v.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Kept final so the click listener captures the item for this particular position.
        final DocItem category = mItems.get(i);
        viewHolder.tvText.setText(category.getName());
        viewHolder.imgThumbnail.setImageResource(category.getThumbnail());

        // A new listener is set on every bind, so a recycled view always acts for the item it
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchTerm st = new SearchTerm();
                st.setWhat(category.getName());
                ((MainActivity)context).displayView(6);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Looks up the thumbnail and label views once per inflated card, so onBindViewHolder does not
     * have to search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumbnail;
        public TextView tvText;

        public ViewHolder(View v) {
            super(v);

            imgThumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
            tvText = (TextView) v.findViewById(R.id.tv_text);
        }
    }
}
