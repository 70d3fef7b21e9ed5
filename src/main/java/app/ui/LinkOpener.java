package app.ui;

import javax.swing.event.HyperlinkEvent;

/**
 * A class that handles hyper link clicks in the HTML viewer and opens the
 * corresponding hyper link
 * <p>
 */
class LinkOpener implements javax.swing.event.HyperlinkListener
{
	/**
	 * Instantiates a new link opener
	 */
	LinkOpener()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.
	 * HyperlinkEvent)
	 */
	public final void hyperlinkUpdate(final HyperlinkEvent e)
	{
		// Only clicks open a link, while entering and leaving a link are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			PersistentFrame.openUrl(e.getURL().toExternalForm());
		}
	}
}
