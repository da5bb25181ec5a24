package app.events;

// Hands out ids from the counter in Identified.
public final class IdGenerator {
    public static int nextId() {
        // Pre-increments then reads, so unsynchronized threads may get duplicate ids.
        Identified.setCounter(Identified.getCounter() + 1);
        return Identified.getCounter();
    }

}
