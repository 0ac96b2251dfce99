/*
 * Backs a grid of video albums. Entries marked isFile show their own path, with an optional mask.
 * Other entries are treated as MediaStore bucket names, which are queried for a video count and a
 * thumbnail source. getView binds each row afresh, writing into the shared thumbnail, maskView and
 * checkBox fields and into firstVideoPath, which queryVideoCount sets just before it is read.
 * Check state lives in the MediaItem flags, is updated by a CheckChangeListener attached on each
 * bind, and is read back by getSelectedPaths; clearSelection resets the flags without refreshing
 * the views.
 */
package test.multiVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vault.data.AppPaths;
import com.bumptech.glide.l;
import com.calculatorvault.hideapps.photosvideos.R;

import java.util.ArrayList;
import java.util.List;

import test.multiImage.MediaItem;

@SuppressLint("NewApi")
public class VideoAlbumAdapter extends BaseAdapter {
    int screenWidth, fallbackCount;
    LayoutInflater inflater;
    List<MediaItem> items;
    Context context;
    /**
     * Each queryVideoCount call resets this to null and then may fill it, and getView reads it
     * right afterwards; its value is meaningful only between those two steps.
     */
    String firstVideoPath;
    RelativeLayout.LayoutParams thumbParams;
    /**
     * These fields hold the views of whichever row was bound last; every getView overwrites them,
     * so they are not tied to any position.
     */
    ImageView thumbnail, maskView;
    ToggleButton checkBox;
    int checkVisibility = View.GONE;

    public VideoAlbumAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        screenWidth = AppPaths.screenWidth;
        fallbackCount = AppPaths.defaultCount;
        // Sizes come from a 720-pixel baseline: a 720-wide screen gives 150x150, while a 320-wide
        // screen gives 320*120/720 = 53 wide by 320*125/720 = 55 high, so the smallest screens get
        // a slightly taller than wide thumbnail.
        if (screenWidth < 330) {
            thumbParams = new RelativeLayout.LayoutParams(screenWidth * 120 / 720, screenWidth * 125 / 720);
        } else if (screenWidth < 490) {
            thumbParams = new RelativeLayout.LayoutParams(screenWidth * 130 / 720, screenWidth * 130 / 720);
        } else {
            thumbParams = new RelativeLayout.LayoutParams(screenWidth * 150 / 720, screenWidth * 150 / 720);
        }
        thumbParams.setMargins(2, 2, 2, 2);
    }

    @Override
    public int getCount() {
        return items.size();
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
        // No holder is kept, so every bind looks the views up again and attaches a new listener to
        // the toggle.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.raw_item_album, null);
        }
        TextView textView = convertView.findViewById(R.id.textView1);
        TextView countView = convertView.findViewById(R.id.textView2);
        checkBox = convertView.findViewById(R.id.toggleButton1);
        checkBox.setVisibility(checkVisibility);
        checkBox.setOnCheckedChangeListener(new CheckChangeListener());
        String name = items.get(position).name;
        // Names longer than nine characters are cut to nine plus two dots, so "Summer Holiday"
        // shows as "Summer Ho.."; a name of exactly nine characters stays unchanged.
        textView.setText(name.length() > 9 ? name.substring(0, 9) + ".." : name);
        thumbnail = convertView.findViewById(R.id.imageButton1);
        maskView = convertView.findViewById(R.id.iv_mask);
        thumbnail.setLayoutParams(thumbParams);
        thumbnail.setScaleType(ScaleType.CENTER_CROP);
        if (items.get(position).isFile) {
            if (items.get(position).showMask)
                maskView.setVisibility(View.VISIBLE);
            else
                maskView.setVisibility(View.GONE);
            countView.setText("");
            l.c(context)
                    .a(items.get(position).path)
                    .d(R.drawable.error_video)
                    .j(R.drawable.error_video)
                    .a(thumbnail);
        } else {
            textView.setVisibility(View.VISIBLE);
            // queryVideoCount must run before the load below, because it sets firstVideoPath, the
            // thumbnail source. If the bucket has no videos, firstVideoPath is null and the error
            // image shows.
            countView.setText(queryVideoCount(items.get(position).name) + " Video(s)");
            l.c(context)
                    .a(firstVideoPath)
                    .d(R.drawable.error_video)
                    .j(R.drawable.error_video)
                    .a(thumbnail);
        }
        // The tag is set before setChecked because setChecked can fire the listener attached
        // above. With the new position already in the tag, that callback only rewrites this item's
        // own flag, not the flag of the item the recycled row showed before.
        checkBox.setTag(position);
        checkBox.setChecked(items.get(position).checked);
        return convertView;
    }

    // Counts the videos in the given bucket and remembers the newest one's column 1 for the thumbnail.
    private int queryVideoCount(String bucketName) {
        int count = 0;
        firstVideoPath = null;
        // Rows are filtered by BUCKET_DISPLAY_NAME equal to the given name; when no rows match,
        // the count stays zero and firstVideoPath stays null.
        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            String where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            Cursor cur = context.getContentResolver().query(uri, null, where, new String[]{bucketName}, order);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                firstVideoPath = cur.getString(1);
                count = cur.getCount();
                cur.close();
            } else
                cur.close();
        } catch (Exception e) {
            // Any exception inside the try, including one raised by the query itself, makes the
            // method return the count taken from AppPaths.defaultCount instead of zero.
            e.printStackTrace();
            return fallbackCount;
        }
        return count;
    }

    public void setCheckVisibility(int visible) {
        this.checkVisibility = visible;
    }

    /**
     * Only the flags change here; notifyDataSetChanged is not called, so visible toggles keep
     * their shown state until their rows are bound again.
     */
    public void clearSelection() {
        for (MediaItem img : items)
            img.checked = false;
    }

    class CheckChangeListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean c) {
            // The position tag set in getView maps the button to its item, and the item's flag
            // follows the button's new state c.
            items.get((Integer) v.getTag()).setChecked(c);
        }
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
}
