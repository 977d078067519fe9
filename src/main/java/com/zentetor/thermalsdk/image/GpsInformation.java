package com.zentetor.thermalsdk.image;

import java.util.Date;
import java.util.Objects;

/**
 * GPS information from the image
 */
public final class GpsInformation {

    /**
     * Altitude reference of a GPS location
     */
    public enum AltitudeReference {
        /**
         * The trailing numbers are the ordinals; reordering these constants changes ordinal() for
         * each.
         */
        SEA_LEVEL,              // 0
        BELOW_SEA_LEVEL;        // 1

        private AltitudeReference() {
        }
    }

    /**
     * Determines if the GPS information is valid. A GPS information is valid when the lat, lon is not
     * zero.
     */
    private boolean isValid;

    /**
     * Degree of Precision (DOP) of a GPS reading.
     */
    private float dop;

    /**
     * Altitude.
     */
    private float altitude;

    /**
     * Altitude reference in the image metadata.
     */
    private AltitudeReference altitudeRef;

    /**
     * Latitude in decimal format. Positive values for North, negative values for South.
     */
    private double latitude;

    /**
     * Latitude reference in the image metadata. 'N' for the north latitude, and 'S' for the south latitude.
     */
    private String latitudeRef;

    /**
     * Longitude in decimal format. Positive values for East, negative values for West.
     */
    private double longitude;

    /**
     * Longitude reference in the image metadata. 'E' for the east longitude, and 'W' for the west longitude.
     */
    private String longitudeRef;

    /**
     * Map datum in the image metadata.
     */
    private String mapDatum;

    /**
     * Number of satellites in the image metadata.
     */
    private String satellites;

    /**
     * Date in the image metadata.
     */
    private Date timeStamp;

    /**
     * Leaves every field at its Java default: isValid false, numbers 0, and the strings,
     * altitudeRef and timeStamp null.
     */
    private GpsInformation() {
    }

    /**
     * Sets up GPS information.
     * This constructor creates an instance with the specified latitude and longitude.
     *
     * @param latitude  latitude in decimal format
     * @param longitude longitude in decimal format
     */
    public GpsInformation(
            double latitude,
            double longitude
    ) {
        // Fills the rest with values that pass validation: empty references, zero altitude and
        // DOP, and the epoch (new Date(0)) as timestamp.
        this(latitude, longitude, 0, "", "", AltitudeReference.SEA_LEVEL, 0, "", "", new Date(0));
    }

    /**
     * Sets up GPS information.
     *
     * @param latitude     latitude in decimal format
     * @param longitude    longitude in decimal format
     * @param altitude     altitude of the image
     * @param latitudeRef  latitude reference
     * @param longitudeRef longitude reference
     * @param altitudeRef  altitude reference
     * @param dop          degree of Precision (DOP) of a GPS reading.
     * @param mapDatum     map data definitions
     * @param satellites   number of satellite in use
     * @param timeStamp    timestamp as provided by GPS unit
     */
    public GpsInformation(
            double latitude,
            double longitude,
            float altitude,
            String latitudeRef,
            String longitudeRef,
            AltitudeReference altitudeRef,
            float dop,
            String mapDatum,
            String satellites,
            Date timeStamp
    ) throws IllegalArgumentException {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        // An empty reference is allowed and means none; otherwise only the exact upper-case "N" or
        // "S" passes, so "n" throws. A null reference throws NullPointerException from isEmpty.
        // The sign of latitude is not compared with the reference, so -10 with "N" is accepted.
        if (!latitudeRef.isEmpty() && !"N".equals(latitudeRef) && !"S".equals(latitudeRef)) {
            throw new IllegalArgumentException("Provided LatitudeRef value is incorrect: " + latitudeRef +
                    " - valid values are 'N' for the north latitude, and 'S' for the south latitude.");
        }
        this.latitudeRef = latitudeRef;
        if (!longitudeRef.isEmpty() && !"E".equals(longitudeRef) && !"W".equals(longitudeRef)) {
            throw new IllegalArgumentException("Provided LongitudeRef value is incorrect: " + longitudeRef +
                    " - valid values are 'E' for the east longitude, and 'W' for the west longitude.");
        }
        this.longitudeRef = longitudeRef;
        // altitudeRef is stored without a check and may be null.
        this.altitudeRef = altitudeRef;
        this.dop = dop;
        this.mapDatum = mapDatum;
        this.satellites = satellites;
        // The caller's Date is stored itself, not copied; changing it later changes this object
        // and its equals and hashCode.
        this.timeStamp = timeStamp;

        // Computed only here; later setLatitude or setLongitude calls leave it unchanged. Both
        // must be non-zero, so a point on the equator such as (0, 10) is invalid. NaN compares
        // unequal to 0 and counts as valid.
        isValid = (latitude != 0) && (longitude != 0);
    }

