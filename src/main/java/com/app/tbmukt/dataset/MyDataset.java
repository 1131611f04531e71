/*
 * Two parallel arrays of six entries each, where each title in nameArray pairs with the drawable
 * at the same index in drawableArray.
 */
package com.app.tbmukt.dataset;

import com.app.tbmukt.R;

public class MyDataset {
    public static String[] nameArray = {"TB Symptoms", "TB Test Facilities", "About TB", "Join Us", "Contact Us",
            "Useful Links"};

    public static Integer[] drawableArray = {R.drawable.tbssymptoms, R.drawable.tb_facility, R.drawable.about_tb, R.drawable.join_us, R.drawable.contact, R.drawable.youtube};
}
