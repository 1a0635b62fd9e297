/*
 * Lets a user browse local folders as a list, pick a file or the folder being shown, and
 * optionally delete or rename the picked file. onCreate reads the startup arguments. onCreateView
 * wires the buttons and calls loadDirectory, which rebuilds rows and filePaths as two lists in
 * matching order, so the adapter and onListItemClick can both use a list position directly. A
 * folder click reloads the list and saves the scroll position for each folder, while a file click
 * sets selectedFile and enables the buttons. Results reach OnFragmentInteractionListener, which
 * onAttach takes from the host Activity unless the setter supplied one first.
 */
package com.cyledex.utils.filedirectorychooser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Chooser to select a local file or directory.<br/><br/>
 *
 * The root directory can be defined with ARG_ROOT_PATH, default is "/"
 * If ARG_ALLOW_NAVIGATE is false navigation to parent folders is restricted
 * Visible formats can be filter using ARG_FORMAT_FILTER
 * (files with other extensions are not shown)
 * 	(Ex. *.txt, *.png, *.jpg, *.wav, *.mp3, ...)
 * If ARG_SHOW_FOLDERS_ONLY is true only folders are shown (no files)
 * Start path can be set with ARG_START_PATH
 *
 */
public class FileDirectoryFragment extends ListFragment
{
    /**
     * Argument keys read in onCreate: the root and start paths are Strings, the filter is a String
     * array of endings, the icon map is a serializable HashMap from ending to drawable id, and the
     * three flags are booleans that read as false when absent.
     */
    public static final String ARG_ROOT_PATH = "ARG_ROOT_PATH";
    public static final String ARG_FORMAT_FILTER = "ARG_FORMAT_FILTER";
    public static final String ARG_FORMAT_ICONS_FILTER = "ARG_FORMAT_ICONS_FILTER";
    public static final String ARG_START_PATH = "ARG_START_PATH";
    public static final String ARG_SHOW_FOLDERS_ONLY = "ARG_SHOW_FOLDERS_ONLY";
    public static final String ARG_ALLOW_NAVIGATE = "ARG_ALLOW_NAVIGATE";
    public static final String ARG_ALLOW_EDIT = "ARG_ALLOW_EDIT";

    private static HashMap<Integer, Boolean> positionFlags = new HashMap<Integer, Boolean>();

    /**
     * The entry the buttons act on: a file click in onListItemClick sets it, or in folders-only
     * mode loadDirectory sets it to the folder being listed.
     */
    private File selectedFile;
    /**
     * One map per list entry, holding "key" (label), "image" (drawable id) and "path"; its order
     * matches filePaths position for position.
     */
    private ArrayList<HashMap<String, Object>> rows;
    private OnFragmentInteractionListener listener;

    private Button selectButton;
    private Button deleteButton;
    private Button renameButton;
    private TextView pathView;

    /**
     * Used unless ARG_ROOT_PATH is given; it is also where loadDirectory falls back when a folder
     * cannot be listed.
     */
    private String rootPath = "/";
    private boolean foldersOnly = false;
    private boolean allowNavigate = false;
    private boolean allowEdit = false;
    /**
     * Paths in the same order as rows, so the position of a clicked row maps straight to a File.
     */
    private List<String> filePaths = null;
    private String parentPath;

    /**
     * Null until onCreate; onCreate fills it only while it is still null, so a second onCreate on
     * the same instance keeps the folder being browsed.
     */
    private String currentPath = null;

    private String[] formatFilter = null;
    private HashMap<String, Integer> formatIcons = null;

