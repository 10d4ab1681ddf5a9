/*
 * Runnable that, when run, passes the TreeWalker singleton to the static TreeWalker.b.
 */
package app.walker;

import com.iab.omid.library.addapptr.walking.TreeWalker;

public final class TreeWalkerStarter implements Runnable {
    @Override
    public final void run() {
        TreeWalker.b(TreeWalker.getInstance());
    }
}
