/*
 * Builds four filter spinners for the periodic table: element properties, chemical classification,
 * group 1 to 18 and abundance ranges. Each spinner has index 0 as the 'all' entry and a colour
 * swatch beside it. Every selection goes through onItemSelected, which resets the spinners that
 * may not be combined with it and updates the legend on the table view. It then recolours the
 * swatches and passes all four positions to the table view's filters. Properties can combine with
 * group or classification; group and classification exclude each other, and an abundance range
 * excludes the other three. clearProperties returns every spinner to index 0 and is called by pop
 * and by the right title icon.
 */
package com.misalia.pte.Fragment.Menu;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.misalia.pte.MainPSEActivity;

import de.quararo.pte.R;

public class ClassificationMenuFragment extends MenuBaseFragment implements
		AdapterView.OnItemSelectedListener {

	public final static String NAME = "CLASSIFICATION";

	private ViewGroup view = null;

	/**
	 * Colour swatch views beside the spinners. All four are recomputed after every selection.
	 */
	private View propertiesImage = null;
	private Spinner propertiesSpinner = null;
	private View classificationImage = null;
	private Spinner classificationSpinner = null;
	private View groupImage = null;
	private Spinner groupSpinner = null;
	private View totalImage = null;
	private Spinner totalSpinner = null;

	/**
	 * Each adapter is built over the item array of the same spinner, so a spinner position indexes
	 * that array and its parallel colour array.
	 */
	private ArrayAdapter<String> adapterProperties = null;
	private ArrayAdapter<String> adapterClassification = null;
	private ArrayAdapter<String> adapterGroup = null;
	private ArrayAdapter<CharSequence> adapterWeight = null;

	private String[] propertiesItems = null;
	private String[] classificationItems = null;
	private String[] groupItems = null;
	private CharSequence[] totalWeightItems = null;

	private int[] classificationImageResources = null;
	private int[] totalWeightImageResources = null;

	/**
	 * Item arrays and colour arrays are indexed by spinner position and must stay parallel.
	 * classificationItems and classificationImageResources both have 11 entries, and
	 * totalWeightItems and totalWeightImageResources both have 8. Both colour arrays hold
	 * R.color.grey at index 0.
	 */
	public ClassificationMenuFragment(MainPSEActivity pseActivity) {
		super(pseActivity);

		String[] items = { pseActivity.getString(R.string.Classification_all),
				pseActivity.getString(R.string.Solidelements),
				pseActivity.getString(R.string.FluidElements),
				pseActivity.getString(R.string.GaseousElements),
				pseActivity.getString(R.string.NaturalElements),
				pseActivity.getString(R.string.SyntheticElements),
				pseActivity.getString(R.string.RadioactiveElements),
				pseActivity.getString(R.string.AnisotopicElements),
				pseActivity.getString(R.string.IsotopicElements),
				pseActivity.getString(R.string.LifeProcessElements),
				pseActivity.getString(R.string.PureElements),
				pseActivity.getString(R.string.FerromagneticElements),
				pseActivity.getString(R.string.Metals),
				pseActivity.getString(R.string.LightMetals),
				pseActivity.getString(R.string.HeavyMetals),
				pseActivity.getString(R.string.NobleMetals), };

		propertiesItems = items;

		String[] classItems = {
				pseActivity.getString(R.string.Classification_all),
				pseActivity.getString(R.string.Nonmetals),
				pseActivity.getString(R.string.Inert_gases),
				pseActivity.getString(R.string.Alkali_metals),
				pseActivity.getString(R.string.Alkaline_earth_metals),
				pseActivity.getString(R.string.Semimetallics),
				pseActivity.getString(R.string.Halogens),
				pseActivity.getString(R.string.Other_metals),
				pseActivity.getString(R.string.Transition_metals),
				pseActivity.getString(R.string.Lanthanides),
				pseActivity.getString(R.string.Actinides) };

		classificationItems = classItems;

		int classificationIR[] = {
				R.color.grey, R.color.classication_nonmetals,
				R.color.classication_inert_gas,
				R.color.classication_alkali_metals,
				R.color.classication_alkaline_earth_metals,
				R.color.classication_semimetallics,
				R.color.classication_halogens,
				R.color.classication_other_metals,
				R.color.classication_transition_metals,
				R.color.classication_lanthanides,
				R.color.classication_actinides };

		classificationImageResources = classificationIR;

		// 19 entries, so that a position equals its group number. Index 0 is the 'all' text, and
		// index 5, for example, reads the Group string, a space and 5.
		groupItems = new String[19];
		groupItems[0] = pseActivity.getString(R.string.Classification_all);
		for (int i = 1; i <= 18; i++) {
			groupItems[i] = pseActivity.getString(R.string.Group) + " " + i;
		}

		// CharSequence rather than String, so that the last three ranges can carry superscript
		// exponents built by Html.fromHtml.
		totalWeightItems = new CharSequence[] {
				pseActivity.getString(R.string.Classification_all), "> 1 %",
				"> 0.01 - 1 %", "> 0.001 - 0.01 %", "> 0.0001 - 0.001 %",
				Html.fromHtml("> 10<sup><small>-6</small></sup>  - 10<sup><small>-4</small></sup> %"),
				Html.fromHtml("> 10<sup><small>-10</small></sup> - 10<sup><small>-6</small></sup> %"),
				Html.fromHtml("> 10<sup><small>-25</small></sup> - 10<sup><small>-10</small></sup> %") };

		int totalWeightIR[] = {
				R.color.grey,
				R.color.classication_percentage1,
				R.color.classication_percentage2,
				R.color.classication_percentage3,
				R.color.classication_percentage4,
				R.color.classication_percentage5,
				R.color.classication_percentage6,
				R.color.classication_percentage7 };

		totalWeightImageResources = totalWeightIR;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		// The right title icon set here is what onClick treats as the clear button.
		setTitleIconRight(R.drawable.ic_nav_delete);

		ViewGroup classificationLayout = (ViewGroup) inflater.inflate(
				R.layout.classificationviewcontroller, view, false);

		propertiesImage = classificationLayout.findViewById(R.id.propertiesImage);
		propertiesSpinner = (Spinner) classificationLayout
				.findViewById(R.id.propertiesSpinner);
		adapterProperties = new ArrayAdapter<String>(getActivity(),
				R.drawable.spinner_default, propertiesItems);
		adapterProperties
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		propertiesSpinner.setAdapter(adapterProperties);
		propertiesSpinner.setOnItemSelectedListener(this);

		classificationImage = classificationLayout
				.findViewById(R.id.classificationImage);
		classificationSpinner = (Spinner) classificationLayout
				.findViewById(R.id.classificationSpinner);
		adapterClassification = new ArrayAdapter<String>(getActivity(),
				R.drawable.spinner_default, classificationItems);
		adapterClassification
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		classificationSpinner.setAdapter(adapterClassification);
		classificationSpinner.setOnItemSelectedListener(this);

		groupImage = classificationLayout.findViewById(R.id.groupImage);
		groupSpinner = (Spinner) classificationLayout.findViewById(R.id.groupSpinner);
		adapterGroup = new ArrayAdapter<String>(getActivity(),
				R.drawable.spinner_default, groupItems);
		adapterGroup.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(adapterGroup);
		groupSpinner.setOnItemSelectedListener(this);

		totalImage = classificationLayout.findViewById(R.id.totalWeightImage);
		totalSpinner = (Spinner) classificationLayout.findViewById(R.id.totalWeightSpinner);
		adapterWeight = new ArrayAdapter<CharSequence>(getActivity(),
				R.drawable.spinner_default, totalWeightItems);
		adapterWeight.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		totalSpinner.setAdapter(adapterWeight);
		totalSpinner.setOnItemSelectedListener(this);

		// Weight 1 with MATCH_PARENT lets the spinner layout fill the space left in the
		// superclass's view.
		view.addView(classificationLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		return view;
	}

	/**
	 * Dispatches on the id of the spinner that changed. Each branch resets the conflicting
	 * spinners to position 0, with their listener detached during that call, and hides their
	 * legend entries. It then shows its own legend entry with the selected text and colour, or
	 * hides that entry when its own position is 0.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		// A property keeps group and classification as they are and only clears the abundance
		// range and its legend entry.
		case R.id.propertiesSpinner:
			totalSpinner.setOnItemSelectedListener(null);
			totalSpinner.setSelection(0, true);
			totalSpinner.setOnItemSelectedListener(this);

			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_percentage);

			if (propertiesSpinner.getSelectedItemPosition() > 0) {
				getPseViewFragment()
						.showLegendClassificationItem("legend_classification_properties",
								propertiesItems[propertiesSpinner
										.getSelectedItemPosition()],
								R.color.classication_properties);
			} else
				getPseViewFragment().hideLegendClassificationItem(
						R.id.legend_classification_properties);
			break;

		// Group and classification exclude each other, so choosing a group clears the
		// classification and the abundance range.
		case R.id.groupSpinner:
			classificationSpinner.setOnItemSelectedListener(null);
			classificationSpinner.setSelection(0, true);
			classificationSpinner.setOnItemSelectedListener(this);

			totalSpinner.setOnItemSelectedListener(null);
			totalSpinner.setSelection(0, true);
			totalSpinner.setOnItemSelectedListener(this);

			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_classification);
			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_percentage);

			if (groupSpinner.getSelectedItemPosition() > 0) {
				getPseViewFragment()
						.showLegendClassificationItem("legend_classification_group",
								groupItems[groupSpinner.getSelectedItemPosition()],
								R.color.classication_group);
			} else
				getPseViewFragment().hideLegendClassificationItem(
						R.id.legend_classification_group);
			break;

		// Example: picking position 3 (Alkali_metals) resets group and abundance to 0 and hides
		// their legend entries. It then shows the Alkali_metals text with
		// classication_alkali_metals, which is index 3 of the colour array.
		case R.id.classificationSpinner:
			groupSpinner.setOnItemSelectedListener(null);
			groupSpinner.setSelection(0, true);
			groupSpinner.setOnItemSelectedListener(this);

			totalSpinner.setOnItemSelectedListener(null);
			totalSpinner.setSelection(0, true);
			totalSpinner.setOnItemSelectedListener(this);
			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_group);
			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_percentage);

			if (classificationSpinner.getSelectedItemPosition() > 0) {
				getPseViewFragment()
						.showLegendClassificationItem("legend_classification_classification",
								classificationItems[classificationSpinner
										.getSelectedItemPosition()],
								classificationImageResources[classificationSpinner
										.getSelectedItemPosition()]);
			} else
				getPseViewFragment().hideLegendClassificationItem(
						R.id.legend_classification_classification);
			break;

		// An abundance range clears all three other spinners and their legend entries.
		case R.id.totalWeightSpinner:
			propertiesSpinner.setOnItemSelectedListener(null);
			propertiesSpinner.setSelection(0, true);
			propertiesSpinner.setOnItemSelectedListener(this);

			groupSpinner.setOnItemSelectedListener(null);
			groupSpinner.setSelection(0, true);
			groupSpinner.setOnItemSelectedListener(this);

			classificationSpinner.setOnItemSelectedListener(null);
			classificationSpinner.setSelection(0, true);
			classificationSpinner.setOnItemSelectedListener(this);

			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_properties);
			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_group);
			getPseViewFragment().hideLegendClassificationItem(
					R.id.legend_classification_classification);

			if (totalSpinner.getSelectedItemPosition() > 0) {
				// Replaces the field with plain strings, with "---" at index 0 and the markup kept
				// as raw text, and takes the legend text from this new array. The adapter still
				// holds the array it was built with, so the spinner's own entries do not change.
				totalWeightItems = new CharSequence[] {"---",
						"> 1 %", "> 0.01 - 1 %", "> 0.001 - 0.01 %",
						"> 0.0001 - 0.001 %",
						"> 10<sup><small>-6</small></sup>  - 10<sup><small>-4</small></sup> %",
						"> 10<sup><small>-10</small></sup> - 10<sup><small>-6</small></sup> %",
						"> 10<sup><small>-25</small></sup> - 10<sup><small>-10</small></sup> %" };
				getPseViewFragment()
						.showLegendClassificationItem("legend_classification_percentage",
								totalWeightItems[totalSpinner
										.getSelectedItemPosition()].toString(),
								totalWeightImageResources[totalSpinner
										.getSelectedItemPosition()]);
			} else
				getPseViewFragment().hideLegendClassificationItem(
						R.id.legend_classification_percentage);
		}

		// Every swatch is recomputed, not only the changed one, because the branch above may have
		// reset others. Position 0 shows the total_weight_image_classification drawable; any other
		// position shows a solid colour.
		if (propertiesSpinner.getSelectedItemPosition() == 0) {
			propertiesImage
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.total_weight_image_classification));
		} else {
			propertiesImage.setBackgroundColor(getResources().getColor(
					R.color.classication_properties));
		}

		if (classificationSpinner.getSelectedItemPosition() == 0) {
			classificationImage.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.total_weight_image_classification));
		} else {
			// For the example above, this picks classificationImageResources[3].
			classificationImage
					.setBackgroundColor(getResources()
							.getColor(
									classificationImageResources[classificationSpinner
											.getSelectedItemPosition()]));
		}

		if (groupSpinner.getSelectedItemPosition() == 0) {
			groupImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.total_weight_image_classification));
		} else {
			groupImage.setBackgroundColor(getResources().getColor(
					R.color.classication_group));
		}

		if (totalSpinner.getSelectedItemPosition() == 0) {
			totalImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.total_weight_image_classification));
		} else {
			totalImage
					.setBackgroundColor(getResources()
							.getColor(
									totalWeightImageResources[totalSpinner
											.getSelectedItemPosition()]));
		}

		// Runs after the spinners are consistent and passes all four positions, where 0 is the
		// 'all' entry. Continuing the example, the filters get the current property, class 3,
		// group 0 and mass range 0.
		getPseActivity().getPseViewFragment().setPseElementPropertyFilter(
				propertiesSpinner.getSelectedItemPosition());
		getPseActivity().getPseViewFragment().setPseElementClassFilter(
				classificationSpinner.getSelectedItemPosition());
		getPseActivity().getPseViewFragment().setPseElementGroupFilter(
				groupSpinner.getSelectedItemPosition());
		getPseActivity().getPseViewFragment().setPseElementMassRangeFilter(
				totalSpinner.getSelectedItemPosition());
	}

	/**
	 * No handling is needed; the filters keep their last values.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Unlike the branches of onItemSelected, the listeners stay attached during these resets. The
	 * swatches are then given solid colours rather than the drawable onItemSelected uses for
	 * position 0. At position 0 each swatch turns grey, since both colour arrays hold R.color.grey
	 * at index 0.
	 */
	public void clearProperties() {

		propertiesSpinner.setSelection(0, true);
		groupSpinner.setSelection(0, true);
		classificationSpinner.setSelection(0, true);
		totalSpinner.setSelection(0, true);

		propertiesImage
				.setBackgroundColor((propertiesSpinner
						.getSelectedItemPosition() == 0) ? getResources().getColor(R.color.grey) : getResources().getColor(R.color.classication_properties));

		classificationImage.setBackgroundColor(getResources().getColor(
				classificationImageResources[classificationSpinner
						.getSelectedItemPosition()]));

		groupImage.setBackgroundColor((groupSpinner.getSelectedItemPosition() == 0) ? getResources().getColor(R.color.grey) :
				getResources().getColor(R.color.classication_group));

		totalImage.setBackgroundColor(getResources().getColor(
				totalWeightImageResources[totalSpinner
						.getSelectedItemPosition()]));

	}

	/**
	 * Resets every spinner and swatch to index 0 after the superclass has handled the pop.
	 */
	@Override
	public void pop() {
		super.pop();
		
		clearProperties();
	}
	
	/**
	 * The right title icon clears the spinners before the base class handles the click; any other
	 * id goes straight to the base class.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_icon_right) {
			clearProperties(); // clear properties
		}

		super.onClick(v);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		trackScreen("Classifications");
	}
}
