/*
 * Lists every content path the provider answers, with the table behind it and its MIME type. Each
 * constant registers its own path with the provider's shared matcher as it is built.
 */
package no.dalletro.mobileticket.data.provider;

/**
 * Constant constructors run when this enum is first loaded, so the matcher knows none of these
 * paths until then.
 */
enum UriType {

    /**
     * Each table has a collection path and a "/#" path; UriMatcher lets "#" match one numeric
     * segment, so ".../dBticket/7" resolves to D_BTICKET_ID. Both variants name the same table,
     * while the dir and item MIME types separate many rows from one.
     */
    D_BUSER("dBuser", "dBuser", "vnd.android.cursor.dir/mobileticket-dbuser"),
    D_BUSER_ID("dBuser/#", "dBuser", "vnd.android.cursor.item/mobileticket-dbuser"),
    D_BTICKET("dBticket", "dBticket", "vnd.android.cursor.dir/mobileticket-dbticket"),
    D_BTICKET_ID("dBticket/#", "dBticket", "vnd.android.cursor.item/mobileticket-dbticket"),
    D_BFEE_TYPE("dBfee_type", "dBfee_type", "vnd.android.cursor.dir/mobileticket-dbfee_type"),
    D_BFEE_TYPE_ID("dBfee_type/#", "dBfee_type", "vnd.android.cursor.item/mobileticket-dbfee_type"),
    D_BPRODUCT("dBproduct", "dBproduct", "vnd.android.cursor.dir/mobileticket-dbproduct"),
    D_BPRODUCT_ID("dBproduct/#", "dBproduct", "vnd.android.cursor.item/mobileticket-dbproduct"),
    D_BBUS_STOP("dBbus_stop", "dBbus_stop", "vnd.android.cursor.dir/mobileticket-dbbus_stop"),
    D_BBUS_STOP_ID("dBbus_stop/#", "dBbus_stop", "vnd.android.cursor.item/mobileticket-dbbus_stop"),
    D_BLINE("dBline", "dBline", "vnd.android.cursor.dir/mobileticket-dbline"),
    D_BLINE_ID("dBline/#", "dBline", "vnd.android.cursor.item/mobileticket-dbline"),
    D_BZONE("dBzone", "dBzone", "vnd.android.cursor.dir/mobileticket-dbzone"),
    D_BZONE_ID("dBzone/#", "dBzone", "vnd.android.cursor.item/mobileticket-dbzone"),
    D_BCOUNTY("dBcounty", "dBcounty", "vnd.android.cursor.dir/mobileticket-dbcounty"),
    D_BCOUNTY_ID("dBcounty/#", "dBcounty", "vnd.android.cursor.item/mobileticket-dbcounty"),
    D_BNB_TIMETABLE("dBnb_timetable", "dBnb_timetable", "vnd.android.cursor.dir/mobileticket-dbnb_timetable"),
    D_BNB_TIMETABLE_ID("dBnb_timetable/#", "dBnb_timetable", "vnd.android.cursor.item/mobileticket-dbnb_timetable"),
    ;

    private String tableName;
    private String mimeType;

    /**
     * The match code is the ordinal, so D_BUSER gives 0 and D_BTICKET_ID gives 3, and a code
     * returned by the matcher indexes straight into values().
     */
    private UriType(String path, String tableName, String mimeType) {
        this.tableName = tableName;
        this.mimeType = mimeType;
        // Automatically register this Uri at the URI_MATCHER
        MobileTicketProvider.URI_MATCHER.addURI("no.dalletro.mobileticket.konkurrenten.provider.MobileTicketProvider",
                path, this.ordinal());
    }

    /** The database table behind this Uri */
    String getTableName() {
        return tableName;
    }

    /**
     * @return The MIME type of this Uri
     */
    String getMimeType() {
        return mimeType;
    }

}
