/*
 * Posts messages to the ObjectMessenger inbox, finds and removes them by uid, compacts the inbox
 * and dispatches messages to one listener. Each test checks the text every message delivers. Every
 * posted text starts with 4242, the number the listener is registered under, and the listener
 * records "uid:text" in received.
 */
package com.velrovel.zamae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The message inbox as an app's code uses it: post, search, remove, compact and process. */
public class ObjectMessengerTest {

	/**
	 * Static, so it is cleared in allocate and again before each process call.
	 */
	static final List<String> received = new ArrayList<String>();

	@Before
	public void allocate() {
		// as the engine sets them up
		StringDefs.StringDefs_Init();
		ObjectMessenger.allocate(5); // 10 messages
		ObjectMessenger.addMessageListener(4242, (type, uid, message) -> received.add(uid + ":" + message));
		received.clear();
	}

	static void post(int uid, String text) {
		ObjectMessenger.addMessageToInbox(uid, 902, 0, 901, 4096, text, 2, 1);
	}

	static int find(int uid, boolean reverse) {
		return ObjectMessenger.getMessageIndexFromInboxWhere(uid, 902, -1, -1, -1, null, -1, -1, -1, false, reverse);
	}

	static void remove(int uid) {
		// Marking alone leaves the message in place; it goes only with the second call.
		ObjectMessenger.markMessageForDeletion(find(uid, false));
		ObjectMessenger.removeMessagesMarkedForDeletionFromInbox();
	}

	static String process(int uid) {
		received.clear();
		ObjectMessenger.processMessagesOnEvent(4096, uid, 902, -1);
		// null means no message for that uid reached the listener.
		return received.isEmpty() ? null : received.get(0);
	}

	@Test
	public void aReverseSearchFindsTheFirstSlotAndResetStartsOver() {
		post(1, "4242&|one");
		assertEquals(0, find(1, true));
		ObjectMessenger.reset();
		post(2, "4242&|two");
		assertEquals(0, find(2, false));
		assertEquals("2:4242&|two", process(2));
	}

	@Test
	public void compactionKeepsEveryMessagesText() {
		for (int uid = 0; uid < 8; uid++) post(uid, "4242&|t" + uid);
		// A one-space text, not a 4242 one, fills the last slot; removing uid 0 leaves a hole at
		// the start for the compaction to close.
		post(8, " ");
		remove(0);
		ObjectMessenger.rearrangeMessageInbox();
		for (int uid = 1; uid < 8; uid++) assertEquals(uid + ":4242&|t" + uid, process(uid));

		ObjectMessenger.reset();
		post(10, " ");
		for (int uid = 11; uid < 14; uid++) post(uid, "4242&|t" + uid);
		remove(10);
		ObjectMessenger.rearrangeMessageInbox();
		for (int uid = 11; uid < 14; uid++) assertEquals(uid + ":4242&|t" + uid, process(uid));
	}

	@Test
	public void aFullInboxTakesNewMessagesIntoTheHolesOfRemovedOnes() {
		// Ten posts fill every slot that allocate(5) gives.
		for (int uid = 0; uid < 10; uid++) post(uid, "4242&|t" + uid);
		// without holes, compaction keeps every message and the new one is turned away
		post(21, "4242&|full");
		assertEquals("0:4242&|t0", process(0));
		assertNull(process(21));
		// Two removals open two holes, and uid 20 is then delivered.
		remove(3);
		remove(4);
		post(20, "4242&|new");
		assertEquals("20:4242&|new", process(20));
	}
}
