/* Stand-in for the NoodleNews cross-promotion client and its server, which cannot be had: one creative a session, shown and dismissed at once. */
package com.obvilor.noodlenews;

import com.obvilor.noodlenews.promotion.Creative;

public interface INoodleNewsClientDelegate {
    void willShowCreative(Creative creative, boolean shouldMuteAudio);

    void didDismissCreative(Creative creative, boolean tookPositiveAction);

    void willShowMoreGames();

    void didDismissMoreGames();
}
