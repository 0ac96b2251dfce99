/*
 * Moves one or more vault items into another vault folder that the user picks from a list.
 * onCreate reads the item paths from the intent, walks the vault tree from its top folder to build
 * parallel label and path lists, and shows them. A tap then renames every item into the chosen
 * folder and reports how many could not be moved.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import chooser.PathListAdapter;

import com.calculatorvault.hideapps.photosvideos.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves the items named by "filePaths" (or the one "filePath") into another vault folder picked
 * from a list; RESULT_OK once something was moved.
 */
public class MoveFileActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * addFolders fills labels and folders together, so index i of one names the same folder as
	 * index i of the other; onItemClick relies on this to map a list position to a path.
	 */
	ArrayList<String> filePaths, labels = new ArrayList<String>(), folders = new ArrayList<String>();
	String rootPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_file);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		filePaths = getIntent().getStringArrayListExtra("filePaths");
		if (filePaths == null) {
			filePaths = new ArrayList<String>();
			filePaths.add(getIntent().getStringExtra("filePath"));
		}
		// the vault's top folder, as MainActivity and DialogUtils name it
		rootPath = new File(getFilesDir(), "locker1762").getAbsolutePath();
		// The first item's parent is taken as the folder all items come from, and it is left out
		// of the choices.
		addFolders(new File(rootPath), new File(filePaths.get(0)).getParentFile());
		ListView listView = (ListView) findViewById(R.id.lvFolders);
		listView.setAdapter(new PathListAdapter(labels, folders, this));
		listView.setOnItemClickListener(this);
		findViewById(R.id.tvNoFolder).setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Lists dir and its sub-folders, leaving out the items' own folder and the moved folders with their insides. */
	private void addFolders(File dir, File currentDir) {
		if (filePaths.contains(dir.getAbsolutePath()))
			return;
		if (!dir.equals(currentDir)) {
			// The label is "Vault" plus the path below the top folder, so rootPath/a/b shows as
			// Vault/a/b and the top folder itself shows as just Vault.
			labels.add("Vault" + dir.getAbsolutePath().substring(rootPath.length()));
			folders.add(dir.getAbsolutePath());
		}
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				if (child.isDirectory())
					addFolders(child, currentDir);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int failed = 0;
		for (String path : filePaths) {
			File file = new File(path);
			File target = new File(folders.get(position), file.getName());
			// A name already taken in the target counts as a failure, so nothing is overwritten; a
			// false return from renameTo counts as a failure too.
			if (target.exists() || !file.renameTo(target))
				failed++;
		}
		if (failed > 0)
			LockMessages.show(this, failed + " item(s) not moved: the name is taken there");
		// RESULT_OK is set when at least one item moved, so three items with one failure still
		// give RESULT_OK.
		if (failed < filePaths.size())
			setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImportActivity.closeIfLeft(this);
	}
}
