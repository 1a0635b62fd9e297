/*
 * Serializable holder for a schedule name and its interrupter events; the fixed serialVersionUID
 * keeps stored instances loadable while the class stays serialization-compatible.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {
    public String name;
    public List<ScheduleEvents.TriggerEvent2> interrupterEvents = new ArrayList<>();

    public static final long serialVersionUID = -407696238949008847L;

    @Override
    public String toString() {
        return "Schedule{" +
                "name='" + name + '\'' +
                ", interrupterEvents=" + interrupterEvents +
                '}';
    }
}
