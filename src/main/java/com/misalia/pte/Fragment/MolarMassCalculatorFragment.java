/*
 * Lets the user type a chemical formula, parses it, and shows its total molar mass plus each
 * element's share of that mass in a list. The calc button, the keyboard's editor action and the
 * Enter key-up all run onAnalyseFormular, which refills resultArray. That same list backs
 * MolarMassAdapter, so clearing or refilling it and then calling notifyDataSetChanged is how the
 * rows update. The field molarMassSum is written by the analysis before that notify and read by
 * the adapter for each row's percentage. The clear icon empties the field and hides every result
 * view.
 */
package com.misalia.pte.Fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.FormulaElementInfo;
import com.misalia.pte.Parser.ChemicalFormulaParser;

import de.quararo.pte.R;

import java.util.ArrayList;

public class MolarMassCalculatorFragment extends AbstractBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener
{
    private EditText inputField = null;
	/**
	 * Same list instance handed to the adapter in onCreateView; it is changed in place, never
	 * replaced, so the adapter keeps seeing its contents.
	 */
	private ArrayList<FormulaElementInfo> resultArray = null;
	
	private ImageView clearSearch = null;
	private TextView outputLabel = null;
	private TextView navigationBarTitle = null;
	private LinearLayout result = null;
	private TextView resultLabel = null;
	private LinearLayout resultView = null;

	private MolarMassAdapter adapter = null;
	/**
	 * Total of the last successful parse; the adapter divides by it, so it has to be computed
	 * before notifyDataSetChanged is called.
	 */
	private double molarMassSum;

    public LinearLayout layoutContent = null;
	
	private ListView tableView = null;

    private final MainPSEActivity mContext;

    public static final String NAME = "MOLAR_MASS_CALCULATOR";

