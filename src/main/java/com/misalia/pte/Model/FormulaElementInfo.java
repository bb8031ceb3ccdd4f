/*
 * Pairs an element with an atom count for formula totals; the symbol is copied from the element
 * when it is built, so the element must not be null.
 */
package com.misalia.pte.Model;

public class FormulaElementInfo {
	
	public FormulaElementInfo(PseElement element) {
		this(element, 1);
	}
	
	public FormulaElementInfo(PseElement element, int count) {
		this.element = element;
		this.count = count;
		this.symbol = element.symbol;
	}
	
	/**
	 * Text form such as "O: 2".
	 */
	public String getDescription() {
		return symbol + ": " + count;
	}
	
	public PseElement getElement() {
		return element;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	private PseElement element;
	private String symbol;
	private int count;

}