    /**
     * Reflects the coordinates passed to the constructor, not the current ones.
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Degree of Precision (DOP) of a GPS reading.
     * Normally the higher the value, the lower the precision of the reading.
     * The value range can be from 1 ... 7. Values of 1-3 are excellent, 4-6 are fair
     * to good. 7 could be used as an automatic rejection. This is because lower values
     * of DOP correspond to a better geometry of the satellites and therefore a more
     * precise reading. However, this scale is not an absolute scale but only a
     * relative scale between one satellite geometry and another. A reading with better
     * DOP could be less accurate but the DOP relates only to precision, not accuracy.
     *
     * @return dop a measure of the reading's precision
     */
    public double getDop() {
        // The float is widened to double, so a stored 2.3f comes back as 2.299999952316284.
        return dop;
    }

    /**
     * Sets the  DOP quality
     *
     * @param dop A measure of the reading's precision
     */
    public void setDop(float dop) {
        this.dop = dop;
    }

    /**
     * Altitude of the GPS location.
     *
     * @return GPS altitude
     */
    public double getAltitude() {
        // Widened from float like getDop, so the returned double keeps float precision only.
        return altitude;
    }

    /**
     * Sets the altitude of the GPS location.
     *
     * @param altitude GPS altitude
     */
    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /**
     * Altitude reference of the GPS location.
     *
     * @return altitude reference of the GPS location
     */
    public AltitudeReference getAltitudeRef() {
        return altitudeRef;
    }

    /**
     * Sets the altitude reference of the GPS location.
     *
     * @param altitudeRef altitude reference
     */
    public void setAltitudeRef(AltitudeReference altitudeRef) {
        this.altitudeRef = altitudeRef;
    }

    /**
     * Latitude in decimal format. Positive values for North, negative values for South.
     *
     * @return Latitude in decimal format
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets latitude in decimal format. Positive values for North, negative values for South.
     *
     * @param latitude Latitude in decimal format
     */
    public void setLatitude(double latitude) {
        // Does not recompute isValid.
        this.latitude = latitude;
    }

    /**
     * Latitude reference in the image metadata. 'N' for the north latitude, and 'S' for the south latitude.
     *
     * @return Latitude reference
     */
    public String getLatitudeRef() {
        return latitudeRef;
    }

    /**
     * Sets latitude reference.
     * Valid values are 'N' for the north latitude, and 'S' for the south latitude.
     *
     * @param latitudeRef latitude reference
     */
    public void setLatitudeRef(String latitudeRef) throws IllegalArgumentException {
        // Same rule as the constructor: empty, "N" or "S"; null throws NullPointerException.
        if (!latitudeRef.isEmpty() && !"N".equals(latitudeRef) && !"S".equals(latitudeRef)) {
            throw new IllegalArgumentException("Provided LatitudeRef value is incorrect: " + latitudeRef +
                    " - valid values are 'N' for the north latitude, and 'S' for the south latitude.");
        }
        this.latitudeRef = latitudeRef;
    }

