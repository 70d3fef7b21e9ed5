package com.nj.bugeye.dialogs;

import app.xml.XmlNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * String selection preference UI object.
 */
class PreferencesDialog$ListPreference
        extends ComponentHolder {
    private List valueIds;

    public PreferencesDialog$ListPreference() {}

    @Override
    public final void setOption(XmlNode description) {
        // Requires a "values" child. The visible label is each value's text, while the stored
        // value is the id attribute at the same position.
        XmlNode values = description.getChild("values");
        List labels = new ArrayList();
        List order = new ArrayList();
        for (Iterator it = values.getChildrenNamed("value").iterator(); it.hasNext();) {
            XmlNode value = (XmlNode) it.next();
            labels.add(value.getText());
            order.add(value.getAttribute("id"));
        }
        valueIds = order;
        this.component = new JComboBox(labels.toArray());
    }

    /**
     * Null, which removes the setting, while nothing is selected.
     */
    @Override
    public final String getValue() {
        int index = ((JComboBox) this.component).getSelectedIndex();
        return index < 0 ? null : (String) valueIds.get(index);
    }

    /**
     * An id not in the list gives index -1, which clears the selection.
     */
    @Override
    public final void setValue(String value) {
        ((JComboBox) this.component).setSelectedIndex(valueIds.indexOf(value));
    }
}
