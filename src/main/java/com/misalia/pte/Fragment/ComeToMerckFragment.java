/*
 * Builds an informational screen from title, subtitle, body and footer texts supplied by a parser
 * that the application object holds. The layout is a tall header image above scrolling content,
 * with a header bar laid over it. As the user scrolls, the bar fades in while the image fades out,
 * and the bar shrinks from the image's height down to a fixed header height. onResume puts this
 * back to the unscrolled state. A task posted after layout sizes a filler view so that short
 * content still fills the screen.
 */
package com.misalia.pte.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalia.pte.PSEApplication;
import com.misalia.pte.Parser.ComeToMerckParser;
import com.misalia.pte.widget.ImageToActionBarScrollView;

import de.quararo.pte.R;

public class ComeToMerckFragment extends AbstractBaseFragment
{

    public static final String NAME = "COME2MERCK";

    private LinearLayout mHeader;

    private TextView mTextTitle, mSubtitle, mContentText, mFooterTitle, mFooterContent;

    private LinearLayout contentLayout;

    private View contentFiller;

    private int mHeaderHeight;

    private ImageView mHeaderImage;

    private ImageToActionBarScrollView scrollView;

    private ComeToMerckParser parser;

    public LinearLayout layoutContent = null, layoutFooter = null;

    /**
     * Each return to the screen starts with the scroll at the top, the header bar invisible and
     * the image fully opaque, matching what the scroll listener would show for a scroll of zero.
     */
    public void onResume()
    {
        super.onResume();
        
        this.trackScreen("come2merck");

        mHeader.setAlpha(0);
        mHeaderImage.setAlpha(1f);
        scrollView.setScrollY(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is not attached here, since the fragment manager attaches it to the container.
        View result = inflater.inflate(R.layout.come_to_merck_fragment, container, false);

        // The texts come from the parser held by the application, so every call reads the same
        // parsed data.
        parser = PSEApplication.fromContext(getActivity()).getComeToMerckParser();

        mHeader = (LinearLayout) result.findViewById(R.id.come2MerckHeader);
        mHeaderImage = (ImageView) result.findViewById(R.id.HeaderImage);
        mTextTitle = (TextView) mHeader.findViewById(R.id.title_content);
        mTextTitle.setText(parser.getTitle());
        mTextTitle.setGravity(Gravity.CENTER);

        contentLayout = (LinearLayout) result.findViewById(R.id.content);

        mSubtitle = (TextView) contentLayout.findViewById(R.id.come2merck_header);
        mSubtitle.setText(parser.getSubTitle());

        mContentText = (TextView) contentLayout.findViewById(R.id.come2merckText);
        mContentText.setText(parser.getContent());

        mFooterTitle = (TextView) contentLayout.findViewById(R.id.come2merck_footer_title);
        mFooterTitle.setText(parser.getFooterTitle());

        mFooterContent = (TextView) contentLayout.findViewById(R.id.come2merck_footerText);

        // Only the footer body is read as HTML. The other fields are set as plain text. A file
        // without the app's language gives no texts.
        mFooterContent.setText(parser.getFooterContent() == null ? null : Html.fromHtml( parser.getFooterContent()) );

        contentFiller = result.findViewById(R.id.contentFiller);

        // Change alpha of overlays
        mHeader.setAlpha(0);
        mTextTitle.setAlpha(1f);
        // getDimension returns pixels as a float, and the cast truncates it; this height is the
        // smallest the header bar may shrink to.
        mHeaderHeight = (int) getResources().getDimension(R.dimen.header_height);

        scrollView = (ImageToActionBarScrollView) result.findViewById(R.id.scroll_view);
        scrollView.setOnScrollViewListener(new ImageToActionBarScrollView.OnScrollViewListener()
        {
            @Override
            public void onScrollChanged(ImageToActionBarScrollView v, int l, int t, int oldl, int oldt) {
                // Alpha depends only on the current vertical scroll, not on the old values passed
                // in.
                float currentAlpha = getAlphaforActionBar(v.getScrollY());

                // At full opacity the bar is pinned to the fixed header height; otherwise it
                // tracks the still visible part of the image, and it is only resized while that
                // part is at least the header height.
                if (currentAlpha == 1f) {
                    mHeader.getLayoutParams().height = mHeaderHeight;
                    mHeader.requestLayout();
                } else if ((mHeaderImage.getHeight() - v.getScrollY()) >= mHeaderHeight) {
                    // Example: with a 600 px image, a 150 px header and scrollY 225, the bar
                    // becomes 375 px high.
                    mHeader.getLayoutParams().height = mHeaderImage.getHeight() - v.getScrollY();
                    mHeader.requestLayout();
                }

                mHeader.setAlpha(currentAlpha);
                mHeaderImage.setAlpha(1f - currentAlpha);

            }

            // Maps scroll linearly from 0 at the top to 1 once the image has scrolled up to header
            // height. Example: with a 600 px image and a 150 px header, diff is 450, so scrollY
            // 225 gives 0.5 and anything past 450 gives 1.
            private float getAlphaforActionBar(int scrollY) {
                int diff = mHeaderImage.getHeight() - mHeaderHeight;
                if (scrollY > diff)
                    return 1f;
                if (scrollY < 0)
                    return 0f;
                return 1f / diff * scrollY;
            }
        });

        // ContentView should fill the screen
        result.post(new Runnable() {
            // This runs after the layout pass, when contentLayout has a measured height. Example:
            // a 1920 px screen, 1200 px of content and a 150 px header give a 570 px filler.
            public void run() {
                // screen height - content height - header height
                int height = getResources().getDisplayMetrics().heightPixels
                        - contentLayout.getHeight()
                        - mHeaderHeight;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                contentFiller.setLayoutParams(params);
            }
        });

        // These public fields give other code access to the content and footer containers once the
        // view exists.
        layoutContent = (LinearLayout) result.findViewById(R.id.content_layout);
        layoutFooter = (LinearLayout) result.findViewById(R.id.footer_layout);
        
        getPseActivity().resizeContent();

        return result;

    }

}
