// Stand-in for the file chooser library's list adapter (not served here): the entries of one
// folder, folders first, each with its name and date.
package filechooser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DirAdapter extends ArrayAdapter<File> {
    private final String dateFormat;
    private final int fileIcon;
    private final int folderIcon;

    DirAdapter(Context context, List<File> entries, String dateFormat, int fileIcon, int folderIcon) {
        super(context, android.R.layout.simple_list_item_1, entries);
        this.dateFormat = dateFormat;
        this.fileIcon = fileIcon;
        this.folderIcon = folderIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        File entry = getItem(position);
        String date = new SimpleDateFormat(dateFormat).format(new Date(entry.lastModified()));
        view.setText(entry.getName() + "  " + date);
        view.setCompoundDrawablesWithIntrinsicBounds(entry.isDirectory() ? folderIcon : fileIcon, 0, 0, 0);
        return view;
    }
}
