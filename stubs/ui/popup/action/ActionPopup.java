// Stand-in for the action popup library (not served here): a popup list of the items' titles
// under the anchor view; a click calls the listener with that item and closes the popup.
package ui.popup.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionPopup {
    public interface OnItemClickListener {
        void onItemClick(PopupItem item);
    }

    private final Context context;
    private final List<PopupItem> items = new ArrayList<>();
    private int popupColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private boolean dividerEnabled;
    private OnItemClickListener listener;
    private PopupWindow window;

    public ActionPopup(Context context, int style) {
        this.context = context;
    }

    public void setPopupColor(int color) {
        popupColor = color;
    }

    public void setPopupColorRes(int colorRes) {
        popupColor = ContextCompat.getColor(context, colorRes);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorRes(int colorRes) {
        textColor = ContextCompat.getColor(context, colorRes);
    }

    public void setDividerColorRes(int colorRes) {
        dividerColor = ContextCompat.getColor(context, colorRes);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
    }

    public void addItems(PopupItem... items) {
        this.items.addAll(Arrays.asList(items));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(popupColor);
        window = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        for (PopupItem item : items) {
            if (dividerEnabled && list.getChildCount() > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(dividerColor);
                list.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(textColor);
            row.setPadding(40, 24, 40, 24);
            row.setOnClickListener(v -> {
                window.dismiss();
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            list.addView(row);
        }
        window.setBackgroundDrawable(new ColorDrawable(popupColor));
        window.showAsDropDown(anchor);
    }
}
