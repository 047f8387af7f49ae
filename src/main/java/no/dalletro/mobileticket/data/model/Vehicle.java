/*
 * Holds one vehicle's plate, GPS time, position, speed and course, and moves between Android
 * components as a Parcelable through VehicleCreator and the Parcel constructor. getDirection
 * reduces the course to one of eight compass steps of 45 degrees, and equality and hashing go by
 * plate alone.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a vehicle in mobile ticket system. Contains all the required data to display info
 * about the bus on the device
 */

public final class Vehicle implements Parcelable {
    public String plate;
    public String gpsTime;
    public double latitude;
    public double longitude;
    public double speed;
    public double course;

    /**
     * Android looks up this field by name to unparcel a Vehicle; VehicleCreator calls the
     * package-private Parcel constructor below.
     */
    public static final Creator CREATOR = new VehicleCreator();
    public static String JSON_PLATE_KEY = "json_plate";
    public static String JSON_LAST_GPS_TIME_KEY = "json_last_gps_time";
    public static String JSON_LAST_LATITUDE_KEY = "json_last_latitude";
    public static String JSON_LAST_LONGITUDE_KEY = "json_last_longitude";
    public static String JSON_LAST_SPEED_KEY = "json_last_speed";
    public static String JSON_LAST_COURSE_KEY = "json_last_course";
    public static double SECTOR_WIDTH = 45;

    public Vehicle() {
    }

    /**
     * The reads mirror writeToParcel field for field: two strings, then latitude, longitude, speed
     * and course, so a new field must go at the same position in both methods.
     */
    Vehicle(Parcel parcel) {
        this.plate = parcel.readString();
        this.gpsTime = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.speed = parcel.readDouble();
        this.course = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.plate);
        dest.writeString(this.gpsTime);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.course);
    }

    /**
     * Both bounds are inclusive, so a value exactly on a boundary such as 22.5 is taken by the
     * earlier branch in getDirection.
     */
    private boolean isInSector(double sectionStart, double sectionEnd, double val) {
        return val >= sectionStart && val <= sectionEnd;
    }

    /**
     * Returns 0, 45, 90 and so on up to 315. Example: course 100 shifts to 190, which lies in
     * 157.5 to 202.5, giving 180; course 300 shifts to 390, wraps to 30 and gives 45.
     */
    public int getDirection() {
        double modifiedDirection;
        int direction = 0;

        // Shift coords to get special compass orientation
        modifiedDirection = this.course + 90;
        // Only one wrap is done; a shifted value between 359 and 360 matches no sector and keeps
        // the default 0.
        if (modifiedDirection > 359) {
            modifiedDirection -= 360;
        }

        if (this.plate.equals("2364")) {
        }

        // North spans both ends of the circle, so it needs two sector checks.
        if (isInSector(0, 22.5, modifiedDirection) || isInSector(337.5, 359, modifiedDirection)) {
            direction = 0;
        } else if (isInSector(22.5, 22.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 45;
        } else if (isInSector(67.5, 67.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 90;
        } else if (isInSector(112.5, 112.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 135;
        } else if (isInSector(157.5, 157.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 180;
        } else if (isInSector(202.5, 202.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 225;
        } else if (isInSector(247.5, 247.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 270;
        } else if (isInSector(292.5, 292.5 + SECTOR_WIDTH, modifiedDirection)) {
            direction = 315;
        }

        return direction;
    }

    @Override
    public int hashCode() {
        // Only plate is hashed, matching equals; a null plate hashes to 31.
        return 31 + ((plate == null) ? 0 : plate.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Two vehicles are equal only with the exact same class and equal plates, with two null
        // plates counting as equal; position, speed and time are ignored.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Vehicle other = (Vehicle) obj;
        if (plate == null) {
            if (other.plate != null) {
                return false;
            }
        } else if (!plate.equals(other.plate)) {
            return false;
        }
        return true;
    }
}
