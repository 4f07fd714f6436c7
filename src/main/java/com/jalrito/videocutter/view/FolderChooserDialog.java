/*
 * Lets the user pick a writable folder by walking from storage volumes down through subfolders.
 * Builder stores its settings in the fragment arguments; onCreateDialog reads them, builds a
 * FileListAdapter over the shared items list and either lists currentDir or falls back to the
 * volume list. Row taps move currentDir and rebuild items through refreshList, keeping the title,
 * the positive button and the saved "current_path" argument in step. Choosing hands currentDir to
 * the host activity, which onAttach requires to implement FolderSelectedCallback.
 */
package com.jalrito.videocutter.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.videocutter.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChooserDialog extends DialogFragment {

    /**
     * The folder being shown; stays null while the dialog starts on the volume list, since only a
     * non-"init" path sets it before the first tap.
     */
    private File currentDir;

    /**
     * The same list object the adapter holds; every rebuild assigns a new list here and passes it
     * to adapter.setItems so the two stay in step.
     */
    private List<FileItem> items = new ArrayList<>();
    private FolderSelectedCallback callback;
    private FileListAdapter adapter;


    /**
     * One row per storage volume, with a phone icon for internal storage and an SD icon otherwise,
     * followed by a row for the file system root "/". These rows have no type, so a tap on one
     * opens its path as a folder.
     */
    private List<FileItem> buildRootItems() {
        final List<FileItem> currentFileList = new ArrayList<>();

        for (StorageUtils.StorageVolume file : StorageUtils.volumes) {
            Logger.logInfo(toString(), "file" + file.path);
            Logger.logInfo(toString(), "file.getDisplayName" + file.getDisplayName(getContext()));
            FileItem mapItem = new FileItem();
            mapItem.setName(file.getDisplayName(getContext()));
            mapItem.setIconRes(file.internal ?
                    R.drawable.ic_phone_android_white_24dp :
                    R.drawable.ic_sd_storage_white_24dp);
            mapItem.setPath(file.path);
            currentFileList.add(mapItem);
        }
        FileItem mapItem = new FileItem();
        mapItem.setName(getResources().getString(R.string.file_system_root));
        mapItem.setIconRes(R.drawable.ic_folder_white_24dp);
        mapItem.setPath("/");
        currentFileList.add(mapItem);
        return currentFileList;
    }

    /**
     * Returns null when currentDir cannot be listed, which refreshList treats as failure.
     * Otherwise the first row is the navigation row: type "up" when currentDir has a parent,
     * "root" when it has none, so "/storage" gives "up" while "/" gives "root". Subfolders follow,
     * each with a permission string.
     */
    private List<FileItem> listDirectory() {
        List<FileItem> currentFileList = null;

        Logger.logInfo(toString(), "parentFolder" + currentDir.getAbsolutePath());

        File[] fileList = listSubdirectories(currentDir);
        if (fileList != null) {
            currentFileList = new ArrayList<>();
            if (currentDir.getParent() != null) {
                FileItem mapItem = new FileItem();
                mapItem.setName("Up");
                mapItem.setIconRes(R.drawable.ic_arrow_upward_white_24dp);
                // Only displayed; taps on the navigation row are routed by type, never by this
                // path.
                mapItem.setPath("...");
                mapItem.setType("up");
                currentFileList.add(mapItem);
            } else {
                FileItem mapItem = new FileItem();
                mapItem.setName("Up");
                mapItem.setIconRes(R.drawable.ic_arrow_upward_white_24dp);
                mapItem.setPath("...");
                mapItem.setType("root");
                currentFileList.add(mapItem);
            }
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                FileItem mapItem = new FileItem();
                mapItem.setName(file.getName());
                mapItem.setIconRes(R.drawable.ic_folder_white_24dp);
                String permissions = "";
                mapItem.setPath(file.getAbsolutePath());

                // One flag per check, so a folder that is readable and writable but not executable
                // gets "rw-".
                if (file.canRead()) {
                    permissions = permissions + "r";
                } else {
                    permissions = permissions + "-";
                }
                if (file.canWrite()) {
                    permissions = permissions + "w";
                } else {
                    permissions = permissions + "-";
                }
                if (file.canExecute()) {
                    permissions = permissions + "x";
                } else {
                    permissions = permissions + "-";
                }
                mapItem.setPermissions(permissions);

                currentFileList.add(mapItem);

            }
        }
        return currentFileList;
    }


    /**
     * Keeps only directories, drops hidden ones unless the builder's showHidden is set, and sorts
     * them by name. Returns null when listFiles does, as for an unreadable folder or a
     * non-directory, and an empty array for a folder without subfolders.
     */
    File[] listSubdirectories(File param) {
        File[] listOfFile = null;
        File[] file = param.listFiles();

        ArrayList<File> fileList = new ArrayList<>();
        if (file != null) {
            for (int i = 0; i < file.length; i++)
                if (file[i].isDirectory() && (getBuilder().showHidden || !file[i].isHidden()))
                    fileList.add(file[i]);

            Collections.sort(fileList, new FileNameComparator());
            listOfFile = new File[fileList.size()];
            listOfFile = fileList.toArray(listOfFile);
        }
        return listOfFile;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without storage read permission only an error dialog is returned, with no list and no
        // callbacks wired.
        if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            return new MaterialDialog.Builder(getActivity())
                    .title(R.string.md_error_label)
                    .content(R.string.md_storage_perm_error)
                    .positiveText(android.R.string.ok)
                    .build();
        }

        if (getArguments() == null || !getArguments().containsKey("builder"))
            throw new IllegalStateException("You must create a FolderChooserDialogCustom using the Builder.");
        // Seeds the saved path from the builder once; later taps overwrite it, so a dialog rebuilt
        // from these arguments reopens where the user left off.
        if (!getArguments().containsKey("current_path"))
            getArguments().putString("current_path", getBuilder().initialPath);
        // "init" is a sentinel path meaning start on the volume list rather than in a folder.
        final boolean curIsInit = "init".equals(getArguments().getString("current_path"));
        if (!curIsInit) currentDir = new File(getArguments().getString("current_path"));

        adapter = new FileListAdapter(items, new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Saved so a folder that fails to list can be undone after currentDir has already
                // moved.
                File currTmp = currentDir;
                Logger.logInfo(toString(), "currentFileList.get(i).get(\"type\")) :" + items.get(position).getType());
                if ("up".equals(items.get(position).getType())) {
                    currentDir = currentDir.getParentFile();
                    Logger.logInfo(toString(), "if" + currentDir.getAbsolutePath());
                } else if ("root".equals(items.get(position).getType())) {
                    // Going above the top returns to the volume list, putting the chooser back in
                    // its "init" state with nothing selectable and the sentinel saved in the
                    // arguments.
                    items = buildRootItems();
                    adapter.setItems(items);

                    final MaterialDialog dialog = (MaterialDialog) getDialog();
                    dialog.setTitle(R.string.choose_folder_dialog);
                    // Disabled because no folder is current on the volume list, and the positive
                    // handler reads currentDir.
                    dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).setEnabled(false);
                    getArguments().putString("current_path", "init");
                    return;
                } else {
                    currentDir = new File(items.get(position).getPath());
                    Logger.logInfo(toString(), "else" + currentDir.getAbsolutePath());
                }
                Logger.logInfo(toString(), "current select" + items.get(position).getPath());
                // Title, button and saved path move to the new folder only after a successful
                // listing; on failure the old rows stay on screen.
                if (refreshList()) {

                    final MaterialDialog dialog = (MaterialDialog) getDialog();
                    dialog.setTitle(currentDir.getAbsolutePath());
                    dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).setEnabled(true);
                    getArguments().putString("current_path", currentDir.getAbsolutePath());
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.fs_cant_read, currentDir.getName()),
                            Toast.LENGTH_LONG).show();
                    //Reset to previous directory
                    currentDir = currTmp;
                }

            }
        });

        //Create the dialog

        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(curIsInit ? getString(R.string.choose_folder_dialog) : currentDir.getAbsolutePath())
                .adapter(adapter, new LinearLayoutManager(getActivity()))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        // With autoDismiss(false) the dialog stays open when the folder lacks read
                        // or write access, so the user can pick another; success dismisses it
                        // explicitly before handing the folder to the callback.
                        if (currentDir.canRead() && currentDir.canWrite()) {
                            dialog.dismiss();
                            callback.onFolderSelected(currentDir);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.fs_cant_write_parent_dir, currentDir.getName()),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(getBuilder().positiveText)
                .negativeText(getBuilder().negativeText)
                .build();

        // Runs after the dialog exists because the init branch changes its title and button. A
        // starting folder that can't be listed opens on the volume list too.
        if (curIsInit || !refreshList()) {
            items = buildRootItems();
            adapter.setItems(items);

            dialog.setTitle(R.string.choose_folder_dialog);
            dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).setEnabled(false);
        }

        return dialog;
    }

    /**
     * Lists currentDir and, on success, installs the new rows in both the items field and the
     * adapter; when listing fails it returns false and leaves the shown list untouched.
     */
    public boolean refreshList() {
        List<FileItem> fileList = listDirectory();
        if (fileList != null) {
            items = fileList;
            adapter.setItems(items);
            return true;
        }
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FolderSelectedCallback, or this cast throws
        // ClassCastException.
        callback = (FolderSelectedCallback) context;
    }

    public void show(final AppCompatActivity context) {
        // Dismisses and removes any chooser already shown under the same tag first, so a repeated
        // call replaces it rather than stacking a second dialog.
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("[MD_FOLDER_SELECTOR]");
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
            context.getSupportFragmentManager().beginTransaction().remove(prev).commit();
        }
        show(context.getSupportFragmentManager(), "[MD_FOLDER_SELECTOR]");
    }

    //Compare as folder names , not full paths
    private static class FileNameComparator implements Comparator {
        @Override
        public int compare(Object param1, Object param2) {
            File file = (File) param1;
            File file1 = (File) param2;
            return compareNames(file, file1);
        }

        /**
         * String.compareTo is case-sensitive, so uppercase names sort first: "Zeta" comes before
         * "alpha".
         */
        public int compareNames(File file, File file1) {
            return file.getName().compareTo(file1.getName());
        }
    }

    public interface FolderSelectedCallback {
        void onFolderSelected(File folder);
    }

    /**
     * Requires the dialog to have been made through Builder.build, which stores the builder under
     * "builder".
     */
    private Builder getBuilder() {
        return (Builder) getArguments().getSerializable("builder");
    }

    /**
     * Settings stored in the fragment arguments; the activity field is transient, so it is left
     * out when the arguments are serialized, and only showIn uses it.
     */
    public static class Builder implements Serializable {

        protected final transient AppCompatActivity activity;
        protected Boolean showHidden;
        protected int positiveText;
        protected int negativeText;
        protected String initialPath;

        /**
         * The type bound forces the activity to implement FolderSelectedCallback as well, matching
         * the cast in onAttach. Defaults start at external storage with md_choose_label and the
         * system cancel text.
         */
        public <ActivityType extends AppCompatActivity & FolderSelectedCallback>
        Builder(ActivityType context) {
            activity = context;
            positiveText = R.string.md_choose_label;
            negativeText = android.R.string.cancel;
            initialPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        public Builder setShowHidden(Boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        public Builder setPositiveText(int positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(int negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setInitialPath(String initialPath) {
            // A null path becomes File.separator, so the chooser starts at the file system root;
            // "init" instead starts it on the volume list.
            this.initialPath = initialPath == null ? File.separator : initialPath;
            return this;
        }

        public FolderChooserDialog build() {
            final FolderChooserDialog dialog = new FolderChooserDialog();
            final Bundle args = new Bundle();
            args.putSerializable("builder", this);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Builds the chooser and shows it on the builder's own activity in one step.
         */
        public FolderChooserDialog showIn() {
            FolderChooserDialog dialog = build();
            dialog.show(activity);
            return dialog;
        }
    }
}
