/*
 * Shows the legal notice in a WebView under a title header with its icon hidden. prepareLayout
 * inflates the layout, sets the title and loads the HTML from getImprintHtml, which fills a CSS
 * template with three theme colors and the imprint body from the application's imprint parser.
 */
package com.misalia.pte.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalia.pte.PSEApplication;

import de.quararo.pte.R;

public class ImprintFragment extends AbstractBaseFragment{

    public static final String NAME = "IMPRINT";
    private LinearLayout mHeader = null;
    public LinearLayout layoutContent = null;
    private WebView textContent;
    private TextView textTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return prepareLayout(inflater, container);
    }

    private View prepareLayout(LayoutInflater inflater, ViewGroup container){
        View layout = inflater.inflate(R.layout.imprint_detail_view, container, false);
        mHeader = (LinearLayout)layout.findViewById(R.id.imprintHeader);
        textTitle = (TextView)mHeader.findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.Legal_notice));
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        // Hides the header icon so only the centered title shows.
        mHeader.findViewById(R.id.title_icon).setVisibility(View.GONE);

        textContent = (WebView)layout.findViewById(R.id.imprintText);
        // The HTML is loaded directly as a string with no base URL, using the text/html type and
        // UTF-8.
        textContent.loadDataWithBaseURL(null,getImprintHtml(),"text/html","utf-8",null);
        textContent.setBackgroundColor(Color.TRANSPARENT);

        layoutContent = (LinearLayout)layout.findViewById(R.id.content_layout);

        getPseActivity().resizeContent();
        return layout;
    }

    /**
     * Template with four %s slots, filled in this order: body text color, h3.blue color, link
     * color, then the body markup.
     */
    private static String IMPRINT_OUTER_HTML =
            "<html>" +
                 "<head>" +
                    "<style media='screen' type='text/css'>" +
                        "body{font-family:arial,Helvetica,sans-serif; font-size:12ipx; color:%s;}" +
                        "h3.blue {color:%s;}" +
                        "a {color:%s; border: none;}" +
                    "</style>" +
                 "</head>" +
                 "<body>%s</body>" +
            "</html>";

    private String getImprintHtml() {
        PSEApplication app = PSEApplication.fromContext(getActivity());
        if (app != null) {
            // Each color is masked with 0xffffff to drop alpha and padded to six hex digits, for
            // example 0xFF000000 becomes "#000000".
            return  String.format(IMPRINT_OUTER_HTML,
                    String.format("#%06x", ContextCompat.getColor(getActivity(), R.color.black) & 0xffffff),
                    String.format("#%06x", ContextCompat.getColor(getActivity(), R.color.merck_purple) & 0xffffff),
                    String.format("#%06x", ContextCompat.getColor(getActivity(), R.color.classication_percentage1) & 0xffffff),
                    app.getImprintParser().getImprint());
        }
        // Returned when no PSEApplication can be found from the activity, so no template is
        // filled.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Terms & Conditions");
    }
}
