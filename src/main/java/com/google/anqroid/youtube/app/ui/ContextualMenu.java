package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.googlemobile.common.util.text.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a ListView based menu that is displayed as a dialog
 * (with no title bar) right below (or on top if no space at the bottom) of the view
 * that show the menu.
 * <p>
 * How to use it :
 * 
 * <pre class="prettyprint">
 * public void onCreate() {
 *    contextualMenu = new ContextualMenu&lt;Data&gt;(this, DIALOG_MENU_ID);
 *    (...)
 *    contextualMenu.addItem(TEXT_RES_ID, ICON_RES_ID);
 *    
 *    // attach menu to views
 *    contextualMenu.attachToView(myFirstView, firstData);
 *    contextualMenu.attachToView(mySecondView, secondData);
 *    
 *    // set a callback to be notified when item selection
 *    contextualMenu.setOnItemSelectedListener(new OnItemSelectedListener&lt;Data&gt;() {
 * 	      public boolean onItemSelected(int position, Data data) {
 * 		      // item at position @position has been selected
 * 		      (...)
 * 		      // return true to hide the menu, false to leave it open
 * 	   	  }
 *    })
 * }
 * </pre>
 * 
 * @param <T> represents the associated value which is attached to an item. This value is then pass back to the caller when an item
 * is selected.
 */
public class ContextualMenu<T> {
  // in pixel
  private final static int MENU_SCREEN_PADDING = 20;

  // values need by the class caller
  private final Activity activity;
  /**
   * Passed to Activity.showDialog when the menu opens, so the activity must return
   * onCreateDialog() for this same id from its own onCreateDialog.
   */
  private final int dialogId;

  // member objects (initialised at startup)
  private final Resources res;
  private final LayoutInflater inflater;
  private final View.OnClickListener onClickListener;
  private final AdapterView.OnItemClickListener onItemClickListener;
  private final MenuAdapter adapter;
  private final View menu;
  private final Dialog dialog;

  /** height needed to display the menu in pixels */
  private int menuHeight;
  /** values of width and height measurement specs (see {@link View#measure(int, int)}) */
  private final int widthMeasureSpec, heightMeasureSpec;

  // listener
  private OnItemSelectedListener<T> onItemSelectedListener;

  /** currently visible view that triggered the menu */
  private View targetView;

