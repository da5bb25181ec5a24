package app.events;

// Hands out sequence ids from the counter in SessionEvent.
public final class SeqIdGenerator {
    public static int nextSeqId() {
        // Increment and read are separate static accesses, so concurrent callers can receive the
        // same id.
        SessionEvent.setSeqCounter(SessionEvent.getSeqCounter() + 1);
        return SessionEvent.getSeqCounter();
    }

}
