/*
 * Holds one product entry: the constructor splits the text at "<br/>" into header and description,
 * replaces superscript span markup with Unicode superscripts, and builds the URL by appending the
 * product number to the given path; the getters return these fixed values.
 */
package com.misalia.pte.Model;

public class ProductItem {
	private String header;
	private String description;
	private String number;
	private String url;

	public ProductItem(String text, String productNumber, String urlPath) {
		// Only the first two parts are used: "A<br/>B<br/>C" gives header "A" and description "B",
		// while text without the marker leaves the description null.
		String[] splitItem = text.split("<br/>");

		String tempHeader = splitItem.length > 0 ? splitItem[0] : null;
		String tempDescription = splitItem.length > 1 ? splitItem[1] : null;

		number = productNumber;
		url = urlPath + productNumber;
		header = (tempHeader != null) ? tempHeader.replace("<span class='sup'>2</span>", "²").replace("<span class='sup'>3</span>", "³").replace("<span class='sup'>-</span>", "⁻").replace("<span class='sup'>2-</span>", "²⁻").replace("<span class='sup'>3-</span>", "³⁻") : tempHeader;
		description = (tempDescription != null) ? tempDescription.replace("<span class='sup'>2</span>", "²").replace("<span class='sup'>3</span>", "³").replace("<span class='sup'>-</span>", "⁻").replace("<span class='sup'>2-</span>", "²⁻").replace("<span class='sup'>3-</span>", "³⁻") : tempDescription;

	}

	public String getHeader() {
		return header;
	}

	public String getDescription() {
		return description;
	}

	public String getNumber() {
		return number;
	}

	public String getUrl() {
		return url;
	}
}
