// Stand-in for ShareSDK: the error of a WhatsApp share when the WhatsApp app is missing.
package cn.sharesdk.whatsapp;

public class WhatsAppClientNotExistException extends Exception {
}
