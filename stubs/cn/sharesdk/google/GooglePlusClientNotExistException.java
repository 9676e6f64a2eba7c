// Stand-in for ShareSDK: the error of a Google+ share when the Google+ app is missing.
package cn.sharesdk.google;

public class GooglePlusClientNotExistException extends Exception {
}
