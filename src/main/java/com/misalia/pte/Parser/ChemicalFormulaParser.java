package com.misalia.pte.Parser;

import android.content.Context;
import android.util.Log;

import com.misalia.pte.Model.ChemicalFormulaNode;
import com.misalia.pte.Model.ChemicalFormulaToken;
import com.misalia.pte.Model.FormulaElementInfo;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.PSEApplication;

import de.quararo.pte.R;

import java.util.ArrayList;

/**
 * Parser for chemical formulas
 */
public class ChemicalFormulaParser {

    private final Context mContext;

    // the parsed chemical formula
    private ArrayList<ChemicalFormulaNode> formulaStack;

    // last parser error message
    private String error;

    // parser error position
    private int errorPos;

    // the parsed formula
    private String formula;

    // current position of string parser
    private int stringPos;


    public ChemicalFormulaParser(Context context) {
        mContext = context;
        // -1 marks an error without a position, as for an empty formula.
        errorPos = -1;
    }

    /**
     * get the formula
     * @return formula
     */
    public String getFormula() {

        return formula;
    }

    /**
     * get error position
     * @return error position
     */
    public int getErrorPos() {

        return errorPos;
    }

    /**
     * get error string
     * @return error string
     */
    public String getError() {
        return error;
    }

    /**
     * get the nodes of the formula stack
     * @return nodes
     */
    public ArrayList<ChemicalFormulaNode> getFormulaStack() {
        return formulaStack;
    }

    public void setFormulaStack(ArrayList<ChemicalFormulaNode> formulaStack) {
        this.formulaStack = formulaStack;
    }

    /**
     * parse an chemical formula
     * @param formula the formula string
     * @return true --> formula parsed
     */
    public boolean parseFormula(String formula){

        // set formula string
        stringPos = 0;
        // Whitespace is stripped before tokenizing, so error positions index the stripped string,
        // not the caller's input.
        this.formula = formula.replaceAll("\\s+", "");

        // reset error
        error = null;
        formulaStack = null;

        // check correct length
        if (this.formula.length() == 0) {
            error = mContext.getString(R.string.Formula_Empty);
            errorPos = -1;
            return false;
        }

        // node types: 0 element, 1 complete formula, 2 round brackets, 3 square brackets
        // create root node
        ArrayList<ChemicalFormulaNode> stack = new ArrayList<>();
        // The type-1 root holds one type-1 group per part separated by "*". stack is the path from
        // the root to the node being filled, and its last entry is always currentNode.
        ChemicalFormulaNode root = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_GROUP);

        stack.add(root);