    /**
     * Longitude in decimal format. Positive values for East, negative values for West.
     *
     * @return Longitude in decimal format
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets longitude in decimal format. Positive values for East, negative values for West.
     *
     * @param longitude Longitude in decimal format
     */
    public void setLongitude(double longitude) {
        // Does not recompute isValid.
        this.longitude = longitude;
    }

    /**
     * Longitude reference in the image metadata. 'E' for the east longitude, and 'W' for the west longitude.
     *
     * @return Longitude reference in the image metadata
     */
    public String getLongitudeRef() {
        return longitudeRef;
    }

    /**
     * Sets the  longitude reference.
     * Valid values are 'E' for the east longitude, and 'W' for the west longitude.
     *
     * @param longitudeRef longitude reference
     */
    public void setLongitudeRef(String longitudeRef) throws IllegalArgumentException {
        // Same rule as the constructor: empty, "E" or "W"; null throws NullPointerException.
        if (!longitudeRef.isEmpty() && !"E".equals(longitudeRef) && !"W".equals(longitudeRef)) {
            throw new IllegalArgumentException("Provided LongitudeRef value is incorrect: " + longitudeRef +
                    " - valid values are 'E' for the east longitude, and 'W' for the west longitude.");
        }
        this.longitudeRef = longitudeRef;
    }

    /**
     * Map datum in the image metadata.
     *
     * @return Map datum in the image metadata
     */
    public String getMapDatum() {
        return mapDatum;
    }

    /**
     * Sets map data definitions.
     *
     * @param mapDatum the map data in the image metadata
     */
    public void setMapDatum(String mapDatum) {
        this.mapDatum = mapDatum;
    }

    /**
     * Number of satellites in the image metadata.
     *
     * @return Number of satellites in the image metadata
     */
    public String getSatellites() {
        return satellites;
    }

    /**
     * Sets the number of satellite in use
     *
     * @param satellites number of satellite in use
     */
    public void setSatellites(String satellites) {
        this.satellites = satellites;
    }

    /**
     * Date in the image metadata.
     *
     * @return Date in the image metadata
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * Sets the date timestamp
     *
     * @param timeStamp date timestamp as provided by GPS unit
     */
    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GpsInformation that = (GpsInformation) o;
        // isValid takes part, so two objects with the same current coordinates can differ if one
        // was built with zeros and later changed through setters. Objects.equals lets null strings
        // and timestamps compare equal.
        return isValid == that.isValid &&
                java.lang.Float.compare(that.dop, dop) == 0 &&
                java.lang.Float.compare(that.altitude, altitude) == 0 &&
                altitudeRef == that.altitudeRef &&
                java.lang.Double.compare(that.latitude, latitude) == 0 &&
                java.lang.Double.compare(that.longitude, longitude) == 0 &&
                Objects.equals(timeStamp, that.timeStamp) &&
                Objects.equals(latitudeRef, that.latitudeRef) &&
                Objects.equals(longitudeRef, that.longitudeRef) &&
                Objects.equals(mapDatum, that.mapDatum) &&
                Objects.equals(satellites, that.satellites);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares. All fields are mutable, so changing one after
        // adding the object to a hash-based collection hides it there.
        return Objects.hash(isValid, dop, altitude, altitudeRef, latitude, latitudeRef, longitude,
                longitudeRef, mapDatum, satellites, timeStamp);
    }

    @Override
    public String toString() {
        return "GpsInformation{" +
                "isValid=" + isValid +
                ", dop=" + dop +
                ", altitude=" + altitude +
                ", altitudeRef=" + altitudeRef +
                ", latitude=" + latitude +
                ", latitudeRef='" + latitudeRef + '\'' +
                ", longitude=" + longitude +
                ", longitudeRef='" + longitudeRef + '\'' +
                ", mapDatum='" + mapDatum + '\'' +
                ", satellites='" + satellites + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
