package com.google.anqroid.youtube.app.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to deal with switching different views (cards).
 */
public class CardLayoutHelper extends BaseAdapter implements AdapterView.OnItemSelectedListener {

  /**
   * A subclass of CardLayoutHelper which uses a ListView for the
   * selector and keeps the checked item in sync with the selected card.
   * <p>
   * Clicking an item in the list selects its card.
   */
  private static class ListCardLayoutHelper extends CardLayoutHelper
      implements AdapterView.OnItemClickListener {

    private final ListView listSelectorView;

    public ListCardLayoutHelper(ListView selectorView, int textViewLayoutId, FrameLayout cardLayout) {
      super(selectorView, textViewLayoutId, cardLayout);
      // The parent constructor already set the adapter and item-selected listener; clicks are
      // handled here because a ListView reports clicks, not selection.
      this.listSelectorView = selectorView;
      this.listSelectorView.setOnItemClickListener(this);
      listSelectorView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      setSelectedCard(positionsToCardIds.get(position));
    }

    @Override
    protected void setSelectorPosition(int position) {
      super.setSelectorPosition(position);
      listSelectorView.setItemChecked(position, true);
    }

    @Override
    protected void clearSelectorPosition() {
      super.clearSelectorPosition();
      int checkItem = listSelectorView.getCheckedItemPosition();
      // When nothing is checked the position is ListView.INVALID_POSITION.
      listSelectorView.setItemChecked(checkItem, false);
    }
  }

  public interface CardListener {

    void onCardSelected(int cardId);

    void onCardUnselected(int cardId);
  }

  /**
   * Factory method to create an implementation for select items on a {@link ListView}.
   */
  public static CardLayoutHelper createCardLayoutHelper(ListView selectorView, int textViewLayoutId,
      FrameLayout cardLayout, int initialSelectedCard) {
    CardLayoutHelper cardLayoutHelper =
        new ListCardLayoutHelper(selectorView, textViewLayoutId, cardLayout);
    // Applied after construction so the overridden selector methods act on a fully built
    // ListCardLayoutHelper.
    cardLayoutHelper.setSelectedCard(initialSelectedCard);
    return cardLayoutHelper;
  }

  private final AdapterView<? super BaseAdapter> selectorView;
  private final FrameLayout cardLayout;
  private final int textViewLayoutId;
  private final List<String> titles;
  /**
   * for a given position on the selectorView gets the card resource id.
   */
  protected final Map<Integer, Integer> positionsToCardIds;
  /**
   * for a given cardId gets the position on the selector.
   */
  protected final Map<Integer, Integer> cardIdsToPositions;

  /**
   * Starts at 0, so asking for card id 0 first returns at once without showing anything.
   */
  private int selectedCardId;

  private CardListener listener;

  /**
   * Private constructor for our helper class.
   *
   * @param selectorView the adapter view that will hold the names (titles)
   * @param textViewLayoutId resource id for the view to use as title holder.
   * @param cardLayout the parent view to the cards we will switch between.
   */
  @SuppressWarnings("unchecked")
  private CardLayoutHelper(AdapterView<? super BaseAdapter> selectorView, int textViewLayoutId,
      FrameLayout cardLayout) {
    this.selectorView = selectorView;
    this.textViewLayoutId = textViewLayoutId;
    this.titles = new ArrayList<String>();
    // The adapter is set before titles are filled; notifyDataSetChanged at the end refreshes the
    // selector.
    this.selectorView.setAdapter(this);

    this.cardLayout = cardLayout;
    positionsToCardIds = new HashMap<Integer, Integer>();
    cardIdsToPositions = new HashMap<Integer, Integer>();

    selectorView.setOnItemSelectedListener(this);

    // Counts only children with a non-empty tag, so positions stay dense even when some cards have
    // no title. Example: tags "A", none, "B" give positions 0 and 1 for children 0 and 2.
    int selectorPosition = 0;
    for (int i = 0; i < cardLayout.getChildCount(); i++) {
      View child = cardLayout.getChildAt(i);
      // A non-String tag throws ClassCastException here.
      String title = (String) child.getTag();
      if (!TextUtils.isEmpty(title)) {
        titles.add(title); // title is on the tag view
        positionsToCardIds.put(selectorPosition, child.getId());
        cardIdsToPositions.put(child.getId(), selectorPosition);
        selectorPosition++;
      }
      // Every card starts hidden, titled or not; setSelectedCard makes one visible.
      child.setVisibility(View.GONE);
    }
    notifyDataSetChanged();
  }

  public int getCount() {
    return titles.size();
  }

  public Object getItem(int position) {
    return titles.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    if (v == null) {
      LayoutInflater inflater = LayoutInflater.from(selectorView.getContext());
      v = inflater.inflate(textViewLayoutId, parent, false);
    }
    TextView textView = (TextView) v;
    textView.setText(titles.get(position));
    return v;
  }

  public void setCardListener(CardListener listener) {
    this.listener = listener;
  }

  public int getSelectedCard() {
    return selectedCardId;
  }

  /**
   * Sets the current view as active.
   *
   * @param cardId id of the view, must be a direct descendant of cardLayout.
   */
  public void setSelectedCard(int cardId) {
    // Avoids firing listeners again when the selector reports the card already shown, which also
    // stops a loop through setSelectorPosition and onItemSelected.
    if (cardId == selectedCardId) {
      return;
    }
    View newActiveCard = cardLayout.findViewById(cardId);
    // An id not found under cardLayout leaves the current card and selection unchanged.
    if (newActiveCard != null) {
      View oldView = cardLayout.findViewById(selectedCardId);
      if (oldView != null) {
        oldView.setVisibility(View.GONE);
        if (listener != null) {
          listener.onCardUnselected(selectedCardId);
        }
      }
      // Updated before the selector moves, so the resulting onItemSelected call sees the same id
      // and returns early.
      selectedCardId = cardId;

      newActiveCard.setVisibility(View.VISIBLE);

      Integer itemSelectorPosition = cardIdsToPositions.get(selectedCardId);
      if (itemSelectorPosition != null) {
        setSelectorPosition(itemSelectorPosition);

      } else {
        // Cards without a title have no selector row, so any visible selection is cleared instead.
        clearSelectorPosition();
      }

      if (listener != null) {
        listener.onCardSelected(selectedCardId);
      }
    }
  }

  protected void setSelectorPosition(int position) {
    selectorView.setSelection(position);
  }

  protected void clearSelectorPosition() {
    // no implementation here
  }

  /*
   **************************************************************************************************
   * AdapterView.OnItemSelectedListener methods
   **************************************************************************************************
   */

  public void onNothingSelected(AdapterView<?> parent) {
    // no implementation needed

  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Throws NullPointerException if the position has no card id, since the Integer is unboxed.
    setSelectedCard(positionsToCardIds.get(position));
  }

}