        // current node in stack
        ChemicalFormulaNode currentNode = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_GROUP);
        root.getSubNodes().add(currentNode);
        stack.add(currentNode);

        ChemicalFormulaToken token = nextToken();
        while (error == null && token != null) {

            if (token.getTokenType() == 7) {

                // error occured
                error = token.getError();
                errorPos = token.getErrorPos();

            } else if (token.getTokenType() == 0) {

                // add new node with element
                ChemicalFormulaNode newNode = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_ELEMENT);
                newNode.setElement(token.getElement());
                currentNode.getSubNodes().add(newNode);

            } else if (token.getTokenType() == 1) {

                // A count belongs to what precedes it: the last element or closed bracket gets it.
                // In an empty group it counts the whole group, e.g. "CuSO4*5H2O" gives the group
                // after "*" the count 5.
                if (currentNode.getSubNodes().size() > 0) {
                    // add count to last element
                    currentNode.getSubNodes().get(currentNode.getSubNodes().size()-1).setCount(token.getCount());
                } else {
                    // add count to unclosed node
                    currentNode.setCount(token.getCount());

                }

            } else if (token.getTokenType() == 2) {

                // start new bracket group
                ChemicalFormulaNode bracketNode = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_ROUND_BRACKETS);
                currentNode.getSubNodes().add(bracketNode);
                stack.add(bracketNode);
                currentNode = bracketNode;

            } else if (token.getTokenType() == 3) {

                // search backwards for unclosed bracket
                if (currentNode.getNodeType() != ChemicalFormulaNode.NODE_TYPE_ROUND_BRACKETS) {
                    // A "*" inside brackets pushes group nodes above the bracket. These are popped
                    // on a copy, and the copy is kept only if the matching bracket is reached, so
                    // a mismatch leaves the stack as it was. The loop never pops the root.
                    ArrayList<ChemicalFormulaNode> tempStack = (ArrayList<ChemicalFormulaNode>) stack.clone();
                    ChemicalFormulaNode node = tempStack.get(tempStack.size()-1);
                    while (node.getNodeType() == ChemicalFormulaNode.NODE_TYPE_GROUP && tempStack.size() > 1) {
                        tempStack.remove(tempStack.size() - 1);
                        node = tempStack.get(tempStack.size()-1);
                    }
                    // node has to be a open bracket
                    if (node.getNodeType() == ChemicalFormulaNode.NODE_TYPE_ROUND_BRACKETS) {
                        stack = tempStack;
                        currentNode = node;
                    }
                }

                if (currentNode.getNodeType() != ChemicalFormulaNode.NODE_TYPE_ROUND_BRACKETS) {
                    error = mContext.getString(R.string.Formula_ParenthesisError);
                    // stringPos is already past the bracket, so this points at the closing bracket
                    // itself.
                    errorPos = stringPos -1;
                } else {
                    currentNode.setClosed(true);
                    // remove last entry
                    stack.remove(stack.size() - 1);
                    // get last entry
                    currentNode = stack.get(stack.size() - 1);
                }

            } else if (token.getTokenType() == 4) {

                // start new bracket group
                ChemicalFormulaNode bracketNode = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_SQUARE_BRACKETS);
                currentNode.getSubNodes().add(bracketNode);
                stack.add(bracketNode);
                currentNode = bracketNode;

            } else if (token.getTokenType() == 5) {
                // search backwards for unclosed bracket
                if (currentNode.getNodeType() != ChemicalFormulaNode.NODE_TYPE_SQUARE_BRACKETS) {
                    // Same search as for ")", matching square brackets (type 3).
                    ArrayList<ChemicalFormulaNode> tempStack = (ArrayList<ChemicalFormulaNode>) stack.clone();
                    ChemicalFormulaNode node = tempStack.get(tempStack.size()-1);
                    while (node.getNodeType() == ChemicalFormulaNode.NODE_TYPE_GROUP && tempStack.size() > 1) {
                        tempStack.remove(tempStack.size() - 1);
                        node = tempStack.get(tempStack.size()-1);
                    }
                    // node has to be a open bracket
                    if (node.getNodeType() == ChemicalFormulaNode.NODE_TYPE_SQUARE_BRACKETS) {
                        stack = tempStack;
                        currentNode = node;
                    }
                }

                if (currentNode.getNodeType() != ChemicalFormulaNode.NODE_TYPE_SQUARE_BRACKETS) {
                    error = mContext.getString(R.string.Formula_ParenthesisError);
                    errorPos = stringPos -1;
                } else {
                    currentNode.setClosed(true);
                    // remove last entry
                    stack.remove(stack.size() - 1);
                    // get last entry
                    currentNode = stack.get(stack.size() - 1);
                }

            } else if (token.getTokenType() == 6) {

                // At group level "*" closes the current group and opens a sibling under the same
                // parent, e.g. "A*B" gives the root two groups.
                if (currentNode.getNodeType() == ChemicalFormulaNode.NODE_TYPE_GROUP) {
                    // remove last entry
                    stack.remove(stack.size() - 1);
                    // get last entry
                    ChemicalFormulaNode node = stack.get(stack.size() - 1);
                    // add new group node
                    currentNode = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_GROUP);
                    node.getSubNodes().add(currentNode);

                    stack.add(currentNode);

                } else {

                    // move the current subnodes into a group of their own
                    ChemicalFormulaNode node = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_GROUP);

                    // add current subnodes as new node
                    node.getSubNodes().addAll(currentNode.getSubNodes());
                    currentNode.getSubNodes().clear();
                    currentNode.getSubNodes().add(node);

                    // add new group node
                    ChemicalFormulaNode groupNode = new ChemicalFormulaNode(ChemicalFormulaNode.NODE_TYPE_GROUP);
                    currentNode.getSubNodes().add(groupNode);
                    stack.add(groupNode);
                    currentNode = groupNode;

                }

            }

            // Parsing stops at the first error.
            if (error == null) {
                token = nextToken();
            } else {
                token = null;
            }
        }

        if (error != null) {

            Log.d("ChemicalFormulaParser", error+"\n"+this.formula+"\n Pos:"+errorPos);
        } else {
            // formulaStack is set only on success; after a failed parse it stays null.
            this.formulaStack = stack;
        }

        return (error == null);

    }

    /**
     * get element info list
     * @return element info
     */
    public ArrayList<FormulaElementInfo> getElementInfo(){
        // Valid only after parseFormula returned true; index 0 is the root node.
        return formulaStack.get(0).getElementInfo();
    }

    /**
     * get next token from the formula string
     * token types: 0 element, 1 count, 2 "(", 3 ")", 4 "[", 5 "]", 6 "*", 7 unknown
     * @return token
     */
    private ChemicalFormulaToken nextToken() {

        // Consumes one token and moves stringPos past it; returns null at the end of the string.
        if (stringPos >= formula.length()) {
            // end of string
            return null;
        }

        ChemicalFormulaToken token = ChemicalFormulaToken.getToken();
        int nextCharCode = formula.charAt(stringPos);
        stringPos++;

        // Character codes: 40 "(", 41 ")", 91 "[", 93 "]", 42 "*".
        if (nextCharCode == 40) {
            token.setTokenType(2);
        } else if (nextCharCode == 41) {
            token.setTokenType(3);
        } else if (nextCharCode == 91) {
            token.setTokenType(4);
        } else if (nextCharCode == 93) {
            token.setTokenType(5);
        } else if (nextCharCode == 42) {
            token.setTokenType(6);
        } else if (isAlpha((char) nextCharCode)){

            // test if the next two char could be an element
            if (stringPos < formula.length() && isAlpha(formula.charAt(stringPos))) {

                // get element by testing 2 char symbols
                PseElement element = getElement(formula.substring(stringPos-1, stringPos+1));
                if (element != null) {
                    stringPos++;
                    token.setTokenType(0);
                    token.setElement(element);
                    return token;
                }

            }
            // get element by testing 1 char symbol
            PseElement element = getElement(formula.substring(stringPos -1, stringPos));
            if (element != null) {
                token.setTokenType(0);
                token.setElement(element);
                return token;
            } else {
                token.setTokenType(7);
                token.setError(mContext.getString(R.string.Formula_UnknownElement));
                // Points at the first letter of the unresolved symbol.
                token.setErrorPos(stringPos -1);
            }

        } else if (isDigit((char) nextCharCode)){
            // number --> subscript
            nextCharCode = nextCharCode - '0';
            while (stringPos < formula.length() && isDigit(formula.charAt(stringPos))) {
                nextCharCode = nextCharCode * 10 + formula.charAt(stringPos) - '0';
                stringPos++;
            }
            token.setTokenType(1);
            token.setCount(nextCharCode);
        } else {
            token.setTokenType(7);
            token.setError(mContext.getString(R.string.Formula_UnknownChar));
            token.setErrorPos(stringPos -1);
        }

        return token;
    }

    /**
     * get PSE element
     * @param symbol the element symbol
     * @return element or null
     */
    private PseElement getElement(String symbol) {
        return PSEApplication.fromContext(mContext).getPseElementParser().getElementsMap().get(symbol);
    }

    /**
     * check if char in alphabet
     * @param nextChar the char
     * @return true --> char alpha
     */
    private boolean isAlpha(char nextChar) {
        // ASCII letters only; any other letter gives an unknown-character token.
        return (nextChar >= 'a' && nextChar <= 'z') || (nextChar >= 'A' && nextChar <= 'Z');
    }

    /**
     * check if char is digit
     * @param nextChar the char
     * @return true --> char digit
     */
    private boolean isDigit(char nextChar) {
        return (nextChar >= '0' && nextChar <= '9');
    }

}
