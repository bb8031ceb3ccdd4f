package com.misalia.pte.Model;

/**
 * One token of a chemical formula, as read by ChemicalFormulaParser.
 *
 * Token types: 0 element, 1 count, 2 "(", 3 ")", 4 "[", 5 "]", 6 "*", 7 unknown. The element is
 * set only for type 0, the count only for type 1, and the error and its position only for type 7.
 */
public class ChemicalFormulaToken {

	/**
	 * Returns a new, empty token.
	 */
	public static ChemicalFormulaToken getToken() {
		return new ChemicalFormulaToken();
	}

	private ChemicalFormulaToken() {
	}

	public int getTokenType() {
		return tokenType;
	}

	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}

	public PseElement getElement() {
		return element;
	}

	public void setElement(PseElement element) {
		this.element = element;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getErrorPos() {
		return errorPos;
	}

	public void setErrorPos(int errorPos) {
		this.errorPos = errorPos;
	}

	private int tokenType;
	private PseElement element;
	private int count = 1;
	/**
	 * -1 when no position is set, as in the parser.
	 */
	private int errorPos = -1;
	private String error;

}
