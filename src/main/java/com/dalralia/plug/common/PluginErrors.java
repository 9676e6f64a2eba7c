/*
 * Translates a numeric plugin error code into an English message. Codes 201 through 220 each have
 * a case. Any other value falls to the default, whose text matches code 212.
 */
package com.dalralia.plug.common;

public final class PluginErrors {

    /**
     * Pure lookup with no state and no exceptions; for example 204 gives "Unzip file failed",
     * while 0, negative numbers or 300 reach the default branch.
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case 201:
                errorMessage = "The plugin type does not exist";
                break;
            case 202:
                errorMessage = "The downloaded plugin file does not exist";
                break;
            case 203:
                errorMessage = "The downloaded plugin diff file does not exist";
                break;
            case 204:
                errorMessage = "Unzip file failed";
                break;
            case 205:
                errorMessage = "Unzip the diff file failed";
                break;
            case 206:
                errorMessage = "meta file parsing error";
                break;
            case 207:
                errorMessage = "Copy so library file failed";
                break;
            // Code 208 covers both a missing plugin file and a failed MD5 check, so the message
            // alone does not tell them apart.
            case 208:
                errorMessage = "Check the plugin to no installation, the plugin file is missing or the md5 check fails";
                break;
            case 209:
                errorMessage = "Copying files from the asset directory failed";
                break;
            case 210:
                errorMessage = "The plugin is not installed";
                break;
            case 211:
                errorMessage = "JSON parsing failed";
                break;
            // Because this text equals the default's, a caller holding only the message cannot
            // tell code 212 from an unlisted code.
            case 212:
                errorMessage = "unknown mistake";
                break;
            case 213:
                errorMessage = "Incremental processing failed";
                break;
            case 214:
                errorMessage = "The number of downloads on the day of the plugin exceeded the limit";
                break;
            case 215:
                errorMessage = "Download address is empty";
                break;
            case 216:
                errorMessage = "File download error";
                break;
            case 217:
                errorMessage = "There is no need for authority";
                break;
            case 218:
                errorMessage = "The startup page can not be empty";
                break;
            case 219:
                errorMessage = "Start animation is empty";
                break;
            case 220:
                errorMessage = "There is no downloadable plugin file and no presets";
                break;
            // Any code outside 201 to 220 lands here.
            default:
                errorMessage = "unknown mistake";
        }
        return errorMessage;
    }
}
