/*
 * Builds a modal, tabbed preferences dialog from an XML description, with one tab per "category"
 * child and one label-and-control row per "preference" child. The control for each row comes from
 * the nested ComponentHolder subclass named by the preference's class attribute, and it is kept in
 * a map under the preference's id. Showing the dialog restores its saved size and loads each
 * stored value from Settings into the matching control. Hiding it saves the size. canClose writes
 * every control's value back to Settings under the same ids.
 */
package com.nj.bugeye.dialogs;

import app.ui.ButtonDialog;
import app.ui.Settings;
import app.ui.TabUI;
import app.ui.TableLayout;
import app.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A ButtonDialog version for showing UI for a preferences screen based on an XML description of the
 * options and categories. Values are stored in the Settings class.
 */
public class PreferencesDialog
        extends ButtonDialog {
    /**
     * Keys are preference id attributes, which also serve as Settings keys. A repeated id replaces
     * the earlier holder, so only the last control with that id is loaded and saved.
     */
    private HashMap preferenceControls = new HashMap();

    public PreferencesDialog(Image icon, String title, XmlNode description) {
        super(icon, 0);
        setTitle(title);
        JTabbedPane tabs = new JTabbedPane();
        tabs.setUI(new TabUI());
        for (Iterator it = description.getChildrenNamed("category").iterator(); it.hasNext();) {
            XmlNode category = (XmlNode) it.next();
            List preferences = category.getChildrenNamed("preference");
            JPanel pane = new JPanel();
            pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // There is one row per preference, with two columns: the label and then the control.
            pane.setLayout(new TableLayout(preferences.size(), 2, 4, 4, 0, true, false));

            for (Iterator it2 = preferences.iterator(); it2.hasNext();) {
                XmlNode preference = (XmlNode) it2.next();
                pane.add(new JLabel(preference.getAttribute("name")));
                try {
                    // The class attribute names a nested class, so "BoolPreference" loads
                    // PreferencesDialog.BoolPreference. That class needs a no-argument constructor.
                    Class c = Class.forName(getClass().getCanonicalName() + "$" + preference.getAttribute("class"));
                    // newInstance needs a no-argument constructor it can call, which is why each
                    // nested holder declares an explicit public one.
                    ComponentHolder holder = (ComponentHolder) c.newInstance();
                    holder.setOption(preference);
                    pane.add(holder.getComponent());
                    // A holder is registered only after setOption and getComponent have succeeded,
                    // so a failed row never takes part in loading or saving.
                    preferenceControls.put(preference.getAttribute("id"), holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    pane.add(new JLabel(e.toString()));
                }
            }

            tabs.addTab(category.getAttribute("name"), pane);
        }
        ((JPanel) getContentPane()).setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));

        getContentPane().add(BorderLayout.CENTER, tabs);
        setModal(true);
    }

    @Override
    public final void setVisible(boolean visible) {
        if ( visible ) {
            // This restores the last saved size, or 400 by 500 on first use.
            setSize(Settings.getInt("PreferencesDialog.Width", 400), Settings.getInt("PreferencesDialog.Height", 500));
            for (Iterator it = preferenceControls.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Only ids that have a stored value overwrite their control. The others keep
                // whatever state setOption gave them.
                String value = Settings.getString((String) entry.getKey(), null);
                if ( value != null )
                    ((ComponentHolder) entry.getValue()).setValue(value);
            }
        } else {
            // Hiding records the current size so the next show can restore it.
            Settings.setInt("PreferencesDialog.Width", getWidth());
            Settings.setInt("PreferencesDialog.Height", getHeight());
        }
        super.setVisible(visible);
    }

    @Override
    public final boolean canClose() {
        // Every registered control's current value is written under its id. Because the method
        // returns true unconditionally, closing is never blocked.
        for (Iterator it = preferenceControls.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String value = ((ComponentHolder) entry.getValue()).getValue();
            Settings.setString((String) entry.getKey(), value);
        }
        return true;
    }

    /**
     * Boolean value preference UI object.
     */
    static class BoolPreference
            extends ComponentHolder {
        public BoolPreference() {}

        @Override
        public final void setOption(XmlNode description) {
            // The XML node is not read here, so the box starts unchecked until setValue is called.
            this.component = new JCheckBox();
        }

        @Override
        public final String getValue() {
            // The value is stored as "true" or "false".
            return Boolean.toString(((JCheckBox) this.component).isSelected());
        }

        @Override
        public final void setValue(String value) {
            ((JCheckBox) this.component).setSelected(Boolean.parseBoolean(value));
        }
    }

    /**
     * String selection preference UI object.
     */
    static class ListPreference
            extends ComponentHolder {
        /**
         * This list runs parallel to the combo entries: entry i shows label i, and valueIds.get(i)
         * is the id saved to Settings.
         */
        private List valueIds;

        public ListPreference() {}

        @Override
        public final void setOption(XmlNode description) {
            // The expected shape is a values child holding value elements, where each element's
            // text is the shown label and its id attribute is the saved value.
            XmlNode values = description.getChild("values");
            List labels = new ArrayList();
            List order = new ArrayList();
            for (Iterator it = values.getChildrenNamed("value").iterator(); it.hasNext();) {
                XmlNode value = (XmlNode) it.next();
                labels.add(value.getText());
                order.add(value.getAttribute("id"));
            }
            valueIds = order;
            // For example, values a/"Alpha" and b/"Beta" show Alpha and Beta, and choosing Beta
            // saves "b".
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

        @Override
        public final void setValue(String value) {
            ((JComboBox) this.component).setSelectedIndex(valueIds.indexOf(value));
        }
    }

    /**
     * String value preference UI object.
     */
    static class TextPreference
            extends ComponentHolder {
        public TextPreference() {}

        @Override
        public final void setOption(XmlNode description) {
            // The description is not used, so the field starts empty.
            this.component = new JTextField();
        }

        @Override
        public final String getValue() {
            // The text is saved exactly as typed, including empty or whitespace-only input.
            return ((JTextField) this.component).getText();
        }

        @Override
        public final void setValue(String value) {
            ((JTextField) this.component).setText(value);
        }
    }
}
