/*
 * A Spinner listing every Video.Privacy value. The closed spinner shows an icon and a name, and
 * the drop-down rows add a description. The adapter is filled from values() in declaration order,
 * so each constant's ordinal is its position; setPrivacy and getPrivacy rely on that to convert
 * between constants and the selection. Row views cache their child views in a holder stored as the
 * view's tag.
 */
package com.google.anqroid.youtube.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PrivacySpinner extends Spinner {
  /**
   * Maps each privacy value to its description string; all three constants have an entry.
   */
  private static final Map<Video.Privacy, Integer> PRIVACY_DESCRIPTIONS;
  static {
    PRIVACY_DESCRIPTIONS = new HashMap<Video.Privacy, Integer>();
    PRIVACY_DESCRIPTIONS.put(Video.Privacy.PRIVATE, R.string.privacy_private_description);
    PRIVACY_DESCRIPTIONS.put(Video.Privacy.PUBLIC, R.string.privacy_public_description);
    PRIVACY_DESCRIPTIONS.put(Video.Privacy.UNLISTED, R.string.privacy_unlisted_description);
  }

  private final LayoutInflater inflater;

  /**
   * The only constructor is the one used when inflating from XML.
   */
  public PrivacySpinner(Context context, AttributeSet attrs) {
    super(context, attrs);

    inflater = LayoutInflater.from(context);
    setAdapter(new PrivacyAdapter());
  }

  public void setPrivacy(Video.Privacy privacy) {
    Preconditions.checkNotNull(privacy, "privacy may not be null");
    // The ordinal is the adapter position; for example, the constant declared first maps to
    // position 0.
    setSelection(privacy.ordinal());
  }

  public Video.Privacy getPrivacy() {
    // Null when nothing is selected; otherwise the adapter's item, which is a Video.Privacy.
    return (Video.Privacy) getSelectedItem();
  }

  private class PrivacyAdapter extends ArrayListAdapter<Video.Privacy> {
    public PrivacyAdapter() {
      super();
      add(Arrays.asList(Video.Privacy.values()));
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
      ViewHolder holder;
      // On first use the row layout is inflated and a holder attached. A recycled view reuses the
      // holder from its tag, which works because this method only ever tags its own layout with a
      // ViewHolder.
      if (view == null) {
        view = inflater.inflate(R.layout.privacy_spinner_item, null);
        holder = new ViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      holder.populate(getItem(position));

      return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
      DropDownViewHolder holder;
      if (view == null) {
        // The drop-down uses its own layout and holder type, kept apart from getView's recycled
        // views.
        view = inflater.inflate(R.layout.privacy_spinner_dropdown_item, null);
        holder = new DropDownViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (DropDownViewHolder) view.getTag();
      }

      holder.populate(getItem(position));

      return view;
    }

    private class ViewHolder {
      public ImageView icon;
      public TextView label;

      public ViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.privacy_spinner_icon);
        label = (TextView) view.findViewById(R.id.privacy_spinner_label);
      }

      public void populate(Video.Privacy privacy) {
        // The null checks let a row layout leave out the icon or the label.
        if (icon != null) {
          // Only PRIVATE gets the private icon; PUBLIC and UNLISTED share the public one.
          if (privacy == Video.Privacy.PRIVATE) {
            icon.setImageResource(R.drawable.private_icon);
          } else {
            icon.setImageResource(R.drawable.public_icon);
          }
        }

        if (label != null) {
          label.setText(privacy.nameId);
        }
      }
    }

    /**
     * Extends the base holder with a description line, filled from PRIVACY_DESCRIPTIONS after the
     * icon and label.
     */
    private class DropDownViewHolder extends ViewHolder {
      public TextView description;

      public DropDownViewHolder(View view) {
        super(view);
        description = (TextView) view.findViewById(R.id.privacy_spinner_description);
      }

      @Override
      public void populate(Video.Privacy privacy) {
        super.populate(privacy);
        if (description != null) {
          description.setText(PRIVACY_DESCRIPTIONS.get(privacy));
        }
      }
    }
  }
}
