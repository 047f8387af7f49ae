/*
 * Maps fee type keys to the string resource ids of their descriptions; every entry is put in the
 * constructor, so a lookup of any other key returns null.
 */
package no.dalletro.mobileticket.data.model;

import java.util.HashMap;

import no.dalletro.mobileticket.konkurrenten.R;

/* package */class FeeDescriptionMap
        extends HashMap<String, Integer> {

    FeeDescriptionMap() {
        super();
        this.put("adult", R.string.fee_description_adult);
        this.put("army", R.string.fee_description_army);
        this.put("child", R.string.fee_description_child);
        // Both family keys map to one description resource, so their resolved text is identical
        // whatever the child count.
        this.put("family_1_adult_1_child", R.string.fee_description_family);
        this.put("family_1_adult_4_child", R.string.fee_description_family);
        this.put("senior", R.string.fee_description_senior);
        this.put("student", R.string.fee_description_student);
        this.put("period_ticket", R.string.fee_description_period_ticket);
    }

}
