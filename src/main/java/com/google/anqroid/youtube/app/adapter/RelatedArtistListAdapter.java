/*
 * Binds related artists to rows whose inflated root is itself a TextView showing the artist's
 * name.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.ArtistBundle;

public class RelatedArtistListAdapter extends ArrayAdapter<ArtistBundle.Related> {

  private final LayoutInflater layoutInflater;

  public RelatedArtistListAdapter(Context context) {
    super(context, R.layout.music_routine_related_artist_row);
    this.layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView textView;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.music_routine_related_artist_row, parent, false);
    }
    // The cast relies on the row layout's root view being a TextView.
    textView = (TextView) convertView;

    ArtistBundle.Related related = getItem(position);
    textView.setText(related.name);

    return convertView;
  }

}
