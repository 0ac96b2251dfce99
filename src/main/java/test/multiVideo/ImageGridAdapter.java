/*
 * Backs a grid of media thumbnails, each with a check toggle, and keeps a running count of how
 * many items are selected. The constructor sizes every thumbnail once from AppPaths.screenWidth.
 * getView recycles rows through an ItemViewHolder and binds each item's path and checked flag.
 * Selection lives in the MediaItem checked flags, with checkedCount and allChecked kept beside
 * them. Clicks, clearSelection and toggleSelectAll each update these and report the new count to
 * the SelectionListener, and getSelectedPaths collects the paths of checked items.
 */
package test.multiVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.vault.data.AppPaths;
import com.bumptech.glide.l;
import com.calculatorvault.hideapps.photosvideos.R;

import java.util.ArrayList;
import java.util.List;

import callback.SelectionListener;
import test.multiImage.MediaItem;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {
    /**
     * itemCount is written only by getCount, so toggleSelectAll and the click listener compare
     * against the list size seen at the last getCount call.
     */
    int screenWidth, fallbackCount, checkedCount, itemCount;
    boolean allChecked;
    LayoutInflater inflater;
    List<MediaItem> items;
    Context context;

    LinearLayout.LayoutParams thumbParams;
    SelectionListener listener;
    /**
     * This value is applied to every row's toggle on each bind, and View.GONE keeps the toggles
     * hidden until setCheckVisibility changes it.
     */
    int checkVisibility = View.GONE;

    public ImageGridAdapter(Context context, List<MediaItem> items, SelectionListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        screenWidth = AppPaths.screenWidth;
        fallbackCount = AppPaths.defaultCount;
        // Thumbnails are square and scaled from a 480-pixel baseline: a 480-wide screen gives
        // 480*140/480 = 140 px, and a 720-wide screen gives 720*150/480 = 225 px.
        if (screenWidth < 330) {
            thumbParams = new LinearLayout.LayoutParams(screenWidth * 140 / 480, screenWidth * 140 / 480);
        } else if (screenWidth < 490) {
            thumbParams = new LinearLayout.LayoutParams(screenWidth * 140 / 480, screenWidth * 140 / 480);
        } else {
            thumbParams = new LinearLayout.LayoutParams(screenWidth * 150 / 480, screenWidth * 150 / 480);
        }
        thumbParams.setMargins(2, 2, 2, 2);
    }

    @Override
    public int getCount() {
        return itemCount = items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Only a fresh view gets a holder, a click listener and layout params; recycled views
        // reuse them through the tag, so these settings must not vary per item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.raw_item_image, null);
            holder = new ItemViewHolder();
            holder.checkBox = convertView.findViewById(R.id.toggleButton1);
            holder.checkBox.setOnClickListener(new ItemClickListener());
            holder.thumbnail = convertView.findViewById(R.id.imageButton1);
            holder.thumbnail.setLayoutParams(thumbParams);
            holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else
            holder = (ItemViewHolder) convertView.getTag();
        holder.checkBox.setVisibility(checkVisibility);
        if (items.get(position).isFile) {
            l.c(context)
                    .a(items.get(position).path)
                    .d(R.drawable.error_video)
                    .j(R.drawable.error_video)
                    .a(holder.thumbnail);
        } else {
            // A recycled view must not keep the previous item's thumbnail.
            holder.thumbnail.setImageDrawable(null);
        }
        // ItemClickListener finds the item through this position tag, so the tag must be reset on
        // every bind or a recycled toggle would still point at its old row.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(items.get(position).checked);
        return convertView;
    }

    public void setCheckVisibility(int visible) {
        this.checkVisibility = visible;
    }

    public void clearSelection() {
        for (MediaItem img : items) {
            img.checked = false;
        }
        allChecked = false;
        checkedCount = 0;
        listener.onSelectionChanged(checkedCount);
        notifyDataSetChanged();
    }

    /**
     * The choice between selecting all and selecting none follows allChecked, not the current
     * flags, and checkedCount becomes itemCount or zero to match.
     */
    public void toggleSelectAll() {
        boolean b = !allChecked;
        allChecked = b;
        for (MediaItem i : items) {
            i.checked = b;
        }
        checkedCount = b ? itemCount : 0;
        listener.onSelectionChanged(checkedCount);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaItem img : items) {
            if (img.isChecked()) {
                paths.add(img.path);
            }
        }
        return paths;
    }

    class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The item's flag, not the button's own state, decides the new value, and the count
            // moves by one per click. allChecked turns true only once the count equals itemCount.
            int position = (Integer) v.getTag();
            boolean checked = !items.get(position).checked;
            items.get(position).setChecked(checked);
            if (checked)
                checkedCount++;
            else
                checkedCount--;
            listener.onSelectionChanged(checkedCount);
            allChecked = checkedCount == itemCount;
        }
    }

    private class ItemViewHolder {
        ImageView thumbnail;
        ToggleButton checkBox;
    }
}
