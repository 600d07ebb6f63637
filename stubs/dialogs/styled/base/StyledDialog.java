// Stand-in for the styled dialog library (not served here): the common part of its dialogs, an
// AlertDialog whose header shows the top title on the top colour, the icon, the title and the
// message (links in it can be tapped).
package dialogs.styled.base;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

@SuppressWarnings("unchecked")
public abstract class StyledDialog<T extends StyledDialog<T>> {
    protected final Context context;
    protected final AlertDialog.Builder builder;
    protected AlertDialog dialog;
    private int topColor = Color.DKGRAY;
    private int topTitleColor = Color.WHITE;
    private int iconRes;
    private CharSequence topTitle;
    private CharSequence title;
    private CharSequence message;

    protected StyledDialog(Context context, int theme) {
        this.context = context;
        builder = theme == 0 ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, theme);
    }

    public T setTopColorRes(int colorRes) {
        topColor = ContextCompat.getColor(context, colorRes);
        return (T) this;
    }

    public T setTopTitleColor(int color) {
        topTitleColor = color;
        return (T) this;
    }

    public T setTopTitle(int textRes) {
        return setTopTitle(context.getString(textRes));
    }

    public T setTopTitle(CharSequence text) {
        topTitle = text;
        return (T) this;
    }

    public T setIcon(int drawableRes) {
        iconRes = drawableRes;
        return (T) this;
    }

    public T setTitle(int textRes) {
        return setTitle(context.getString(textRes));
    }

    public T setTitle(CharSequence text) {
        title = text;
        return (T) this;
    }

    public T setMessageRes(int textRes) {
        return setMessage(context.getText(textRes));
    }

    public T setMessage(CharSequence text) {
        message = text;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return (T) this;
    }

    private TextView text(LinearLayout parent, CharSequence value, float size, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(32, 16, 32, 16);
        parent.addView(view);
        return view;
    }

    /** The header above the buttons or items; subclasses may add to it. */
    protected LinearLayout header() {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setBackgroundColor(topColor);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            top.addView(icon);
        }
        if (topTitle != null) {
            text(top, topTitle, 20, topTitleColor);
        }
        header.addView(top);
        if (title != null) {
            text(header, title, 18, Color.BLACK);
        }
        if (message != null) {
            text(header, message, 16, Color.DKGRAY).setMovementMethod(LinkMovementMethod.getInstance());
        }
        return header;
    }

    public AlertDialog show() {
        View header = header();
        builder.setCustomTitle(header);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
