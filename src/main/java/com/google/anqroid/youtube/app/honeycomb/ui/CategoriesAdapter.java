package com.google.anqroid.youtube.app.honeycomb.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.StackButton;
import com.google.anqroid.youtube.core.model.Category;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter that shows {@link Category} items as stack buttons with thumbnails.
 */
public class CategoriesAdapter extends ArrayAdapter<Category> {

    private final LayoutInflater inflater;
    private final Map<String, Bitmap> thumbnails;

    /**
     * @param context A context to get the inflater to inflate layouts.
     */
    public CategoriesAdapter(Context context) {
        // Resource id 0 because getView inflates its own layout and never uses the base class
        // layout.
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.thumbnails = new HashMap<String, Bitmap>();
    }

    @Override
    public void add(Category category) {
        // Every added category gets a thumbnail map entry, so getView shows a pending empty
        // thumbnail rather than the missing state.
        super.add(category);
        addThumbnail(category.term);
    }

    @Override
    public void addAll(Category... categories) {
        // Bulk adds are refused because they would skip the per-item thumbnail entry made in add.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addAll(Collection<? extends Category> collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds an entry to the thumbnail map. This method should be called before
     * setting the thumbnail.
     */
    private void addThumbnail(String term) {
        // A null value marks a thumbnail that is pending, unlike an absent key, which getView
        // treats as missing.
        thumbnails.put(term, null);
    }

    /**
     * Sets the thumbnail for the specified category.
     *
     * @param term The category term that the given thumbnail is for. This term
     *            should already be in the thumbnail map by using
     *            {@link #addThumbnail(String)}
     * @param thumbnail The thumbnail bitmap.
     */
    public void setThumbnail(String term, Bitmap thumbnail) {
        // Also works for terms never added, since it simply puts into the map.
        thumbnails.put(term, thumbnail);
        notifyDataSetChanged();
    }

    /**
     * Removes the entry in the thumbnail map for the specified category.
     *
     * @param term The category term that the given thumbnail is for.
     */
    public void removeThumbnail(String term) {
        // After removal the category shows as missing rather than pending.
        thumbnails.remove(term);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View categoryView = convertView != null ? convertView :
                inflater.inflate(R.layout.category_stack_item, parent, false);
        // The layout root must be a StackButton, or this cast fails.
        StackButton categoryButton = (StackButton) categoryView;

        Category category = getItem(position);
        categoryButton.setText(category.label);
        if (thumbnails.containsKey(category.term)) {
            categoryButton.setThumbnail(thumbnails.get(category.term));
        } else {
            categoryButton.setThumbnailMissing();
        }
        return categoryButton;
    }

}
