package app.events;

import com.google.gson.annotations.SerializedName;

// Serialized item with an id and an optional parent id.
public final class ParentedItem {
    @SerializedName("id")
    private final int itemId;

    /**
     * Boxed so a missing parent can be null; Gson omits null fields by default.
     */
    @SerializedName("parentId")
    private final Integer parentId;

    public ParentedItem(int itemId, Integer parentId) {
        this.itemId = itemId;
        this.parentId = parentId;
    }
}
