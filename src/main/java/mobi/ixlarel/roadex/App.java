/*
 * Fills TrafficSystem with cameras by walking the bundled cameras XML resource with a pull parser.
 * Inside a cCTVInventory record, a start tag raises the flag for the field it opens. The next text
 * event fills that field and clears the flag, and the record's closing tag turns the collected
 * values into a Camera. Records are filed under a region named by the first word of their route
 * text, the region is created on first use, and only a fixed set of routes is kept.
 */
package mobi.ixlarel.roadex;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.object.Camera;
import mobi.ixlarel.roadex.module.object.Region;
import mobi.ixlarel.roadex.module.object.TrafficSystem;

import org.xmlpull.v1.XmlPullParserException;

public class App extends ModApp {

    @Override
    public boolean isWelcomeScreenEnabled() {
        return false;
    }

    @Override
    public boolean isGradleDebugMode() {
        return BuildConfig.DEBUG;
    }

    /**
     * Cameras are only ever appended, so a reload depends on the regions being cleared first, as
     * ModApp's download callback does.
     */
    protected void loadCameraSource() {
        try {
            String DeviceId = "";
            String Route = "";
            String Url = "";
            double Lat = 0;
            double Lng = 0;

            XmlResourceParser xmlr = getResources().getXml(R.xml.cameras);
            int eventType = xmlr.getEventType();
            // Each field flag is consumed by the first text event after its tag, so only that text
            // is read for the field.
            boolean isCCTVInventory = false;
            boolean isDeviceId = false;
            boolean isLatitude = false;
            boolean isLongitude = false;
            boolean isNodeId = false;
            boolean isOther = false;
            boolean isUrl = false;

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                eventType = xmlr.getEventType();
                if (eventType == XmlResourceParser.START_TAG) {
                    if (xmlr.getName().contentEquals("cCTVInventory")) {
                        isCCTVInventory = true;
                    } else if (isCCTVInventory && xmlr.getName().contentEquals("device-id")) {
                        isDeviceId = true;
                    } else if (isCCTVInventory && xmlr.getName().contentEquals("latitude")) {
                        isLatitude = true;
                    } else if (isCCTVInventory && xmlr.getName().contentEquals("longitude")) {
                        isLongitude = true;
                    } else if (isCCTVInventory && xmlr.getName().contentEquals("node-id")) {
                        isNodeId = true;
                    } else if (isCCTVInventory && xmlr.getName().contentEquals("cctv-other")) {
                        isOther = true;
                    } else if (isCCTVInventory && xmlr.getName().contentEquals("cctv-url")) {
                        isUrl = true;
                    }
                } else if (eventType == XmlResourceParser.TEXT) {
                    if (isCCTVInventory && isDeviceId) {
                        DeviceId = xmlr.getText();
                        isDeviceId = false;
                    }
                    if (isCCTVInventory && isLongitude) {
                        // The text is divided by 100000, so 4551234 becomes 45.51234; non-numeric
                        // text throws NumberFormatException, which the catch below does not take.
                        Lng = Double.parseDouble(xmlr.getText()) / 100000d;
                        isLongitude = false;
                    }
                    if (isCCTVInventory && isLatitude) {
                        Lat = Double.parseDouble(xmlr.getText()) / 100000d;
                        isLatitude = false;
                    }
                    if (isCCTVInventory && isOther) {
                        Route = xmlr.getText();
                        isOther = false;
                    }
                    if (isCCTVInventory && isUrl) {
                        // Spaces are trimmed at the ends and percent-encoded inside, so " cam
                        // 1.jpg " becomes "cam%201.jpg".
                        Url = xmlr.getText().trim().replace(" ", "%20");
                        isUrl = false;
                    }
                    if (isCCTVInventory && isNodeId) {
                        xmlr.getText();
                        isNodeId = false;
                    }
                } else if (eventType == XmlResourceParser.END_TAG) {
                    // Runs on every closing tag. The first space-separated word names the region,
                    // so "I-5 at Main" gives "I-5", and an empty route gives an empty string that
                    // matches no listed route.
                    String RouteSplit = Route.split(" ")[0];
                    if ((RouteSplit.equals("ORE217") ||
                            RouteSplit.equals("I-5") ||
                            RouteSplit.equals("I-205") ||
                            RouteSplit.equals("US26") ||
                            RouteSplit.equals("I-405") ||
                            RouteSplit.equals("I-84") ||
                            RouteSplit.equals("SR14") ||
                            RouteSplit.equals("SR500") ||
                            RouteSplit.equals("ORE569")) &&
                            !DeviceId.equals("302")) {

                        // A null lookup means no region has this name yet, so one is created and
                        // added before any camera goes in.
                        Region r = TrafficSystem.get().getRegion(RouteSplit);
                        if (r == null) {
                            r = new Region(RouteSplit);
                            TrafficSystem.get().Regions.add(r);
                        }

                        // Only the record's own closing tag builds a Camera; clearing the flag
                        // ends the record, so field tags are ignored until the next one opens.
                        if (xmlr.getName().contentEquals("cCTVInventory")) {
                            Camera c = new Camera(DeviceId, Route, RouteSplit, Url, Lat, Lng);
                            r.Cameras.add(c);
                            isCCTVInventory = false;
                        }
                    }
                }
                xmlr.next();
            }

            // On an XML or IO error the method returns quietly, keeping the cameras added before
            // it.
            xmlr.close();
        } catch (XmlPullParserException | IOException e) {
        }
    }
}
