/*
 * Pairs session data with application info to describe a session-start event. The event type is
 * not stored; the SESSION_START constant seeds hashCode and appears in toString. equals compares
 * both fields, so equal events share a hash code.
 */
package unnamed;

public final class SessionEvent {

    public final SessionData sessionData;

    public final AppInfo applicationInfo;

    public SessionEvent(SessionData sessionData, AppInfo applicationInfo) {
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionEvent)) {
            return false;
        }
        SessionEvent that = (SessionEvent) other;
        // Both fields must be non-null, or equals and hashCode throw NullPointerException.
        return sessionData.equals(that.sessionData)
                && applicationInfo.equals(that.applicationInfo);
    }

    @Override
    public final int hashCode() {
        int result = EventType.SESSION_START.hashCode();
        result = 31 * result + sessionData.hashCode();
        result = 31 * result + applicationInfo.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "SessionEvent(eventType=" + EventType.SESSION_START + ", sessionData=" + sessionData + ", applicationInfo=" + applicationInfo + ")";
    }
}