    /**
     * Maps a folder path to the row position tapped in it when moving into a child folder;
     * loadDirectory reads the value back only when it moves to a shorter path.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle, because every read in this method
        // dereferences getArguments() directly.
        String extrasRootPath = getArguments().getString(ARG_ROOT_PATH);
        if (extrasRootPath != null)
        {
            rootPath = extrasRootPath;
        }

        if (currentPath == null){

            currentPath =  rootPath;

            // A start folder is browsed as given, and any other start path opens its parent; for
            // example "/sdcard/Music/a.mp3" gives currentPath "/sdcard/Music", even if that file
            // does not exist.
            String startPath = getArguments().getString(ARG_START_PATH);

            if (startPath != null)
            {

                File startFile = new File(startPath);
                if (startFile.isDirectory())
                {
                    startFile.mkdirs();
                    currentPath = startPath;
                }
                else{

                    currentPath = startFile.getParent();

                }

            }
        }

        foldersOnly = getArguments().getBoolean(ARG_SHOW_FOLDERS_ONLY);
        allowEdit = getArguments().getBoolean(ARG_ALLOW_EDIT);
        allowNavigate = getArguments().getBoolean(ARG_ALLOW_NAVIGATE);
        formatFilter = getArguments().getStringArray(ARG_FORMAT_FILTER);
        // The serializable must be a HashMap<String, Integer>; an empty map replaces a missing one
        // so the icon loop in loadDirectory can iterate without a null check.
        formatIcons =  (HashMap<String, Integer>)getArguments().getSerializable(ARG_FORMAT_ICONS_FILTER);
        if (formatIcons == null){
            formatIcons = new HashMap<String, Integer>();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

            // The views must be looked up before loadDirectory runs at the end of this method,
            // because it writes to pathView and selectButton.
            View rootView = inflater.inflate(
                    R.layout.fragment_filedirectory, container, false);

            pathView = (TextView)rootView.findViewById(R.id.path);

            selectButton  = (Button)rootView.findViewById(R.id.fdButtonSelect);
            // Select stays disabled until a file is clicked, or until loadDirectory enables it for
            // the folder being shown in folders-only mode.
            selectButton.setEnabled(false);
            selectButton.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v)
                 {
                     // Each path that enables this button sets selectedFile first, so it is
                     // non-null on click.
                     listener.onSelectFile(selectedFile.getAbsolutePath());
                 }
             });

            deleteButton  = (Button)rootView.findViewById(R.id.fdButtonDelete);

            // Without editing, delete and rename are hidden and get no listeners; onListItemClick
            // still toggles their enabled state, which has no visible effect while they are gone.
            if (allowEdit) {

                deleteButton.setEnabled(false);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectedFile != null) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.file_delete_title)
                                    .setMessage(getString(R.string.file_delete_message, selectedFile.getName()))
                                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectedFile.delete();
                                            // Asks the media scanner to rescan the removed path so
                                            // the media store can update its entry for it.
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent.setData(Uri.parse("file://" + selectedFile.getAbsolutePath()));
                                            getActivity().sendBroadcast(intent);

                                            // The folder is reloaded so the list no longer shows
                                            // the entry, and all three buttons are disabled
                                            // because nothing in the new list is selected.
                                            loadDirectory(currentPath);
                                            selectButton.setEnabled(false);
                                            deleteButton.setEnabled(false);
                                            renameButton.setEnabled(false);
                                        }

                                    }).setNegativeButton(R.string.dialog_no, null).show();
                        }
                    }
                });
            }else{
                deleteButton.setVisibility(View.GONE);
            }


            renameButton  = (Button)rootView.findViewById(R.id.fdButtonRename);

            if (allowEdit) {
                renameButton.setEnabled(false);

                renameButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectedFile != null) {
                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_textinput, null);
                            dialogBuilder.setView(dialogLayout);
                            dialogBuilder.setTitle(R.string.file_rename_title);


                            final EditText input = (EditText) dialogLayout.findViewById(R.id.inputDialogText);
                            // Clearing and then appending the current name leaves the cursor at
                            // the end of the name.
                            input.setText("");
                            input.append(selectedFile.getName());

                            // Because the dialog is not cancelable, it closes only through OK or
                            // Cancel.
                            dialogBuilder.setCancelable(false)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The host gets the first chance: if onFileRename
                                            // returns true, the rename counts as done by the host.
                                            // On false, the file is renamed inside its parent
                                            // folder and both paths are sent to the scanner; for
                                            // example, renaming /music/a.mp3 to b.mp3 scans
                                            // /music/a.mp3 and /music/b.mp3.
                                            if (!listener.onFileRename(selectedFile, input.getText().toString())) {
                                                selectedFile.renameTo(new File(selectedFile.getParent() + "/" + input.getText()));
                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                // selectedFile still holds the old path after
                                                // renameTo, so this scan covers the old name.
                                                intent.setData(Uri.parse("file://" + selectedFile.getAbsolutePath()));
                                                getActivity().sendBroadcast(intent);

                                                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                intent.setData(Uri.parse("file://" + selectedFile.getParent() + "/" + input.getText()));
                                                getActivity().sendBroadcast(intent);
                                            }


                                            // The reload and button reset run whichever way the
                                            // host answered.
                                            loadDirectory(currentPath);
                                            selectButton.setEnabled(false);
                                            deleteButton.setEnabled(false);
                                            renameButton.setEnabled(false);
                                        }

                                    })
                                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                });
            }else{
                renameButton.setVisibility(View.GONE);
            }


            loadDirectory(currentPath);

        return rootView;
	}


    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null && listener == null) {
            try {
                // Unless a listener was set through the setter, the host Activity has to implement
                // the listener. Any other host gets a ClassCastException with an explanatory message.
                listener = (OnFragmentInteractionListener) getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener lets the next onAttach take the new host Activity; a listener
        // given through the setter is dropped here as well.
        listener= null;
    }


    private void loadDirectory(String dirPath)
    {
        // A shorter target path means the move goes up, through the root row or "../". For
        // example, from /a/b to /a the lengths are 2 < 4, so the scroll position is restored;
        // moving into a child starts at the top.
        boolean fromSubDir = false;
        if (dirPath.length() < currentPath.length()){
            fromSubDir = true;
        }
        // The scroll offset saved for the target directory is read. Example: in /a/b, tapping
        // "../" loads /a, and the position saved when /a/b was tapped in /a is restored.
        Integer scroll = scrollPositions.get(dirPath);

        // currentPath is updated before listing so that the root comparison and the "../" row
        // below refer to the new folder.
        currentPath = dirPath;

        List<String> item = new ArrayList<String>();
        filePaths = new ArrayList<String>();
        rows= new ArrayList<HashMap<String, Object>>();

        File f = new File(currentPath);
        File[] files = f.listFiles();
        // listFiles returns null when the path is not a listable directory; the list then shows
        // the root instead.
        if (files == null)
        {
            currentPath = rootPath;
            f = new File(currentPath);
            files = f.listFiles();
        }

        pathView.setText(currentPath);

        // In folders-only mode the folder being shown is the selection, so Select is enabled on
        // every load.
        if (foldersOnly)
        {
            selectedFile = f;
            selectButton.setEnabled(true);
        }




        // The root and "../" rows appear only below the root and only when navigation is allowed.
        // Each is added to rows and filePaths together so positions stay aligned; for example, at
        // /a/b with root "/" the first rows are "/" → "/" and "../" → "/a".
        if (!currentPath.equals(rootPath))
        {
            if (allowNavigate) {

                item.add(rootPath);
                addRow(rootPath, R.drawable.folder);
                filePaths.add(rootPath);

                item.add("../");
                addRow("../", R.drawable.folder);
                filePaths.add(f.getParent());
                parentPath = f.getParent();
            }

        }

        // TreeMaps keyed by name sort entries in String order, with uppercase letters before
        // lowercase. Separate maps for folders and files put every folder ahead of every file.
        TreeMap<String, String> dirsMap = new TreeMap<String, String>();
        TreeMap<String, String> dirsPathMap = new TreeMap<String, String>();
        TreeMap<String, String> filesMap = new TreeMap<String, String>();
        TreeMap<String, String> filesPathMap = new TreeMap<String, String>();


        for (File file : files)
        {
            if (file.isDirectory())
            {
                String dirName = file.getName();
                dirsMap.put(dirName, dirName);
                dirsPathMap.put(dirName, file.getPath());

            } else
            {
                if (!foldersOnly)
                {

                    String fileName = file.getName();
                    String fileNameLwr = fileName.toLowerCase();

                    // when a format filter is set, only files with a matching ending are shown
                    if (formatFilter != null){
                        boolean contains = false;
                        for (int i=0;i<formatFilter.length;i++){
                            String format = formatFilter[i].toLowerCase();
                            // The ending comparison ignores case; for example, the filter "mp3"
                            // matches "song.MP3".
                            if (fileNameLwr.endsWith(format)){
                                contains = true;
                                break;
                            }

                        }
                        if (contains){
                            filesMap.put(fileName, fileName);
                            filesPathMap.put(fileName, file.getPath());
                        }
                    }
                    else{
                        filesMap.put(fileName, fileName);
                        filesPathMap.put(fileName, file.getPath());
                    }
                }
            }

        }


        // tailMap("") covers the whole map, since every String is at least "". Labels and paths
        // come from maps with the same keys, so both lists get the same order.
        item.addAll(dirsMap.tailMap("").values());
        item.addAll(filesMap.tailMap("").values());

        filePaths.addAll(dirsPathMap.tailMap("").values());
        filePaths.addAll(filesPathMap.tailMap("").values());

        for (String dirIcon : dirsMap.tailMap("").values()) {

            addRow(dirIcon, R.drawable.folder);

        }
        for (String fileIcon : filesMap.tailMap("").values()) {

            int icon = R.drawable.file;
            // Each matching ending overwrites the icon, so when several endings match, the one
            // iterated last wins, and HashMap iteration order is not defined.
            for(String key : formatIcons.keySet()){
                if (fileIcon.toLowerCase().endsWith(key.toLowerCase())){
                    icon = formatIcons.get(key);
                }

            }

            addRow(fileIcon, icon);

        }

        // Paths are attached to rows by position, which depends on rows and filePaths having been
        // filled in the same order and to the same length above.
        int pos=0;
        for (String path : filePaths) {

            rows.get(pos).put("path", path);
            pos++;

        }


        CustomThumbnailAdapter adapter = new CustomThumbnailAdapter(getActivity(), R.layout.filedirectory_row, rows);
        this.setListAdapter(adapter);

        // setSelection scrolls so the entry tapped before moving down appears again.
        if (scroll != null && fromSubDir){
            getListView().setSelection(scroll);
        }

    }


    /**
     * The row gets no "path" here; loadDirectory adds it after all rows exist.
     */
    private void addRow(String name, int icon) { // add file row

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", name);
        map.put("image", icon);

        rows.add(map);

    }



