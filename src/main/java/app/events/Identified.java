package app.events;

import com.google.gson.annotations.SerializedName;

// Serialized item with an id and a type; new ids come from a shared counter.
public abstract class Identified {
    /**
     * Starts at 9, so the first id handed out by IdGenerator is 10.
     */
    private static int counter = 9;

    @SerializedName("id")
    private final int itemId;

    @SerializedName("type")
    private final int type;
    public static final IdGenerator idGenerator = new IdGenerator();

    public Identified(int id, int type) {
        this.itemId = id;
        this.type = type;
    }

    /**
     * Resetting lower lets IdGenerator repeat ids already used.
     */
    public static final void setCounter(int counter) {
        Identified.counter = counter;
    }

    public static final int getCounter() {
        return counter;
    }

    public final int getItemId() {
        return itemId;
    }

}
