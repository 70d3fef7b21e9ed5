/*
 * Loads the application's images as public static ImageIcon constants that the rest of the program
 * reads directly. Each constant is filled by loadIcon during class initialization, so the first
 * use of any one field loads all of them in declaration order. The constants fall into tree node
 * icons, toolbar icons, overlay images and the splash image.
 */
package com.nj.bugeye;

import java.net.URL;

import javax.swing.ImageIcon;

public class Icons {

	/**
	 * The path has no leading slash, so it resolves against this class's own package:
	 * "icons/x.png" is looked up as com/nj/bugeye/icons/x.png on the classpath. A missing resource
	 * is reported on standard error and yields null instead of throwing, so initialization still
	 * completes and only that constant is null.
	 */
	private static ImageIcon loadIcon(String path) {
		URL url = Icons.class.getResource(path);
		if (url == null) {
			System.err.println("Couldn't find file: " + path);
			return null;
		} else {
			// The ImageIcon constructor waits for the image to finish loading, so each icon's size
			// is known once its constant is assigned.
			return new ImageIcon(url);
		}
	}

	public static final ImageIcon APP_ICON = loadIcon("icons/icon_app.png");
	public static final ImageIcon NODE_BOX_ICON = loadIcon("icons/node_box.png");
	public static final ImageIcon NODE_BOX_DISABLED_ICON = loadIcon("icons/node_boxdis.png");
	public static final ImageIcon NODE_BOX_FAILED_ICON = loadIcon("icons/node_boxfail.png");
	public static final ImageIcon NODE_BOX_OK_ICON = loadIcon("icons/node_boxok.png");
	public static final ImageIcon NODE_BLOCKER_ICON = loadIcon("icons/node_blocker.png");
	public static final ImageIcon NODE_BUG_ICON = loadIcon("icons/node_bug.png");
	public static final ImageIcon NODE_COMPLETE_ICON = loadIcon("icons/node_complete.png");
	public static final ImageIcon NODE_REJECTED_ICON = loadIcon("icons/node_rejected.png");
	public static final ImageIcon NODE_VERIFIED_ICON = loadIcon("icons/node_verified.png");
  public static final ImageIcon NODE_ENHANCEMENT_ICON = loadIcon("icons/node_enhancement.png");
	public static final ImageIcon NODE_VERSION_ICON = loadIcon("icons/node_version.png");
	public static final ImageIcon NODE_GROUP_ICON = loadIcon("icons/node_group.png");
	public static final ImageIcon NODE_CLOSED_ICON = loadIcon("icons/node_closed.png");
	public static final ImageIcon NODE_REOPEN_ICON = loadIcon("icons/node_reopen.png");
	public static final ImageIcon NODE_IN_PROGRESS_ICON = loadIcon("icons/node_inprogress.png");
	public static final ImageIcon NODE_EDIT_ICON = loadIcon("icons/node_edit.png");
	public static final ImageIcon NODE_USER_ICON = loadIcon("icons/node_user.png");
	public static final ImageIcon NODE_UNDO_ICON = loadIcon("icons/node_undo.png");
	public static final ImageIcon NODE_COMMIT_ICON = loadIcon("icons/node_commit.png");
	public static final ImageIcon NODE_COPY_ICON = loadIcon("icons/node_copy.png");
	public static final ImageIcon NODE_WIKI_DOC_ICON = loadIcon("icons/node_wikidoc.png");
	public static final ImageIcon NODE_WIKI_DOC_VIEW_ICON = loadIcon("icons/node_wikidocview.png");
	/**
	 * Toolbar images use the same naming scheme as the node images: a prefix, an underscore, then
	 * the name in lower case without separators, as in TOOL_SOFTWARE_UPDATE_ICON from
	 * tool_softwareupdate.png.
	 */
	public static final ImageIcon TOOL_FILTER_ICON = loadIcon("icons/tool_filter.png");
	public static final ImageIcon TOOL_CONNECT_ICON = loadIcon("icons/tool_connect.png");
	public static final ImageIcon TOOL_COMMIT_ICON = loadIcon("icons/tool_commit.png");
	public static final ImageIcon TOOL_UPDATE_ICON = loadIcon("icons/tool_update.png");
	public static final ImageIcon TOOL_PROJECT_ICON = loadIcon("icons/tool_project.png");
	public static final ImageIcon TOOL_TIME_ICON = loadIcon("icons/tool_time.png");
	public static final ImageIcon TOOL_FIND_ICON = loadIcon("icons/tool_find.png");
	public static final ImageIcon TOOL_PREFS_ICON = loadIcon("icons/tool_prefs.png");
	public static final ImageIcon TOOL_INFO_ICON = loadIcon("icons/tool_info.png");
	public static final ImageIcon TOOL_HELP_ICON = loadIcon("icons/tool_help.png");
	public static final ImageIcon TOOL_BUG_ICON = loadIcon("icons/tool_bug.png");
	public static final ImageIcon TOOL_CHART_ICON = loadIcon("icons/tool_chart.png");
	public static final ImageIcon TOOL_CHANGES_ICON = loadIcon("icons/tool_changes.png");
	public static final ImageIcon TOOL_SOFTWARE_UPDATE_ICON = loadIcon("icons/tool_softwareupdate.png");

	/**
	 * Overlay images are kept as separate files with the overlay_ prefix, one per state such as
	 * estimated, assigned or dirty.
	 */
	public static final ImageIcon OVERLAY_ESTIMATED_ICON = loadIcon("icons/overlay_estimated.png");
	public static final ImageIcon OVERLAY_ASSIGNED_ICON = loadIcon("icons/overlay_assigned.png");
	public static final ImageIcon OVERLAY_CLOSED_ICON = loadIcon("icons/overlay_closed.png");
	public static final ImageIcon OVERLAY_REJECTED_ICON = loadIcon("icons/overlay_rejected.png");
	public static final ImageIcon OVERLAY_RESOLVED_ICON = loadIcon("icons/overlay_resolved.png");
	public static final ImageIcon OVERLAY_VERIFIED_ICON = loadIcon("icons/overlay_verified.png");
	public static final ImageIcon OVERLAY_DIRTY_ICON = loadIcon("icons/overlay_dirty.png");

	/**
	 * The splash image loads together with all the others, so the first code that reads
	 * SPLASH_ICON also waits for every other icon to load.
	 */
	public static final ImageIcon SPLASH_ICON = loadIcon("icons/splash.png");

}
