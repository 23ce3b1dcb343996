/*
 * Builds one text element's display settings from a JSON object, starting from the field defaults
 * and overwriting the ones present. Comma-separated strings are split by position, so
 * "tint":"10,20,30" sets red 10, green 20 and blue 30. Any failure is caught and printed. Fields
 * parsed before the failure keep their new values and later ones keep their defaults.
 */
package com.taltavik.riextensions.notification;

import org.json.JSONObject;

public class MessageText {
    public int tintRed=255,tintGreen=255,tintBlue=255,tintAlpha = 255;
    public int width=400,height=50;
    public String horizontalAlignment="center",verticalAlignment = "center";
    public String bone="not_set";
    public String text="";
    public float scale = 1.0f;
    public String font = "";

    public MessageText(JSONObject j) {
        try {

            if (j.has("tint")) {
                // Only the first three parts are read, so tintAlpha keeps 255.
                String[] parts = j.getString("tint").split(",");
                tintRed = Integer.parseInt(parts[0]);
                tintGreen = Integer.parseInt(parts[1]);
                tintBlue = Integer.parseInt(parts[2]);
            }

            if (j.has("dimensions")) {
                String[] parts = j.getString("dimensions").split(",");
                width = Integer.parseInt(parts[0]);
                height = Integer.parseInt(parts[1]);
            }

            if (j.has("alignment")) {
                String[] parts = j.getString("alignment").split(",");
                horizontalAlignment = parts[0];
                verticalAlignment = parts[1];
            }

            // These two use getString, so a missing bone or text throws and skips the optional
            // scale and font reads.
            bone = j.getString("bone");
            text = j.getString("text");

            if(j.has("scale")) {
                scale = (float)j.getDouble("scale");
            }

            if(j.has("font")) {
                font = j.getString("font");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
