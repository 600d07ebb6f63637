// Stand-in for a file chooser dialog library (not served here): lists the start folder's entries,
// folders and the files whose names end in one of the given suffixes; a folder opens, a file calls
// the chosen listener with its path and File.
package filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File file);
    }

    public interface AdapterSetter {
        void apply(DirAdapter adapter);
    }

    private final Context context;
    private File folder;
    private String dateFormat = "yyyy/MM/dd HH:mm";
    private boolean dirOnly;
    private boolean allowHidden;
    private List<String> suffixes = new ArrayList<>();
    private int titleRes;
    private int cancelRes;
    private int fileIcon;
    private int folderIcon;
    private AdapterSetter adapterSetter;
    private Result result;
    private AlertDialog dialog;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    /**
     * The flag is ignored, so no current path is shown, unlike the library, where
     * displayPath(true) shows the path of the open folder.
     */
    public ChooserDialog displayPath(boolean display) {
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        folder = path == null ? null : new File(path);
        return this;
    }

    public ChooserDialog withDateFormat(String format) {
        dateFormat = format;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = Arrays.asList(suffixes);
        return this;
    }

    public ChooserDialog withStringResources(int titleRes, int chooseRes, int cancelRes) {
        this.titleRes = titleRes;
        this.cancelRes = cancelRes;
        return this;
    }

    /**
     * resolveMime is ignored and only the two given icons are used, whereas the library picks a
     * file's icon from its MIME type when this is true.
     */
    public ChooserDialog withFileIcons(boolean resolveMime, int fileIcon, int folderIcon) {
        this.fileIcon = fileIcon;
        this.folderIcon = folderIcon;
        return this;
    }

    public ChooserDialog withAdapterSetter(AdapterSetter setter) {
        adapterSetter = setter;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    /**
     * No ".." entry is listed, so the dialog gives no way back to the parent folder, unlike the
     * library, which lists one above the entries.
     */
    private List<File> entries() {
        List<File> entries = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return entries;
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            boolean visible = allowHidden || !file.isHidden();
            boolean wanted = file.isDirectory() || (!dirOnly && suffixes.stream().anyMatch(s -> file.getName().toLowerCase().endsWith("." + s.toLowerCase())));
            if (visible && wanted) {
                entries.add(file);
            }
        }
        return entries;
    }

    public ChooserDialog build() {
        if (folder == null || !folder.isDirectory()) {
            folder = Environment.getExternalStorageDirectory();
        }
        DirAdapter adapter = new DirAdapter(context, entries(), dateFormat, fileIcon, folderIcon);
        if (adapterSetter != null) {
            adapterSetter.apply(adapter);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes == 0 ? folder.getName() : context.getString(titleRes))
                .setAdapter(adapter, (d, which) -> {
                    File picked = adapter.getItem(which);
                    if (picked.isDirectory()) {
                        folder = picked;
                        build().show();
                    } else if (result != null) {
                        result.onChoosePath(picked.getAbsolutePath(), picked);
                    }
                })
                .setNegativeButton(cancelRes == 0 ? android.R.string.cancel : cancelRes, null)
                .create();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
        return this;
    }
}