  /**
   * Creates a new contextual menu. Don't forget to add items to this menu so it is not empty.
   * 
   * @param activity Activity to associate with this menu
   * @param dialogId dialog id used to launch the dialog. See
   *        {@link Activity#showDialog(int)} and {@link #onCreateDialog()}.
   */
  public ContextualMenu(Activity activity, int dialogId) {
    // store normal activity stuff
    this.activity = Preconditions.checkNotNull(activity, "activity can't be null");
    this.dialogId = dialogId;

    // Only used to bound the measured menu height by the screen height at construction time;
    // showMenu reads the display again because the height can differ by then.
    Display display = activity.getWindowManager().getDefaultDisplay();

    // initialise measurement spec for the menu (so they do not need to be
    // computed each time)
    // wrap content for width
    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* don't care */, View.MeasureSpec.UNSPECIFIED);
    // screen height is the maximum height of the menu
    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(display.getHeight(), View.MeasureSpec.AT_MOST);

    // init view stuff
    inflater = activity.getLayoutInflater();
    res = activity.getResources();

    // creates listener objects before they are used
    onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The clicked view is the one that was attached with attachToView, so its tag holds the
        // data handed back on selection.
        showMenu(v);
      }
    };
    // targetView is null before the first showMenu and after hide(), and in those states a click
    // reaches no listener.
    onItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // notify listener only if required
        if (onItemSelectedListener != null && targetView != null) {
          // launch selection event and close menu only if listener returns
          // true
          if (onItemSelectedListener.onItemSelected(position, (T) targetView.getTag())) {
            // The menu stays open when the listener returns false, and targetView is kept so later
            // clicks still carry the same data.
            hide();
          }
        }
      }
    };

    // creates underlying data model for the menu
    adapter = new MenuAdapter();

    // creates menu view and associate it with data model
    menu = inflater.inflate(R.layout.contextual_menu, null);
    // The list must get its adapter before any item is added, because addItem measures the whole
    // menu view, list included.
    ListView itemsList = (ListView) menu.findViewById(R.id.menu_items_list);
    itemsList.setAdapter(adapter);
    itemsList.setOnItemClickListener(onItemClickListener);

    // creates dialog
    dialog = new Dialog(activity, R.style.dialog_without_title);
    // associated Dialog :
    dialog.setContentView(menu);
    // Touching outside the window dismisses the dialog directly; that path does not go through
    // hide(), so targetView is left set.
    dialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // With TOP|LEFT gravity, params.x and params.y set in showMenu are absolute screen coordinates
    // of the window's top-left corner.
    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.width = WindowManager.LayoutParams.FILL_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.windowAnimations = android.R.style.Animation_Dialog;
    // These flags let the window sit anywhere on screen, including a negative y when the menu is
    // placed above a view near the top.
    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    dialog.getWindow().setAttributes(params);
  }

  /**
   * Attach the contextual menu to an existing view so it can be shown when this view is clicked. (see {@link View#setOnClickListener(View.OnClickListener)}).
   * View does not need to be visible for this method to do anything. So it is possible to create the contextual menu, attach it to a view and then make that
   * view visible.
   * 
   * @param v view that will show the contextual menu when clicked.
   * @param data value attached to the view and passed back on item selection
   */
  public void attachToView(View v, T data) {
    // Both the listener and the tag of the view are replaced, so any tag the caller had already
    // set on v is lost.
    v.setOnClickListener(onClickListener);
    v.setTag(data);
  }

  /**
   * Adds a new item to the menu with the specified text resource id and icon.
   * 
   * @param primaryTextResourceId
   * @param iconResourceId
   */
  public int addItem(int primaryTextResourceId, int iconResourceId) {
    // -1 fails the "> 0" test in the three-int overload, so the item gets no secondary text.
    return addItem(primaryTextResourceId, -1, iconResourceId);
  }
  
  /**
   * Text passed here is stored as is, and the menu is measured again so that menuHeight includes
   * this item.
   */
  public int addItem(String primaryText, String secondaryText, int iconResourceId) {
    int position = adapter.addItem(primaryText, secondaryText, iconResourceId);
    menu.measure(widthMeasureSpec, heightMeasureSpec);
    menuHeight = menu.getMeasuredHeight();
    return position;
  }

  public int addItem(int primaryTextResourceId, int secondaryTextResourceId, int iconResourceId) {
    // Ids of zero or below mean "no text"; a null or empty text hides that line in getView.
    String primaryText = (primaryTextResourceId > 0) ? res.getString(primaryTextResourceId) : null;
    String secondaryText = (secondaryTextResourceId > 0) ? res.getString(secondaryTextResourceId) : null;
    // The text overload computes the menu height and layout.
    return addItem(primaryText, secondaryText, iconResourceId);
  }

  /**
   * Sets the item selected listener to be called upon item selection.
   * 
   * @param listener listener to be called on item selection
   */
  public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
    this.onItemSelectedListener = listener;
  }

  /**
   * Shows the menu right below (or on top if no space at the bottom) of v.
   * 
   * @param v view that "triggers" the menu.
   */
  private void showMenu(View v) {
    // called on activity UI Thread

    // compute screen height and menu rect (on visible part of screen)
    Display display = activity.getWindowManager().getDefaultDisplay();
    Rect vrect = new Rect();
    // The rect is in screen coordinates and covers only the visible part of v.
    v.getGlobalVisibleRect(vrect);
      
    // config and show it 
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.x = 0;
    
    // Example: on a 480 px screen, a view whose visible rect ends at 400 with a 120 px menu gives
    // 520 > 480, so the menu goes above the view at y = top - 120 - 20.
    if (vrect.bottom + menuHeight > display.getHeight()) {
      // on top of it if we do not have enough screen at the bottom
      params.y = vrect.top - menuHeight - MENU_SCREEN_PADDING;
      menu.setBackgroundResource(R.drawable.menu_right_bottom);
    } else {
      // below the view that shows the menu if menu fit into screen
      params.y = vrect.bottom + 4;
      menu.setBackgroundResource(R.drawable.menu_right);
    }
    dialog.getWindow().setAttributes(params);
    activity.showDialog(dialogId);
    
    // Set after showDialog; the item click handler reads it, and that can only fire once the
    // dialog is on screen.
    targetView = v;
  }

  /**
   * Hides the menu if it is visible. 
   */
  public void hide() {
    // Cleared first so that a click delivered during dismissal cannot reach the listener with
    // stale data.
    targetView = null;
    dialog.dismiss();
  }

  /**
   * Return the dialog associated with this menu.
   * @return dialog associated with this menu.
   */
  public Dialog onCreateDialog() {
    return dialog;
  }

  /**
   * Adapter holding the items of the menu, keyed by their position.
   */
  private final class MenuAdapter extends BaseAdapter {

    /** used to track items in the menu */
    private final Map<Integer, Item> items;

    public MenuAdapter() {
      super();
      // hashmap to track items in the menu
      items = new HashMap<Integer, Item>();
    }

    /**
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
      return items.size();
    }

    /**
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    /**
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
      // item position is used as id
      return position;
    }

    /**
     * Adds an item to the contextual menu and return the position associated with this item.
     * This position will be passed back when the user select the item in the menu (see {@link ContextualMenu#setOnItemSelectedListener(OnItemSelectedListener)}).
     * @param primaryText primary text of the item
     * @param secondaryText secondary text of the item
     * @param iconResourceId icon of the item
     * @return position of the new item
     */
    public int addItem(String primaryText, String secondaryText, int iconResourceId) {
      // Keys are assigned 0, 1, 2 and so on, and nothing is ever removed, so the keys are always
      // exactly 0..getCount()-1 and match ListView positions.
      int position = getCount();
      items.put(position, new Item(primaryText, secondaryText, iconResourceId));
      notifyDataSetChanged();
      return position;
    }
    
    /**
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View view, ViewGroup parent) {
      ViewHolder vh = null;

      // create view
      if (view == null) {
        view = inflater.inflate(R.layout.contextual_menu_item, null);
        vh=new ViewHolder(view);
        view.setTag(vh);
      } else {
        vh = (ViewHolder) view.getTag();
      }

      // get data
      Item item = items.get(position);

      // Positions come from the list, and the keys cover 0..count-1, so this branch returns null
      // only when position is out of range.
      if (item == null) {
        // position not found
        view = null;
      } else {
        // update the text and icon views that are available
        if (vh.primaryText != null) {
          if (TextUtil.isEmpty(item.primaryText)) {
            // clear text
            vh.primaryText.setText(null);
            // hide text
            vh.primaryText.setVisibility(View.GONE);
          } else {
            vh.primaryText.setText(item.primaryText);
            // show text
            vh.primaryText.setVisibility(View.VISIBLE);
          }
        }
        if (vh.secondaryText != null) {
          if (TextUtil.isEmpty(item.secondaryText)) {
            // clear text
            vh.secondaryText.setText(null);
            // hide text
            vh.secondaryText.setVisibility(View.GONE);
          } else {
            vh.secondaryText.setText(item.secondaryText);
            // show text
            vh.secondaryText.setVisibility(View.VISIBLE);
          }
        }
        if (vh.icon != null) {
          // iconResourceId is boxed, but addItem always passes an int, so it is never null here
          // and every item shows an icon, including any passed 0.
          if (item.iconResourceId != null) {
            vh.icon.setImageResource(item.iconResourceId);
            // show icon
            vh.icon.setVisibility(View.VISIBLE);
          } else {
            vh.icon.setImageBitmap(null);
            // hide icon
            vh.icon.setVisibility(View.GONE);
          }
        }
      }

      return view;
    }
    
    private final class Item {
      public final String primaryText;
      public final String secondaryText;
      public final Integer iconResourceId;
      /**
       * @param iconResourceId resource id for this item icon
       * @param primaryText primary text of the menu item. (biggest text in the item)
       * @param secondaryText secondary text of the menu item. (smallest underneath primary text)
       */
      public Item(String primaryText, String secondaryText, Integer iconResourceId) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.iconResourceId = iconResourceId;
      }
    }
    
    /**
     * Each field is null when the item layout lacks that view, and getView then skips that field.
     */
    private final class ViewHolder {
      public final TextView primaryText;
      public final TextView secondaryText;
      public final ImageView icon;
      
      public ViewHolder(View view) {
        primaryText = (TextView) view.findViewById(R.id.menu_item_primary_text);
        secondaryText= (TextView) view.findViewById(R.id.menu_item_second_text);
        icon = (ImageView) view.findViewById(R.id.menu_item_icon);
      }
    }
  }

  /**
   * This interface may be used to be called when an item is selected.
   */
  public interface OnItemSelectedListener<T> {
    /**
     * Called when an item is selected. If the listener returns true the contextual menu
     * will be closed.
     * @param position position in the list of the selected item
     * @param data data attached to the view that showed the menu
     * @return true if the contextual menu needs to be hidden, false otherwise
     */
    public boolean onItemSelected(int position, T data);
  }
}
