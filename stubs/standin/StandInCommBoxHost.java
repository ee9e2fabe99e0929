/*
 * Stand-in for a CommBox message host, which cannot be had on this machine. Members join with
 * their own ID; a message to an ID reaches the members with that ID (every other member when the
 * ID is empty) on the stand-in thread, and the host keeps each message for the history.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class StandInCommBoxHost extends StandInDevice {

    /** What a member hears of a message sent to it. */
    public interface Receiver {
        void onMessage(String senderId, String receiverId, String message);
    }

    private static final class Member {
        final Link link;
        final String id;
        final Receiver receiver;

        Member(Link link, String id, Receiver receiver) {
            this.link = link;
            this.id = id;
            this.receiver = receiver;
        }
    }

    private final List<Member> members = new ArrayList<>();
    private final List<String[]> history = new ArrayList<>();

    public StandInCommBoxHost(String model, String admin, String location) {
        super(model, admin, location);
    }

    /** A connected object joins as a member with its ID. */
    public synchronized void join(Link link, String id, Receiver receiver) {
        members.add(new Member(link, id, receiver));
    }

    public synchronized void leave(Link link) {
        members.removeIf(member -> member.link == link);
    }

    /**
     * Sends a member's message to the members with the target ID, or to every other member when
     * it is empty, and keeps it for the history. Returns how many members it reached.
     */
    public synchronized int send(Link from, String targetId, String message) {
        String senderId = "";
        for (Member member : members) {
            if (member.link == from) {
                senderId = member.id;
            }
        }
        String sender = senderId;
        int count = 0;
        for (Member member : members) {
            if (member.link != from && (targetId.isEmpty() || member.id.equals(targetId))) {
                StandIn.post(() -> member.receiver.onMessage(sender, targetId, message));
                count++;
            }
        }
        history.add(new String[] {sender, targetId, message});
        return count;
    }

    /** The messages kept: sender ID, receiver ID and message each. */
    public synchronized List<String[]> history() {
        return new ArrayList<>(history);
    }

    @Override
    public void closeConnection() {
        super.closeConnection();
        synchronized (this) {
            members.clear();
        }
    }
}
