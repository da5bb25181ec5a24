/*
 * Empty final class with no fields, methods or declared constructor.
 */
package app.events;

public final class EventBatchG {
}
