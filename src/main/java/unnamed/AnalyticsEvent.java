/*
 * Represents one analytics event. The constructor stamps it with a random UUID and the current
 * wall-clock time, and merges the caller's body map with a nested super-properties map into one
 * parameters map. equals and hashCode both use name, parameters, creation time and id, so two
 * events built from identical inputs still differ by id and usually by timestamp. Only the same
 * event, or one with every field equal, compares equal. toString renders every field for logging.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AnalyticsEvent {
    public final String id;
    public final String name;
    public final Map<String, Object> parameters;
    public final long creationTimestampMillis;

    /**
     * postBody entries are copied first and the super-properties map is put afterwards, so a body
     * entry with the key applovin_sdk_super_properties is overwritten. A null postBody makes
     * HashMap.putAll throw NullPointerException.
     */
    public AnalyticsEvent(final String name, final Map<String, String> postBody, final Map<String, Object> postInfo) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.parameters = new HashMap<>();
        this.parameters.putAll(postBody);
        this.parameters.put("applovin_sdk_super_properties", postInfo);
        this.creationTimestampMillis = System.currentTimeMillis();
    }
    
    @Override
    public boolean equals(final Object o) {
        boolean nameEquals = true;
        boolean parametersEquals = true;
        boolean idEquals = true;
        if (this == o) {
            return true;
        }
        if (o == null || AnalyticsEvent.class != o.getClass()) {
            return false;
        }
        final AnalyticsEvent other = (AnalyticsEvent)o;
        // Creation time is checked first because it is the cheapest comparison. The name,
        // parameters and id checks below are each null-safe.
        if (this.creationTimestampMillis != other.creationTimestampMillis) {
            return false;
        }
        if (this.name != null) {
            nameEquals = this.name.equals(other.name);
        }
        else {
            nameEquals = (other.name == null);
        }
        if (!nameEquals) {
            return false;
        }
        if (this.parameters != null) {
            parametersEquals = this.parameters.equals(other.parameters);
        }
        else {
            parametersEquals = (other.parameters == null);
        }
        if (!parametersEquals) {
            return false;
        }
        if (this.id != null) {
            idEquals = this.id.equals(other.id);
        }
        else {
            idEquals = (other.id == null);
        }
        return idEquals;
    }
    
    @Override
    public int hashCode() {
        int hashCode = 0;
        int hashCode2;
        if (this.name != null) {
            hashCode2 = this.name.hashCode();
        }
        else {
            hashCode2 = 0;
        }
        int hashCode3;
        if (this.parameters != null) {
            hashCode3 = this.parameters.hashCode();
        }
        else {
            hashCode3 = 0;
        }
        if (this.id != null) {
            hashCode = this.id.hashCode();
        }
        // Uses the standard 31-multiplier combination in the order name, parameters, time, id. The
        // time term folds the long's high half into its low half: for 2^32+5 the shift gives 1,
        // and 5 XOR 1 gives 4.
        return (((hashCode2 * 31 + hashCode3) * 31 + (int)(this.creationTimestampMillis ^ this.creationTimestampMillis >>> 32)) * 31 + hashCode);
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = StringBuilders.newBuilder("Event{name='");
        StringBuilders.appendAll(builder, this.name, '\'', ", id='");
        StringBuilders.appendAll(builder, this.id, '\'', ", creationTimestampMillis=");
        builder.append(this.creationTimestampMillis);
        builder.append(", parameters=");
        builder.append(this.parameters);
        builder.append('}');
        return builder.toString();
    }
}
