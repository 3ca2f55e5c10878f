/*
 * Opens route directions between two coordinates taken from a JSON string, using an installed map
 * app when one is found and a web map page otherwise. The static context set by the constructor
 * must exist before openMap runs, since it supplies string resources and starts the activities.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.content.Intent;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.activity.SystemManagerActivity;
import hy.net.hailian.t.R;

import org.json.JSONObject;

public class mapUtil {
    /**
     * Shared by all callers; each new instance overwrites it, and openMap uses whichever was set
     * last.
     */
    public static Context context=null;
    public  mapUtil(Context cnt){
        context=cnt;
    }

    public  static void openMap(String mapobj) {
        try {
            // Expects {"start":{"lat","lon"},"end":{"lat","lon"}}; bad JSON or a missing key
            // throws, and nothing opens.
            JSONObject map = new JSONObject(mapobj.trim());
            JSONObject start = map.getJSONObject("start");
            JSONObject end = map.getJSONObject("end");
            String start_lat = start.getString("lat");
            String start_lon = start.getString("lon");
            String end_lat = end.getString("lat");
            String end_lon = end.getString("lon");
            // The order of these checks sets the priority: first app, then second app, then the
            // web page.
            if (diviceInfo.isAvilible(MainIndex.mainIndex_Instance, context.getString(R.string.gaodemap))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidamap://route?sourceApplication=softname&slat=" + start_lat + "&slon=" + start_lon + "&sname=当前位置&dlat=" + end_lat + "&dlon=" + end_lon + "&dname=示例商户&dev=0&m=0&t=1&showType=1"));
                intent.setPackage("com.autonavi.minimap");
                context.startActivity(intent);
            } else if (diviceInfo.isAvilible(MainIndex.mainIndex_Instance, context.getString(R.string.googlemap))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d" +
                        "&saddr=" + "" + " " + start_lat + "," + start_lon + " " +
                        "&daddr=" + end_lat + "," + end_lon + "&hl=zh"));
                intent.addFlags(0);
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            } else {
                // With neither app installed, the route URL is handed to another activity's goUrl.
                String url="http://mo.amap.com/?from=" + start_lat + "," + start_lon + "(当前位置)&to=" + end_lat + "," + end_lon + "(示例商户)&type=0&opt=1&dev=1";
                SystemManagerActivity.system_Instence.goUrl(url,"in", "btn");
            }
        } catch (Exception ex) {
            // Any failure, including a null mapobj, only prints a stack trace.
            ex.printStackTrace();
        }
    }
}
