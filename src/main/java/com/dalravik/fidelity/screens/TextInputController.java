package com.dalravik.fidelity.screens;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Mirrors key presses into an EditText through an internal buffer. The buffer, not the field,
 * holds the text until syncFromField copies the field back.
 */
public abstract class TextInputController {
    private StringBuilder buffer;

    public TextInputController(){
        buffer = new StringBuilder();
    }

    private void moveCursorToEnd(){
        getInputField().setSelection(getInputField().getText().toString().length());
    }

    public boolean isSymbol(char c){
        boolean isSymbol = false;
        char[] symbols = new char[]{'!', '\'', '"', '#', '$', '%', '&', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~'};
        for(int ctr = 0; ctr<symbols.length; ctr++){
            if(symbols[ctr] == c){
                isSymbol = true;
                break;
            }
        }
        return isSymbol;
    }

    public abstract EditText getInputField();

    public void appendChar(int keyCode){
        // The key code is used directly as a character.
        char c = (char) keyCode;
        if(isNumericOnly()){
            if(Character.isDigit(c))
                buffer.append(c);
        }else{
            if(Character.isLetterOrDigit(c)|| isSymbol(c) || isSpace(keyCode))
                buffer.append(c);
        }
        // The field is rewritten from the buffer even when the character is rejected, which
        // discards any direct edits to it.
        getInputField().setText(buffer.toString());
        moveCursorToEnd();
    }

    public abstract boolean isNumericOnly();
    public boolean isSpace(int keyCode){
        return keyCode == ' ';
    }

    public void deleteChar(){
        // Check if there is at least a character
        if(buffer.length()>=1){
            int startIndex = buffer.length()-1;
            buffer.delete(startIndex, buffer.length());
            getInputField().setText(buffer.toString());
            moveCursorToEnd();
        }
    }

    /**
     * Adds the watcher to the input field in place of the one an earlier screen left there: the
     * panels' fields are shared, so each carries one watcher at a time and an input fires once.
     */
    protected void replaceTextWatcher(TextWatcher watcher){
        EditText field = getInputField();
        if (field.getTag() != null) field.removeTextChangedListener((TextWatcher) field.getTag());
        field.addTextChangedListener(watcher);
        field.setTag(watcher);
    }

    protected void syncFromField(){
        // Reset the buffer first
        buffer.setLength(0);
        // Call this after the field is edited directly, so appendChar and deleteChar continue from
        // the field's text.
        buffer.append(getInputField().getText().toString());
    }
}
