/*
 * A single no-argument callback that asks the implementer to refresh its fragment.
 */
package com.app.tbmukt.util;

public interface IUpdateTask {
    void updateFragment();
}
