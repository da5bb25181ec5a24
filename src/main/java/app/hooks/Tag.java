package app.hooks;

// Marker interface.
public interface Tag {
}
