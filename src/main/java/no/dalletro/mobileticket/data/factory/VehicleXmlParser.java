/*
 * Reads vehicle positions from an XML document whose root element must be SAGAsystem, producing a
 * Vehicle for each VehicleUnit element the loop reaches. parseVehicle reads the known fields of
 * one unit, readTagText and readText pull an element's text, and skipElement passes over any other
 * element. Each helper is entered with the parser on a START_TAG and returns with it on that
 * element's END_TAG, which the calling loops rely on.
 */
package no.dalletro.mobileticket.data.factory;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import no.dalletro.mobileticket.data.model.Vehicle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleXmlParser {

    public static ArrayList parseVehicles(String response) throws IOException, ParseException, XmlPullParserException {

        ArrayList vehicles = new ArrayList();

        ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
        XmlPullParser parser = Xml.newPullParser();

        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(is, "UTF-8");

        // nextTag moves to the first start tag, and require throws XmlPullParserException if that
        // tag is not SAGAsystem.
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, null, "SAGAsystem");

        parser.nextTag();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("VehicleUnit")) {
                vehicles.add(parseVehicle(parser));
            } else {
                skipElement(parser);
            }
        }

        return vehicles;
    }

    private static Vehicle parseVehicle(XmlPullParser parser) throws IOException, ParseException, XmlPullParserException {
        Vehicle v = new Vehicle();
        parser.require(XmlPullParser.START_TAG, null, "VehicleUnit");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Plate")) {
                // Only the plate is trimmed. For the numbers below, Double.parseDouble ignores
                // surrounding whitespace itself but throws NumberFormatException on empty text.
                v.plate = readTagText(parser, name).trim();
            } else if (name.equals("LastGPStime")) {
                v.gpsTime = readTagText(parser, name);
                // The time is read as GMT in the pattern yyyy-MM-dd kk:mm and rewritten as
                // dd.MM.yyyy kk:mm in the device's default zone. For example, 12:30 GMT is shown
                // as 13:30 on a device one hour ahead. Text that does not parse throws
                // ParseException and aborts the whole parse.
                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateParser.parse(v.gpsTime));
                v.gpsTime = new SimpleDateFormat("dd.MM.yyyy kk:mm").format(cal.getTime());
            } else if (name.equals("LastLatitude")) {
                v.latitude = Double.parseDouble(readTagText(parser, name));
            } else if (name.equals("LastLongitude")) {
                v.longitude = Double.parseDouble(readTagText(parser, name));
            } else if (name.equals("LastSpeed")) {
                v.speed = Double.parseDouble(readTagText(parser, name));
            } else if (name.equals("LastCourse")) {
                v.course = Double.parseDouble(readTagText(parser, name));
            } else {
                skipElement(parser);
            }
        }
        return v;
    }

    private static String readTagText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return value;
    }

    /**
     * After the TEXT event, nextTag moves onto the closing tag, so the END_TAG check in
     * readTagText passes. An empty element returns an empty string, with the parser already on its
     * END_TAG.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // count is the nesting depth, starting at 1 for the element being skipped, so the loop
        // ends on that element's own END_TAG. For example, <a><b/></a> goes 1, 2, 1, 0.
        int count = 1;

        while (count != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    count--;
                    break;
                case XmlPullParser.START_TAG:
                    count++;
                    break;
            }
        }
    }

}
