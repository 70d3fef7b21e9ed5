package app.sync;

import app.model.IssueChange;

import java.util.Collection;
import java.util.Iterator;

class CommitTask implements Runnable
{
    private final Collection issues;
    final BugStorage owner;

    CommitTask(BugStorage bugstorage, Collection collection)
    {
        owner = bugstorage;
        issues = collection;
    }

	/**
	 * Issues are committed one at a time, in iteration order. After each issue, every listener is
	 * told the result. The whole task ends as soon as any listener returns false.
	 */
	public final void run() {
		IssueChange bug;
		Iterator itp = issues.iterator();
		issueLoop:
		do {
			if (!itp.hasNext()) break;
			bug = (IssueChange) itp.next();
			try {
				// The current product is read again for each issue, so a fetchBugs call made
				// meanwhile changes the product for the remaining issues.
				BugStorage.backendOf(owner).commitBug(BugStorage.currentProductOf(owner), bug);
				Iterator itl = BugStorage.listenersOf(owner).iterator();

				boolean consumed;
				do {
					if (!itl.hasNext()) {
						// The loop moves to the next issue only when every listener returned true.
						continue issueLoop;
					}

					StorageListener listener = (StorageListener) itl.next();
					consumed = listener.onBugCommitted(bug, null);
				} while (consumed);

				// a listener answering false stops the remaining commits
				return;
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				BugStorage.reportErrorTo(owner, throwable);
				Iterator itl = BugStorage.listenersOf(owner).iterator();

				boolean consumed;
				// A failed issue is passed to listeners as the exception's toString text. The same
				// rule applies: a false answer stops the task.
				final String msg = throwable.toString();
				do {
					if (!itl.hasNext()) {
						continue issueLoop;
					}

					StorageListener listener = (StorageListener) itl.next();
					consumed = listener.onBugCommitted(bug, msg);
				} while (consumed);
				return;
			}
		} while (true);
	}
}
