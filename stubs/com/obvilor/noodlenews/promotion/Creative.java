/* Stand-in for the NoodleNews cross-promotion client and its server, which cannot be had: one creative a session, shown and dismissed at once. */
package com.obvilor.noodlenews.promotion;

public class Creative {
}
