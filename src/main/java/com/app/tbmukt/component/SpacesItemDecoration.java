package com.app.tbmukt.component;

/**
 * ItemOffsetDecoration with the offset given in pixels rather than as a dimension resource.
 */
public class SpacesItemDecoration extends ItemOffsetDecoration {

    /**
     * space is passed on as is; no dp conversion is done here.
     */
    public SpacesItemDecoration(int space) {
        super(space);
    }
}