    public MolarMassCalculatorFragment(final MainPSEActivity context) {

        mContext = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View molarMassView = inflater.inflate(R.layout.molarmasscalculatorviewcontroller, container, false);
        layoutContent = (LinearLayout) molarMassView.findViewById(R.id.content_layout);
        navigationBarTitle = (TextView)molarMassView.findViewById(R.id.title_content);

        result = (LinearLayout)molarMassView.findViewById(R.id.result);
        clearSearch = (ImageView)molarMassView.findViewById(R.id.calculator_icon_clear);
        clearSearch.setColorFilter(getResources().getColor(R.color.grey_light));
        outputLabel = (TextView)molarMassView.findViewById(R.id.outputTextView);
        tableView = (ListView)molarMassView.findViewById(R.id.listView);
        tableView.setClickable(false);
        tableView.setScrollContainer(false);
        tableView.setFocusable(false);
        resultLabel = (TextView)molarMassView.findViewById(R.id.resultTextView);
        inputField = (EditText)molarMassView.findViewById(R.id.formulaEditText);
        inputField.setOnEditorActionListener(this);
        inputField.setOnKeyListener(this);
        // Shows the clear icon only while the field holds text, so clearing the field hides the
        // icon again.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clearSearch.setVisibility(View.GONE);
                else
                    clearSearch.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}


        });

        // Result label, element list and its heading all stay hidden until a formula has been
        // analysed.
        result.setVisibility(View.GONE);
        tableView.setVisibility(View.GONE);
        outputLabel.setVisibility(View.GONE);

        ImageView imageView = (ImageView)molarMassView.findViewById(R.id.calcButton);
        imageView.setOnClickListener(this);

        clearSearch.setOnClickListener(this);

        navigationBarTitle.setText(R.string.MolarMassCalculator);
        outputLabel.setText(R.string.ElementalComposition);

        resultArray = new ArrayList();
        adapter = new MolarMassAdapter(mContext, resultArray);
        tableView.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                super.onChanged();
            }
        });

        getPseActivity().resizeContent();
        return molarMassView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calculator_icon_clear:
                clearSearch();
                break;

            case R.id.calcButton:
                onAnalyseFormular();
                break;
        }
    }

    private void clearSearch() {
        inputField.setText("");

        result.setVisibility(View.GONE);
        tableView.setVisibility(View.GONE);
        outputLabel.setVisibility(View.GONE);
    }

    private void onAnalyseFormular()
    {
        // Closes the soft keyboard whichever of the button, editor action or Enter key started the
        // analysis.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

        // Emptying the list first means an error or empty input leaves no rows after the notify
        // further down.
        resultArray.clear();
        boolean errorOccured = false;
        if (inputField.getText().length() > 0)
        {
            ChemicalFormulaParser parser = new ChemicalFormulaParser(mContext);
            if (!parser.parseFormula(inputField.getText().toString()))
            {
                String errorString;
                outputLabel.setVisibility(View.GONE);
                // With a reported position, the text is the error message, then the formula split
                // into three HTML-encoded pieces with only the offending character coloured. For
                // example, formula "H2Xo" with error position 2 gives "H2", a coloured "X", then
                // "o". A negative position shows the message alone.
                if (parser.getErrorPos() < 0)
                {
                    errorString = parser.getError();
                }
                else
                {
                    errorString = parser.getError() + "\n" + TextUtils.htmlEncode(parser.getFormula().substring(0, parser.getErrorPos()));
                }
                if (parser.getErrorPos() >= 0)
                {
                    errorString = errorString + "<font color='" + getResources().getColor(R.color.assertive) + "'>" +
                                  TextUtils.htmlEncode(parser.getFormula().substring(parser.getErrorPos(), parser.getErrorPos() + 1)) + "</font>";
                    errorString = errorString + TextUtils.htmlEncode(parser.getFormula().substring(parser.getErrorPos() + 1));
                }
                resultLabel.setText(Html.fromHtml(errorString));
                errorOccured = true;
            }
            else
            {
                resultArray.addAll(parser.getElementInfo());
                // Reset so repeated analyses do not accumulate. Each element adds its relative
                // atomic mass times its count, e.g. H2O gives 2 × 1.008 + 15.999 = 18.015, shown
                // as "18.015 g/mol" in the default locale's number format.
                molarMassSum = 0;
                for (FormulaElementInfo info : resultArray)
                {
                    molarMassSum += (info.getElement().relativeAtomicMass * info.getCount());
                }

                resultLabel.setText(String.format("%.3f g/mol", molarMassSum));
            }
        }
        adapter.notifyDataSetChanged();

        // Three outcomes: valid non-empty input shows the total, the list and its heading; a parse
        // error shows only the result label carrying the error; empty input hides everything.
        if (inputField.getText().length() > 0 && !errorOccured)
        {
            result.setVisibility(View.VISIBLE);
            tableView.setVisibility(View.VISIBLE);
            outputLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            if (inputField.getText().length() > 0)
                result.setVisibility(View.VISIBLE);
            else
                result.setVisibility(View.GONE);
            tableView.setVisibility(View.GONE);
            outputLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the list's height to the sum of its rows plus dividers. Each row is built through the
     * adapter and measured with unconstrained specs (0, 0). For 3 rows of 40 px and a 1 px divider
     * the height becomes 120 + 2 = 122. Returns unchanged when there is no adapter.
     */
    public void justifyListViewHeightBasedOnChildren (ListView listView) {

        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Any editor action from the input field runs the analysis and is consumed; actions from
        // other views return false for default handling.
        if (v.getId() == inputField.getId())
          onAnalyseFormular();
        else
          return false;
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the key-up of Enter triggers analysis, so one press runs it once; key-down and
        // other keys return false and pass through.
        if (v.getId() == inputField.getId() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
          onAnalyseFormular();
        else
          return false;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Molar mass calc");
    }

    /**
     * Builds one row per parsed element with its name, its symbol in parentheses and its
     * percentage of molarMassSum.
     */
    private class MolarMassAdapter extends ArrayAdapter<FormulaElementInfo>
	{
	    private LayoutInflater mInflater = null;
		private int mResourceId = -1;
		
		public MolarMassAdapter(final Context context, final ArrayList<FormulaElementInfo> objects)
		{
			super(context, R.layout.molarmassviewcell, objects);
			
			mInflater = LayoutInflater.from(context);
			mResourceId = R.layout.molarmassviewcell;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			FormulaElementInfo element = getItem(position);

			// Rows are recycled: a fresh row is inflated and its label lookups cached in a
			// ViewHolder tag, while a reused row just takes the cached holder.
			if (convertView == null)
	    	{
				convertView = mInflater.inflate(mResourceId, null);

		        holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.nameLabel);
				holder.symbol = (TextView)convertView.findViewById(R.id.symbolLabel);
				holder.molarMass = (TextView)convertView.findViewById(R.id.molarMassLabel);

				convertView.setTag(holder);
	        } 
			else
	        {
				holder = (ViewHolder) convertView.getTag();
	        }
			
			try
			{
			    holder.name.setText(element.getElement().designation);
			    holder.symbol.setText("(" + element.getSymbol() + ")");
			    // Element mass times count over the total, times 100; for hydrogen in H2O that is
			    // 2.016 / 18.015 × 100, shown as "11.19%".
			    double percentage = (element.getElement().relativeAtomicMass * element.getCount()) / molarMassSum * 100;
			    holder.molarMass.setText(String.format("%.2f%%", percentage));
			}
	        catch (Exception ex)
			{
				Log.v("MolarMassAdapter", "getView: " + ex.toString());
			}
			
			return convertView;
		}
		
		private class ViewHolder
		{
		    public TextView name;
		    public TextView symbol;
		    public TextView molarMass;
		}
	}	
}
