/*
 * Removes buddies and reports buddy additions for CommunicationManager, reaching both the SmartFox
 * client and the manager through weak references. Removal first scans the client's local buddy
 * list and sends a RemoveBuddyRequest only on an exact, case-sensitive name match; otherwise it
 * logs a message through the manager.
 */
package com.miraria.com.miraria.communication;

import java.lang.ref.WeakReference;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class BuddyManager {
    private WeakReference<SmartFox> smartFoxClient;
    private WeakReference<CommunicationManager> communicationManager;

    /**
     * CommunicationManager builds a new instance in initSmartFox each time it creates a client,
     * pairing it with that client.
     */
    public BuddyManager(WeakReference<CommunicationManager> communicationManager, WeakReference<SmartFox> sfsClient) {
        this.communicationManager = communicationManager;
        this.smartFoxClient = sfsClient;
    }

    public void removeUserFromBuddyList(String userName) {
        List<Buddy> buddies = smartFoxClient.get().getBuddyManager().getBuddyList();
        boolean shouldRemoveBuddy = false;

        for (Buddy b : buddies) {
            if (b.getName().equals(userName)) {
                shouldRemoveBuddy = true;
                break;
            }
        }

        if (shouldRemoveBuddy) {
            smartFoxClient.get().send(new RemoveBuddyRequest(userName));
        } else {
            communicationManager.get().logMessage("You do NOT have buddy with name: " + userName);
        }
    }

    public void onBuddyAdd(SFSBuddyEvent event) {
        // The added buddy arrives under the "buddy" event argument.
        SFSBuddy buddy = (SFSBuddy)event.getArguments().get("buddy");

        communicationManager.get().logMessage(buddy.getName() + " is added in your BuddyList");
    }

    public void onBuddyMessage(SFSBuddyEvent event) {

    }
}
