// Stand-in for a help-tips library's fragment (not identified, so not served): shows one tip at a
// time, its title, text and icon in the given colours, with a "next" button that steps through the
// tips, a "done" button on the last one and a "skip" button; done and skip close it like Back.
package tips;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class TipsFragment extends Fragment {
    private List<TipItem> tips;
    private int page;
    private int titleColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int nextColor = Color.WHITE;
    private int doneColor = Color.WHITE;
    private int skipColor = Color.BLACK;
    private String nextText = "Next";
    private String doneText = "Done";
    private Activity host;

    public static TipsFragment newInstance(TipItem... tips) {
        TipsFragment fragment = new TipsFragment();
        fragment.tips = Arrays.asList(tips);
        return fragment;
    }

    public void setShowMode(ShowMode mode) {
    }

    public void setPageStyle(PageStyle style) {
    }

    public void setNextButtonColor(int color) {
        nextColor = color;
    }

    public void setNextButtonText(String text) {
        nextText = text;
    }

    public void setDoneButtonText(String text) {
        doneText = text;
    }

    public void setDoneButtonColor(int color) {
        doneColor = color;
    }

    public void setSkipButtonColor(int color) {
        skipColor = color;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHost(Activity host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(13, 71, 161));
        root.setPadding(48, 48, 48, 48);
        root.setClickable(true);
        ImageView icon = new ImageView(inflater.getContext());
        TextView title = new TextView(inflater.getContext());
        title.setTextSize(22);
        title.setTextColor(titleColor);
        TextView text = new TextView(inflater.getContext());
        text.setTextColor(textColor);
        Button next = new Button(inflater.getContext());
        Button skip = new Button(inflater.getContext());
        skip.setText("Skip");
        skip.setTextColor(skipColor);
        root.addView(icon);
        root.addView(title);
        root.addView(text);
        root.addView(next);
        root.addView(skip);
        Runnable showPage = () -> {
            TipItem tip = tips.get(page);
            icon.setImageResource(tip.icon);
            title.setText(tip.title);
            text.setText(tip.text);
            boolean last = page == tips.size() - 1;
            next.setText(last ? doneText : nextText);
            next.setTextColor(last ? doneColor : nextColor);
        };
        showPage.run();
        next.setOnClickListener(v -> {
            if (page < tips.size() - 1) {
                page++;
                showPage.run();
            } else {
                host.onBackPressed();
            }
        });
        skip.setOnClickListener(v -> host.onBackPressed());
        return root;
    }
}
