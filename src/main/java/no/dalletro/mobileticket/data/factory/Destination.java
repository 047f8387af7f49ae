/*
 * Mutable holder for one timetable stop that TimetableImporter fills in two passes: id and name
 * come from the stop list, then sequence, entry type and a growing list of TimetableEntry objects
 * come from the sequence data.
 */
package no.dalletro.mobileticket.data.factory;

import java.util.ArrayList;

public class Destination {

    private int id;
    private String name;
    private int type;
    private int sequence;
    public ArrayList entries;
    final TimetableImporter importer;

    public Destination(TimetableImporter importer) {
        this.importer = importer;
        entries = new ArrayList();

    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
