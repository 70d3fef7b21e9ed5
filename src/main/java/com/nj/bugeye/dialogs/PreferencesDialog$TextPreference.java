package com.nj.bugeye.dialogs;

import app.xml.XmlNode;

import javax.swing.JTextField;

/**
 * String value preference UI object.
 */
class PreferencesDialog$TextPreference
        extends ComponentHolder {
    public PreferencesDialog$TextPreference() {}

    @Override
    public final void setOption(XmlNode description) {
        // Text is stored exactly as typed, with no trimming.
        this.component = new JTextField();
    }

    @Override
    public final String getValue() {
        return ((JTextField) this.component).getText();
    }
    
    @Override
    public final void setValue(String value) {
        ((JTextField) this.component).setText(value);
    }
}
