/*
 * Holds one day type and its raw timetable content string. TimetableImporter creates one for each
 * arrival or departure entry of a stop.
 */
package no.dalletro.mobileticket.data.factory;

public class TimetableEntry {
    final TimetableImporter importer;
    private String dayType;
    private String content;

    public TimetableEntry(TimetableImporter importer, String dayType, String content) {
        this.importer = importer;
        this.dayType = dayType;
        this.content = content;
    }

    public String getDayType() {
        return dayType;
    }

    public String getContent() {
        return content;
    }

}
