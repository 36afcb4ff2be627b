/*
 * Extends the video list with upload transfers placed ahead of the videos. Positions below the
 * transfer count map into the transfers list, and the rest map into the inherited video list
 * shifted down by that count. Transfer rows are drawn here with their own layout and view type.
 * Video rows go to the parent's view code, which fetches its video through the overridden getItem
 * and so gets the shifted index. A transfer is added, replaced, removed or swapped for its
 * finished video by matching file paths.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.ContextualMenu;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.transfer.Transfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's uploads: the uploads in progress first, then the uploaded videos. A transfer row has
 * no video, so {@link #getItem} returns null for it and {@link #getTransfer} returns its
 * transfer. Transfers are told apart by their file.
 */
public class UploadListAdapter extends VideoListAdapter {

  private final LayoutInflater inflater;
  private final ContextualMenu<Transfer> transferMenu;
  /**
   * When changed only through these methods, it holds at most one transfer per file path.
   */
  private final List<Transfer> transfers = new ArrayList<Transfer>();

  private UploadListAdapter(Context context, ContextualMenu<Video> videoMenu,
      ContextualMenu<Transfer> transferMenu) {
    // The parent gets no source map, so upload rows never show a source label.
    super(context, videoMenu, null);
    this.inflater = LayoutInflater.from(context);
    this.transferMenu = transferMenu;
  }

  public static UploadListAdapter create(Context context) {
    return new UploadListAdapter(context, null, null);
  }

  public static UploadListAdapter create(Context context, ContextualMenu<Video> videoMenu,
      ContextualMenu<Transfer> transferMenu) {
    return new UploadListAdapter(context, videoMenu, transferMenu);
  }

  /** Shows the transfer, in place of the row of the same file if there is one. */
  public void addOrUpdateTransfer(Transfer transfer) {
    int index = indexOf(transfer);
    if (index < 0) {
      transfers.add(transfer);
    } else {
      transfers.set(index, transfer);
    }
    notifyDataSetChanged();
  }

  public void removeTransfer(Transfer transfer) {
    int index = indexOf(transfer);
    if (index >= 0) {
      transfers.remove(index);
      notifyDataSetChanged();
    }
  }

  /** Replaces the finished transfer by its video, the newest of the uploads. */
  public void swapTransfer(Transfer transfer, Video video) {
    int index = indexOf(transfer);
    if (index >= 0) {
      // The transfer is dropped here, and the insert that follows puts the video first among the
      // video rows, below any transfers still listed.
      transfers.remove(index);
    }
    insert(0, video);
  }

  /** The transfer shown at the position, or null when a video is shown there. */
  public Transfer getTransfer(int position) {
    return position < transfers.size() ? transfers.get(position) : null;
  }

  private int indexOf(Transfer transfer) {
    for (int i = 0; i < transfers.size(); i++) {
      // A linear search comparing file paths; the Transfer objects themselves are never compared.
      if (transfers.get(i).filePath.equals(transfer.filePath)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void clear() {
    transfers.clear();
    super.clear();
  }

  @Override
  public int getCount() {
    // Example: with 2 transfers and 3 videos the count is 5; position 1 is the second transfer and
    // getItem gives null there, while position 3 is video index 1.
    return transfers.size() + super.getCount();
  }

  @Override
  public Video getItem(int position) {
    return position < transfers.size() ? null : super.getItem(position - transfers.size());
  }

  @Override
  public int getViewTypeCount() {
    // Two view types stop the list from handing a video row's view to a transfer row or the other
    // way round; transfers are type 1 and videos type 0.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return position < transfers.size() ? 1 : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position >= transfers.size()) {
      return super.getView(position, convertView, parent);
    }
    Transfer transfer = transfers.get(position);
    View view = convertView != null ? convertView
        : inflater.inflate(R.layout.transfer_list_row, parent, false);
    ((TextView) view.findViewById(R.id.video_title)).setText(new File(transfer.filePath).getName());
    // A whole percent, or 0 when the total is 0 or less; for example, 512 of 2048 bytes gives 25.
    int percent = transfer.bytesTotal > 0
        ? (int) (100 * transfer.bytesTransfered / transfer.bytesTotal) : 0;
    ((TextView) view.findViewById(R.id.transfer_status)).setText(
        transfer.status == Transfer.Status.RUNNING
            ? view.getResources().getString(R.string.upload_progress, percent)
            : view.getResources().getString(transfer.status == Transfer.Status.FAILED
                ? R.string.upload_failed : R.string.upload_pending));
    ((ProgressBar) view.findViewById(R.id.transfer_progress)).setProgress(percent);
    View more = view.findViewById(R.id.more);
    // Visibility is set both ways because a recycled row keeps the state of the transfer it showed
    // before.
    if (transferMenu != null) {
      more.setVisibility(View.VISIBLE);
      transferMenu.attachToView(more, transfer);
    } else {
      more.setVisibility(View.GONE);
    }
    return view;
  }
}
