/*
 * Maps fee type keys to the string resource ids of their display names; entries are fixed in the
 * constructor and unknown keys give null.
 */
package no.dalletro.mobileticket.data.model;

import java.util.HashMap;

import no.dalletro.mobileticket.konkurrenten.R;

/* package */class FeeNameMap
        extends HashMap<String, Integer> {

    FeeNameMap() {
        super();
        this.put("adult", R.string.fee_name_adult);
        this.put("army", R.string.fee_name_army);
        this.put("child", R.string.fee_name_child);
        // The two family keys share one name resource and cannot be told apart by name.
        this.put("family_1_adult_1_child", R.string.fee_name_family);
        this.put("family_1_adult_4_child", R.string.fee_name_family);
        this.put("senior", R.string.fee_name_senior);
        this.put("student", R.string.fee_name_student);
        this.put("period_ticket", R.string.fee_name_period);
    }

}
