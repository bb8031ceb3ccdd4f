/*
 * Shows one glossary entry, with a centred title and a body rendered from HTML. setContent may be
 * called before or after the view exists. It stores the values, and it updates the text views only
 * once onCreateView has created them. onCreateView in turn applies whatever was stored. A click on
 * the body or on the root view asks the hosting activity to show its menu with both flags false.
 */
package com.misalia.pte.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.quararo.pte.R;

public class GlossaryDetailsFragment extends AbstractBaseFragment implements View.OnClickListener
{
    public static final String Name = "GLOSSARY_DETAILS";

    private LinearLayout mHeader = null;

    private TextView textTitle, textContent;

    private String title, text;

    public LinearLayout layoutContent = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.glossary_detail_view, container, false);

        mHeader = (LinearLayout) view.findViewById(R.id.glossarHeader);

        textTitle = (TextView) mHeader.findViewById(R.id.title_content);
        textTitle.setText(title);
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        textContent = (TextView) view.findViewById(R.id.glossarText);
        // A null body is skipped, so the text view keeps the text from its layout.
        if (text != null)
        {
            textContent.setText(Html.fromHtml(text));
        }
        // The body gets its own listener because a clickable text view may take the touch before
        // the root view does.
        textContent.setOnClickListener(this);

        layoutContent = (LinearLayout) view.findViewById(R.id.content_layout);
        
        view.setOnClickListener(this);
        
        getPseActivity().resizeContent();

        return view;

    }

    public void setContent(final String title, final String text)
    {
        this.title = title;
        this.text = text;

        // The views are null until onCreateView runs, and then the stored values are applied there
        // instead.
        if (textTitle != null)
        {
            textTitle.setText(title);
        }

        if (textContent != null)
        {
            textContent.setText(Html.fromHtml(text));
        }
    }

    @Override
    public void onClick(View v) {
        getPseActivity().showMenu(false, false);
    }

}
