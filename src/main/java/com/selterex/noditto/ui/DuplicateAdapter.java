/*
 * Shows duplicate groups as one flat list of header rows and item rows, each inflated from its own
 * layout, and keeps the user's delete marks on the row objects themselves. The adapter keeps the
 * caller's list reference, so marks set by the check boxes, by clearSelection or by
 * selectAllButFirstInEachGroup are seen by the caller and by getSelectedDeleteCount. Each change
 * to the marks ends with onSelectionChanged on the listener, when one is set, so the screen can
 * refresh its counts.
 */
package com.selterex.noditto.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selterex.noditto.R;

import java.util.List;

public class DuplicateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final List<DuplicateRow> rows;
  private final Listener listener;

  public interface Listener {
    void onSelectionChanged();
    void onItemClicked(DuplicateRow row);
  }

  public DuplicateAdapter(List<DuplicateRow> rows, Listener listener) {
    this.rows = rows;
    this.listener = listener;
    // With stable ids on, RecyclerView uses getItemId, which derives ids from row content rather
    // than from position.
    setHasStableIds(true);
  }

  @Override public long getItemId(int position) {
    DuplicateRow r = rows.get(position);
    // The "H:" and "I:" prefixes keep a header and an item apart when the header text equals an
    // item's uri.
    return r.type == DuplicateRow.TYPE_HEADER ? ("H:"+r.headerText).hashCode()
                 : ("I:"+r.item.uri).hashCode();
  }

  @Override public int getItemViewType(int position) { return rows.get(position).type; }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
    LayoutInflater inf = LayoutInflater.from(parent.getContext());
    if (vt == DuplicateRow.TYPE_HEADER) {
      View v = inf.inflate(R.layout.row_dup_header, parent, false);
      return new HeaderVH(v);
    } else {
      View v = inf.inflate(R.layout.row_dup_item, parent, false);
      return new ItemVH(v);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    DuplicateRow r = rows.get(position);
    // The holder class picks the branch; onCreateViewHolder built it from the same row type, so
    // the casts below match.
    if (holder instanceof HeaderVH) {
      ((HeaderVH) holder).title.setText(r.headerText);
    } else {
      ItemVH vh = (ItemVH) holder;
      vh.name.setText(r.item.displayName == null ? "(unnamed)" : r.item.displayName);
      vh.size.setText(formatBytes(r.item.sizeBytes));

      // Thumbnail
      Uri uri = Uri.parse(r.item.uri);
      Glide.with(vh.thumb.getContext())
          .load(uri)
          .centerCrop()
          .into(vh.thumb);

      // Detach the old listener before setChecked so a recycled row doesn't fire it
      vh.delete.setOnCheckedChangeListener(null);
      vh.delete.setChecked(r.deleteChecked);
      vh.delete.setOnCheckedChangeListener((buttonView, isChecked) -> {
        // The lambda captures this row object, so a toggle writes the mark to the model row rather
        // than to a position.
        r.deleteChecked = isChecked;
        if (listener != null) listener.onSelectionChanged();
      });

      // Whole row click
      vh.itemView.setOnClickListener(v -> {
        if (listener != null) listener.onItemClicked(r);
      });
    }
  }

  @Override public int getItemCount() { return rows.size(); }

  public int getSelectedDeleteCount() {
    int c = 0;
    // Header rows are skipped, so the count reflects item marks only.
    for (DuplicateRow r : rows) {
      if (r.type == DuplicateRow.TYPE_ITEM && r.deleteChecked) c++;
    }
    return c;
  }

  public void clearSelection() {
    for (DuplicateRow r : rows) {
      if (r.type == DuplicateRow.TYPE_ITEM) r.deleteChecked = false;
    }
    // Rebinds every row so the visible check boxes match the cleared model before the listener is
    // told.
    notifyDataSetChanged();
    if (listener != null) listener.onSelectionChanged();
  }

  /**
   * For rows H, I1, I2, H, I3 this leaves I1 and I3 unmarked and marks I2, because each header
   * resets firstSeen and the first item after it flips it back.
   */
  public void selectAllButFirstInEachGroup() {
    // Items before the first header are all selected
    boolean firstSeen = true;
    for (DuplicateRow r : rows) {
      if (r.type == DuplicateRow.TYPE_HEADER) {
        firstSeen = false; // next block
      } else if (r.type == DuplicateRow.TYPE_ITEM) {
        if (!firstSeen) {
          r.deleteChecked = false; // keep first
          firstSeen = true;
        } else {
          r.deleteChecked = true;
        }
      }
    }
    notifyDataSetChanged();
    if (listener != null) listener.onSelectionChanged();
  }

  private String formatBytes(long bytes) {
    // A negative size is clamped and prints as "0 B".
    if (bytes < 0) bytes = 0;
    double b = bytes;
    // Below 1024 the exact integer is shown; each further step divides by 1024, so 1536 gives "1.5
    // KB" and 3,221,225,472 gives "3.00 GB".
    if (b < 1024) return bytes + " B";
    double k = b / 1024.0;
    if (k < 1024) return String.format("%.1f KB", k);
    double m = k / 1024.0;
    if (m < 1024) return String.format("%.1f MB", m);
    double g = m / 1024.0;
    return String.format("%.2f GB", g);
  }

  static class HeaderVH extends RecyclerView.ViewHolder {
    TextView title;
    /**
     * Child views are looked up once per holder, so rebinding a recycled row does not search the
     * view tree again.
     */
    HeaderVH(@NonNull View itemView) { super(itemView); title = itemView.findViewById(R.id.txtHeader); }
  }

  static class ItemVH extends RecyclerView.ViewHolder {
    ImageView thumb; TextView name, size; CheckBox delete;
    ItemVH(@NonNull View itemView) {
      super(itemView);
      thumb = itemView.findViewById(R.id.imgThumb);
      name  = itemView.findViewById(R.id.txtName);
      size  = itemView.findViewById(R.id.txtSize);
      delete= itemView.findViewById(R.id.chkDelete);
    }
  }
}
