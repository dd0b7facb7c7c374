package A7;

import java.util.ArrayList;
import java.util.List;

/**
 * A registry that ViewHolder's registering constructor adds its callback to.
 */
public final class m_2 {
    private final List<Object> callbacks = new ArrayList<>();

    public void n(Object callback) {
        this.callbacks.add(callback);
    }
}
