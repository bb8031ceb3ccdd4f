/*
 * Models one node of a chemical formula tree: element nodes carry an element and a count, while
 * group and bracket nodes hold child nodes and a multiplier. getElementInfo walks the tree
 * recursively to total atoms per symbol, scaling each subtree by its node's count. The closed flag
 * starts false for round-bracket and group nodes and true otherwise, and callers update it through
 * setClosed while building the tree.
 */
package com.misalia.pte.Model;

import java.util.ArrayList;

/*
 * A chemical formula is represented by a tree of nodes.
 *
 * Each node has an associated type (an element or one of the group types).
 */

public class ChemicalFormulaNode {
	
	public static final int NODE_TYPE_ELEMENT = 0;
	public static final int NODE_TYPE_GROUP = 1;
	public static final int NODE_TYPE_ROUND_BRACKETS = 2; 
	public static final int NODE_TYPE_SQUARE_BRACKETS = 3;
	
	public ChemicalFormulaNode(int nodeType)
	{
		this.nodeType = nodeType;
		closed = (nodeType == NODE_TYPE_ROUND_BRACKETS || nodeType == NODE_TYPE_GROUP) ? false : true;
		subNodes = new ArrayList<ChemicalFormulaNode>();
	}
	
	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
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
	
    public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public ArrayList<ChemicalFormulaNode> getSubNodes() {
		return subNodes;
	}

	/**
	 * Sums only this node's descendants, so an element on the node itself is not counted. Entries
	 * keep the order in which each symbol first appears. Example: a round-bracket node with count
	 * 2 holding O and H element nodes first yields O:1, H:1, and both become 2.
	 */
	public ArrayList<FormulaElementInfo> getElementInfo() {
	
		ArrayList<FormulaElementInfo> elementInfo = new ArrayList<FormulaElementInfo>();
		
		for (ChemicalFormulaNode node : subNodes) {
			
			if (node.getNodeType() == ChemicalFormulaNode.NODE_TYPE_ELEMENT) {
				
				// Element nodes need a non-null element, since its symbol is read here.
				FormulaElementInfo elementInfoObject = formularInfoForSymbol(node.getElement().symbol, elementInfo);

				if (elementInfoObject == null) {
					elementInfo.add(new FormulaElementInfo(node.getElement(), node.getCount()));
				}
				else {
					elementInfoObject.setCount(elementInfoObject.getCount() + node.getCount());
				}
				
			}
			else {
				
				ArrayList<FormulaElementInfo> subElementInfo = node.getElementInfo();
				
				for (FormulaElementInfo subElementInfoObject : subElementInfo) {
				
					FormulaElementInfo elementInfoObject = formularInfoForSymbol(subElementInfoObject.getSymbol(), elementInfo);
					
					if (elementInfoObject == null) {
						// The child's entry can be reused directly because each recursive call
						// builds new entry objects.
						elementInfo.add(subElementInfoObject);
					}
					else {
						elementInfoObject.setCount(elementInfoObject.getCount() + subElementInfoObject.getCount());
					}
					
				}
				
			}
			
		}
		
		if (count != 1) {
			
			for (FormulaElementInfo elementInfoObject : elementInfo) {
				
				elementInfoObject.setCount(elementInfoObject.getCount() * count);
				
			}
			
		}
		
		return elementInfo;
	}
	
	/**
	 * Linear search by symbol; returns the first match, or null when there is none.
	 */
	private FormulaElementInfo formularInfoForSymbol(String symbol, ArrayList<FormulaElementInfo> elementInfo) {
		
		FormulaElementInfo result = null;
		
		for (FormulaElementInfo elementInfoObject : elementInfo) {
			
			if (elementInfoObject.getSymbol().equals(symbol)) {
				
				result = elementInfoObject;
				
				break;
				
			}
			
		}
		
		return result;
	}
	
    private PseElement element;
    private int count = 1;
    private int nodeType;
    private boolean closed;
    private ArrayList<ChemicalFormulaNode> subNodes;
    
}
