/*
 * Wraps a Firebase reference so that attaching a value listener first marks the subtree named by
 * the reference's first two path segments as kept synced, unless that prefix contains ".info".
 * child() rebuilds the wrapper from the plain child's repo and path, so references reached through
 * chains of child calls keep this behavior.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;
import com.firebase.client.ValueEventListener;
import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.snapshot.ChildKey;

class SyncedFirebase extends Firebase {
    SyncedFirebase(String url) {
        super(url);
    }

    private SyncedFirebase(Repo repo, Path path) {
        super(repo, path);
    }

    /**
     * super.child returns a plain Firebase, whose listeners would skip the keepSynced step, so it
     * is wrapped again.
     */
    @Override
    public SyncedFirebase child(String pathString) {
        Firebase child = super.child(pathString);
        return new SyncedFirebase(child.getRepo(), child.getPath());
    }

    @Override
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        // For a reference at /sites/s1/zones/z1 the loop below builds "/sites/s1", so every
        // listener under one site syncs that same site node.
        String rootChild = "";
        int count = 0;

        // Keeps the first two path segments of this reference synced
        for (ChildKey childKey: getPath()) {
            if (count < 2) {
                rootChild += "/" + childKey.asString();
                count++;
            } else {
                break;
            }
        }

        // Don't sync .info
        if (!rootChild.contains(".info")) {
            Firebase firebase = getRoot().child(rootChild);
            firebase.keepSynced(true);
        }

        return super.addValueEventListener(listener);
    }
}
