/*
 * Runnable holding a TreeWalker given at construction; when run, it calls b() on whatever
 * TreeWalker.a returns for it.
 */
package app.walker;

import com.iab.omid.library.addapptr.walking.TreeWalker;

public final class TreeWalkerTask implements Runnable {
    public final TreeWalker walker;

    public TreeWalkerTask(TreeWalker _treeWalker) {
        this.walker = _treeWalker;
    }

    @Override
    public final void run() {
        TreeWalker.a(this.walker).b();
    }
}
