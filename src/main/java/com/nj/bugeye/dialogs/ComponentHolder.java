/*
 * Base for objects that pair a Swing component with string access to its value, configured from an
 * XML option.
 */
package com.nj.bugeye.dialogs;

import app.xml.XmlNode;

import javax.swing.JComponent;

public abstract class ComponentHolder
{
	public abstract void setOption(XmlNode option);
	public abstract void setValue(String value);
	public abstract String getValue();
	
	public final JComponent getComponent()
	{
		return this.component;
	}
	
	protected JComponent component;
}
