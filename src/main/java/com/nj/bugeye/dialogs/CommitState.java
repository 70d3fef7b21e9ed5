package com.nj.bugeye.dialogs;

/**
 * The commit dialog's progress: not started, sending the items, or stopped.
 */
enum CommitState {
	Init, Running, Stopped
}
