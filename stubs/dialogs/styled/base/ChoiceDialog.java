// Stand-in for the styled dialog library's choice dialog (not served here): the styled header
// above a list of items; a tap calls the listener with the item and closes the dialog.
package dialogs.styled.base;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ChoiceDialog extends StyledDialog<ChoiceDialog> {
    public interface OnItemSelectedListener<I> {
        void onItemSelected(int position, I item);
    }

    public ChoiceDialog(Context context) {
        super(context, 0);
    }

    public <I> ChoiceDialog setItems(ArrayAdapter<I> adapter, OnItemSelectedListener<I> listener) {
        builder.setAdapter(adapter, (d, which) -> listener.onItemSelected(which, adapter.getItem(which)));
        return this;
    }
}
