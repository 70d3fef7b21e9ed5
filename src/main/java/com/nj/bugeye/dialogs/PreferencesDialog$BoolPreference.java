package com.nj.bugeye.dialogs;

import javax.swing.JCheckBox;

import app.xml.XmlNode;

/**
 * Boolean value preference UI object.
 */
class PreferencesDialog$BoolPreference
        extends ComponentHolder {
    public PreferencesDialog$BoolPreference() {}

    @Override
    public final void setOption(XmlNode description) {
        // The description is ignored. The stored value is "true" or "false", and any other stored
        // text loads as unchecked.
        this.component = new JCheckBox();
    }

    @Override
    public final String getValue() {
        return Boolean.toString(((JCheckBox) this.component).isSelected());
    }
    
    @Override
    public final void setValue(String value) {
        ((JCheckBox) this.component).setSelected(Boolean.parseBoolean(value));
    }
}
