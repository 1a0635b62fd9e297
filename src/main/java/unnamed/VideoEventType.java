/*
 * Five video event kinds: completed, skipped, close button clicked, clicked and error.
 */
package unnamed;

public enum VideoEventType {
    VIDEO_COMPLETED,
    VIDEO_SKIPPED,
    CLOSE_BUTTON_CLICKED,
    CLICKED,
    ERROR;

}
