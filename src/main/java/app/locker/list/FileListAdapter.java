/*
 * Shows a list of AppLockItem entries as list rows or grid cells. Each entry gets a shortened
 * name, a thumbnail chosen by its type, a toggle for selection and, unless disabled, a popup menu.
 * Selection lives in each item's checked flag. The toggle, a touch on the row container and
 * selectItem set it, and clearSelection, getSelectedItems and getSelectedPaths reset or read it.
 * The popup renames files directly, hands move to MoveFileActivity, and calls back into the host
 * MainActivity for delete and restore. Sharing copies the file on a background task, opens a
 * chooser and schedules ClearCacheService to run five minutes later.
 */
package app.locker.list;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import calculator.applock.LockMessages;
import calculator.applock.AppLockHelper;

import chooser.PathListAdapter;

import com.bumptech.glide.l;
import com.drasaria.lockapps.AppLockItem;
import com.drasaria.lockapps.ClearCacheService;
import com.drasaria.lockapps.MainActivity;
import com.drasaria.lockapps.MoveFileActivity;
import com.calculatorvault.hideapps.photosvideos.R;
import com.vault.data.AppPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class FileListAdapter
extends BaseAdapter
{
    /**
     * Static, and every constructor overwrites it, so all adapters inflate rows with the inflater
     * of the most recently constructed adapter's activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Public and static, so callers can switch layouts. It is compared with raw_item_grid only in
     * the constructor, so a change after construction alters which layout is inflated but not
     * isGrid, name truncation or thumbnail sizes.
     */
    public static int layoutId = R.layout.raw_item_list;
    /**
     * While false, getView inflates a new row and ignores convertView. The first inflation sets it
     * to true, so resetting it to false makes the next bind build fresh views, for example after
     * layoutId changes.
     */
    public static boolean viewsInitialized;
    Activity activity;
    /**
     * It applies to both the toggle and the container, and the popup button takes the opposite
     * state.
     */
    int buttonVisibility = View.GONE;
    /**
     * When true, the popup button is hidden and no menu listener is attached.
     */
    boolean hideOverflow;
    /**
     * The caller's list is kept as given, so changes the caller makes to it show up here after
     * notifyDataSetChanged.
     */
    ArrayList<AppLockItem> items;
    /**
     * Together with landscapeBase, this is read once when the adapter is created; thumbnail sizes
     * scale from it as base * N / 720.
     */
    int portraitBase = AppPaths.portraitBaseSize;
    boolean isGrid;
    
    /**
     * These three param objects are shared by every row. Videos and images take the list or grid
     * size, while folders and notes take wrapParams so their icon keeps its own size.
     */
    RelativeLayout.LayoutParams listThumbParams,gridThumbParams,wrapParams;
    ArrayList<String> pathList = new ArrayList<>();
    int landscapeBase = AppPaths.landscapeBaseSize;
    
    public FileListAdapter(Activity activity, ArrayList<AppLockItem> items, boolean hideOverflow)
    {
        this.hideOverflow = hideOverflow;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // isGrid is fixed here for the adapter's lifetime and drives both truncation length and
        // thumbnail size in getView.
        if (layoutId == R.layout.raw_item_grid)
            isGrid = true;
        else
            isGrid = false;

        // Integer division truncates. A landscape base of 1440 gives 1440 * 100 / 720 = 200 for
        // list thumbs and 1440 * 114 / 720 = 228 for grid thumbs, and a portrait base of 1080
        // gives 150 and 201. The results go into static AppPaths fields, so the last adapter built
        // sets them for every reader.
        if (isLandscape(activity.getResources().getConfiguration().orientation))
        {
            AppPaths.listThumbSize = landscapeBase * 100 / 720;
            AppPaths.gridThumbSize = landscapeBase * 114 / 720;
        }
        else
        {
            AppPaths.listThumbSize = portraitBase * 100 / 720;
            AppPaths.gridThumbSize = portraitBase * 134 / 720;
        }
        // getView uses gridThumbParams for grid rows and listThumbParams for list rows.
        listThumbParams = new RelativeLayout.LayoutParams(AppPaths.listThumbSize, AppPaths.listThumbSize);
        gridThumbParams = new RelativeLayout.LayoutParams(AppPaths.gridThumbSize, AppPaths.gridThumbSize);
        wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Thumbnails are centred only in portrait.
        if (!isLandscape(activity.getResources().getConfiguration().orientation))
        {
            listThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            gridThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            listThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
    
    public int getCount()
    {
        // Reads the list live on every call, so it stays in step with the list the caller passed
        // in.
        return this.items.size();
    }
    
    public Object getItem(int position)
    {
        return this.items.get(position);
    }
    
    public long getItemId(int position)
    {
        // The position doubles as the ID, so IDs shift when items are inserted or removed.
        return position;
    }
    
    /**
     * Binds one item to a row. Only the holder's container, name and toggle are cached. The
     * thumbnail, mask and popup button are looked up again on every bind, and every listener or
     * visibility that can differ per item is reset here, because the view may have shown another
     * item before.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled view is used only once viewsInitialized is true; otherwise a new row is
        // inflated even when convertView is present.
        if ((convertView == null) || (!viewsInitialized)) {
            convertView = inflater.inflate(layoutId, null);
            viewHolder = new ViewHolder();
            viewsInitialized = true;
            viewHolder.container = ((LinearLayout) convertView.findViewById(R.id.ll_main));
            // Container and toggle listeners are attached once per inflated row. They find their
            // item through the position tag refreshed on each bind.
            viewHolder.container.setOnTouchListener(new ItemTouchListener());
            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.textView1));
            viewHolder.toggle = ((ToggleButton) convertView.findViewById(R.id.toggleButton1));
            viewHolder.toggle.setOnCheckedChangeListener(new CheckedChangeListener());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The toggle, the container and the popup button below are set from the same
        // buttonVisibility, so selection mode and the menu are never shown together.
        viewHolder.toggle.setVisibility(buttonVisibility);
        viewHolder.container.setVisibility(buttonVisibility);
        String name = items.get(position).label;

        // Grid cells keep 12 characters and list rows keep 20 before ".." is appended. For
        // example, "Summer photos album" (19 characters) in a grid becomes "Summer photo..", while
        // in a list it is left whole.
        if (isGrid) {
            if (name.length() > 12) {
                name = name.substring(0, 12) + "..";
            }
        } else {
            if (name.length() > 20) {
                name = name.substring(0, 20) + "..";
            }
        }
        viewHolder.nameText.setText(name);

        viewHolder.thumbnail = ((ImageView) convertView.findViewById(R.id.imageButton1));
        viewHolder.maskView = ((ImageView) convertView.findViewById(R.id.ivMask));

        viewHolder.popupButton = ((ImageView) convertView.findViewById(R.id.iv_popup));
        viewHolder.popupButton.setVisibility(this.buttonVisibility == View.GONE ? View.VISIBLE : View.GONE);
        // hideOverflow wins over buttonVisibility and always hides the button.
        if (hideOverflow)
            viewHolder.popupButton.setVisibility(View.GONE);
        else {
            // A new listener is attached on every bind, capturing this bind's position, so a
            // recycled row opens the menu for the item it now shows.
            viewHolder.popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, position);
                }

                // Builds a fresh menu on every tap. Each entry dismisses the popup first and then
                // acts on the item at the captured position.
                private void showPopupMenu(View view, final int position) {
                    final PopupWindow popup = new PopupWindow(activity);
                    final AppLockItem item = (AppLockItem) getItem(position);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View v = inflater.inflate(R.layout.pop_menu_item, null);

                    // Only files can be shared; for the others the share entry is removed.
                    if (item.isFile)
                        v.findViewById(R.id.item_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.dismiss();
                                shareItem(item);
                            }
                        });
                    else {
                        v.findViewById(R.id.item_share).setVisibility(View.GONE);
                    }
                    v.findViewById(R.id.item_rename).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            // The shared custom_dialog layout serves as the rename form: the
                            // rlRename button is shown and rlCreate is hidden.
                            final Dialog dialog = new Dialog(activity,R.style.CustomDialogTheme);
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
                            textView.setText("Rename");
                            dialogView.findViewById(R.id.rlRename).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.rlCreate).setVisibility(View.GONE);
                            RelativeLayout cancelBtn = (RelativeLayout) dialogView.findViewById(R.id.rlCancel);
                            final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
                            // Visible items and notes are edited without the text after the last
                            // dot, when the name has one. The extension is added back on save.
                            String name = item.label;
                            if ((item.isFile || item.type == AppPaths.TYPE_NOTE) && name.contains(".")) {
                                editText.setHint("Enter file name");
                                name = name.substring(0, name.lastIndexOf("."));
                            }
                            editText.setText(name);
                            // Places the cursor after the prefilled name.
                            try {
                                editText.setSelection(name.length());
                            } catch (Exception e) {
                            }
                            dialogView.findViewById(R.id.rlRename).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Blocks a second tap while this rename runs. Each failure
                                    // path below re-enables the button, and success closes the
                                    // dialog instead.
                                    v.setClickable(false);
                                    final File file = new File(item.path);
                                    String oldName = file.getName();
                                    String theName = editText.getText().toString();

                                    if (theName.length()>0){

                                        // Directories and names without a dot get no extension.
                                        // Files keep the text after the last dot of the old name,
                                        // so "a.b.jpg" renamed to "x" becomes "x.jpg".
                                        String extension="";
                                        if (!file.isDirectory() && oldName.contains("."))
                                            extension= "."+oldName.substring(oldName.lastIndexOf(".")+1,oldName.length());

                                        // The new file stays in the same parent folder. For
                                        // example, "/x/clip.mp4" with the typed name "trip"
                                        // becomes "/x/trip.mp4".
                                        final File newFile = new File(file.getParent()+"/"+theName+extension);
                                        // An existing target is rejected before renameTo, so no
                                        // existing file is overwritten by this dialog.
                                        if (newFile.exists()) {
                                            LockMessages.show(activity,"Name already exists. try another name");
                                            v.setClickable(true);
                                            return;
                                        }
                                        // A failed rename changes nothing and keeps the dialog open.
                                        if (!file.renameTo(newFile)) {
                                            LockMessages.show(activity,"Rename failed. try another name");
                                            v.setClickable(true);
                                            return;
                                        }
                                        // Both branches store the new name, extension included, as
                                        // the label and the renamed file's path in path.
                                        if (item.isFile){
                                            item.label = theName+extension;
                                            item.path = newFile.getAbsolutePath();
                                            dialog.dismiss();
                                            // Redraws the list so the row shows the new label.
                                            notifyDataSetChanged();
                                        }
                                        else{
                                            file.delete();
                                            item.label = theName+extension;
                                            item.path = newFile.getAbsolutePath();
                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }
                                    }
                                    else
                                    {
                                        LockMessages.show(activity,"Enter Some name first.");
                                        v.setClickable(true);
                                    }

                                }
                            });

                            cancelBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setContentView(dialogView);
                            dialog.show();

                        }
                    });
                    v.findViewById(R.id.item_move).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            // MoveFileActivity receives the item's current path under the extra
                            // key "filePath".
                            Intent intent = new Intent(activity, MoveFileActivity.class);
                            intent.putExtra("filePath", item.path);
                            // The result of the move arrives in the activity's onActivityResult
                            // under request code REQUEST_MOVE_FILE.
                            activity.startActivityForResult(intent, MainActivity.REQUEST_MOVE_FILE);
                        }
                    });
                    // Delete asks for confirmation in the delete_dialog layout. Cancel only closes
                    // it.
                    v.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.delete_dialog, null);
                            dialog.setContentView(dialogView);
                            dialogView.findViewById(R.id.rlConfirm).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    ((MainActivity) activity).deleteItem(position);
                                    dialog.dismiss();
                                }
                            });
                            dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    v.findViewById(R.id.item_restore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            // The default restore folder is external storage plus the app name. It
                            // is kept in the static AppPaths.externalPath, so a path chosen earlier
                            // is reused.
                            if (AppPaths.externalPath == null)
                                AppPaths.externalPath = Environment.getExternalStorageDirectory() + "/"
                                        + activity.getResources().getString(R.string.app_name);
                            // The two lists are kept parallel: index i of valueArr is the label
                            // shown for paths[i], and the click handler uses the clicked position
                            // to pick the path.
                            final ArrayList<String> valueArr = new ArrayList<>();
                            final ArrayList<String> paths = new ArrayList<>();
                            valueArr.add("Calculator folder (internal memory)");
                            paths.add(AppPaths.externalPath);
                            // Index 1 is the second storage volume when one exists. For a
                            // directory such as
                            // /storage/CARD/Android/data/<package>/files/Calculator, removing the
                            // "/Android/data/<package>/files" part leaves
                            // /storage/CARD/Calculator. The entry is offered only if the package
                            // name no longer appears in the path, that is, only when that removal
                            // matched.
                            File[] filesDirArr = ContextCompat.getExternalFilesDirs(activity, "Calculator");
                            if (filesDirArr != null && filesDirArr.length > 1) {
                                File file = new File(filesDirArr[1], "");
                                String path = file.getAbsolutePath().replace("/Android/data/" + activity.getPackageName() + "/files", "");
                                if (!path.contains(activity.getPackageName())) {
                                    valueArr.add("Calculator folder (external sdcard)");
                                    paths.add(path);
                                }
                            }
                            final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
                            LayoutInflater inflater = activity.getLayoutInflater();

                            View dialogView = inflater.inflate(R.layout.dialog_restore_chooser, null);
                            ListView listView = (ListView) dialogView.findViewById(R.id.lvDirs);
                            listView.setAdapter(new PathListAdapter(valueArr, paths, activity));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                    dialog.dismiss();
                                    // The chosen folder becomes the static default for later
                                    // restores. It is created if missing before
                                    // MainActivity.restoreItem restores the item at the bound
                                    // position.
                                    AppPaths.externalPath = paths.get(pos);
                                    if (AppPaths.externalPath == null)
                                        AppPaths.externalPath = Environment.getExternalStorageDirectory() + "/"
                                                + activity.getResources().getString(R.string.app_name);
                                    File file = new File(AppPaths.externalPath);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    ((MainActivity) activity).restoreItem(position);

                                }
                            });
                            dialog.setContentView(dialogView);
                            dialog.show();
                        }
                    });
                    // The popup is 150 dp wide and shown 10 px right and 100 px up from its
                    // default place under the tapped button. With a background set, outside touch
                    // and focus enabled, a touch outside or the back key closes it.
                    popup.setContentView(v);
                    popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setOutsideTouchable(true);
                    popup.setFocusable(true);
                    popup.setWidth((int) AppLockHelper.dpToPx(150, activity));
                    popup.showAsDropDown(view, 10, -100);
                }
            });
        }

        // The thumbnail's parent must be a RelativeLayout for these casts. Media items get
        // borderxml and others get no background; the reset is needed because recycled rows keep
        // the previous item's background.
        if (this.items.get(position).isMedia)
            ((RelativeLayout) viewHolder.thumbnail.getParent()).setBackgroundResource(R.drawable.borderxml);
        else {
            ((RelativeLayout) viewHolder.thumbnail.getParent()).setBackgroundResource(0);
        }
        final String fullPath = this.items.get(position).path;
        int mediaType = this.items.get(position).type;
        // type holds the media type. The video branch's green border replaces the selection
        // border set just above.
        if (mediaType == AppPaths.TYPE_VIDEO) {
            if (isGrid)
                viewHolder.thumbnail.setLayoutParams(gridThumbParams);
            else
                viewHolder.thumbnail.setLayoutParams(listThumbParams);
            // Only videos show the mask, with the video_thumb overlay. Every other branch below
            // hides it, because a recycled row may still show it.
            viewHolder.maskView.setVisibility(View.VISIBLE);
            ((RelativeLayout) viewHolder.thumbnail.getParent()).setBackgroundResource(R.drawable.green_borderxml);
            viewHolder.maskView.setImageResource(R.drawable.video_thumb);
            l.a(this.activity).a(fullPath).d().f().d(R.drawable.error_video).j(R.drawable.error_video).a(viewHolder.thumbnail);
            //Glide
        } else if (mediaType == AppPaths.TYPE_FOLDER) {
            viewHolder.maskView.setVisibility(View.GONE);
            viewHolder.thumbnail.setLayoutParams(wrapParams);
            if (isGrid)
                l.a(this.activity).a("").g().d(R.drawable.folder_icon_grid).a(viewHolder.thumbnail);
            else
                l.a(this.activity).a("").g().d(R.drawable.folder_icon).a(viewHolder.thumbnail);
        } else if (mediaType == AppPaths.TYPE_IMAGE) {
            viewHolder.maskView.setVisibility(View.GONE);
            if (isGrid)
                viewHolder.thumbnail.setLayoutParams(gridThumbParams);
            else
                viewHolder.thumbnail.setLayoutParams(listThumbParams);
            l.a(this.activity).a(fullPath).d(R.drawable.error_image).d().j(R.drawable.error_image).a(com.bumptech.glide.load.b.c_2.NONE).a(viewHolder.thumbnail);
            // Glide
        } else if (mediaType == AppPaths.TYPE_NOTE) {
            viewHolder.maskView.setVisibility(View.GONE);
            viewHolder.thumbnail.setLayoutParams(wrapParams);
            if (isGrid)
                l.a(this.activity).a("").g().d(R.drawable.text_icon_grid).a(viewHolder.thumbnail);
            else
                l.a(this.activity).a("").g().d(R.drawable.text_icon).a(viewHolder.thumbnail);
        }
        // The tags must be updated before setChecked below. setChecked can fire
        // CheckedChangeListener, which looks up the item by this tag; with a stale tag, the
        // recycled row's previous item would receive this item's checked state.
        viewHolder.toggle.setTag(Integer.valueOf(position));
        viewHolder.container.setTag(Integer.valueOf(position));
        // If the state changes, the listener writes the same value back to this item, so the flag
        // and the toggle stay equal.
        viewHolder.toggle.setChecked(this.items.get(position).checked);
        return convertView;
    }

    /**
     * Every value other than ORIENTATION_LANDSCAPE counts as not landscape.
     */
    private boolean isLandscape(int orientation) {
        switch (orientation) {
            default:
                return false;
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
        }
    }

    /**
     * Asks for confirmation before sharing. On API 21 and later the dialog uses the Material light
     * alert theme.
     */
    private void shareItem(final AppLockItem item) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(activity);
        builder.setTitle(("Confirm"));
        // The word in the message follows the type: video, image, and anything else is called a
        // text file. The same three-way choice picks the MIME type below.
        builder.setMessage("Share " + (item.type == AppPaths.TYPE_VIDEO ? "Video" : item.type == AppPaths.TYPE_IMAGE ? "Picture" : "Text File") + " outside locker? Locker will close during share.");
        builder.setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                File file = new File(item.path);
                // The size is whole megabytes, rounded down. A file of 200 MB plus a few KB still
                // counts as 200 and is shared, while 210,763,776 bytes (exactly 201 MB) is refused
                // with the size dialog. A missing file has length 0 and passes.
                long size = 0L + file.length();
                int fileSize = (int) (size / 1048576);
                if (fileSize > 200) {
                    final Dialog sizeDialog = new Dialog(activity,R.style.CustomDialogTheme);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.delete_dialog, null);
                    sizeDialog.setContentView(dialogView);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
                    textView.setText("Size Limit!!!!");
                    ((TextView) dialogView.findViewById(R.id.tv_dialogText)).setText("sorry, you can not share more than 200 MB of file from locker at a time. \nyou tried to share "+fileSize+" MB file");
                    ((TextView) dialogView.findViewById(R.id.tvDelete)).setText("OK");
                    // Reuses delete_dialog as a one-button notice: cancel is hidden and the
                    // confirm button, relabelled OK, just closes it.
                    dialogView.findViewById(R.id.rlCancel).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.rlConfirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sizeDialog.dismiss();
                        }
                    });
                    sizeDialog.show();
                } else {
                    copyAndShare(item.path, item.type == AppPaths.TYPE_VIDEO ? "video/*" : item.type == AppPaths.TYPE_IMAGE ? "image/*" : "text/plain");
                }
            }
        });
        builder.setNegativeButton(("CANCEL"), new CancelClickListener());
        builder.create().show();
    }

    /**
     * Copies the file under the app's Android/data folder on external storage and keeps its file
     * name, so sharing a file with the same name again overwrites the earlier copy.
     */
    public void copyAndShare(final String path, final String mimeType) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/.noMedia");
        if (!file.exists()) {
            file.mkdirs();
        }
        final String sharePath = file.getAbsolutePath() + "/" + new File(path).getName();

        // onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
        // thread. The progress dialog cannot be cancelled, so the user waits until the copy ends
        // either way.
        AsyncTask<Void, Void, Void> copyAndShareTask = new AsyncTask<Void, Void, Void>() {
            // One fixed request code combined with FLAG_UPDATE_CURRENT means every share reuses
            // the same PendingIntent. Setting an alarm with it replaces any pending one, so only
            // the latest share's five-minute timer stays scheduled.
            protected static final int REQUEST_CODE = 520;
            ProgressDialog progressDialog;
            // Set only after copyFile returns without an exception; onPostExecute reads it to
            // choose between the error message and the share.
            boolean copied;

            public void onPreExecute() {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    progressDialog = new ProgressDialog(activity);
                } else {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setCancelable(false);
                progressDialog.setMessage("preparing...");
                progressDialog.show();
            }

            // A failed copy is logged, and onPostExecute then tells the user instead of
            // offering sharePath.
            public Void doInBackground(Void... voidArr) {
                try {
                    FileUtils.copyFile(new File(path), new File(sharePath));
                    copied = true;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            public void onPostExecute(Void result) {
                if (!copied) {
                    progressDialog.dismiss();
                    LockMessages.show(activity, "Share failed. try again");
                    return;
                }
                try {
                    // Schedule removal of the shared copy after five minutes
                    ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, PendingIntent.getService(activity, REQUEST_CODE,
                            new Intent(activity, ClearCacheService.class), PendingIntent.FLAG_UPDATE_CURRENT));
                    progressDialog.dismiss();
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType(mimeType);
                    // The chooser receives a file URI to the copy in sharePath, not to the
                    // original file.
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(sharePath)));
                    activity.startActivity(Intent.createChooser(intent, "Share image using"));
                } catch (Exception e) {
                }
            }
        };
        copyAndShareTask.execute(new Void[0]);
    }

    /**
     * Takes effect on the next bind; callers must call notifyDataSetChanged for visible rows to
     * change.
     */
    public void setButtonVisibility(int visibility) {
        this.buttonVisibility = visibility;
    }

    /**
     * Selection is stored in the checked flag. Nothing is redrawn here; views change on the next
     * bind.
     */
    public void clearSelection() {
        Iterator<AppLockItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().checked = false;
        }
    }

    /**
     * Selected means checked; list order follows the adapter's order.
     */
    public ArrayList<AppLockItem> getSelectedItems() {
        ArrayList<AppLockItem> selectedList = new ArrayList<>();
        for (AppLockItem item : this.items) {
            if (item.isChecked()) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

    /**
     * Returns the same selection as getSelectedItems, in the same order, but as path strings.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (AppLockItem item : this.items) {
            if (item.isChecked()) {
                paths.add(item.path);
            }
        }
        return paths;
    }

    /**
     * Marks the item without redrawing; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void selectItem(int position) {
        this.items.get(position).setChecked(true);
    }

    /**
     * Serves as the share confirmation's cancel button.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * The position comes from the tag set in getView before setChecked, so the change lands on the
     * item the row currently shows.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        CheckedChangeListener() {
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            FileListAdapter.this.items.get(((Integer) buttonView.getTag()).intValue()).setChecked(isChecked);
        }
    }

    class ItemTouchListener implements View.OnTouchListener {
        ItemTouchListener() {
        }

        /**
         * Only ACTION_UP flips the flag and redraws, and the redraw updates the toggle too.
         * Returning true consumes every event, so the container's own click handling never runs.
         */
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int i = ((Integer) view.getTag()).intValue();
                FileListAdapter.this.items.get(i).setChecked(!FileListAdapter.this.items.get(i).checked);
                FileListAdapter.this.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * Stored as the row's tag. Only container, nameText and toggle are filled at inflation; the
     * other three are reassigned on each bind.
     */
    private class ViewHolder {
        ImageView thumbnail;
        ImageView popupButton;
        TextView nameText;
        ToggleButton toggle;
        LinearLayout container;
        ImageView maskView;
    }
}
