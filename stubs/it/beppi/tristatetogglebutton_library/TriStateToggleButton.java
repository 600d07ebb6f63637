// Stand-in for the TriStateToggleButton library (not served here): a view that steps
// off -> mid -> on -> off on each click and calls the listener with the new state.
package it.beppi.tristatetogglebutton_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TriStateToggleButton extends View {
    public enum ToggleStatus {
        off, mid, on
    }

    public interface OnToggleChanged {
        void onToggle(ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ToggleStatus status = ToggleStatus.off;
    private OnToggleChanged listener;

    public TriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            status = ToggleStatus.values()[(status.ordinal() + 1) % 3];
            invalidate();
            if (listener != null) {
                listener.onToggle(status, status == ToggleStatus.on, status.ordinal());
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colours are fixed here and the custom XML attributes in attrs are never read,
        // whereas the library takes its colours and start state from them.
        int[] colors = {Color.GRAY, Color.rgb(255, 152, 0), Color.rgb(46, 125, 50)};
        paint.setColor(colors[status.ordinal()]);
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        float x = radius + (getWidth() - 2 * radius) * status.ordinal() / 2f;
        canvas.drawCircle(x, radius, radius * 0.8f, paint);
    }
}