    /**
     * An inner class, because getView needs the fragment's getActivity() for inflating rows and
     * querying content.
     */
    public class CustomThumbnailAdapter extends ArrayAdapter<HashMap<String, Object>> {

        ArrayList<HashMap<String, Object>> items;

        public CustomThumbnailAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> km) {
            super(context, textViewResourceId, km);

            this.items = km;

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            // A recycled row view is reused, and only its label and icon are overwritten.
            View row = convertView;


            if(row == null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.filedirectory_row, parent, false);
            }


            TextView label = (TextView)row.findViewById(R.id.fdrowtext);
            label.setText((String)items.get(position).get("key"));

            ImageView icon = (ImageView)row.findViewById(R.id.fdrowimage);

            final String uri = (String)items.get(position).get("path");

            // see if is has a thumb
            if ((Integer)items.get(position).get("image") != R.drawable.folder){


                // For non-folder rows, the media store is searched for an audio entry whose DATA
                // column equals the row path. If one is found, its album id leads to the album art
                // path, which replaces the file path as the image source. Otherwise the file
                // itself is loaded, with the row's icon as placeholder and error image.
                ContentResolver contentResolver = getActivity().getContentResolver();

                final Cursor cursor = contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Audio.Media.ALBUM_ID },
                        MediaStore.Audio.Media.DATA + "=?",
                        new String[] { uri },
                        null);

                String uriString = uri;
                // moveToFirst returns false on an empty result, so a path that is not in the media
                // store keeps uriString as the file path.
                if (cursor != null && cursor.moveToFirst()) {

                    long albumId = cursor.getLong(0);

                    Cursor cursorAlbumArt = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id", "album_art"}, "_id=" + albumId, null, null);

                    if (cursorAlbumArt != null && cursorAlbumArt.moveToFirst()) {
                        uriString = cursorAlbumArt.getString(cursorAlbumArt.getColumnIndex("album_art"));
                    }
                    if (cursorAlbumArt != null) {
                        cursorAlbumArt.close();
                    }

                }

                // The first cursor is closed only after the album lookup, because albumId is read
                // from it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // glide
                Glide.with(getContext()).load("file://"+uriString).apply(RequestOptions.placeholderOf((Integer)items.get(position).get("image"))).apply(
                        RequestOptions.errorOf((Integer) items.get(position).get("image"))).into(icon);
            }
            else{
                // default icon
                icon.setImageResource((Integer)items.get(position).get("image"));
            }


            return row;

        }


    }


    @Override
	public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The position indexes filePaths, which has the same order as the adapter's rows,
        // including the root and "../" entries.
        File sel = new File(filePaths.get(position));

        if (sel.isDirectory())
        {
            // Opening a folder turns off the file actions until a file in the new folder is
            // clicked.
            selectButton.setEnabled(false);
            deleteButton.setEnabled(false);
            renameButton.setEnabled(false);

            if(sel.canRead())
            {
                // The position is saved under the folder being left, so coming back up to it
                // scrolls to this entry again.
                scrollPositions.put(currentPath,position);
                String selectedFileString = filePaths.get(position);

                    loadDirectory(selectedFileString);


            }else
            {
                // For an unreadable folder, the list stays where it is and the dialog's button
                // only closes it.
                new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle("[" + sel.getName() + "] "+getText(R.string.cant_read_folder))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		
                	}
                })
                .show();
            }

        }
        else
        {
            selectedFile = sel;
            // Marks the row as checked so the list can show which file is selected.
            l.setItemChecked(position, true);
            selectButton.setEnabled(true);
            deleteButton.setEnabled(true);
            renameButton.setEnabled(true);
        }

    }


    /**
     * Returns the listener that receives the chooser callbacks.
     *
     * @return an OnFragmentInteractionListener or null
     */
    @Nullable
    public OnFragmentInteractionListener getDirectoryChooserListener() {
        // Null before attach if the setter was not used, and again after onDetach.
        return listener;
    }


    /**
     * Sets the listener that receives the chooser callbacks, for hosts that are not
     * the attached Activity.
     *
     * @param listener
     */
    public void setDirectoryChooserListener(@Nullable OnFragmentInteractionListener listener) {
        // onAttach keeps a listener set before attach and does not replace it with the Activity.
        this.listener = listener;
    }

    /**
     * Callbacks to the host: onSelectFile gets the absolute path of selectedFile when Select is
     * pressed, and onFileRename is asked before the fragment renames anything itself.
     */
    public interface OnFragmentInteractionListener {
        /**
         * This method will be invoked when a file is selected.
         *
         * @param absFilePath the absolute path of the file
         */
        void onSelectFile(@NonNull String absFilePath);

        /**
         * Return true when the host has handled the rename; false lets the fragment rename the
         * file within its own folder.
         */
        boolean onFileRename(File file, String newFileName);

        void onCancelChooser();

    }

}
