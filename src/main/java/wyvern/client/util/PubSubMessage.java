package wyvern.client.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import wyvern.client.Strings;

/**
 * A PubSub message for a specified subject, with an optional message body.
 *
 * Internal implementation notes: The PubSubMessage caches a list of subjects
 * that it belongs to (e.g. for subject "a.b.c", the message will be delivered to
 * subjects "a.", "a.b." and "a.b.c").
 */
public final class PubSubMessage {
    /**
     * This is shared by every message and keyed by subject. The cached lists are handed out
     * directly, so callers must not modify them. Entries are never evicted.
     */
    private static final Map<String, List<String>> cache = new HashMap<>(); // TODO: Not thread safe
    final private String subject;
    final private Object body;
    private final Map<String, Object> attachments;

    /**
     * The string is built on the first toString call and reused, so later changes inside body or
     * attachments are not reflected.
     */
    private String toString;

    /**
     * This is package-private, so messages come only from SimplePubSub's publish methods. Both
     * body and attachments may be null.
     */
    PubSubMessage(@NotNull String subject, Object body, final Map<String, Object> attachments) {
        this.subject = subject;
        this.body = body;
        this.attachments = attachments;
    }

    public String getSubject() {
        return subject;
    }

    public Object getBody() {
        return body;
    }

    @NotNull
    List<String> getSubjects() {
        List<String> s = cache.get(subject);
        if (s != null) return s;
        s = Strings.splitSubject(subject);
        cache.put(subject, s);
        return s;
    }

    @Override
    public String toString() {
        if (toString != null) return toString;
        final StringBuilder sb = new StringBuilder(250);
        sb.append("PubSubMessage: subject=");
        sb.append(subject);
        if (body != null) {
            sb.append(", body=");
            sb.append(body);
        }
        if (attachments != null) {
            sb.append(", ");
            sb.append(attachments.keySet().size());
            sb.append(" attachments");
        }
        toString = sb.toString();
        return toString;
    }

}
