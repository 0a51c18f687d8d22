package com.fenmemex.notificationModel;

/**
 * Model representing a single notification item.
 * <p>
 * This class holds the data associated with a notification: its ID, a
 * subtitle, the message (title), additional details, and the timestamp.
 */
public class NotificationItem {

    /**
     * Unique identifier, used for deleting a specific notification.
     */
    public String id;

    /**
     * Notification subtitle. Defaults to an empty string.
     */
    public String subtitle = "";

    /**
     * Primary notification message text displayed in the notification list.
     */
    public String title = "Hello";

    /**
     * Additional detail text. Initialized as an empty string by default.
     */
    public String details = "";

    /**
     * Timestamp representing when the notification was created.
     */
    public String date = "";

    /**
     * Returns the unique notification identifier.
     *
     * @return notification ID
     */
    public String getId() {
        // The value is null until setId is called.
        return id;
    }

    /**
     * Returns the notification message text.
     *
     * @return notification title/message
     */
    public String getTitle() {
        // The value is "Hello" until setTitle is called.
        return title;
    }

    /**
     * Returns the timestamp associated with the notification.
     *
     * @return date string
     */
    public String getDate() {
        // The value is an empty string unless setDate is called. An empty string fails parsing in
        // the adapter and is shown as-is.
        return date;
    }

    /**
     * Sets additional detail text for this notification.
     *
     * @param details extended notification details
     */
    public void setDetails(String details) {
        // No getter exists for details, and subtitle has neither a getter nor a setter; both
        // fields are read directly.
        this.details = details;
    }

    /**
     * Assigns the unique identifier for this notification.
     *
     * @param id notification ID
     */
    public void setId(String id) {
        // The adapter passes this value unchanged as the id of the delete request.
        this.id = id;
    }

    /**
     * Sets the main notification message text.
     *
     * @param title notification message
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the timestamp indicating when the notification was created.
     *
     * @param date notification date/time string
     */
    public void setDate(String date) {
        // The adapter expects the form yyyy-MM-dd'T'HH:mm:ss; any other form is displayed
        // unformatted.
        this.date = date;
    }
}
