package com.cyledex.utils.filedirectorychooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The chooser on temporary folders, hosted by an activity that takes its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class FileDirectoryFragmentTest {
    public static class Host extends FragmentActivity implements FileDirectoryFragment.OnFragmentInteractionListener {
        final List<String> selected = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(1);
            setContentView(container);
        }

        @Override
        public void onSelectFile(String absFilePath) {
            selected.add(absFilePath);
        }

        @Override
        public boolean onFileRename(File file, String newFileName) {
            return false;
        }

        @Override
        public void onCancelChooser() {
        }
    }

    private File root;
    private Host host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("chooser").toFile();
        new File(root, "music").mkdir();
        new File(root, "Clips").mkdir();
        Files.write(new File(root, "b.txt").toPath(), new byte[]{1});
        Files.write(new File(root, "a.mp4").toPath(), new byte[]{1});
        Files.write(new File(root, "music/song.mp3").toPath(), new byte[]{1});
    }

    private void open(boolean allowEdit, String... formats) {
        Bundle arguments = new Bundle();
        arguments.putString(FileDirectoryFragment.ARG_ROOT_PATH, root.getPath());
        arguments.putBoolean(FileDirectoryFragment.ARG_ALLOW_NAVIGATE, true);
        arguments.putBoolean(FileDirectoryFragment.ARG_ALLOW_EDIT, allowEdit);
        if (formats.length > 0) {
            arguments.putStringArray(FileDirectoryFragment.ARG_FORMAT_FILTER, formats);
        }
        FileDirectoryFragment chooser = new FileDirectoryFragment();
        chooser.setArguments(arguments);
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(1, chooser).commitNow();
        list = host.findViewById(android.R.id.list);
    }

    private List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.fdrowtext)).getText().toString());
        }
        return names;
    }

    private void tap(String name) {
        int position = rows().indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesFoldersFirstThenFilesAndGoesBackUp() {
        open(false);
        assertEquals(List.of("Clips", "music", "a.mp4", "b.txt"), rows());
        tap("music");
        assertEquals(List.of(root.getPath(), "../", "song.mp3"), rows());
        assertEquals(new File(root, "music").getPath(), ((TextView) host.findViewById(R.id.path)).getText().toString());
        tap("../");
        assertEquals(List.of("Clips", "music", "a.mp4", "b.txt"), rows());
    }

    @Test
    public void selectHandsTheTappedFileToTheHostAndTheFilterHidesOthers() {
        open(false, ".mp4");
        assertEquals(List.of("Clips", "music", "a.mp4"), rows());
        assertFalse(host.findViewById(R.id.fdButtonSelect).isEnabled());
        tap("a.mp4");
        click(R.id.fdButtonSelect);
        assertEquals(List.of(new File(root, "a.mp4").getPath()), host.selected);
    }

    @Test
    public void deleteAsksFirstAndRenameTakesTheNewName() {
        open(true);
        tap("b.txt");
        click(R.id.fdButtonDelete);
        answer((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(root, "b.txt").exists());
        click(R.id.fdButtonDelete);
        answer((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root, "b.txt").exists());
        assertEquals(List.of("Clips", "music", "a.mp4"), rows());

        tap("a.mp4");
        click(R.id.fdButtonRename);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.inputDialogText);
        assertEquals("a.mp4", input.getText().toString());
        input.setText("clip.mp4");
        answer(rename, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "clip.mp4").exists());
        assertEquals(List.of("Clips", "music", "clip.mp4"), rows());
    }
}
