/* Stand-in for Kongzue Dialog v3's InputInfo (not served here): the input box settings InputDialog applies. */
package com.kongzue.dialog.util;

public class InputInfo {
    private int maxLength;
    private boolean multipleLines = true;
    private boolean selectAllText;
    private int inputType;

    public InputInfo setMAX_LENGTH(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public InputInfo setMultipleLines(boolean multipleLines) {
        this.multipleLines = multipleLines;
        return this;
    }

    public InputInfo setSelectAllText(boolean selectAllText) {
        this.selectAllText = selectAllText;
        return this;
    }

    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public int getMAX_LENGTH() { return maxLength; }

    public boolean isMultipleLines() { return multipleLines; }

    public boolean isSelectAllText() { return selectAllText; }

    public int getInputType() { return inputType; }
}
